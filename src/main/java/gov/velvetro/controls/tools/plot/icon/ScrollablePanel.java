/*
 * Lets a grid of cells scroll inside a scroll pane. One unit step moves one grid cell and one
 * block step moves a whole visible page. The width follows the viewport while the height scrolls,
 * and the preferred viewport shows seven rows.
 */
package gov.velvetro.controls.tools.plot.icon;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class ScrollablePanel extends JPanel implements Scrollable {

    static final long serialVersionUID = -8722308795285049785L;

    private final GridLayout layout;

    public ScrollablePanel(GridLayout layout) {
        super(layout);
        this.layout = layout;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            return visibleRect.width;
        } else {
            return visibleRect.height;
        }
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            // Dividing the panel size by the grid's column or row count gives one cell, so arrow
            // steps land on cell edges.
            return getWidth()/layout.getColumns();
        } else {
            return getHeight()/layout.getRows();
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        Dimension d = this.layout.preferredLayoutSize(this);
        // For example, a 700-pixel preferred height over 20 rows gives 35 pixels per row and a
        // 245-pixel viewport.
        d.height = (d.height/this.layout.getRows())*7;
        return d;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
}
