/*
 * Keeps an image together with the one Graphics2D that draws on it, a list of graphics windows
 * placed by fractions of the image size, and a list of owners that are told when the image
 * changes. Every constructor builds the graphics context, records its stroke, font and composite
 * as defaults, turns antialiasing on, fills the background and adds a background window that spans
 * the whole image. Adding a window converts its fractions to clamped pixel bounds, draws it and
 * notifies owners. Background fills also notify owners unless told not to, and cursor lookups walk
 * the windows from last added to first.
 */
package gov.velvetro.controls.tools.graphicswindows;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/** 
 * This class is an extension of a BufferedImage.
 * It contains a list of graphics windows which will be updated
 *   here when the image is updated.
 * It also maintains a list of GWBufferedImageOwner classes
 *   which get notified of changes to the image.
 * It also remembers these values:
 * Color (or Paint)
 * - default drawing color
 * Stroke 
 * - (width, etc.)
 * Fill 
 * - (boolean)
 * Font
 * Composite
 * - (transparency, etc.)
 * Background Color (or Paint)
 * Rendering Hints (VALUE_ANTIALIAS_ON is added by default)
 * - (anti-aliasing can be done here, text vs graphics, clipping)
 *
 */
public class GWBufferedImage extends BufferedImage {
    static private int defaultWidth = 720;           // 10 inches at 72 DPI
    static private int defaultHeight = 556;          // default height
    static private int defaultImageType =            // image type
        BufferedImage.TYPE_INT_ARGB_PRE;
    static private Paint defaultBackgroundPaint =    // background color
        Color.white;                     
    /**
     * The single context for this image; background fills, window drawing and default settings all
     * go through it, so its paint, font and other state persist between calls.
     */
    private Graphics2D g2;
    /**
     * Owners told of changes, in the order added; addOwner keeps each one at most once by
     * identity.
     */
    private ArrayList<GWBufferedImageOwner> owners = new ArrayList<GWBufferedImageOwner>();
    //
    // current/default image values
    //
    private Paint backgroundPaint = Color.white;
    
    /**
     * Windows in the order added, which is also the order they were drawn; the same window may
     * appear more than once.
     */
    private ArrayList<GraphicsWindow> windows = new ArrayList<GraphicsWindow>();
    
    //
    // current/default values
    //
    private GraphicsWindow gwBackground;
    private Paint defaultPaint = Color.black;
    private Font defaultFont = null;
    private Stroke defaultStroke = null;
    private Composite defaultComposite = null;
    private RenderingHints defaultRenderingHints = null;
    /**
     * Passed to every window's draw call in graphicsWindowChanged.
     */
    private Boolean defaultFill = new Boolean(false);
    
