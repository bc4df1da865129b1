/*
 * Holds a single Gaussian fit computed elsewhere. Callers store the curve and the fit values
 * through the setters, analyze does no fitting, and the getters return the stored values in the
 * shapes ProjectionAnalysis uses.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.Arrays;

public class OnlineProjectionAnalysis extends ProjectionAnalysis {

	private double[] _fit;
	private double _rms;
	private double _amp;
	private double _pos;
	private double _sigma;
	private double _off;

	@Override
	public void analyze() {
	}
	
	@Override
	public double getAmplitude() throws Exception {
		return _amp;
	}
	
	/**
	 * Slices the stored curve by the inherited window. Without load that window is 0..0, which
	 * gives a one-element copy, and Arrays.copyOfRange pads with zeros past the curve's end.
	 */
	@Override
	public double[] getGaussianCurve() {
		if(_fit==null) return null;
		return Arrays.copyOfRange(_fit, _begin, _end + 1);
	}

	@Override
	public int getNumFits() {
		return 1;
	}

	@Override
	public double getOffset() {
		return _off;
	}

	@Override
	public double[][] getParameters() throws Exception {
		double[][] params = {{getOffset(),getAmplitude(),getPosition(),getSigma()}};
		return params;
	}

	@Override
	public double getPosition() throws Exception {
		return _pos;
	}

	@Override
	public double getRMS() throws Exception {
		return _rms;
	}

	@Override
	public double getSigma() throws Exception {
		return _sigma;
	}
	
	public void setAmplitude(double a) {
		_amp = a;
	}
	
	public void setGuassianCurve(double[] c) {
		_fit = c;
	}
	
	public void setOffset(double o) {
		_off = o;
	}
	
	public void setRMS(double r) {
		_rms = r;
	}
	
	public void setPosition(double p) {
		_pos = p;
	}
	
	public void setSigma(double s) {
		_sigma = s;
	}

}
