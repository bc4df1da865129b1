/*
 * Loads the PNG entries of an archive stream into memory, sorted by name in descending order, and
 * serves them by index as timestamped images. readArchive reads the whole stream once and closes
 * it. get decodes an entry only when asked, and it keeps the last decoded image so a repeated
 * request for the same index reuses it.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;

/**
 *
 * This class represents an image slideshow. ie. a set of images loaded from a compressed file
 */
public class ArchiveImageSet extends ImageSet {
	/**
	 * Holds one archive entry's raw bytes, name and last-modified time in milliseconds.
	 */
	private class Image implements Comparable<Image>
	{
		private byte[] _data = null;
		private String _name = null;
		private long _ts = -1;
		
		/**
		 * Negating the name comparison sorts names in descending order, so "b.png" comes before
		 * "a.png"; timestamps play no part.
		 */
		public int compareTo(Image other)
		{
			// reverse the order
			return -1 * getName().compareTo(other.getName());
		}

		/**
		 * @return the data
		 */
		public byte[] getData() {
			return _data;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return _name;
		}

		/**
		 * @return the timestamp
		 */
		public long getTimestamp() {
			return _ts;
		}

		/**
		 * @param data
		 * @param name
		 * @param timestamp
		 */
		public Image(byte[] data, String name, long timestamp) {
			_data = data;
			_name = name;
			_ts = timestamp;
		}
	}
	
	ArrayList<Image> _images = new ArrayList<Image>();
	private TimeStampedBufferedImage _lastImage = null;
	/**
	 * -1 means nothing is cached, since no valid index is negative.
	 */
	private int _lastImageIndex = -1;

	public ArchiveImageSet(ArchiveInputStream is) throws Exception
	{
		readArchive(is);
	}
	
	@Override
	public TimeStampedBufferedImage get(int num) throws Exception
	{
		// Decoding happens only when the index differs from the cached one; the
		// ByteArrayOutputStream just wraps the stored bytes for createFrom.
		if (_lastImageIndex != num)
		{
			Image img = _images.get(num);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(img.getData());
			_lastImage = TimeStampedBufferedImage.createFrom(baos, img.getTimestamp());
			_lastImageIndex = num;
		}
		return _lastImage;
	}

	@Override
	public String getFileName(int num) throws Exception
	{
		return _images.get(num).getName();
	}
	
	public byte[] _readEntry(ArchiveInputStream is) throws Exception
	{
		int n;
		byte[] buf = new byte[8192];
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		 // ArchiveInputStream.read returns -1 at the end of the current entry, so this copies
		 // exactly one entry's bytes.
		 while ((n = is.read(buf)) != -1)
			 baos.write(buf, 0, n);

		 return baos.toByteArray();
	}
	
	
	public void readArchive(ArchiveInputStream is) throws Exception
	{
		_images.clear();
		ArchiveEntry e; 
		while(null != (e = is.getNextEntry()))
		{
			// Only the ".png" and ".PNG" suffixes match; mixed case such as ".Png" is skipped.
			if (!e.isDirectory() && (e.getName().endsWith(".png") || e.getName().endsWith(".PNG")))
				_images.add(new Image(_readEntry(is), e.getName(), e.getLastModifiedDate().getTime()));
		}
		// Indices used by get and getFileName refer to this sorted order.
		Collections.sort(_images);
		is.close();
	}

	
	public void remove(int num)
	{
		_images.remove(num);
		// Later indices shift down by one, so the cached image would belong to the wrong index; -1
		// forces the next get to decode.
		_lastImageIndex = -1;
	}
	
	public int size()
	{
		return _images.size();
	}
}
