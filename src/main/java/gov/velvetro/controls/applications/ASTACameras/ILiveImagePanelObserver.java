/*
 * Repeats the baseline and guess callbacks of IImageAnalysisPanelObserver and the image set
 * callbacks of IImageSetControlPanelObserver without extending either, so one implementation of
 * those methods can serve all three.
 */
package gov.velvetro.controls.applications.ASTACameras;

public interface ILiveImagePanelObserver {

    public void imageAnalysisNewXBaseline( double newBaseline );
    public void imageAnalysisNewYBaseline( double newBaseline );
    public void imageAnalysisNewXGuess( int guess, double amplitudeGuess,  double meanGuess, double sigmaGuess, double offsetGuess );
    public void imageAnalysisNewYGuess( int guess, double amplitudeGuess,  double meanGuess, double sigmaGuess, double offsetGuess );

	public void imageSetControlBegin();
	public void imageSetControlEnd();
	public void imageSetControlNext();
	public void imageSetControlPrev();
	public void imageSetControlRemove();
}
