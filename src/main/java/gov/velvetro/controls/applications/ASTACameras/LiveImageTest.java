package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A "test" class that listens for images produced by the {@link LiveImageReader}
 * class and writes them to a file.
 */
class LiveImageTest implements ILiveImageObserver {

	/*
	 * Callback for when an error occurs.
	 */
	@Override
	public void liveImageError(FrontEnd frontEnd, String qualifiedRequest, int error, String errorStr) {

		// Errors are only printed; nothing is retried.
		System.out.println("Error for " + qualifiedRequest + " - " + errorStr);
	}

	/**
	 * Callback for when a new image is read.
	 */
	@Override
	public void liveImageUpdate(FrontEnd frontEnd, TimeStampedBufferedImage tsbi) {
		try {

			// Write the image to a file
			FileOutputStream fos = new FileOutputStream("live.jpg", false);
			fos.write(tsbi.getImageData().toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The size is printed even when the write failed.
		System.out.println("Image size: " + tsbi.getImageData().toByteArray().length);
	}

	@Override
	public void liveHistogramUpdate(FrontEnd frontEnd, String qualifiedRequest, TimedDoubleArray tda) {

	}

	@Override
	public void liveParameterUpdate(FrontEnd frontEnd, String qualifiedRequest, TimedDouble data) {

	}

	@Override
	public void liveAnalysisUpdate(FrontEnd frontEnd, String qualifiedDevice, TimedNumber data) {

	}
}
