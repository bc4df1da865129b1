package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * GWJPanel2ndDisplay is a JPanel that shows an additional view of a GWBufferedImage.
 *
 */

public class GWJPanel2ndDisplay extends JPanel implements GWBufferedImageOwner {
  private static final long serialVersionUID = 1L;
  private boolean scaleImage = true;
  private GWBufferedImage gwImage;
  private RenderingHints jPanelHints = new RenderingHints(null);
  private int xImage = 0;
  private int yImage = 0;

  /**
   * Constructs a new JPanel to be used as a secondary display of a GWBufferedImage.
   * @param gwImage the GWBufferedImage to display.
   */
  public GWJPanel2ndDisplay(GWBufferedImage gwImage) {
    // gwImage must not be null; it is dereferenced immediately, unlike GWJPanel, which substitutes
    // a default image.
    this.gwImage = gwImage;
    setBackground(Color.white);
    setPreferredSize(new Dimension(gwImage.getWidth(), gwImage.getHeight()));
    // Registers as an owner so image changes trigger repaint; removeNotification undoes this.
    gwImage.addOwner(this);
    jPanelHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    jPanelHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
  }

  /*
   * Returns the GWBufferedImage shown by this display.
   */
  public GWBufferedImage getGWBufferedImage() {
    return gwImage;
  }

  /*
   * Removes notification from the gwImage of repaint requests.
   */
  public void removeNotification() {
    gwImage.removeOwner(this);
  }

  /*
   * Called by gwImage when it needs to be repainted.
   */
  public void imageChanged(GWBufferedImage gwImage) {
    repaint();
  }

  /*
   * Turns on or off image scaling. When on the image is scaled so that it will fill the GWJPanel.
   * When false, centering vertically and horizontally is performed, but no image scaling.
   *
   */
  public void setScaleImage(boolean scale) {
    scaleImage = scale;
  }


  /**
   * Returns whether image scaling is on.
   *
   */
  public boolean getScaleImage (boolean scale) {
    return scaleImage;
  }


// ****  The following are rendering hints used to render the GWBufferedImage on this GWJPanel.

  /**
   * Gets this GWJPanel's RenderingHints object.
   */
  public RenderingHints getDisplayRenderingHints() {
    return jPanelHints;
  }

  /**
   * Sets this GWJPanel's RenderingHints object.
   *
   * @param hints the RenderingHints to use for this GWJPanel.
   */
  public void setDisplayRenderingHints(RenderingHints hints) {
    this.jPanelHints = hints;
  }

  /**
   * Sets a RenderingHint for this GWJPanel.
   *
   * @param key the RenderingHints.Key to identify this hint, a null value is ignored.
   * @param value the RenderingHint value, a null value removes this key from the RenderingHints.
   */
  public void setJPanelRenderingHint(RenderingHints.Key key, Object value) {
    if (key == null) return;
    // A null value removes the key; a null hints object is recreated on demand.
    if (jPanelHints != null) jPanelHints.remove(key);
    if (value != null) {
      if (jPanelHints == null) jPanelHints = new RenderingHints(null);
      jPanelHints.put(key, value);
    }
  }



// ****  Paints the image centered in the panel, scaled to fit when scaleImage is set.

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // A copy keeps these hints from leaking into the Graphics supplied by Swing.
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHints(jPanelHints);
    Insets insets = getInsets();
    double x = insets.left;
    double y = insets.top;
    double xSpace = getWidth() - insets.left - insets.right;
    double ySpace = getHeight() - insets.top - insets.bottom;
    double swidth = gwImage.getWidth();
    double sheight = gwImage.getHeight();
    AffineTransform t;
    if (scaleImage) {
      // Same fit as GWJPanel: the smaller ratio is used on both axes to keep the aspect ratio.
      // Unlike GWJPanel, the scale is not stored, since this display maps no cursor positions.
      double xs = xSpace/swidth;
      double ys = ySpace/sheight;
      if (xs<ys) {
        ys = xs;
      } else if (xs>ys){
        xs = ys;
      }
      swidth = xs*swidth;
      sheight = ys*sheight;
      if (swidth < xSpace) {
        x = x + (xSpace - swidth)/2d;
      }
      if (sheight < ySpace) {
        y = y + (ySpace - sheight)/2d;
      }
      xImage = (int)x;
      yImage = (int)y;
      t = AffineTransform.getTranslateInstance(xImage, yImage);
      t.scale(xs, ys);
    } else {
      // Unscaled images larger than the panel are not centered but anchored at the top-left inset
      // and clipped.
      if (xSpace > swidth) {
        x = x + (xSpace - swidth)/2d;
      }
      if (ySpace > sheight) {
        y = y + (ySpace - sheight)/2d;
      }
      xImage = (int)x;
      yImage = (int)y;
      t = AffineTransform.getTranslateInstance(xImage, yImage);
    }
    g2.drawImage(gwImage,t,null);
  }

  /**
   * Child components are never added; these overrides return or discard them.
   */
  public Component add (Component comp) { return comp;}

  public Component add(String name, Component comp) {return comp;}

  public Component add(Component comp, int index) {return comp;}

  public void add(Component comp, Object constraints) {}

  public void add(Component comp, Object constraints, int index) { }

}
