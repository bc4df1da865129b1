/*
 * Holds the settings of one plot axis: label text, color, tick marks, scale and whether grid lines
 * are drawn. Every constructor sets all five fields and fills any field it is not given with the
 * same defaults: an empty label, black, a fresh TickMarks, a fresh PlotScale and no grid. The
 * fields are public, so callers adjust an axis after building it by assigning to them directly.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.simpleplot;

import java.awt.Color;

/**
 * No constructor checks its arguments, so a null label, color, ticks or scale is stored as given.
 */
public class PlotAxis {
    /**
     * Text of the axis label.
     */
    public String  label;
    /**
     * Color of the axis.
     */
    public Color   color;
    /**
     * The tick marks for the axis.
     */
    public TickMarks ticks;
    /**
     * The scale of the axis.
     */
    public PlotScale scale;
    /**
     * Indicates whether the grid lines should 
     * be plotted for this axis.
     * Usually only one axis would have its grid.
     */
    public boolean grid;
    
    /**
     * Gives an axis with all defaults; each call makes its own TickMarks and PlotScale, so two
     * default axes never share them.
     */
    public PlotAxis() {
        label = "";
        color = Color.black;
        ticks = new TickMarks();
        scale = new PlotScale();
        grid  = false;
    }
    public PlotAxis(String label) {
        this.label = label;
        color = Color.black;
        ticks = new TickMarks();
        scale = new PlotScale();
        grid  = false;
    }
    /**
     * The TickMarks passed in is kept by reference, not copied, so one object given to two axes is
     * shared by both, and later changes to it show on each.
     */
    public PlotAxis(TickMarks ticks) {
        this.label = "";
        color = Color.black;
        this.ticks = ticks;
        scale = new PlotScale();
        grid  = false;
    }
    public PlotAxis(PlotScale scale) {
        this.label = "";
        color = Color.black;
        ticks = new TickMarks();
        this.scale = scale;
        grid  = false;
    }
    /**
     * Grid is true only when a caller passes it; every constructor without a grid argument leaves
     * it false.
     */
    public PlotAxis(
        TickMarks ticks,
        boolean   grid
    ) {
        this.label = "";
        color = Color.black;
        this.ticks = ticks;
        scale = new PlotScale();
        this.grid = grid;
    }
    public PlotAxis(
        PlotScale scale,
        boolean   grid
    ) {
        this.label = "";
        color = Color.black;
        ticks = new TickMarks();
        this.scale = scale;
        this.grid  = grid;
    }
    public PlotAxis(TickMarks ticks, PlotScale scale) {
        this.label = "";
        color = Color.black;
        this.ticks = ticks;
        this.scale = scale;
        grid  = false;
    }
    public PlotAxis(
        TickMarks ticks,
        PlotScale scale,
        boolean   grid
    ) {
        this.label = "";
        color = Color.black;
        this.ticks = ticks;
        this.scale = scale;
        this.grid  = grid;
    }
    /**
     * Color comes from the caller only in the overloads that list it; every other overload uses
     * black.
     */
    public PlotAxis(
        String   label,
        Color    color
    ) {
        this.label = label;
        this.color = color;
        ticks = new TickMarks();
        scale = new PlotScale();
        grid  = false;
    }    
    public PlotAxis(
        String   label,
        TickMarks ticks
    ) {
        this.label = label;
        color      = Color.black;
        this.ticks = ticks;
        scale      = new PlotScale();
        grid       = false;
    }
    public PlotAxis(
        String   label,
        Color    color,
        TickMarks ticks
    ) {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        scale      = new PlotScale();
        grid       = false;
    }
    public PlotAxis(
        String    label,
        PlotScale scale
    ) {
        this.label = label;
        color = Color.black;
        ticks = new TickMarks();
        this.scale = scale;
        grid  = false;
    }
    public PlotAxis(
        String    label,
        Color     color,
        PlotScale scale
    ) {
        this.label = label;
        this.color = color;
        ticks = new TickMarks();
        this.scale = scale;
        grid  = false;
    }
    public PlotAxis(
        String   label,
        TickMarks ticks,
        boolean   grid
    ) {
        this.label = label;
        color = Color.black;
        this.ticks = ticks;
        scale = new PlotScale();
        this.grid  = grid;
    }
    public PlotAxis(
        String   label,
        Color    color,
        TickMarks ticks,
        boolean   grid
    ) {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        scale = new PlotScale();
        this.grid  = grid;
    }
    public PlotAxis(
        String    label,
        TickMarks ticks,
        PlotScale scale,
        boolean   grid
    ) {
        this.label = label;
        this.color = Color.black;
        this.ticks = ticks;
        this.scale = scale;
        this.grid  = grid;
    }
    /**
     * Sets every field from its arguments with no defaults, so this is the one overload where the
     * caller chooses all five values.
     */
    public PlotAxis(
        String    label,
        Color     color,
        TickMarks ticks,
        PlotScale scale,
        boolean   grid
    ) {
        this.label = label;
        this.color = color;
        this.ticks = ticks;
        this.scale = scale;
        this.grid  = grid;
    }
}
