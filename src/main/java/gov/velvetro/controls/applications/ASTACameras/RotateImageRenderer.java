/*
 * Draws a source image rotated about its centre into a new image just large enough to hold it,
 * with the angle set in degrees and kept in radians.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RotateImageRenderer extends ImageRenderer
{
	private double _angle;
	
	public RotateImageRenderer()
	{
		_angle = Math.toRadians(0.0);
	}

	public BufferedImage render(BufferedImage src) 
	{
		double sin = Math.abs(Math.sin(_angle));
		double cos = Math.abs(Math.cos(_angle));
		
		int src_width = src.getWidth();
		int src_height = src.getHeight();
		
		// Bounding box of the rotated rectangle, e.g. a 640 by 480 image at 90 degrees gives 480
		// by 640; the absolute values cover every quadrant.
		int dst_width = (int)Math.floor(src_width * cos + src_height * sin);
	    int dst_height = (int)Math.floor(src_height * cos + src_width * sin);
		
		BufferedImage dest = new BufferedImage(dst_width, dst_height, BufferedImage.TYPE_3BYTE_BGR);
		
		Graphics2D g = dest.createGraphics();
		
		// Shifts the source so its centre sits at the centre of the larger destination, and then
		// rotates about that centre.
		g.translate(((dst_width - src_width) / 2), ((dst_height - src_height) / 2));
		g.rotate(_angle, src_width/2, src_height/2);
		g.drawRenderedImage(src, null);
		g.dispose();
		
		return dest;
	}
	
	public void setAngle(double deg)
	{
		_angle = Math.toRadians(deg);
		
		System.out.println("Deg: " + deg + " Rad: " + _angle);
	}
}
