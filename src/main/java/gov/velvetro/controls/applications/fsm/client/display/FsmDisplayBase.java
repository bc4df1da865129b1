package gov.velvetro.controls.applications.fsm.client.display;

/**
 * What every diagram element has: an id and its box on the drawing (left, top, width, height in
 * pixels).
 */
public class FsmDisplayBase
{
	public FsmDisplayBase()
	{
		this( "", 0, 0, 0, 0 ) ;
	}
	/**
	 * name becomes the element's id.
	 */
	public FsmDisplayBase( final String name, final int x, final int y, final int w, final int h )
	{
		this.id = name ;
		this.xStart = x ;
		this.yStart = y ;
		this.width = w ;
		this.height = h ;
	}
	public String getID()
	{
		return id ;
	}
	public void setID( final String id )
	{
		this.id = id ;
	}
	public int xStart()
	{
		return xStart ;
	}
	public void setXstart( final int x )
	{
		this.xStart = x ;
	}
	public int yStart()
	{
		return yStart ;
	}
	public void setYstart( final int y )
	{
		this.yStart = y ;
	}
	public int width()
	{
		return width ;
	}
	public void setWidth( final int width )
	{
		this.width = width ;
	}
	public int height()
	{
		return height ;
	}
	public void setHeight( final int height )
	{
		this.height = height ;
	}
	private String id ;
	private int xStart ;
	private int yStart ;
	private int width ;
	private int height ;
}
