package gov.velvetro.controls.applications.synclite;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.Hashtable;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;

/**
 * This class allows to display grayscale and color 2D images
 * that are read from raster data arrays.
 * 
 */
public class SyncliteImage {
	
	private float [][] imgData;

	private int imgWidth;
	
	private int imgHeight;
	
	private int imgNumBands; 
	
	private static final int ColorMapEntries = 64;
	
	/**
	 * Red, green and blue levels (0-255) for the single-band colour map. The three tables are read
	 * at the same index, so each must keep exactly ColorMapEntries entries.
	 */
	private static final int redColorMap[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 16, 32, 48, 64, 80, 96, 112, 128,
			143, 159, 175, 191, 207, 223, 239, 255, 255, 255, 255, 255, 255, 255, 255,
			255, 255, 255, 255, 255, 255, 255, 255, 255, 239, 223, 207, 191, 175, 159,
			143, 128};
	
	private static final int greenColorMap[] = {
			0, 0, 0, 0, 0, 0, 0, 0, 16, 32, 48, 64, 80, 96, 112, 128,
			143, 159, 175, 191, 207, 223, 239, 255, 255, 255, 255, 255, 255, 255, 255,
			255, 255, 255, 255, 255, 255, 255, 255, 255, 239, 223, 207, 191, 175, 159,
			143, 128, 112, 96, 80, 64, 48, 32, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	private static final int blueColorMap[] = {
			143, 159, 175, 191, 207, 223, 239, 255, 255, 255, 255, 255,
			255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255,
			239, 223, 207, 191, 175, 159, 143, 128, 112, 96, 80, 64, 48, 32, 16, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * @param data A 2D array containing the raster data. In an N channel image, the data for channel n is in data[n]. 
	 * For example, data[0] contains the red channel and data[1] contains the green channel in a 2 channel image. Each
	 * data[i], i = 1...N must have a length of at least width*height. The length of each data[i] does not need to be
	 * exactly similar to other data values. For instance, data[0].length = width*height and data[1].length = 2*width*height.
	 * If this case, this class will <b>not</b> assume that data[0] and data[1] contain the same dimensions 
	 * (the first width*height values of data[1] will be taken as the channel data for the second band).
	 * In an N channel image, each data array may represent a different variable. Values outside the range 0-1 
	 * are clipped to that range.
	 * @param width The image width. Must be a positive number.
	 * @param height The image height. Must be a positive number.
	 * @param numBands The number of bands (1 to create a grayscale image, 
	 * 2, 3 or 4 to create a color image). This number can't be greater than the length of the data array.
	 */
	public SyncliteImage(float [][] data, int width, int height, int numBands) {
		this(data, width, height, numBands, 1.0f);
	}
	
	/**
	 * @param data A 2D array containing the raster data. In an N channel image, the data for channel n is in data[n]. 
	 * For example, data[0] contains the red channel and data[1] contains the green channel in a 2 channel image. Each
	 * data[i], i = 1...N must have a length of at least width*height. The length of each data[i] does not need to be
	 * exactly similar to other data values. For instance, data[0].length = width*height and data[1].length = 2*width*height.
	 * If this case, this class will <b>not</b> assume that data[0] and data[1] contain the same dimensions 
	 * (the first width*height values of data[1] will be taken as the channel data for the second band).
	 * In an N channel image, each data array may represent a different variable.
	 * @param width The image width. Must be a positive number.
	 * @param height The image height. Must be a positive number.
	 * @param numBands The number of bands (1 to create a grayscale image, 
	 * 2, 3 or 4 to create a color image). This number can't be greater than the length of the data array.
	 * @param attenuation Atenuation factor. Must not be negative. If the attenuation factor is positive then the result image 
	 * will be portrayed by taking signal/atten. If the attenuation is zero, then the result image will be portraited by (signal/maxSignal). 
	 */
	public SyncliteImage(float [][] data, int width, int height, int numBands, float attenuation) {
		setData(data, width, height, numBands, attenuation);
	}
	
	/*
	 * Copies the source data into dest, scaled by the attenuation and clipped to the 0-1 range.
	 * An attenuation of zero scales by the largest value found in the data.
	 */
	private void copyDataArray(float[][] source, float[][] dest, float attenuation){		
				
		// Attenuation 1 only clips, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0. Only the first
		// dest[z].length values of each source row are read, so longer source rows and any rows
		// beyond dest.length are ignored.
		if (attenuation == 1.0f){
			for(int z=0; z<dest.length; z++){
				for(int y=0; y<dest[z].length; y++){
					dest[z][y] = Math.min(Math.max(source[z][y], 0.0f), 1.0f);
				}
			}
		} else if (attenuation == 0.0f) {
			// The maximum starts at 0 and spans every band, so all bands share one scale. For
			// example, a peak of 4.0 in any band maps 2.0 to 0.5 in all of them.
			float maxValue = 0.0f;
			for (int z=0; z<dest.length; z++) {
				for(int y=0; y<dest[z].length; y++){
					maxValue = Math.max(source[z][y], maxValue);
				}				
			}
			// If no value is above zero the divisor falls back to 1, which avoids division by zero
			// and leaves the data merely clipped.
			attenuation = maxValue==0.0f ? 1.0f : maxValue;
			for(int z=0; z<dest.length; z++){
				for(int y=0; y<dest[z].length; y++){
					dest[z][y] = Math.min(Math.max(source[z][y]/attenuation, 0.0f), 1.0f);
				}
			}
		}
		else {
			for(int z=0; z<dest.length; z++){
				for(int y=0; y<dest[z].length; y++){
					// A positive attenuation acts as the saturation level, e.g. attenuation 2 maps
					// 1.0 to 0.5 and 3.0 to 1.0.
					dest[z][y] = Math.min(Math.max(source[z][y]/attenuation, 0.0f), 1.0f);
				}
			}			
		}
	}

	/**
	 * Set the object's raster data. This method performs the same task as the
	 * class constructor. It's useful when you want to reuse a SyncliteImage object. 
	 * 
	 * @param data A 2D array containing the raster data. In an N channel image, the data for channel n is in data[n]. 
	 * For example, data[0] contains the red channel and data[1] contains the green channel in a 2 channel image. Each
	 * data[i], i = 1...N must have a length of at least width*height. The length of each data[i] does not need to be
	 * exactly similar to other data values. For instance, data[0].length = width*height and data[1].length = 2*width*height.
	 * If this case, this class will <b>not</b> assume that data[0] and data[1] contain the same dimensions 
	 * (the first width*height values of data[1] will be taken as the channel data for the second band).
	 * In an N channel image, each data array may represent a different variable.
	 * <b>Important note:</b>Each data array must be normalized to the 0-1 range prior to calling this method.
	 * @param width The image width. Must be a positive number.
	 * @param height The image height. Must be a positive number.
	 * @param numBands The number of bands (1 to create a grayscale image, 
	 * 2, 3 or 4 to create a color image). This number can't be greater than the length of the data array.
	 */
	public void setData(float [][] data, int width, int height, int numBands) {
		setData(data, width, height, numBands, 1.0f);
	}
	
	/**
	 * Set the object's raster data. This method performs the same task as the
	 * class constructor. It's useful when you want to reuse a SyncliteImage object. 
	 * 
	 * @param data A 2D array containing the raster data. In an N channel image, the data for channel n is in data[n]. 
	 * For example, data[0] contains the red channel and data[1] contains the green channel in a 2 channel image. Each
	 * data[i], i = 1...N must have a length of at least width*height. The length of each data[i] does not need to be
	 * exactly similar to other data values. For instance, data[0].length = width*height and data[1].length = 2*width*height.
	 * If this case, this class will <b>not</b> assume that data[0] and data[1] contain the same dimensions 
	 * (the first width*height values of data[1] will be taken as the channel data for the second band).
	 * In an N channel image, each data array may represent a different variable.
	 * @param width The image width. Must be a positive number.
	 * @param height The image height. Must be a positive number.
	 * @param numBands The number of bands (1 to create a grayscale image, 
	 * 2, 3 or 4 to create a color image). This number can't be greater than the length of the data array.
	 * @param attenuation Atenuation factor. Must not be negative. If the attenuation factor is positive then the result image 
	 * will be portrayed by taking signal/atten. If the attenuation is zero, then the result image will be portraited by (signal/maxSignal).  
	 * This attenuation is actually the signal level that emulates saturation of the phosphor screen.
	 */
	public void setData(float [][] data, int width, int height, int numBands, float attenuation) {
		
		// All checks run before any field changes, so a rejected call leaves the previous image
		// intact.
		if(attenuation < 0){
			String msg = "Attenuation must be positive";
			throw new IllegalArgumentException(msg);
		}
		if(width <= 0 || height <= 0) {
			String msg = "Width and height must be positive";
			throw new IllegalArgumentException(msg);
		}
		
		if(numBands <=0 || numBands > 4) {
			String msg = "The number of bands must be 1, 2, 3 or 4";
			throw new IllegalArgumentException(msg);
		}
		
		if(data == null) {
			throw new NullPointerException("The data array can't be null");
		}
		
		// Only the first numBands rows are used; any further rows are ignored.
		if(data.length < numBands) {
			String msg = "The number of bands can't be greater than the length of the data array.";
			throw new IndexOutOfBoundsException(msg);
		}
		
		int len = width*height;
		
		for(int i=0; i<numBands; i++) {
			if(data[i] == null) {
				throw new NullPointerException("The data array can't be null");
			}
			
			// Rows may be longer than width*height; only their first width*height values are used.
			if(data[i].length < len) {
				String msg = "The length of each row in the data array must be at least width*height";
				throw new IndexOutOfBoundsException(msg);
			}
		}
				
		// Initialize object attributes.
		this.imgWidth = width;
		this.imgHeight = height;
		this.imgNumBands = numBands;
		// A fresh array is filled on each call, so the caller's arrays are never written and the
		// stored data is always numBands rows of width*height values.
		this.imgData = new float[numBands][len];
		
		copyDataArray(data, imgData, attenuation);
	}
	
	
	/**
	 * Builds a banded float image with one bank per band, each holding width*height samples row by
	 * row, taken from the start of each row of theData.
	 */
	private BufferedImage createBufferedImage(float [][] theData, int numBands) {

		int len = imgWidth*imgHeight;
		Point origin = new Point(0, 0);

		SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_FLOAT, imgWidth, imgHeight, numBands);
		ColorModel colorModel = PlanarImage.createColorModel(sampleModel); // Let JAI pick a ColorModel for the sample model.
		DataBufferFloat dataBuffer = new DataBufferFloat(theData, len);
		WritableRaster raster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, origin);
		// Alpha is not premultiplied and no image properties are attached.
		return new BufferedImage(colorModel, raster, false, new Hashtable());
	}

	
	/**
	 * Create a buffered image out of the raster data (grayscale or color).
	 * 
	 * @param useColorMap Whether to use Color Mapping, works with only one band signal.
	 * @return A BufferedImage object.
	 */
	public BufferedImage getBufferedImage(boolean useColorMap) {

		// The colour map applies only to a single band; with 2 to 4 bands the flag is ignored and
		// the bands are shown as stored.
		if(imgNumBands==1 && useColorMap) { // Create the tempData array that holds the color map.
			float tempData[][] = new float[3][imgData[0].length];
			float tempval=0;
			int i, w, nrm;
						
			// For each pixel, find the appropriate indexed color
			for (i=0, w=0, nrm=tempData[0].length; w<nrm ; i++, w++){
				tempval = imgData[0][i];
				// Stored values are already clipped to 0-1, so the index runs 0 to 63. Truncation
				// means only exactly 1.0 reaches 63; 0.5 gives index 31. Table levels are divided
				// by 255 to return to the 0-1 float range.
				tempData[0][w]=(float)redColorMap[(int)(tempval*((float)ColorMapEntries-1))]/255.0f;
				tempData[1][w]=(float)greenColorMap[(int)(tempval*((float)ColorMapEntries-1))]/255.0f;
				tempData[2][w]=(float)blueColorMap[(int)(tempval*((float)ColorMapEntries-1))]/255.0f;				
			}
			// The mapped result always has three bands, one per colour table.
			return createBufferedImage(tempData, 3);
		
		}
		
		return createBufferedImage(imgData, imgNumBands);
	}
	
