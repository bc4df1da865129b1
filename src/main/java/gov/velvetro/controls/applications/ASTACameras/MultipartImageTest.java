/*
 * Test observer: a completed read is written to oneshot.png in the working directory, replacing
 * any existing file, and its byte count is printed; errors only print a stack trace.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.FileOutputStream;
import java.io.IOException;

class MultipartImageTest implements IMultipartImageReaderObserver
{

	public void readMultipartImageComplete(int numBytes, TimeStampedBufferedImage imgData) {
		try {
			FileOutputStream fos=new FileOutputStream("oneshot.png",false);
			fos.write(imgData.getImageData().toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Wrote " + numBytes + " bytes.");
		return;
	}

	public void readMultipartImageException(Exception e) {
		e.printStackTrace();
	}
	
}
