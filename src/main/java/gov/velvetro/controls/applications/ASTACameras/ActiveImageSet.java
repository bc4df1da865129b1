/*
 * Tracks a current position within a loaded ImageSet and notifies observers whenever the set or
 * the position changes. A newly read set replaces the old one and selects index 0. Navigation goes
 * through select, which checks the index by fetching that image first. A LIVE_REQUESTING
 * acquisition state clears the set. The whole set can be written out as a tar.gz or a zip archive.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class ActiveImageSet implements IImageSetReaderObserver, IStateObserver {
	/**
	 * Index into _imageSet, reset to 0 whenever the set is cleared or emptied.
	 */
	private int _current = 0;
	private ImageSet _imageSet = null;
	private ArrayList<IActiveImageSetObserver> _observers = new ArrayList<IActiveImageSetObserver>();
	public ActiveImageSet() { }
	public void attach(IActiveImageSetObserver o) {
		_observers.add(o);
	}
	public void beginning() { select(0); }
	public void clear() {
		_current = 0;
		_imageSet = null;
		for(IActiveImageSetObserver o : _observers) o.activeImageSetUpdate(this);
	}
	public void commStateUpdate(ImageToolState.CommState s) { }
	public void ctrlStateUpdate(ImageToolState.CtrlState s) { }
	/**
	 * Starting live acquisition drops the stored set, so observers stop showing an old image.
	 */
	public void daqStateUpdate(ImageToolState.DAQState s) {
		switch(s) {
			case LIVE_REQUESTING:
				clear();
				break;
			default:
				break;
 		}
	}
	public void end() { select(getSize()-1); }
	public TimeStampedBufferedImage getCurrentImage() {
		try {
			// Returns null when no set is loaded, or when fetching the image throws.
			return _imageSet == null ? null : _imageSet.get(_current);
		} catch(Exception x) {
			x.printStackTrace();
			return null;
		}
	}
	public String getCurrentFileName() {
		try {
			return _imageSet == null ? "" : _imageSet.getFileName(_current);
		} catch(Exception x) {
			x.printStackTrace();
			return "";
		}
	}
	public int getCurrentIndex() { return _current; }
	public int getSize() {
		return _imageSet == null?0:_imageSet.size(); 
	}
	public void imageSetException(Exception x,Object source) { 
	}
	/**
	 * Each newly delivered set starts at its first image.
	 */
	public void imageSetUpdate(ImageSet iset,Object source) { 
		_imageSet = iset;
		select(0);
	}
	public void next() { select(_current+1); }
	public void prev() { select(_current-1); }
	/**
	 * Removing the last image steps back one place: size 3 with index 2 becomes size 2, and
	 * select(1) runs. Otherwise the same index is reselected and now shows the following image. An
	 * empty set notifies observers directly with index 0.
	 */
	public void remove() {
		_imageSet.remove(_current);
		if(_imageSet.size() == 0) {
			_current = 0;
			for(IActiveImageSetObserver o : _observers) o.activeImageSetUpdate(this);
		}
		else if(_current == _imageSet.size()) select(--_current);
		else select(_current);
	}
	/**
	 * get(idx) acts as a bounds check. If it throws, _current stays as it was and no observer is
	 * notified.
	 */
	public void select(int idx) {
		if(_imageSet == null) return;
		try {
			_imageSet.get(idx);
			_current = idx;
			for(IActiveImageSetObserver o : _observers) {
				o.activeImageSetUpdate(this);
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	public void userModeUpdate(ImageToolState.UserMode m) { }
	/**
	 * Each entry's size is set before putArchiveEntry, since the tar header records it. finish
	 * writes the tar end marker before the tar and gzip streams are closed.
	 */
	public void writeTarGz(FileOutputStream fos) throws Exception {
		GzipCompressorOutputStream gstream = new GzipCompressorOutputStream(fos);
		TarArchiveOutputStream ostream = new TarArchiveOutputStream(gstream);
		//write all
        for(int i = 0; i != _imageSet.size(); ++i) {
        	TarArchiveEntry entry = new TarArchiveEntry(_imageSet.getFileName(i));
        	byte[] imgdata = _imageSet.get(i).getImageData().toByteArray();
        	entry.setSize(imgdata.length);
            ostream.putArchiveEntry(entry);
            ostream.write(imgdata);
            ostream.closeArchiveEntry();
        }
        ostream.finish();
        ostream.close();
        gstream.close();
    }
	/**
	 * finish writes the zip central directory; this method does not close fos itself.
	 */
	public void writeZIP(FileOutputStream fos) throws Exception {
		ZipArchiveOutputStream ostream = new ZipArchiveOutputStream(fos);
		//write all
        for(int i = 0; i != _imageSet.size(); ++i) {
        	ZipArchiveEntry entry = new ZipArchiveEntry(_imageSet.getFileName(i));
        	byte[] imgdata = _imageSet.get(i).getImageData().toByteArray();
        	entry.setSize(imgdata.length);
            ostream.putArchiveEntry(entry);
            ostream.write(imgdata);
            ostream.closeArchiveEntry();
        }
        ostream.finish();
    }
}
