package gov.velvetro.controls.tools.plot.icon;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Colorable icon built on a PlotIconRaw that may be shared. pix and image belong to each instance;
 * the raw data and indices do not.
 */
@SuppressWarnings("unused")
public class PlotIcon implements Cloneable, Serializable {
    static final long serialVersionUID = 4750829006888572195L;
    private static final int ON = Color.black.getRGB();
    /**
     * Same RGB as ON but with zero alpha. setColor keeps each pixel's alpha, so OFF pixels stay
     * transparent.
     */
    private static final int OFF = new Color(ON & 0x00ffffff, true).getRGB();
    /**
     * Constant, shareable icon data
     */
    private final PlotIconRaw plotIconRaw;
    /**
     * Offsets of ON pixels stored as x,y pairs
     */
    private final int[] indices;
    /**
     * Colored image data
     */
    private int[] pix;
    /**
     * Non-serializable colored Image 
     */
    private transient Image image;
    /**
     * Only reachable through create(). Builds the offsets, the ARGB copy and the image from the
     * raw pixels.
     */
    private PlotIcon(PlotIconRaw plotIconRaw) {
        this.plotIconRaw = plotIconRaw;
        int x = plotIconRaw.getX();
        int y = plotIconRaw.getY();
        int w = plotIconRaw.getWidth();
        int h = plotIconRaw.getHeight();
        int[] plotIconRawPix = plotIconRaw.getPix();
        int i;
        int len;
        // Standard establish colored ARGB data
        // Determine on pixel count
        for (i = 0, len = 0; i < plotIconRawPix.length; i++) {
            len += plotIconRawPix[i] == 0 ? 0 : 1;
        }
        // Set on/off (indices of on pixels)
        indices = new int[len*2];
        for (i = 0, len = 0; i < plotIconRawPix.length; i++) {
            if (plotIconRawPix[i] != 0) {
                // Offsets are relative to the raw icon's x,y origin, with the pixels stored
                // row-major at width w. For example, w=5 and i=12 give column 2, row 2, which
                // becomes 0,0 when x=y=2.
                indices[len++] = i%w - x; // x
                indices[len++] = i/w - y; // y
            }
        }
        // Create ARGB data (initially black opaque and transparent)
        pix = new int[plotIconRawPix.length];
        for (i = 0; i < plotIconRawPix.length; i++) {
            pix[i] = plotIconRawPix[i] == 0 ? OFF:ON;
        }
        // The image is backed by pix itself, so later edits to pix show up after newPixels().
        image = createImage(pix, w, h);
    }
    /**
     * Identity of the PlotIconRaw decides equality, so color is ignored and a clone equals its
     * source. hashCode follows the same rule.
     */
    public boolean equals(Object icon) {
        if (!(icon instanceof PlotIcon)) {
            return false;
        }
        // Is it the same underlying PlotIconRaw?
        return plotIconRaw == ((PlotIcon)icon).plotIconRaw;
    }
    public int hashCode() {
        return plotIconRaw.hashCode();
    }

