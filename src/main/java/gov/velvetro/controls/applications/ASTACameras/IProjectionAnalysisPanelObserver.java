/*
 * Callbacks for a new baseline or new guess values, each passing the ProjectionAnalysisPanel that
 * raised it.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IProjectionAnalysisPanelObserver {
	public void projectionAnalysisNewBaseline( ProjectionAnalysisPanel pap, double newBaseline );  
	public void projectionAnalysisNewGuess( ProjectionAnalysisPanel pap, int guess, double colourGuess, double meanGuess, double sigmaGuess, double offsetGuess );
}
