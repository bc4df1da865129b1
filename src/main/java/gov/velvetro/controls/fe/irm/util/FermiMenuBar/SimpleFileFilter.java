/*
 * A Swing file chooser filter that matches file names against a set of extensions. The constructor
 * stores each extension in lower case with any leading dot removed, and builds a default
 * description when none is given. accept() then lower-cases the file name before comparing, so
 * matching ignores case.
 */
package gov.velvetro.controls.fe.irm.util.FermiMenuBar;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter on file name extensions (given without the dot, e.g. "ppg"); folders are
 * always shown so the user can browse.
 */
public class SimpleFileFilter extends FileFilter {

  String[] extensions;
  String description;

  /**
   * With one extension and no description, the description becomes "*.ext". For example, "ppg"
   * gives "*.ppg".
   */
  public SimpleFileFilter(String extension) {
    this(new String[] { extension }, null);
  }

  public SimpleFileFilter(String[] extensions, String description) {
    this.extensions = new String[extensions.length];
    for (int i = 0; i < extensions.length; i++) {
      String ext = extensions[i].toLowerCase();
      // Both "PPG" and ".ppg" are stored as "ppg", so accept() never sees a doubled dot.
      this.extensions[i] = ext.startsWith(".") ? ext.substring(1) : ext;
    }
    if (description == null) {
      // The description is built from the cleaned extensions. For example, {"ppg", ".TXT"} gives
      // "*.ppg, *.txt". An empty array gives an empty description, and only folders are accepted.
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < this.extensions.length; i++) {
        if (i > 0) sb.append(", ");
        sb.append("*.").append(this.extensions[i]);
      }
      description = sb.toString();
    }
    this.description = description;
  }

  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    String name = f.getName().toLowerCase();
    for (int i = 0; i < extensions.length; i++) {
      // Matching needs the dot, so a file named just "ppg" is rejected, while "Page.PPG" is
      // accepted.
      if (name.endsWith("." + extensions[i])) return true;
    }
    return false;
  }

  public String getDescription() {
    return description;
  }
}