    /**
     * Clone main data managing objects (arrays and image). 
     */
    public Object clone() {
        try {
            PlotIcon icon = (PlotIcon)super.clone();
            // pix and image are copied so that setColor on the clone does not recolor the
            // original. plotIconRaw and indices remain shared.
            icon.pix = pix.clone();
            icon.image = createImage(icon.pix, plotIconRaw.getWidth(),
                    plotIconRaw.getHeight());
            return icon;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    /**
     * 
     * @param pix image data (ARGB)
     * @param w image width
     * @param h image height
     * @return an icon image
     */
    static private Image createImage(int[] pix, int w, int h) {
        MemoryImageSource src = new MemoryImageSource(w, h,
            pix, 0, w);
        // Without animation, newPixels() in setColor would not push the new colors into the
        // already created image.
        src.setAnimated(true);
        return Toolkit.getDefaultToolkit().createImage(src);
    }
    /**
     * Returns the name of this plotIcon.
     */
    public String toString() {
        return plotIconRaw.getName();
    }
    /**
     * Set the color to use when drawing this PlotIcon
     */
    public void setColor(Color color) {
        int rgb = color.getRGB() & 0x00ffffff; // Mask
        // New ARGB data
        for (int i = 0; i < pix.length; i++) {
            // Keeps each pixel's alpha (opaque ON, transparent OFF) and replaces only the RGB
            // part.
            pix[i] = (pix[i] & 0xff000000) | rgb;
        }
        // Update image
        ((MemoryImageSource)image.getSource()).newPixels();
    }
    /**
     * @return Returns the plotIcon image.
     */
    public Image getImage() {
        return image;
    }
    /**
     * @return Returns the x.
     */
    public int getX() {
        return plotIconRaw.getX();
    }
    /**
     * @return Returns the y.
     */
    public int getY() {
        return plotIconRaw.getY();
    }
    /**
     * @return Returns the height.
     */
    public int getHeight() {
        return plotIconRaw.getHeight();
    }
    /**
     * @return Returns the width.
     */
    public int getWidth() {
        return plotIconRaw.getWidth();
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return plotIconRaw.getName();
    }
    /**
     * The number of pixels in a plotIcon
     */
    public int getSize() {
        return plotIconRaw.getSize();
    }
    /**
     * @return Returns offsets of the ON pixels of an icon stored as x,y pairs
     */
    public int[] getIndices() {
        // Returns the internal array itself; callers share it.
        return indices;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws 
        IOException, ClassNotFoundException {
        in.defaultReadObject(); 
        // image is transient, so it is rebuilt from the serialized pix, which keeps the last color
        // set.
        image = createImage(pix, plotIconRaw.getWidth(),
                plotIconRaw.getHeight());
    }

    /**
     * Returns a collection of PlotIcons for the icon name input parameter.
     * The array may contain 0 or more elements.
     * Returns null if there are no icons for the specified name.
     * 
     * @param name the name of a collection of PlotIcons
     * @return array of PlotIcons
     */
    static public PlotIcon[] create(String name) {
        PlotIconRaw[] plotIconRaws = PlotIconRaw.lookup(name);
        if (plotIconRaws == null) {
            return null;
        }
        PlotIcon[] icons = new PlotIcon[plotIconRaws.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new PlotIcon(plotIconRaws[i]);
        }
        return icons;
    }
    /**
     * Returns a PlotIcon of the specified size (iconSize) for the given
     * icon name.  The PlotIcon with the limit equal to or less than 
     * iconSize is returned.  If iconSize is less than the smallest limit,
     * the smallest PlotIcon is returned.
     * 
     * @param name icon name
     * @param iconSize limit
     * @return a PlotIcon for name that has a size equal to or less than iconSize
     */
    static public PlotIcon create(String name, int iconSize) {
        if (iconSize < 0) {
            throw new IllegalArgumentException("Negative PlotIcon size");
        }
        PlotIconRaw[] plotIconRaws = PlotIconRaw.lookup(name);
        // Sanity check
        if (plotIconRaws == null) {
            return null;
        }
        // An empty family returns null, just like an unknown name.
        if (plotIconRaws.length == 0) {
            return null;
        }
        // Linear search
        for (int i = 1; i < plotIconRaws.length; i++) {
            // Relies on the family being ordered by ascending size. Returns the last icon before
            // the first one larger than iconSize, which is the smallest icon when even the second
            // is too large. If none is too large, the largest icon is returned.
            if (plotIconRaws[i].getSize() > iconSize) {
                return new PlotIcon(plotIconRaws[i-1]);
            } 
        }
        return new PlotIcon(plotIconRaws[plotIconRaws.length-1]);
    }
    static public String[] getNames() {
        return PlotIconRaw.getNames();
    }
}
