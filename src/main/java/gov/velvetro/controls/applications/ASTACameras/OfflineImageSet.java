/*
 * Keeps a list of local image files as an ImageSet and decodes an image only when it is asked for
 * by index.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.File;
import java.util.ArrayList;

/*
 *  This file implements a set of images.
 *  A convenience class to store local images to be simulated.
 */



public class OfflineImageSet extends ImageSet {

		private ArrayList<File> _files;
		
		public OfflineImageSet(File[] iFiles) {
			_files = new ArrayList<File>();
			for(int i = 0; i != iFiles.length; i++) {
				_files.add(iFiles[i]);
			}
		}
		
		/**
		 * createFrom runs on the file at every call and no decoded image is kept; an index outside
		 * 0..size()-1 throws before any file is read.
		 */
		public TimeStampedBufferedImage get(int index) throws Exception {
			if(index < 0 || index >= _files.size()) {
				throw new Exception("Invalid image index.");
			} else {
				File f = _files.get(index);
				return TimeStampedBufferedImage.createFrom(f);
			}
		}
		
		public String getFileName(int index) throws Exception {
			if(index < 0 || index >= _files.size()) {
				throw new Exception("Invalid image index.");
			} else {
				File f = _files.get(index);
				return f.getName();
			}
		}
		
		/**
		 * Later files move down one index, and an index out of range throws
		 * IndexOutOfBoundsException from the list.
		 */
		public void remove(int index) {
			_files.remove(index);
		}
		
		public int size() {
			return _files.size();
		}
		
}
