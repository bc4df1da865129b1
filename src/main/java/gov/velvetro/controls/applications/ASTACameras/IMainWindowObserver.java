package gov.velvetro.controls.applications.ASTACameras;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Main window events relayed to the application. Each mw method mirrors a panel event or command.
 */
public interface IMainWindowObserver {
	// frontend selection
	public void mwFrontEndSelected(FrontEnd fe);
	
	// camera selection
	public void mwCameraStationSelected(CameraStation cs);
	
	// handles Configure Camera button
	public void mwConfigureCamera(String pixelMode, double shutter, double gain, double binX, double binY, String triggerMode);

	// handles from image analysis panel
	public void mwImageAnalysisNewXBaseline(double value);
	public void mwImageAnalysisNewYBaseline(double value);
	public void mwImageAnalysisNewXGuess(int n, double a, double m, double s,
			double o);
	public void mwImageAnalysisNewYGuess(int n, double a, double m, double s,
			double o);
	
	// handles from image set control panel
	public void mwImageSetControlBegin() ;
	/**
	 * Implementers must override this exact name, mwImageSetControEnd.
	 */
	public void mwImageSetControEnd();
	public void mwImageSetControlNext();
	public void mwImageSetControlPrev();
	public void mwImageSetControlRemove();
	
	// handles from save image panel
	public void mwSaveImageCommand(ByteArrayOutputStream imageBaos,
			File file);
	public void mwSaveAllCommand(File directory, String prefix);

	// handles live image start command
	public void mwLiveImageStartCommand(int nFrames, TransferFrequency frequency);	
	public void mwLiveImageStopCommand();
	
	public void mwLoadImageCommand(File[] files);
	
	// handles oneshot image comand
	public void mwOneshotAbortCommand();
	public void mwOneshotImageAcquireCommand(int count, String folder);
	
	// handles background image panel
	public void mwTakeBackgroundClicked();

}
