/*
 * Plot option that forwards drawing, stepping, scrolling and clearing to a GridPanel. The
 * single-point draw adds a check against the grid's width, and stepping and scrolling also request
 * a grid repaint. When tracing is on, firstPoint, the single-point draw and clearGrid record their
 * arguments first.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

/**
 * Plot option that draws the plot data as lines on the grid panel.
 */
public class LineOption extends PlotOptionAdapter {
    GridPanel gridPanel;

    public LineOption(GridPanel gridPanel) {
        this.gridPanel = gridPanel;
    }

    @Override
    public void firstPoint(int x, int y) {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];

            ClassBugs.arguments[0] = new Integer(x);
            ClassBugs.arguments[1] = new Integer(y);
            ClassBugs.printTrace(this.getClass(), "firstPoint");
        }
        
        gridPanel.firstPoint(x, y);
    }

    @Override
    public void draw(int x, int y) {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[2];

            ClassBugs.arguments[0] = new Integer(x);
            ClassBugs.arguments[1] = new Integer(y);
            ClassBugs.printTrace(this.getClass(), "draw");
        }
        
        // GridPanel.xValue is static and shared; points at or past the grid's width are dropped.
        if (GridPanel.xValue < gridPanel.getWidth()) {
            gridPanel.drawLine(x, y);
        }    
    }

    @Override
    public void draw(int[] data, int x, boolean y) {
        gridPanel.drawLines(data, x, y);
    }

    @Override
    public void draw(int[] x, int[] y, int pointCount) {
        gridPanel.drawLines(x, y, pointCount);
    }

    @Override
    public int step() {
        int result;
                
        // repaint only queues a paint, so it does not block the step below.
        gridPanel.repaint();        
        // The grid's step result is returned unchanged.
        result = gridPanel.step();
        
        return result;
    }

    @Override
    public void step(int step) {
        gridPanel.step(step); 
    }

    @Override
    public void scroll(int[] data) {
        gridPanel.scroll(data);
        // A repaint is requested after the scrolled data is in place.
        gridPanel.repaint(); 
    }

    @Override
    public void clearGrid() {
        if (ClassBugs.isClassBugs()) {
            ClassBugs.printTrace(this.getClass(), "clearGrid");
        }
        
        gridPanel.clearGrid();
    }
}