	/**
	 * Save image to an image file in PNG format.
	 * 
	 * @param filename The file name (path to file).
	 */
	public void saveImage(String filename) throws Exception {
		saveImage(filename, false);
	}
	
	/**
	 * Save image to an image file in PNG format.
	 * 
	 * @param theFile The image File object.
	 */
	public void saveImage(File theFile) throws Exception {
		saveImage(theFile.getAbsolutePath(), false);
	}
	
	/**
	 * Save image to an image file in PNG format.
	 * 
	 * @param filename The file name (path to file).
	 * @param useColorMap Whether to use Color Mapping, works with only one band signal.
	 * 
	 */
	public void saveImage(String filename, boolean useColorMap) throws Exception {
		String filename2;	
		// The float image is drawn onto an 8-bit RGB image, and that copy is what gets written to
		// the file.
		BufferedImage bi = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.createGraphics();
		ImageIcon tempIcon = new ImageIcon(getBufferedImage(useColorMap));
        Image tmp = tempIcon.getImage();
        g.drawImage(tmp, 0, 0, null);
        // ".png" is appended unless the text after the last dot is "png" in any case. For example,
        // "beam.jpg" becomes "beam.jpg.png" while "beam.PNG" is kept.
        int x = filename.lastIndexOf(".");
        if(x == -1)  // No extension found
        	filename2 = filename+".png";
        else if(!filename.substring(x+1).equalsIgnoreCase("png"))
        	filename2 = filename+".png";
        else
            filename2=filename;
		
				
		// Drawing is finished here, so the graphics context is released before the file is
		// written.
		g.dispose();
		JAI.create("filestore", bi, filename2, "PNG");
	}
	
