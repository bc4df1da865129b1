package gov.velvetro.controls.tools.splashscreen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Class SplashScreen displays a simple image and a text message in an undecorated window.
 *
 * <p>Title: SplashScreen</p>
 */

public class SplashScreen extends JWindow {

  JLabel splashLabel = new JLabel();

  /**
   * Constructor SplashScreen constructs the splash screen with white background.
   */
  public SplashScreen() {
    this(Color.white);
  }

  /**
   * Constructor SplashScreen constructs the splash screen with given background.
   * @param bgColor Color the background color
   */
  public SplashScreen(Color bgColor) {
    setBackground(bgColor);
    // The 10-pixel blue border is drawn on every side whatever the background color.
    splashLabel.setBorder(BorderFactory.createMatteBorder(10,10,10,10,Color.blue));
    getContentPane().setBackground(bgColor);
    getContentPane().add(splashLabel);
  }

  /**
   * Method splashUpdate updates the splash screen text and image.
   * @param msg String the new text to display
   * @param imageName String the resource name of the new image to display
   */
  public void splashUpdate(String msg, String imageName) {
    URL url = null;
    if (imageName!=null) {
      // The name resolves relative to this class's package unless it starts with '/'. A missing
      // resource gives null, so the image stays unchanged.
      url = SplashScreen.class.getResource(imageName);
    }
    splashUpdate(msg,url);
  }

  /**
   * Method splashUpdate updates the splash screen text and image URL.
   * @param msg String the new text to display
   * @param url URL the network address of the new image to display
   */
  public void splashUpdate(String msg, URL url) {
    ImageIcon icon = null;
    if (url!=null) {
      icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
    }
    splashUpdate(msg,icon);
  }

  /**
   * Method splashUpdate updates the splash screen text and image icon.
   * @param msg String the new text to display
   * @param icon ImageIcon the icon to display
   */
  public void splashUpdate(String msg, ImageIcon icon) {
    splashLabel.setText(msg);
    // A null icon keeps the image already shown rather than clearing it.
    if (icon!=null) {
      splashLabel.setIcon(icon);
    }
    // Pack first so getSize reflects the new text and icon before centering.
    pack();
    Dimension windowSize = getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // For example, a 1920x1080 screen and a 400x300 window give a location of (760,390).
    setLocation((screenSize.width/2)-(windowSize.width/2),
                (screenSize.height/2)-(windowSize.height/2));
  }
}
