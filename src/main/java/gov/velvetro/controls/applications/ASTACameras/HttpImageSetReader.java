/*
 * Downloads a gzip-compressed tar of camera images over HTTP into a temporary file, wraps it as an
 * ArchiveImageSet and hands that set to every attached observer. Errors from the download, the
 * decompression or the set construction go to each observer's imageSetException instead. A lazily
 * created shared instance is available, and run lets the read happen on another thread.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class HttpImageSetReader implements Runnable {

	private final static String TARBALL_URL =
		"http://camera-archive.example/nml_camera/nmlcamera.tgz";
	
	// singleton pattern
	private static HttpImageSetReader _instance = null;
	
	private ArrayList<IImageSetReaderObserver> _observers;
	
	public void attach(IImageSetReaderObserver observer) {
		_observers.add(observer);
	}
	
	public static HttpImageSetReader getInstance() {
		if (_instance == null) {
			_instance = new HttpImageSetReader();
		}
		return _instance;
	}
	
	private HttpImageSetReader() {
		_observers = new ArrayList<IImageSetReaderObserver>();
	}
	
	/**
	 * Standalone check: reads once with a printing observer, then exits.
	 */
	public static void main(String[] argv) {
		HttpImageSetReader hisr = new HttpImageSetReader();
		hisr.attach(new HttpImageSetTest());
		hisr.read();
		System.exit(0);
	}
	
	public void read() {
		try {
			ArchiveImageSet set;
		   	TarArchiveInputStream tarIn;
			URL url; // Source URL
			File tf; // Temporary tarball file
	    	
	    	url = new URL(TARBALL_URL);
	    	// The tarball is copied to disk before the tar stream reads it. REPLACE_EXISTING is
	    	// needed because createTempFile has already created the file, and the copy would fail
	    	// without it.
	    	tf = File.createTempFile("imageset", ".tgz");
	    	Files.copy(
	    			new BufferedInputStream(url.openStream()),
	    			tf.toPath(),
	    			StandardCopyOption.REPLACE_EXISTING
	    	);
			tarIn = new TarArchiveInputStream(
					new GzipCompressorInputStream(
							new BufferedInputStream(new FileInputStream(tf))));
			
			set = new ArchiveImageSet(tarIn);
			
			for (IImageSetReaderObserver o: _observers) {
				o.imageSetUpdate(set,this);
			}
			tf.delete();
		} catch (Exception e) {
			for (IImageSetReaderObserver o: _observers) {
				o.imageSetException(e, this);
			}
		}
	}
	
	@Override
	public void run() {
		this.read();
	}
}
