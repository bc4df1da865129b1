/*
 * Shows one or more strings stacked vertically in a view area placed by the alignment, which grows
 * past the component's bounds when the text needs more room. setText may be called from any
 * thread; it posts a task to the Swing event thread, which rebuilds the items, replaces the view
 * area and repaints the union of the old and new areas. paint fills the background and image,
 * draws the border, then lays out the items. init must run before any text is set, because the
 * items are measured with the font metrics it stores.
 */
package gov.velvetro.controls.applications.syndi.runtime.v11n;

import gov.velvetro.controls.applications.syndi.property.Alignment;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.svg.SVGGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.SwingUtilities;

public abstract class AbstractMultilineDisplay extends VisualComponent {

    /**
     * Gap in pixels between the border and the text on every side.
     */
    private static final int TEXT_MARGIN = 1;
    private final Alignment defaultAlign;
    /**
     * Rebuilt only by SetTextTask on the event thread and read by paint.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * Guards comparing and replacing message.
     */
    private final Object messageLock = new Object();
    protected String text;
    protected String message;
    protected Alignment align;
    protected Color borderColor;
    protected Stroke borderStroke;
    protected int borderWidth;
    /**
     * Null until first used, then sized to the component; SetTextTask replaces it, and the result
     * may be larger than the component.
     */
    private Rectangle viewArea;
    /**
     * Captured from the font in effect during init; Item reads it, so it must be set before any
     * item is built.
     */
    private FontMetrics fontMetrics;

    protected AbstractMultilineDisplay() {
        this(Alignment.CENTER);
    }

    protected AbstractMultilineDisplay(Alignment defaultAlign) {
        this.defaultAlign = defaultAlign;
    }

    @Override
    public void init(PropertyCollection properties) throws Exception {
        align = properties.getValue(Alignment.class, "align", defaultAlign);
        borderColor = properties.getValue(Color.class, "border");
        // A fractional width is truncated, so 2.7 gives 2; no stroke is made unless the width is
        // positive.
        borderWidth = properties.getValue(Double.class, "borderWidth", 0.0).intValue();
        borderStroke = borderWidth > 0 ? new BasicStroke(borderWidth) : null;
        fontMetrics = getFontMetrics(getFont());
    }

    public void setText(String text) {
        // Wraps the single string as a one-element iterator.
        setText(new SingleIterator(text));
    }

    public void setText(Iterator<String> it) {
        if (it == null) {
            throw new NullPointerException();
        }
        // A null iterator is rejected at once on the caller's thread; the iterator itself is
        // consumed later, on the event thread.
        SwingUtilities.invokeLater(new SetTextTask(it));
    }

    protected void setMessage(String text) {
        synchronized (messageLock) {
            // An equal message, including both being null, changes nothing and skips the tooltip
            // update.
            if (text == null ? message == null : text.equals(message)) {
                return;
            }
            message = text;
            setToolTipText(text);
        }
    }

    private Rectangle getViewArea() {
        if (viewArea == null) {
            viewArea = new Rectangle(getSize());
        }
        return viewArea;
    }

    /**
     * Places an area of the given size by the alignment. Example: with component width 100,
     * vaWidth 140 and a centred alignment, vaX is -20, so an oversized area spills equally to both
     * sides.
     */
    private Rectangle createViewArea(int vaWidth, int vaHeight) {
        int vaX, vaY;

        switch (align) {
        case NORTHWEST:
        case WEST:
        case SOUTHWEST:
            vaX = 0;
            break;
        case NORTHEAST:
        case EAST:
        case SOUTHEAST:
            vaX = getWidth() - vaWidth;
            break;
        default:
            vaX = (getWidth() - vaWidth) / 2;
        }
        switch (align) {
        case NORTHWEST:
        case NORTHEAST:
        case NORTH:
            vaY = 0;
            break;
        case SOUTHWEST:
        case SOUTHEAST:
        case SOUTH:
            vaY = getHeight() - vaHeight;
            break;
        default:
            vaY = (getHeight() - vaHeight) / 2;
        }

        return new Rectangle(vaX, vaY, vaWidth, vaHeight);
    }

