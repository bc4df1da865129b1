/*
 * Holds a rectangle in image pixel coordinates along with the camera's maximum x and y, which are
 * stored but not exposed.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class RegionOfInterest
{
	private int _height;
	private int _width;
	private int _x;
	private int _xMax;	
	private int _y;
	private int _yMax;

	public RegionOfInterest(int x, int y, int w, int h, int maxx, int maxy)
	{
		_x = x;
		_y = y;
		_width = w;
		_height = h;
		_xMax = maxx;
		_yMax = maxy;
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	public int getHeight()
	{
		return _height;
	}

	public int getWidth()
	{
		return _width;
	}

	@Override
	public String toString()
	{
		// Prints the two corners, with the second one computed as origin plus size.
		return String.format("x1: %d y1: %d x2: %d y2: %d", _x, _y, _x + _width, _y + _height);
	}
}
