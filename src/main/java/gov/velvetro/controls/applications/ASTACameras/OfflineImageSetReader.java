/*
 * Builds an ImageSet either from one archive file, choosing the decompression from the file-name
 * suffix, or from a list of loose image files. The result goes to each attached observer together
 * with this reader. One instance is made on the first getInstance call and then shared, so
 * observers attached anywhere receive sets read anywhere.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/*
 *  This singleton class implements an object that reads an image set file from a local
 *  archive on the computer's hard drive.
 */

public class OfflineImageSetReader {
	
	private static OfflineImageSetReader _instance = null;
	private ArrayList<IImageSetReaderObserver> _observers = null;
	
	public void attach(IImageSetReaderObserver o) {
		_observers.add(o);
	}
	
	private OfflineImageSetReader() {
		_observers = new ArrayList<IImageSetReaderObserver>();
	}
	
	public static OfflineImageSetReader getInstance() {
		if(_instance == null) {
			_instance = new OfflineImageSetReader();
		}
		return _instance;
	}
	
	// Read an image set from a file.
	public void readImageSet(File imageSetFile) throws Exception {
		ImageSet set = null;
		FileInputStream fis = new FileInputStream(imageSetFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		// The suffix decides the format: "cam.tar.gz" or "cam.tgz" goes through gzip and then tar,
		// "cam.zip" through zip, and any other name is read as an uncompressed tar.
		if(imageSetFile.getName().endsWith("gz")) {
			GzipCompressorInputStream gzis = new GzipCompressorInputStream(bis);
			TarArchiveInputStream tis = new TarArchiveInputStream(gzis);
			set = new ArchiveImageSet(tis);
		} 
		else if(imageSetFile.getName().endsWith("zip")) 
		{
			ZipArchiveInputStream zis = new ZipArchiveInputStream(bis);
			set = new ArchiveImageSet(zis);
		}
		else 
		{
			TarArchiveInputStream tis = new TarArchiveInputStream(bis);
			set = new ArchiveImageSet(tis);
		}
		// The streams are closed after the ArchiveImageSet is constructed and before any observer
		// is notified; an exception thrown earlier reaches the caller and no observer is notified.
		bis.close();
		fis.close();
		for(IImageSetReaderObserver o : _observers) {
			o.imageSetUpdate(set,this);
		}
	}
	
	public void readImageSet(File[] iSetFiles) {
		ImageSet set = new OfflineImageSet(iSetFiles);
		for(IImageSetReaderObserver o : _observers) {
			o.imageSetUpdate(set,this);
		}
	}
	
	static public void main(String [] args) {
		OfflineImageSetReader test = new OfflineImageSetReader();
		try {
			test.readImageSet(new File("C:\\Users\\exampleuser\\Downloads\\nmlcamera.tar.gz"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
