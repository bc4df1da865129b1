/*
 * Observes a profile image analysis and a slit image analysis. Each time either reports an update,
 * it recomputes emittance, alpha, beta and gamma and publishes them to the shared ActiveResults.
 * Two flags record which analyses have reported at least once; until both have, the calculation
 * throws and null results go out with the exception's message. The constructor registers this
 * object with both analyses, so data flows from the analysis to activeAnalysisUpdate, then
 * _doCalculation, then ActiveResults.set.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.IActiveImageAnalysisObserver;
import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysis;

public class EmittanceCalculator implements IActiveImageAnalysisObserver {

	private ActiveImageAnalysis _slitAIAnalysis;
	private ActiveImageAnalysis _profileAIAnalysis;
	private ActiveResults _aResults;
	private boolean _profileAnalyzed = false;
	private boolean _slitAnalyzed = false;
	private SetupParams _setupParams;
	
	@Override
	public void activeAnalysisUpdate(ActiveImageAnalysis aIAnalysis) {
		
		// Comparison is by identity, so only the exact objects given to the constructor set a
		// flag; any other analysis still triggers a recalculation.
		if( aIAnalysis == _profileAIAnalysis ) {
			_profileAnalyzed = true;
		} else if( aIAnalysis == _slitAIAnalysis ) {
			_slitAnalyzed = true;
		}
		
		String msg = "Analysis completed.";
		EmittanceCalculatorResults results = null;
		try {
			results = _doCalculation();
		} catch(Exception ex) {
			// On any failure results stays null, so observers receive null results with the
			// exception text, such as the peak count prompt.
			msg = ex.getMessage();
		}
		_aResults.set(results, msg);
		
	}
	
	private EmittanceCalculatorResults _doCalculation() throws Exception {

		// check to see if both the slit and profile images have been analyzed
		if(!_profileAnalyzed) {
			throw new Exception("Please provide a profile image.");
		}
		if(!_slitAnalyzed) {
			throw new Exception("Please provide a slit image.");
		}
		
		double slitCalFactor = 27.8;
		double emittance, beta, alpha, gamma, divergence, bunchSize, beamEnergy;
		ProjectionAnalysis pA = null;
		double[] positions;
		int numPeaks=0;
		// The slit projection with more fits is used, and the magnification comes from the profile
		// sigma on the same axis.
		double magnification;
		
		// use the slit projection with more fits, and the profile sigma on the same axis
		if( _slitAIAnalysis.getProjectionAnalysisX().getNumFits() < _slitAIAnalysis.getProjectionAnalysisY().getNumFits() ) {
			// Taken only when Y has strictly more fits; equal counts, e.g. 6 and 6, select X.
			pA = _slitAIAnalysis.getProjectionAnalysisY();
			magnification = 0.0278 * _profileAIAnalysis.getProjectionAnalysisY().getSigma();
		} else {
			pA = _slitAIAnalysis.getProjectionAnalysisX();
			magnification = 0.0278 * _profileAIAnalysis.getProjectionAnalysisX().getSigma();
		}
		numPeaks = pA.getNumFits();
		// The chosen projection must have exactly the configured number of peaks, otherwise no
		// result is computed.
		if(numPeaks != _setupParams.getNumPeaks() ) {
			throw new Exception(numPeaks + " peaks selected. Please select " + _setupParams.getNumPeaks() + " peaks.");
		}	
		
		// compute some values
		beamEnergy = 29;
		// Example: sigma 12, 6 peaks and a drift length of 1000 give 27.8 * 12 / 6 / 1000 =
		// 0.0556.
		divergence = (slitCalFactor * pA.getSigma()) / numPeaks / _setupParams.getDriftLength();
		bunchSize  = magnification * divergence;
		emittance  = bunchSize * beamEnergy;
		// Because bunchSize is magnification times divergence, beta reduces to magnification
		// divided by divergence.
		beta       = (magnification * magnification) / bunchSize;
		positions = pA.getPositions();
		// Uses the first and last peak positions, so positions must not be empty.
		alpha      = -beta * ( (positions[positions.length - 1] - slitCalFactor * positions[0] - 
				_setupParams.getSlitSpacing() ) / (2 * positions.length * _setupParams.getDriftLength()) );
		// Example: alpha 0 and beta 2 give gamma 0.5.
		gamma = (1 + (alpha * alpha)) / beta; 

		return new EmittanceCalculatorResults(emittance, alpha, beta, gamma, divergence, 0.0, _setupParams.getBeamEnergy());
	}
	
	/**
	 * Both flags start false, so until each analysis has reported once, every update publishes a
	 * prompt for a missing image.
	 */
	public EmittanceCalculator(ActiveImageAnalysis aIAnalysisProfile, ActiveImageAnalysis aIAnalysisSlit, ActiveResults aR) {
		_aResults        = aR;
		_profileAIAnalysis     = aIAnalysisProfile;
		_slitAIAnalysis   = aIAnalysisSlit;
		_profileAIAnalysis.attach(this);
		_slitAIAnalysis.attach(this);
		
		// arbitrary set up values
		_setupParams = new SetupParams(6, 50, 1294, 1000, 15);
	}
	
}
