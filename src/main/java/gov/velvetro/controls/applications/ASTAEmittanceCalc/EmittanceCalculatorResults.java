/*
 * Holds the numbers from one emittance calculation, all set at construction. Only emittance,
 * alpha, beta and gamma have setters and appear in toStringArray, which turns them into four
 * labelled display lines.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.text.DecimalFormat;

public class EmittanceCalculatorResults {

	private double _emittance;
	private double _alpha;
	private double _beta;
	private double _gamma;
	private double _divergence;
	private double _bunchSize;
	private double _beamEnergy;
	
	public EmittanceCalculatorResults(double emittance, double alpha, double beta, double gamma, 
									  double divergence, double bunchSize, double beamEnergy) {
		_emittance = emittance;
		_alpha = alpha;
		_beta = beta;
		_gamma = gamma;
		_divergence = divergence;
		_bunchSize = bunchSize;
		_beamEnergy = beamEnergy;
	}
	
	public void setEmittance(double emittance) {
		this._emittance = emittance;
	}
	
	public void setAlpha(double alpha) {
		this._alpha = alpha;
	}
	
	public void setBeta(double beta) {
		this._beta = beta;
	}
	
	public void setGamma(double gamma) {
		this._gamma = gamma;
	}
	
	public double getEmittance() {
		return _emittance;
	}
	
	public double getAlpha() {
		return _alpha;
	}
	
	public double getBeta() {
		return _beta;
	}
	
	public double getGamma() {
		return _gamma;
	}
	
	public double getDivergence() {
		return _divergence;
	}
	
	public double getBunchSize() {
		return _bunchSize;
	}
	public double getBeamEnergy() {
		return _beamEnergy;
	}
	
	public String[] toStringArray() {
		// Groups thousands and keeps at most three decimals with no trailing zeros, e.g.
		// 1234.56789 becomes "1,234.568" and 2.5 stays "2.5".
		DecimalFormat df = new DecimalFormat("###,###.###");
		String[] results = new String[4];
		results[0] = "Emittance: " + df.format(_emittance);
		results[1] = "Alpha: " + df.format(_alpha);
		results[2] = "Beta: " + df.format(_beta);
		results[3] = "Gamma: " + df.format(_gamma);
		return results;
	}
}
