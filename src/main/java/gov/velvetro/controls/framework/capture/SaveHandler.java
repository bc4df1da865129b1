/*
 * Writes a component's data to a file the user names, as text (format 0) or as an image (format
 * 1). The option panel holds a file-name field and a Browse button whose chooser fills that field.
 * execute reads the field, checks the extension against the format, asks before overwriting and
 * streams the data through writeDataToStream. When props is set, it then stores the trimmed name
 * under KEY so applyProperties can restore it next time.
 */
package gov.velvetro.controls.framework.capture;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 *  <CODE>SaveHandler</CODE> stores text and/or image representing a component into a text or image file.
 */
public class SaveHandler extends MaterialHandler {

  private static final String KEY                   = "user.export.file";    // Default export file

  /**
   * Panel returned by getOptionPanel; it shares the file field with execute, so the typed or
   * browsed name is the file that gets written.
   */
  private final JPanel        op                    = new JPanel(new GridBagLayout());
  private final JTextField    file                  = new JTextField();

  /**
   * Created on the first browse and reused afterwards, so the three filters are added only once.
   */
  private JFileChooser        fileChooser           = null;

  public SaveHandler() {
    JLabel  label  = new JLabel("File Name:");
    JButton button = new JButton("Browse");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browse();
      }
    });
    // One row: the label, then the field taking all extra width (weightx 1.0), then the button,
    // with 6 pixels between neighbours.
    op.add(label , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST  , GridBagConstraints.NONE      , new Insets(0 , 0, 0, 0), 0, 0));
    op.add(file  , new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 0), 0, 0));
    op.add(button, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE      , new Insets(0, 6, 0, 0), 0, 0));
  }

  public void applyProperties() {
    file.setText(props.getProperty(KEY));
  }

  public String getName() {
    return "Save to a file";
  }

  public JComponent getOptionPanel() {
    return op;
  }

  /**
   * For images the extension picks code (JPG_IMAGE or PNG_IMAGE); for text it only triggers a
   * confirmation. Any other format skips both checks and passes code -1 on.
   */
  public void execute(Component component, int format, Object[] info) throws Exception {

    // Check file name
    File             file = new File(this.file.getText());
    FileOutputStream fos  = null;
    int              code = -1;
    // Example: "out.PNG" gives "png", while "out" or "out." give "", which prompts for text and
    // throws for images.
    String           ext  = getExtension(file);

    if (format == 0) {
      // Text data
      if((!ext.equals("txt")) && (!ext.equals("csv"))) {
        // Answering No or closing the dialog throws CaptureCanceled before anything is opened or
        // written.
        if (!(JOptionPane.showConfirmDialog(null, "You are going to save text data into a file with " + (ext.length() == 0 ? "empty" : "`" + ext + "`") + " extension. Proceed?", "Wrong Extension", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) throw new CaptureDialog.CaptureCanceled();
      }
    } else if (format == 1) {
      // Image data
      if ((ext.equals("jpg")) || (ext.equals("jpeg"))) {
        code = JPG_IMAGE;
      } else if (ext.equals("png")) {
        code = PNG_IMAGE;
      } else {
        throw new Exception("Unknow image format (.png, .jpg, or .jpeg expected)");
      }
    }

    // Comes after the extension checks, so an unsupported image name fails before any overwrite
    // prompt.
    if ((file.exists()) && (JOptionPane.showConfirmDialog(null, "This file already exists. Overwrite?", "File exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) throw new CaptureDialog.CaptureCanceled();

    // Save data
    fos = new FileOutputStream(this.file.getText());
    // The finally closes the stream even when writing throws, so the file handle is released.
    try {
      writeDataToStream(component, fos, format, code, info);
    } finally {
      fos.close();
    }

    // Adjust properties
    if (props != null) {
      // Reached only after a successful write; backslashes become slashes, e.g. dir\a.png is
      // stored as dir/a.png.
      String f = this.file.getText().trim();
      if (f.length() > 0) props.setProperty(KEY, f.replace('\\', '/'));
    }
  }

  /**
   * Seeds the chooser with the field's current name and, on approval, writes the absolute path
   * back into the field that execute reads.
   */
  private void browse() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser();
      fileChooser.addChoosableFileFilter(new JpegFilter());
      fileChooser.addChoosableFileFilter(new PngFilter());
      fileChooser.addChoosableFileFilter(new TextFilter());
    }
    fileChooser.setSelectedFile(new File(file.getText().trim()));
    if (fileChooser.showSaveDialog(op) == JFileChooser.APPROVE_OPTION) file.setText(fileChooser.getSelectedFile().getAbsolutePath());
  }

  private static class JpegFilter extends FileFilter {
    public String getDescription() {
      return "JPEG images (*.jpg, *.jpeg)";
    }

    /**
     * Directories are accepted so the chooser can navigate into them.
     */
    public boolean accept(File f) {
      if(f == null) return false;
      if(f.isDirectory()) return true;
      String ext = getExtension(f);
      return (ext.equals("jpeg") || ext.equals("jpg"));
    }
  }

  private static class PngFilter extends FileFilter {
    public String getDescription() {
      return "PNG images (*.png)";
    }
    public boolean accept(File f) {
      if(f == null) return false;
      if(f.isDirectory()) return true;
      return getExtension(f).equals("png");
    }
  }

  private static class TextFilter extends FileFilter {
    public String getDescription() {
      return "Text files (*.txt, *.csv)";
    }
    public boolean accept(File f) {
      if(f == null) return false;
      if(f.isDirectory()) return true;
      String ext = getExtension(f);
      return (ext.equals("txt") || ext.equals("csv"));
    }
  }

  /**
   * Returns the lower-cased text after the last dot. It returns "" for no dot, a leading dot such
   * as ".png", or a trailing dot; "a.b.JPG" gives "jpg".
   */
  private static String getExtension(File f) {
    if (f == null) return "";
    String ext = "";
    String str = f.getName();
    int i = str.lastIndexOf('.');
    if ((i > 0) && (i < str.length() - 1)) ext = str.substring(i + 1).toLowerCase();
    return ext;
  }
}
