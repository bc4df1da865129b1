package gov.velvetro.controls.applications.AutoCopy;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/*
 * Capture writes a screen image to path + name + "." + type (png or jpg). CygwinWindow captures
 * the rectangle the Cygwin utility reported; ForegroundWindow captures the foreground window,
 * which without a native window query is the whole screen. last is the file of the last capture.
 */
public class Capture {

  public String path = AutoCopy.DEFAULT_IMAGE_DIRECTORY;
  public String name = "";
  public String type = "png";
  public String last = "none";

  /*
   * Whether the foreground window is the Cygwin X window. Telling needs a native window query, which
   * is not available here, so the foreground capture is used.
   */
  public boolean isCygwinWindow() {
    return false;
  }

  /*
   * coords: 0 x-offset, 1 y-offset, 2 width, 3 height
   */
  public void CygwinWindow(int[] coords) {
    save(new Rectangle(coords[0], coords[1], coords[2], coords[3]));
  }

  public void ForegroundWindow() {
    save(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
  }

  private void save(Rectangle r) {
    try {
      BufferedImage image = new Robot().createScreenCapture(r);
      if ("jpg".equals(type)) {
        // JPEG has no alpha channel
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        image = rgb;
      }
      if (!ImageIO.write(image, type, new File(path + name + "." + type))) {
        AutoCopy.acMsg("No image writer for " + type, true);
      }
    } catch (Exception e) {
      AutoCopy.acMsg("Capture failed: " + e.getMessage(), true);
    }
  }
}
