/*
 * Produces a mirrored copy of an image along either axis or both. The input is first copied with
 * its colour model and alpha setting. The copy is then flipped vertically, then horizontally, with
 * nearest-neighbour affine filters, so the caller's image is left untouched.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class FlipImageRenderer extends ImageRenderer
{

	private boolean _flipX = false;
	private boolean _flipY = false;
	
	public BufferedImage render(BufferedImage img)
	{
		ColorModel cm = img.getColorModel();
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied(); 
		WritableRaster raster = img.copyData(null);
		BufferedImage flipped = new BufferedImage(cm, raster, isAlphaPremultiplied, null);
		
		if ( _flipY )
		{
			AffineTransform at = AffineTransform.getScaleInstance(1.0f, -1.0f);
			// The translation is applied before the scale, so y maps to height minus y, e.g. row 0
			// of a 480-row image moves to 480 and the picture stays in the positive range.
			at.translate(0, -flipped.getHeight(null));
			AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			// Filtering into a null destination makes a new compatible image rather than reusing
			// the copy.
			flipped = op.filter(flipped, null);
		}
		
		if ( _flipX )
		{
			AffineTransform at = AffineTransform.getScaleInstance(-1.0f, 1.0f);
			// Same as the vertical case along x: x maps to width minus x.
			at.translate(-flipped.getWidth(null), 0);
			AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			flipped = op.filter(flipped, null);
		}
		
		return flipped;
	}

	public void setDirection(boolean xFlip, boolean yFlip)
	{
		_flipX = xFlip;
		_flipY = yFlip;
	}
}
