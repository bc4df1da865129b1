/*
 * Callbacks for new X or Y baselines and for new X or Y guesses. Each guess carries an integer
 * plus amplitude, mean, sigma and offset values.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface IImageAnalysisPanelObserver {

    public void imageAnalysisNewXBaseline( double newBaseline );
    public void imageAnalysisNewYBaseline( double newBaseline );
    public void imageAnalysisNewXGuess( int guess, double amplitudeGuess,  double meanGuess, double sigmaGuess, double offsetGuess );
    public void imageAnalysisNewYGuess( int guess, double amplitudeGuess,  double meanGuess, double sigmaGuess, double offsetGuess );
}
