package gov.velvetro.controls.tools.plot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * The constraint a component is added to a PlotLayout with. PlotLayout
 * keeps a copy per component holding the component, its preferred size
 * and the bounds the layout computes for it.
 */
class PlotLayoutConstraint
            implements Cloneable, Serializable
{
    static final long serialVersionUID = 1L;

    private transient Component child;
    private Rectangle bounds = new Rectangle();
    private Dimension preferredSize = new Dimension();

    public Component getChild()
    {
	return this.child;
    }

    public void setChild(Component child)
    {
	this.child = child;
    }

    /**
     * The layout edits the returned rectangle in place.
     */
    public Rectangle getBounds()
    {
	return this.bounds;
    }

    public void setBounds(Rectangle bounds)
    {
	this.bounds = bounds;
    }

    public Dimension getPreferredSize()
    {
	return this.preferredSize;
    }

    public void setPreferredSize(Dimension d)
    {
	this.preferredSize = d;
    }

    public Object clone()
    {
	try
	{
	    return super.clone();
	}
	catch(CloneNotSupportedException e)
	{
	    throw new InternalError(e.toString());
	}
    }
}
