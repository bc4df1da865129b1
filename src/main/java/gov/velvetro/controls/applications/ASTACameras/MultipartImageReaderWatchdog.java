/*
 * One-shot timer for MultipartImageReader: after sleeping the given milliseconds it calls the
 * reader's timeout unless stop was called first.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class MultipartImageReaderWatchdog implements Runnable {
	
	private MultipartImageReader _reader;
	private boolean _stopped;
	private int _timeout;
	
	public MultipartImageReaderWatchdog(MultipartImageReader reader, int timeout) {
		_reader=reader;
		_timeout=timeout;
	}

	public void run() {
		_stopped=false;
		
		try { 
			Thread.sleep(_timeout);
		} catch (InterruptedException e) {
			// An interrupt only ends the wait early; the stopped check still follows.
			e.printStackTrace();
		}
		
		if(_stopped) return;
		
		_reader.timeout();
	}
	
	public void stop() {_stopped=true;}

}
