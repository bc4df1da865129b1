package gov.velvetro.controls.tools.plot;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * An empty border that leaves space on some sides of a component: it paints nothing, it only
 * insets the content. The nested classes say which sides get the space.
 */
public abstract class SideBorder extends AbstractBorder {
    private final int top, left, bottom, right;

    protected SideBorder(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(top, left, bottom, right);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = top;
        insets.left = left;
        insets.bottom = bottom;
        insets.right = right;
        return insets;
    }

    public boolean isBorderOpaque() {
        return false;
    }

    /** The same space on all four sides. */
    public static class AllFour extends SideBorder {
        public AllFour(int width) {
            super(width, width, width, width);
        }
    }

    /** Space on the left side only. */
    public static class Left extends SideBorder {
        public Left(int width) {
            super(0, width, 0, 0);
        }
    }
}
