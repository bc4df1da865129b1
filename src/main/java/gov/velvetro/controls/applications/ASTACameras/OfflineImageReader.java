/*
 * Decodes one local image file into a TimeStampedBufferedImage and passes it, with the file's
 * name, to each attached observer through a single lazily created shared instance. Any exception
 * raised while decoding, or while an observer handles the update, is sent to every observer
 * instead.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.File;
import java.util.ArrayList;

public class OfflineImageReader {

	private ArrayList<IOfflineImageReaderObserver> _observers;
	private static OfflineImageReader _instance;
	
	private OfflineImageReader() {
		_observers = new ArrayList<IOfflineImageReaderObserver>();
	}
	
	public void attach(IOfflineImageReaderObserver observer) {
		_observers.add(observer);
	}
	
	public static OfflineImageReader getInstance() {
		if(_instance == null) _instance = new OfflineImageReader();
		return _instance;
	}
	
	public void readImage(File imageFile) {
		try {
			final TimeStampedBufferedImage image = TimeStampedBufferedImage.createFrom(imageFile);
			for(IOfflineImageReaderObserver o : _observers) {
				o.offlineImageUpdate(imageFile.getName(),image);
			}
		} catch (Exception e) {
			for(IOfflineImageReaderObserver o : _observers) {
				o.offlineImageException(e);
			}
		}
	}
	
}
