/*
 * Keeps the two dragged corner points in display coordinates, draws them as a red rectangle and
 * converts them to an image-space RegionOfInterest.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.Graphics;

/*
 * Contains information necessary to render the border of a
 * region of interest.
 */

public class RegionOfInterestRenderer
{
	private ImageDisplay _display;
	public int x1;
	public int x2;
	public int y1;
	public int y2;

	public RegionOfInterestRenderer(ImageDisplay d)
	{
		_display = d;
	}

	public int getHeight()
	{
		// Uses max minus min so the size is positive whichever direction the corners were dragged,
		// e.g. y1 = 50, y2 = 10 gives 40.
		return Math.max(y1, y2) - Math.min(y1, y2);
	}

	/*
	 * Returns the ROI scaled to image coordinates.
	 */
	public RegionOfInterest getROI()
	{
		// The image limits are the camera's last maximum size divided by its binning, e.g. a
		// maximum of 2448 with binning 2 gives 1224.
		CameraStationReader csr = CameraStationReader.getInstance();
		return new RegionOfInterest(_display.scaleToImageX(getX()), 
				_display.scaleToImageY(getY()), 
				_display.scaleToImageX(getWidth()), 
				_display.scaleToImageY(getHeight()),
				csr.getLastMaxX().intValue() / csr.getLastBinningX().intValue(),
				csr.getLastMaxY().intValue() / csr.getLastBinningY().intValue());
	}

	public int getWidth()
	{
		return Math.max(x1, x2) - Math.min(x1, x2);
	}

	public int getX()
	{
		// The smaller corner is the origin, e.g. x1 = 50, x2 = 10 gives 10, paired with a width of
		// 40.
		return Math.min(x1, x2);
	}

	public int getY()
	{
		return Math.min(y1, y2);
	}

	public void render(Graphics g)
	{
		g.setColor(Color.RED);
		g.drawRect(getX(), getY(), getWidth(), getHeight());
	}
}