    protected void repaintViewArea() {
        Container parent = getParent();
        if (parent == null) {
            return;
        }
        Rectangle viewArea = getViewArea();
        // Converts the view area to parent coordinates by adding the component's position.
        parent.repaint(viewArea.x + getX(), viewArea.y + getY(), viewArea.width, viewArea.height);
    }

    @Override
    public void paint(Graphics g) {
        // The SVG tooltip is set only for the length of this paint and is cleared at the end.
        if (g instanceof SVGGraphics) {
            ((SVGGraphics) g).setToolTip(message);
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(getFont());
        // Clearing the clip lets a view area larger than the component be painted in full.
        g2d.setClip(null);

        Rectangle viewArea = getViewArea();

        if (isBackgroundSet()) {
            g2d.setColor(getBackground());
            g2d.fill(viewArea);
        }
        if (bgImage != null) {
            g2d.drawImage(bgImage, viewArea.x, viewArea.y, viewArea.width, viewArea.height, null, null);
        }

        paintBorder(g2d);
        paintItems(g2d);

        if (g instanceof SVGGraphics) {
            ((SVGGraphics) g).setToolTip(null);
        }
    }

    private void paintBorder(Graphics2D g2d) {
        if (borderColor == null || borderStroke == null) {
            return;
        }
        g2d.setColor(borderColor);
        g2d.setStroke(borderStroke);
        Rectangle viewArea = getViewArea();
        g2d.drawRect(viewArea.x + borderWidth / 2, viewArea.y + borderWidth / 2, viewArea.width - borderWidth,
                viewArea.height - borderWidth);
    }

    private void paintItems(Graphics2D g2d) {
        if (items.isEmpty()) {
            return;
        }
        g2d.setColor(getForeground());

        Rectangle viewArea = getViewArea();

        // The text box is the view area less the border and margin on each side. Example: a
        // 100-wide area at x 0 with borderWidth 2 gives xRef 3 and viewWidth 94.
        final int xRef = viewArea.x + borderWidth + TEXT_MARGIN;
        final int yRef = viewArea.y + borderWidth + TEXT_MARGIN;
        final int viewWidth = viewArea.width - 2 * (borderWidth + TEXT_MARGIN);
        final int viewHeight = viewArea.height - 2 * (borderWidth + TEXT_MARGIN);

        int totalHeight = 0;
        for (Item item : items) {
            totalHeight += item.height;
        }

        int x;
        int y = yRef;
        int step = 0;

        // Several items are spread over the full height with equal gaps. Example: viewHeight 100
        // and two items of 20 give step 60, so the second item starts at yRef + 80. The view area
        // is sized to hold all items, so step is not negative.
        if (items.size() > 1) {
            step = (viewHeight - totalHeight) / (items.size() - 1);
        } else {
            // Only a single item is placed vertically by the alignment; several items always span
            // the full height.
            switch (align) {
            case NORTHWEST:
            case NORTHEAST:
            case NORTH:
                y = yRef;
                break;
            case SOUTHWEST:
            case SOUTHEAST:
            case SOUTH:
                y = yRef + viewHeight - totalHeight;
                break;
            default:
                y = yRef + (viewHeight - totalHeight) / 2;
            }
        }

        for (Item item : items) {
            switch (align) {
            case NORTHWEST:
            case WEST:
            case SOUTHWEST:
                x = xRef;
                break;
            case NORTHEAST:
            case EAST:
            case SOUTHEAST:
                // Each item is aligned horizontally on its own width.
                x = xRef + viewWidth - item.width;
                break;
            default:
                x = xRef + (viewWidth - item.width) / 2;
            }

            item.paint(g2d, x, y);

            y += item.height + step;
        }
    }

    /**
     * One string split into lines; the item's width is that of its widest line, and its height is
     * the line height times the number of lines.
     */
    private class Item {

        final String[] text;
        final int[] textWidth;
        final int textHeight;
        final int height;
        final int width;

        Item(String text) {
            // Splits on a literal backslash followed by n, dropping whitespace around it, so the
            // typed text "Pump \n off" gives the lines "Pump" and "off".
            this.text = text.split("\\s*\\\\n\\s*");
            textHeight = fontMetrics.getHeight();
            height = textHeight * this.text.length;
            textWidth = new int[this.text.length];
            int width = 0;
            for (int i = 0; i < this.text.length; i++) {
                int w = fontMetrics.stringWidth(this.text[i]);
                textWidth[i] = w;
                width = Math.max(width, w);
            }
            this.width = width;
        }

        void paint(Graphics g, int x, int y) {
            // Starting at the top minus the descent and adding one line height per line puts each
            // baseline so that its descenders end at the bottom of that line's box.
            y -= fontMetrics.getDescent();
            for (int i = 0; i < text.length; i++) {
                y += textHeight;
                int x1;
                switch (align) {
                case NORTHWEST:
                case WEST:
                case SOUTHWEST:
                    x1 = x;
                    break;
                case NORTHEAST:
                case EAST:
                case SOUTHEAST:
                    // Lines are aligned inside the item's width, which is already placed by
                    // paintItems.
                    x1 = x + width - textWidth[i];
                    break;
                default:
                    x1 = x + (width - textWidth[i]) / 2;
                }
                g.drawString(text[i], x1, y);
            }
        }
    }

    private class SetTextTask implements Runnable {

        final Iterator<String> text;

        public SetTextTask(Iterator<String> text) {
            this.text = text;
        }

        @Override
        public void run() {
            // The first data tag replaces the placeholder; if there is none, the placeholder
            // becomes empty.
            String tag = getDataTag(0);
            if (tag == null) {
                tag = "";
            }
            // The old area is kept so the union also repaints what a shrinking area leaves behind.
            Rectangle oldViewArea = getViewArea();
            int vaWidth = 0;
            int vaHeight = 0;
            int i = 0;
            items.clear();
            while (text.hasNext()) {
                String s = text.next();
                if (s == null) {
                    s = "";
                }
                // "\$" becomes the tag and "\i" the string's position in the iterator. Example:
                // "Tank \i: \$" with tag T1 gives "Tank 0: T1" for the first string; null strings
                // still advance the count.
                s = s.replace("\\$", tag);
                s = s.replace("\\i", String.valueOf(i++));
                Item item = new Item(s);
                items.add(item);
                vaWidth = Math.max(vaWidth, item.width);
                vaHeight += item.height;
            }
            // The area is never smaller than the component. Example: 120-pixel text with border 2
            // and margin 1 needs 126, so a 100-wide component gets a 126-wide area.
            vaWidth = Math.max(vaWidth + 2 * (borderWidth + TEXT_MARGIN), getWidth());
            vaHeight = Math.max(vaHeight + 2 * (borderWidth + TEXT_MARGIN), getHeight());
            Rectangle newViewArea = createViewArea(vaWidth, vaHeight);
            viewArea = newViewArea;
            Container parent = getParent();
            // Without a parent the new area is still stored, but nothing is repainted.
            if (parent == null) {
                return;
            }
            Rectangle dirty = new Rectangle();
            Rectangle.union(oldViewArea, newViewArea, dirty);
            parent.repaint(dirty.x + getX(), dirty.y + getY(), dirty.width, dirty.height);
        }
    }

    /**
     * Yields its one item exactly once; a null item is allowed, and SetTextTask turns it into an
     * empty string.
     */
    private static class SingleIterator implements Iterator<String> {

        final String item;
        boolean done;

        SingleIterator(String item) {
            this.item = item;
        }

        @Override
        public boolean hasNext() {
            return !done;
        }

        @Override
        public String next() {
            if (done) {
                throw new NoSuchElementException();
            }
            done = true;
            return item;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
