/*
 * Makes a JButton that shows image files in place of text, with optional rollover, pressed and
 * disabled images. Each constructor checks its inputs and, when the normal image is absent,
 * returns early and leaves a plain button with no icon. setButtonProperties strips margin, border,
 * text and fill so only the image shows, and the overridden setters store each icon in a field
 * that the overridden getters return. main opens a test window with three rows, one per
 * constructor.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ImageButton extends JButton {
  private static final long serialVersionUID = -3704992613588381995L;
  /**
   * Icons for the normal, rollover, pressed and disabled states, stored by the overridden setters
   * and returned by the getters.
   */
  private ImageIcon imageIcon;
  private ImageIcon roImageIcon;
  private ImageIcon dwnImageIcon;
  private ImageIcon disImageIcon;

  /**
   * Uses a ready icon; when foundImage is false the icon is ignored and the button stays plain.
   */
  public ImageButton(ImageIcon icon, boolean foundImage) {
    if (!foundImage) {
      return;
    } else {
      imageIcon = icon;
      roImageIcon = null;
      dwnImageIcon = null;
      disImageIcon = null;

      setButtonProperties(icon);
    }
  }

  /**
   * Builds the icon from a file path; a path that is not an existing regular file leaves a plain
   * button.
   */
  public ImageButton(String imageFile) {

    Boolean foundImage = isFile(imageFile);
    if (!foundImage) {
      return;
    } else {
      ImageIcon imageIcon = new ImageIcon(imageFile);
      this.imageIcon = imageIcon;
      roImageIcon = null;
      dwnImageIcon = null;
      disImageIcon = null;

      setButtonProperties(imageIcon);
    }
  }

  /**
   * Takes normal, rollover, pressed and disabled image paths. An empty normal path or a missing
   * normal file leaves a plain button; each other empty path is skipped, and a missing one is
   * logged to standard error and left unset.
   */
  public ImageButton(String imageFile, String roImageFile, String dwnImageFile, String disImageFile) {

    if (imageFile == "") {
      return;
    } else {

      // All four paths are checked up front, but the state images are read only when the normal
      // image exists.
      boolean fileFound = isFile(imageFile);
      boolean roFileFound = isFile(roImageFile);
      boolean dwnFileFound = isFile(dwnImageFile);
      boolean disFileFound = isFile(disImageFile);
      if (!fileFound) {
        System.err.println(imageFile + " not found.");
        return;

      } else {

        ImageIcon imageIcon = new ImageIcon(imageFile);
        // setButtonProperties calls setIcon, which also stores the icon in imageIcon.
        setButtonProperties(imageIcon);

        if (roImageFile != "") {
          if (roFileFound) {
            // acquireIcon checks the file again and returns null if it is gone, so the state can
            // end up set to null.
            ImageIcon roIcon = acquireIcon(roImageFile);
            setRolloverIcon(roIcon);
          } else if (!roFileFound) {
            System.err.println(roImageFile + " not found.");
            roImageIcon = null;
          }
        }

        if (dwnImageFile != "") {
          if (dwnFileFound) {
            ImageIcon dwnIcon = acquireIcon(dwnImageFile);
            setPressedIcon(dwnIcon);
          } else if (!dwnFileFound) {
            System.err.println(dwnImageFile + " not found.");
            dwnImageIcon = null;
          }
        }

        if (disImageFile != "") {
          if (disFileFound) {
            ImageIcon disIcon = acquireIcon(disImageFile);
            setDisabledIcon(disIcon);
          } else if (!disFileFound) {
            System.err.println(disImageFile + " not found.");
            disImageIcon = null;
          }
        }
      }
    }
  }

  /**
   * Sizes the button to the image's pixel size and removes text, margin, border and background
   * fill so only the image is drawn.
   */
  private void setButtonProperties(ImageIcon icon) {
    Image iconImage = icon.getImage();
    Dimension iconDim = new Dimension(iconImage.getWidth(null), iconImage.getHeight(null));
    setSize(iconDim);
    setIcon(icon);
    setMargin(new Insets(0, 0, 0, 0));
    setText(null);
    setIconTextGap(0);
    setBorderPainted(false);
    setBorder(null);
    setContentAreaFilled(false);
  }

  /**
   * Returns an icon for an existing regular file, otherwise null.
   */
  private ImageIcon acquireIcon(String imageFile) {
    ImageIcon imageIcon;
    if (isFile(imageFile)) {
      return (imageIcon = new ImageIcon(imageFile));
    } else {
      imageIcon = null;
      return imageIcon;
    }
  }

  /**
   * True only when the path names an existing regular file; directories and missing paths give
   * false, and relative paths resolve against the working directory.
   */
  public static boolean isFile(String imageFileName) {
    File file = new File(imageFileName);
    boolean fileFound = false;
    if (file.isFile()) {
      return true;
    }
    return fileFound;
  }

  // The following get methods override the corresponding JButton methods
  // to return the Icon specified as ImageIcon.

  @Override
  public Icon getDisabledIcon() {
    return disImageIcon;
  }

  @Override
  public Icon getIcon() {
    return imageIcon;
  }

  @Override
  public Icon getPressedIcon() {
    return dwnImageIcon;
  }

  @Override
  public Icon getRolloverIcon() {
    return roImageIcon;
  }

  // The following override JButton set methods, allowing only
  // ImageIcon objects to be set.
  @Override
  public void setDisabledIcon(Icon disabledIcon) {
    super.setDisabledIcon(disabledIcon);
    // Only ImageIcon or null is accepted; any other Icon makes this cast throw ClassCastException.
    disImageIcon = (ImageIcon) disabledIcon;
  }

  @Override
  public void setIcon(Icon defaultIcon) {
    super.setIcon(defaultIcon);
    // Also reached from setButtonProperties, which is how the constructors fill imageIcon.
    imageIcon = (ImageIcon) defaultIcon;
  }

  @Override
  public void setPressedIcon(Icon pressedIcon) {
    super.setPressedIcon(pressedIcon);
    dwnImageIcon = (ImageIcon) pressedIcon;
  }

  @Override
  public void setRolloverIcon(Icon rolloverIcon) {
    super.setRolloverIcon(rolloverIcon);
    roImageIcon = (ImageIcon) rolloverIcon;
  }

  /**
   * Manual test with three rows for the ImageButton(ImageIcon, boolean), ImageButton(String) and
   * four-path constructors, each with an active, a disabled and a no-image button; paths are
   * relative to the working directory.
   */
  public static void main(String[] args) {

    String FS = File.separator;
    String root = "gov" + FS + "velvetro" + FS + "controls" + FS + "applications" + FS
        + "PbarDebuncherTunes" + FS;
    String buttonIconPath = FS + "resources" + FS + "Buttons" + FS;

    String filePath = root + buttonIconPath;
    String noFile = root + "noFile.png";
    String defaultFile = filePath + "MeasureTune.png";
    String roFile = filePath + "MeasureTune_over.png";
    String dwnFile = filePath + "MeasureTune_down.png";
    String disFile = filePath + "MeasureTune_dis.png";

    ImageIcon defaultIcon = new ImageIcon(defaultFile);
    ImageIcon roIcon = new ImageIcon(roFile);
    ImageIcon dwnIcon = new ImageIcon(dwnFile);
    ImageIcon disIcon = new ImageIcon(disFile);

    JFrame testFrame = new JFrame("ImageButton Test");
    testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    Container container = testFrame.getContentPane();
    container.setLayout(new GridLayout(3, 1));

    JPanel panel1 = new JPanel();
    panel1.setLayout(new FlowLayout());
    ImageButton button1 = new ImageButton(defaultIcon, true);
    button1.setRolloverIcon(roIcon);
    button1.setPressedIcon(dwnIcon);
    button1.setDisabledIcon(disIcon);
    panel1.add(button1);

    ImageButton button1Disabled = new ImageButton(defaultIcon, true);
    button1Disabled.setDisabledIcon(disIcon);
    button1Disabled.setEnabled(false);
    panel1.add(button1Disabled);

    // A false foundImage drops the icon, so setText turns this into an ordinary text button.
    ImageButton button1NoFile = new ImageButton(defaultIcon, false);
    button1NoFile.setText("Default JButton");
    panel1.add(button1NoFile);

    // The height comes from setSize in setButtonProperties, which applies the icon's pixel height
    // before any layout runs.
    int h1 = button1.getSize().height;
    container.add(panel1);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new FlowLayout());
    ImageButton button2 = new ImageButton(defaultFile);
    button2.setRolloverIcon(roIcon);
    button2.setPressedIcon(dwnIcon);
    button2.setDisabledIcon(disIcon);
    panel2.add(button2);

    ImageButton button2Disabled = new ImageButton(defaultFile);
    button2Disabled.setDisabledIcon(disIcon);
    button2Disabled.setEnabled(false);
    panel2.add(button2Disabled);

    // noFile is not expected to exist, so this constructor returns early and the button shows only
    // text.
    ImageButton button2NoFile = new ImageButton(noFile);
    panel2.add(button2NoFile);

    button2NoFile.setText("Default JButton");
    panel2.add(button2NoFile);

    int h2 = button2.getSize().height;
    container.add(panel2);

    JPanel panel3 = new JPanel();
    panel3.setLayout(new FlowLayout());
    ImageButton button3 = new ImageButton(defaultFile, roFile, dwnFile, disFile);
    panel3.add(button3);

    ImageButton button3Disabled = new ImageButton(defaultFile, roFile, dwnFile, disFile);
    button3Disabled.setEnabled(false);
    panel3.add(button3Disabled);

    System.err.println("Expect \"file not found\" error message:");
    // A missing normal image makes the four-path constructor print the not-found line and skip all
    // state images.
    ImageButton button3NoFile = new ImageButton(noFile, roFile, dwnFile, disFile);
    button3NoFile.setText("Default JButton");
    panel3.add(button3NoFile);

    int h3 = button3.getSize().height;
    container.add(panel3);

    // Frame height is the three button heights plus 90 pixels of room: icons 40 pixels high give
    // 30 + 120 + 60 = 210.
    int frameHeight = 30 + h1 + h2 + h3 + 60;

    testFrame.setSize(450, frameHeight);
    testFrame.setVisible(true);

  }

}
