/*
 * Fits one or more Gaussians on a constant baseline to a one-dimensional projection inside the
 * index window [_begin, _end]. Callers load data, may narrow the window and set a baseline or
 * guesses, and then call analyze. analyze computes the centroid and RMS width, picks the baseline
 * and runs one weighted Levenberg-Marquardt fit per guess. Each fitted parameter array, in the
 * order norm, mean, sigma, stays index-aligned with the Gaussian built from it.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.analysis.function.Gaussian;
import org.apache.commons.math3.optim.nonlinear.vector.jacobian.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;

public class ProjectionAnalysis {
	
	private ArrayList<Gaussian> _gaussians;
	private ArrayList<double[]> _gaussianParameters;
	private MyGaussianFitter _fitter;
	private double[] _data;
	protected int _begin;
	protected int _end;
	private double _rms;
	/**
	 * Each guess is {offset, amplitude, position, sigma}; analyze overwrites the offset with the
	 * current baseline.
	 */
	private ArrayList<double[]> _guesses;
	private double _baseline = 0;
	/**
	 * Null makes analyze take the baseline from the data minimum, and nothing here sets it back to
	 * null.
	 */
	private Double _baselineSetting = null;
	
	ProjectionAnalysis() {
		this(null);
	}
	
	ProjectionAnalysis(double[] data) {
		_gaussianParameters = new ArrayList<double[]>();
		_guesses = new ArrayList<double[]>();
		_fitter = new MyGaussianFitter(new LevenbergMarquardtOptimizer());
		_gaussians = new ArrayList<Gaussian>();
		load(data);
	}
	
	public void analyze() {
		double totalnum=0,totalsum=0,rmsnum=0;
		// Positions are 1-based here but 0-based in the fitter: data [0,2,2,0] gives mean 2.5 and
		// RMS 0.5. An all-zero window gives 0/0, so the mean and RMS become NaN.
		for(int i=_begin;i!=_end+1;i++) {
			totalsum += _data[i] * (i + 1);
			totalnum += _data[i];
		}
	    double mean=(totalsum/totalnum);

		for(int i=_begin;i!=_end+1;i++) {
			rmsnum += Math.pow(((i+1)-mean),2) * _data[i];
		}
		_rms = Math.sqrt(rmsnum/totalnum);
		
		// The baseline must be chosen before _loadFitter runs, because the fitter stores each
		// point with the baseline already subtracted.
		if(_baselineSetting == null) {
			_baseline = new Min().evaluate(_data, _begin,_end-_begin);
		} else {
			_baseline = _baselineSetting.doubleValue();
		}

		if(_guesses.size()==0) {
			// The default guess uses the window peak, the computed centroid and a sigma of 100,
			// which gives full weight to points within 200 indices of the centroid.
			_guesses.add(new double[]{_baseline,(new Max().evaluate(_data, _begin,_end-_begin)),mean,100});
		}
		
		try {
			_gaussians.clear();
			_gaussianParameters.clear();

			for(double[] g : _guesses) {
				g[0] = _baseline;
				_loadFitter(_begin,_end,g[2],g[3]);
				// The fit starts from the peak height above baseline, the position and the sigma;
				// a failure ends the loop and keeps the fits already added.
				double[] parameters = _fitter.fit(new double[]{g[1]-g[0],g[2],g[3]});
				_gaussianParameters.add(parameters);
				_gaussians.add(new Gaussian(parameters[0],parameters[1],parameters[2]));
			} 
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		
	}
	
	public void clearGuesses() {
		_guesses.clear();
		_gaussians.clear();
	}
	
	public double getAmplitude() throws Exception {
		return getAmplitudes()[0];
	}
	
	public double[] getAmplitudes() throws Exception {
		double[] amplitudes = new double[_gaussians.size()];
		for (int ii = 0; ii < _gaussians.size(); ii++) {
			amplitudes[ii] = _gaussianParameters.get(ii)[0];
		}
		return amplitudes;
	}
	
	public double[] getData() {
		return _data;
	}
	
	public double[] getIndependent(double res) {
		return getIndependent(res,_begin);
	}

	/**
	 * Builds the x axis for the window as res*(off+i): res 2.5 and off 10 over three points give
	 * 25, 27.5 and 30.
	 */
	public double[] getIndependent(double res,double off) {
		int range = _end-_begin+1;
		double[] d = new double[range];
		for(int i=0;i!=range;i++) {
			d[i] = (res*off) + (res*i); 
		}
		return d;
	}
	
	public double[] getGaussianCurve() {
		if(_data == null) return null;
		double[] fit = new double[_end - _begin + 1]; 
		if(_gaussians == null) return fit;
		for(int i=_begin;i!=_end+1;i++) {
			fit[i-_begin] = this.value(i);
		}
		return fit;
	}
	
	public double[] getProjection() {
		if(_data==null) return null;
		return Arrays.copyOfRange(_data, _begin, _end+1);
	}
	
	private double value(double indep) {
		double v = _baseline;
		for(int i=0;i!=_gaussians.size();i++) { 
			v += _gaussians.get(i).value(indep); 
		}
		return v;
	}
	
	public double getOffset() {
		return _baseline;
	}
	
	public double getRMS() throws Exception {
		if(_gaussians.size()==0) return 0;
		return _rms;
	}
	
	public double getPosition() throws Exception {
		return getPositions()[0];
	}

	public double[] getPositions() throws Exception {
		double[] positions = new double[_gaussians.size()];
		for (int ii = 0; ii < _gaussians.size(); ii++) {
			positions[ii] = _gaussianParameters.get(ii)[1];
		}
		return positions;
	}
	
	/**
	 * Returns the sum of the sigmas of all fits, not the first one: sigmas 3 and 5 give 8.
	 */
	public double getSigma() throws Exception {
		double ssigma = 0;
		for (double[] pp : _gaussianParameters) {
			ssigma += pp[2];
		}
		return ssigma;
	}

	public double[] getSigmas() throws Exception {
		double[] sigmas = new double[_gaussians.size()];
		for (int ii = 0; ii < _gaussians.size(); ii++) {
			sigmas[ii] = _gaussianParameters.get(ii)[2];
		}
		return sigmas;
	}
	
	public void load(double[] data) {
		_data = data;
		// The fit covers the whole projection until setLimits narrows it.
		_begin = 0;
		_end = (data == null) ? 0 : data.length - 1;
	}
	
	public int getNumFits() {
		return _gaussians.size();
	}
	
	public double[][] getParameters() throws Exception {
		double[][] parameters = new double[_gaussians.size()][4];
		for (int ii = 0; ii != _gaussians.size(); ii++) {
			parameters[ii] = new double[]{_baseline, _gaussianParameters.get(ii)[0], _gaussianParameters.get(ii)[1], _gaussianParameters.get(ii)[2]};
		}
		return parameters;
	}
	
	public void addGuess() {
		addGuess(_baseline,_rms,1);
	}
	
	/**
	 * The arguments arrive as offset, position, amplitude but are stored in guess order offset,
	 * amplitude, position, sigma, with sigma fixed at 1.
	 */
	public void addGuess(double offset, double position, double amplitude) {
		double sigma = 1;
		double[] cgs = {offset, amplitude, position, sigma};
		_guesses.add(cgs);
	}
	
	/**
	 * The centre and width come from the window length, not from its start: begin 0 and end 100
	 * give centre 50 and width 20, so indices 11 to 89 get full weight.
	 */
	private void _loadFitter(int begin, int end) throws Exception {
		double fitCenter = (end-begin)/2.0;
		double fitWidth = (end-begin)/5.0;
		_loadFitter(begin, end, fitCenter, fitWidth);
	}

	
	private void _loadFitter(int begin, int end,double guessPosition, double guessSigma) throws Exception{
		if(_data == null) throw new Exception("Data is null.");
		if(begin < 0 || begin >= end || begin > _data.length) throw new Exception("Invalid beginning.");
		if(end < 0 || end > _data.length) throw new Exception("Invalid end.");
		_begin = begin;
		_end = end;
		// Guesses whose position falls outside the new window are removed from the list.
		if(_guesses.size()!=0) {
			ArrayList<double[]> l = new ArrayList<double[]>();
			for(double[] g : _guesses) {
				if(g[2]<_begin || g[2]>_end ) continue;
				l.add(g);
			}
			_guesses = l;
		}
		// A new fitter is built each time so that points from an earlier window or baseline are
		// not mixed in.
		_fitter = new MyGaussianFitter(new LevenbergMarquardtOptimizer());
		for(int i=_begin;i!=_end+1;i++) {
			double weight = 0.2d; 
			if ((i > (int)(guessPosition - (guessSigma * 2.0d))) && (i < (int)(guessPosition + (guessSigma * 2.0d)))) {  //If within 2 sigma of the initial guess of mean, then set weight to 1. 
				weight = 1.0d;  
			} 
			_fitter.addObservedPoint(weight,i,_data[i]-_baseline);
		}
	}
	
	public void resetLimits() throws Exception {
		_loadFitter(0,_data.length-1);
	}
	
	public void setBaseline(double baseline) {
		_baselineSetting = new Double(baseline);
	}
	
	public void setGuess(double n1, double n2, double n3, double n4) {
		if(_guesses.size()==0) {
			_guesses.add(new double[4]);
		}
		_guesses.set(_guesses.size()-1, new double[]{n1,n2,n3,n4});
	}
	
	public void setLimits(int begin, int end) throws Exception {
		_loadFitter(begin,end);
	}
}
