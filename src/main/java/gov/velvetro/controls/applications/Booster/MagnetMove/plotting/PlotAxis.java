/*
 * Holds the settings for one plot axis: the title text and its color, a TickMarks spec, a
 * PlotScale and a grid flag. Each constructor fills any field it is not given with the same
 * defaults: an empty label, black, a new TickMarks, a new PlotScale and no grid. PlotPanel reads
 * these public fields directly when it lays out and draws an axis.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

public class PlotAxis
{
    /**
     * PlotPanel draws this title centred along the axis; an empty string leaves no visible title.
     */
    public String label;
    /**
     * Applies only to the axis title; the axis line and ticks use whatever drawing color the
     * Graphics had when they were drawn.
     */
    public java.awt.Color color;
    /**
     * Its majorTicks and minorTicks split the axis into intervals; PlotPanel replaces a null value
     * with a new TickMarks when it is constructed.
     */
    public TickMarks ticks;
    /**
     * A plotScale of 1 makes PlotPanel pass limits and points for this axis through
     * PlotScale.log10; PlotPanel reads this field without a null check.
     */
    public PlotScale scale;
    /**
     * When true, PlotPanel extends each major tick across the whole plot box as a grid line.
     */
    public boolean grid;

    public PlotAxis()
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = new TickMarks();
        this.scale = new PlotScale();
        this.grid = false;
    }

    public PlotAxis(String label)
    {
        this.label = label;
        this.color = java.awt.Color.black;
        this.ticks = new TickMarks();
        this.scale = new PlotScale();
        this.grid = false;
    }

    /**
     * Objects passed in are stored by reference, not copied, so later changes made through the
     * caller's TickMarks or PlotScale also apply to this axis.
     */
    public PlotAxis(TickMarks ticks)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = false;
    }

    public PlotAxis(PlotScale scale)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = new TickMarks();
        this.scale = scale;
        this.grid = false;
    }

    public PlotAxis(TickMarks ticks, boolean grid)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = grid;
    }

    public PlotAxis(PlotScale scale, boolean grid)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = new TickMarks();
        this.scale = scale;
        this.grid = grid;
    }

    public PlotAxis(TickMarks ticks, PlotScale scale)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = scale;
        this.grid = false;
    }

    public PlotAxis(TickMarks ticks, PlotScale scale, boolean grid)
    {
        this.label = "";
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = scale;
        this.grid = grid;
    }

    public PlotAxis(String label, java.awt.Color color)
    {
        this.label = label;
        this.color = color;
        this.ticks = new TickMarks();
        this.scale = new PlotScale();
        this.grid = false;
    }

    public PlotAxis(String label, TickMarks ticks)
    {
        this.label = label;
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = false;
    }

    public PlotAxis(String label, java.awt.Color color, TickMarks ticks)
    {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = false;
    }

    public PlotAxis(String label, PlotScale scale)
    {
        this.label = label;
        this.color = java.awt.Color.black;
        this.ticks = new TickMarks();
        this.scale = scale;
        this.grid = false;
    }

    public PlotAxis(String label, java.awt.Color color, PlotScale scale)
    {
        this.label = label;
        this.color = color;
        this.ticks = new TickMarks();
        this.scale = scale;
        this.grid = false;
    }

    public PlotAxis(String label, TickMarks ticks, boolean grid)
    {
        this.label = label;
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = grid;
    }

    public PlotAxis(String label, java.awt.Color color, TickMarks ticks, boolean grid)
    {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        this.scale = new PlotScale();
        this.grid = grid;
    }

    public PlotAxis(String label, TickMarks ticks, PlotScale scale, boolean grid)
    {
        this.label = label;
        this.color = java.awt.Color.black;
        this.ticks = ticks;
        this.scale = scale;
        this.grid = grid;
    }

    /**
     * Sets every field from its arguments with no checks, so a null ticks value is left for
     * PlotPanel to replace.
     */
    public PlotAxis(String label, java.awt.Color color, TickMarks ticks, PlotScale scale, boolean grid)
    {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        this.scale = scale;
        this.grid = grid;
    }
}