	/**
	 * Save image to an image file in PNG format.
	 * 
	 * @param theFile The image File object.
	 * @param useColorMap Whether to use Color Mapping.
	 */
	public void saveImage(File theFile, boolean useColorMap) throws Exception {
		saveImage(theFile.getAbsolutePath(), useColorMap);
	}
	
	/**
	 * Return the image as an Icon.  This may allow it to be displayed in a button.
	 * @return The image as an icon.
	 */
	public ImageIcon getImageIcon(){
		return getImageIcon(false);
	}
	
	/**
	 * Return the image as an Icon.  This may allow it to be displayed in a button 
	 * and allows you display it rescaled.
	 * @param width The image width.
	 * @param height The image height.
	 * @return The image as an icon.
	 */
	public ImageIcon getImageIcon(int width, int height){
		return getImageIcon(width, height, false);
	}
	
	/**
	 * Return the image as an Icon.  This may allow it to be displayed in a button.
	 * @param useColorMap Whether to use Color Mapping, works with only one band signal.
	 * @return The image as an icon.
	 */
	public ImageIcon getImageIcon(boolean useColorMap){
		return new ImageIcon(getBufferedImage(useColorMap));
	}
	
	/**
	 * Return the image as an Icon.  This may allow it to be displayed in a button and allows you display it rescaled.
	 * @param width The image width.
	 * @param height The image height.
	 * @param useColorMap Whether to use Color Mapping, works with only one band signal.
	 * @return The image as an icon.
	 */
	public ImageIcon getImageIcon(int width, int height, boolean useColorMap){
		// An exact size match skips JAI and returns the unscaled image.
		if(imgWidth==width && imgHeight==height) {
			//no scaling needed
			return getImageIcon(useColorMap);
		} else {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(getBufferedImage(useColorMap));
			// Scale factors are target size over stored size; a 100 pixel wide image shown at 250
			// gives 2.5.
			pb.add((float)width/(float)imgWidth); // hscale
			pb.add((float)height/(float)imgHeight); // vscale
			pb.add(0.0f); // xtrans
			pb.add(0.0f); // ytrans
			// Nearest-neighbour interpolation copies pixels without blending, so colour-mapped
			// levels stay exact.
			pb.add(new InterpolationNearest()); // interp
			RenderedOp bi = JAI.create("scale", pb, null);
			ImageIcon temp = new ImageIcon(bi.getAsBufferedImage());
			return temp;
		}
	}
}