    public GWBufferedImage() {
        super(defaultWidth, defaultHeight, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        // Hints are read from g2 first because setDefaultRenderingHint edits defaultRenderingHints
        // in place and needs it to be non-null.
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        // Field initialisers have already run at this point, so setBackground finds an empty owner
        // list and addGraphicsWindow has a list to add to.
        setBackground(defaultBackgroundPaint);
        // Fractions 0 to 1 on both axes make the background window cover the whole image; it is
        // the first window added.
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    /**
     * The int argument is the width. Height stays at the 556 default.
     */
    public GWBufferedImage(int width) {
        super(width, defaultHeight, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(defaultBackgroundPaint);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    /**
     * The same setup as the no-argument constructor; the overloads differ only in size, image type
     * or background paint.
     */
    public GWBufferedImage(int width, int height) {
        super(width, height, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(defaultBackgroundPaint);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    public GWBufferedImage(int width, int height, int imagetype) {
        super(width, height, imagetype);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(defaultBackgroundPaint);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    
    /**
     * The given paint fills the image in place of the default white.
     */
    public GWBufferedImage(Paint bg) {
        super(defaultWidth, defaultHeight, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(bg);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    /**
     * The int argument is the width. Height stays at the 556 default.
     */
    public GWBufferedImage(int width, Paint bg) {
        super(width, defaultHeight, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(bg);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    public GWBufferedImage(int width, int height, Paint bg) {
        super(width, height, defaultImageType);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(bg);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }
    public GWBufferedImage(int width, int height, int imagetype, Paint bg) {
        super(width, height, imagetype);
        g2 = (Graphics2D) getGraphics();
        defaultRenderingHints = g2.getRenderingHints();
        setDefaultRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(defaultPaint);
        defaultStroke = g2.getStroke();
        defaultFont = g2.getFont();
        defaultComposite = g2.getComposite();
        setBackground(bg);
        gwBackground = new GraphicsWindow("gwBackground",0,0,1,1,0,0,1,1);
        addGraphicsWindow(gwBackground);
        gwBackground.setPlotScale(0,0,1,1);
    }

    //
    // Image Background methods
    //
    
    public void setBackground(Paint bg) {
        setBackground(bg,true);
    }
    public void setBackground(Paint bg, boolean flag) {
        // Clip, paint and composite are saved and restored so a fill leaves later drawing
        // unchanged. The clip is cleared so the fill reaches every pixel; anything drawn before,
        // windows included, is painted over and is not redrawn.
        Shape s = g2.getClip();
        Paint p = g2.getPaint();
        Composite c = g2.getComposite();
        g2.setClip(null);
        g2.setPaint(bg);
        g2.setComposite(AlphaComposite.SrcOver);
        Rectangle r = new Rectangle(0,0,this.getWidth(),this.getHeight());
        // The paint is stored so that erase can fill with it again.
        backgroundPaint = bg;
        g2.fill(r);
        g2.setClip(s);
        g2.setPaint(p);
        g2.setComposite(c);
        if (flag) {notifyOwners();}
    }
    public Paint getBackground() {
        return backgroundPaint;
    }
    /**
     * Fills the image again with the last background paint; the boolean form can skip notifying
     * owners.
     */
    public void erase() {
        setBackground(backgroundPaint,true);
    }
    public void erase(boolean flag) {
        setBackground(backgroundPaint,flag);
    }

    /**
     * Returns the shared context itself, so settings changed on it persist for later drawing here.
     */
    public Graphics2D getGWGraphics() {
        return g2;
    }
    
    //
    // Image GraphicsWindow list methods
    //
    public void addGraphicsWindow(GraphicsWindow gw) {
        // Null is ignored, and there is no duplicate check, so adding a window twice lists it
        // twice.
        if (gw == null) {return;}
        windows.add(gw);
        //
        // Convert the normalized coordinates to pixel coordinates.
        //
        double width = (double) this.getWidth();
        double height = (double) this.getHeight();

        // Fractions become pixels as floor(f*width) for x and floor(height - f*height) for y,
        // since image rows grow downward, and each bound is then clamped to 0..width or 0..height.
        // Example: on a 720 by 556 image, fxLeft 0.1 gives 72 and fyBottom 0.1 gives floor(500.4)
        // = 500, while a fraction of 1.2 clamps to the edge.
        double drawnFxLeft = Math.floor(gw.getFxLeft()*width);
        double drawnFyBottom = Math.floor(height-gw.getFyBottom()*height);
        double drawnFxRight = Math.floor(gw.getFxRight()*width);
        double drawnFyTop = Math.floor(height-gw.getFyTop()*height);
        double drawnFxExtLeft = Math.floor(gw.getFxExtLeft()*width);
        double drawnFyExtBottom = Math.floor(height-gw.getFyExtBottom()*height);
        double drawnFxExtRight = Math.floor(gw.getFxExtRight()*width);
        double drawnFyExtTop = Math.floor(height-gw.getFyExtTop()*height);
        //
        if (drawnFxLeft < 0) {drawnFxLeft = 0;}
        if (drawnFyBottom < 0) {drawnFyBottom = 0;}
        if (drawnFxRight < 0) {drawnFxRight = 0;}
        if (drawnFyTop < 0) {drawnFyTop = 0;}
        if (drawnFxExtLeft < 0) {drawnFxExtLeft = 0;}
        if (drawnFyExtBottom < 0) {drawnFyExtBottom = 0;}
        if (drawnFxExtRight < 0) {drawnFxExtRight = 0;}
        if (drawnFyExtTop < 0) {drawnFyExtTop = 0;}
        //
        if (drawnFxLeft > width) {drawnFxLeft = width;}
        if (drawnFyBottom > height) {drawnFyBottom = height;}
        if (drawnFxRight > width) {drawnFxRight = width;}
        if (drawnFyTop > height) {drawnFyTop = height;}
        if (drawnFxExtLeft > width) {drawnFxExtLeft = width;}
        if (drawnFyExtBottom > height) {drawnFyExtBottom = height;}
        if (drawnFxExtRight > width) {drawnFxExtRight = width;}
        if (drawnFyExtTop > height) {drawnFyExtTop = height;}
        //
        gw.setDrawingCoordinates(this,
            drawnFxLeft,drawnFyBottom,drawnFxRight,drawnFyTop,
            drawnFxExtLeft,drawnFyExtBottom,drawnFxExtRight,drawnFyExtTop);
        // Pixel bounds are computed only here, when the window is added; the window is then drawn
        // at once and owners are notified.
        graphicsWindowChanged(gw,true);
    }

    public void removeGraphicsWindow(GraphicsWindow gw) {
        if (gw == null) {return;}
        //
        // call removeGraphicsWindowInternal until it returns false (nothing removed)
        //
        boolean condition = true;
        // Each pass removes one match by identity and returns true, so the loop ends only when no
        // copy of the window is left.
        while (condition) {
            condition = removeGraphicsWindowInternal(gw);
        }
    }
    private boolean removeGraphicsWindowInternal(GraphicsWindow gw) {
        //
        // Remove a single window
        // and return true if a window was removed, false otherwise
        //
        for (int i=0; i < windows.size(); i++) {
            GraphicsWindow loopWindow = windows.get(i);
            if (gw == loopWindow) {
                windows.remove(i);
                return true;
            }
        }
        return false;
    }

    public void removeGraphicsWindow(String id) {
        if (id == null) {return;}
        //
        // call removeGraphicsWindowInternal until it returns false (nothing removed)
        //
        boolean condition = true;
        // Removes every window whose id equals the given one; a window with a null id never
        // matches.
        while (condition) {
            condition = removeGraphicsWindowInternal(id);
        }
    }
    private boolean removeGraphicsWindowInternal(String id) {
        //
        // Remove a single window
        // and return true if a window was removed, false otherwise
        //
        for (int i=0; i < windows.size(); i++) {
            String curID = windows.get(i).getID();
            if (id.equals(curID)) {
                windows.remove(i);
                return true;
            }
        }
        return false;
    }

    public void removeGraphicsWindow(int idx) {
        // An out-of-range index is ignored, whereas getGraphicsWindow(int) throws
        // IndexOutOfBoundsException for one.
        if ( (idx < 0) || (idx >= windows.size()) ) {return;}
        windows.remove(idx);
    }
    public int numGraphicsWindows() {
        return windows.size();
    }
    public GraphicsWindow getGraphicsWindow(int idx) {
        return windows.get(idx);
    }

    /**
     * Returns the first window with this id in add order, or null; id must not be null, since
     * equals is called on it.
     */
    public GraphicsWindow getGraphicsWindow(String id) {
        for (int i=0; i < windows.size(); i++) {
            GraphicsWindow gw = windows.get(i);
            if (id.equals(gw.getID())) {
                return gw;
            }
        }
        return null;
    }
    /**
     * Collects all windows with this id in add order; an empty list means there are none.
     */
    public ArrayList<GraphicsWindow> getGraphicsWindows(String id) {
        ArrayList<GraphicsWindow> list = new ArrayList<GraphicsWindow>();
        for (int i=0; i < windows.size(); i++) {
            GraphicsWindow gw = windows.get(i);
            if (id.equals(gw.getID())) {
                list.add(gw);
            }
        }
        return list;
    }
    public ArrayList<GraphicsWindow> getGraphicsWindows() {
        // Returns a new list, so callers can change it without touching this image's list; the
        // window objects themselves are shared.
        return new ArrayList<GraphicsWindow>(windows);
    }
    
    //
    // Default Image values set and get
    //
    public Paint getDefaultPaint() {
        return defaultPaint;
    }
    public void setDefaultPaint(Paint p) {
        // Null is ignored; the value is also set on g2 so it applies to all later drawing. The
        // stroke, font, composite and hints setters below keep the same rule.
        if (p == null) {return;}
        defaultPaint = p;
        g2.setPaint(p);
    }

    public Stroke getDefaultStroke() {
        return defaultStroke;
    }
    public void setDefaultStroke(Stroke s) {
        if (s == null) {return;}
        defaultStroke = s;
        g2.setStroke(s);
    }

    public Font getDefaultFont() {
        return defaultFont;
    }
    public void setDefaultFont(Font f) {
        if (f == null) {return;}
        defaultFont = f;
        g2.setFont(f);
    }

    public Composite getDefaultComposite() {
        return defaultComposite;
    }
    public void setDefaultComposite(Composite c) {
        if (c == null) {return;}
        defaultComposite = c;
        g2.setComposite(c);
    }

    public RenderingHints getDefaultRenderingHints() {
        return defaultRenderingHints;
    }
    public void setDefaultRenderingHints(RenderingHints rh) {
        if (rh == null) {return;}
        // The given object is kept as it is, so later setDefaultRenderingHint calls edit it in
        // place.
        defaultRenderingHints = rh;
        g2.setRenderingHints(rh);
    }
    public void setDefaultRenderingHint(RenderingHints.Key key, Object value) {
        if (key == null) {return;}
        // The old value for the key is removed first, so a null value just removes the hint; the
        // whole set is then pushed to g2.
        defaultRenderingHints.remove(key);
        if (value != null) {
            defaultRenderingHints.put(key,value);
        }
        g2.setRenderingHints(defaultRenderingHints);
    }

    public Boolean getDefaultFill() {
        return defaultFill;
    }
    public void setDefaultFill(Boolean b) {
        if (b == null) {return;}
        // Unlike the other defaults this one is not pushed to g2; it is read at each window draw.
        defaultFill = b;
    }

    public FontRenderContext getFontRenderContext(Font f) {
        if (f == null) {return null;}
        // The font is swapped in only to get the context and then restored, so g2's font is
        // unchanged afterwards; a null font returns null.
        Font curFont = g2.getFont();
        g2.setFont(f);
        FontRenderContext frc = g2.getFontRenderContext();
        g2.setFont(curFont);
        return frc;
    }
    public FontMetrics getFontMetrics(Font f) {
        return g2.getFontMetrics(f);
    }
    //
    // Other Methods
    //
    public GraphicsWindow getGWBackground() {
        return gwBackground;
    }
    //
    // Image Owner List methods
    //
    public void addOwner(GWBufferedImageOwner o) {
        // Owners are compared by identity, so the same owner is added at most once.
        for (int i=0; i < owners.size(); i++) {
            GWBufferedImageOwner inList = owners.get(i);
            if (o == inList) {return;}
        }
        owners.add(o);
    }
    public void removeOwner(GWBufferedImageOwner o) {
        // Removes the first identical owner only, which is enough because addOwner keeps owners
        // unique.
        for (int i=0; i < owners.size(); i++) {
            GWBufferedImageOwner inList = owners.get(i);
            if (o == inList) {
                owners.remove(i);
                return;
            }
        }
    }
    public void notifyOwners() {
        // Owners are called in the order added, each with this image.
        for (int i=0; i < owners.size(); i++) {
            GWBufferedImageOwner o = owners.get(i);
            o.imageChanged(this);
        }
    }
    //
    // window update method
    //
    public void graphicsWindowChanged(GraphicsWindow gw, boolean flag) {
        // Draws the window onto this image through g2 with the current default fill; a false flag
        // draws without notifying owners.
        gw.draw(g2, defaultFill);
        if (flag) {
            notifyOwners();
        }
    }
    //
    // Cursor Coordinates Methods
    //
    public ArrayList<GWLocationData> getGraphicsWindowList(double fx, double fy) {
        // Walking from the last added window puts the window drawn last, and so on top, first in
        // the result. Example: if windows A, B and C all contain the point, the list is [C, B, A],
        // and the background window, added first, comes last.
        ArrayList<GWLocationData> list = new ArrayList<GWLocationData>();
        // start from last added
        for (int i=windows.size()-1; i >= 0; i--) {
            GraphicsWindow gw = windows.get(i);
            if (gw.inGraphicsWindow(fx,fy)) {
                list.add(new GWLocationData(gw,fx,fy));
            }
        }
        return list;
    }
    public ArrayList<GWLocationData> getExtGraphicsWindowList(double fx, double fy) {
        // Same order as above, but each window's extended bounds are tested.
        ArrayList<GWLocationData> list = new ArrayList<GWLocationData>();
        // start from last added
        for (int i=windows.size()-1; i >= 0; i--) {
            GraphicsWindow gw = windows.get(i);
            if (gw.inExtGraphicsWindow(fx,fy)) {
                list.add(new GWLocationData(gw,fx,fy));
            }
        }
        return list;
    }
}
