/*
 * Turns lines of analog descriptor text, as laid out by DescriptorText, into Dabbel records shown
 * in a scrolling text area. The constructor shows the frame and then asks for a name prefix, a
 * trunk/node number and a front-end name, storing them in static fields that convert reads for
 * every line. convert copies fixed character columns of one line into a 34-slot vector, hands it
 * to DabbelData through a StringArrayReader, and appends the resulting text to the area.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import gov.velvetro.controls.fe.irm.util.Dabbel.DabbelData;
import gov.velvetro.controls.fe.irm.util.Dabbel.StringArrayReader;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Frame that converts analog descriptor text lines into Dabbel entries
 * and shows the result.
 *
 */
public class MakeDabbelFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    JTextArea ta = new JTextArea(15, 80);
    Vector<Object> vector = new Vector<Object>();
    DabbelData dabbelData = new DabbelData();
    /**
     * These are static, so the values entered in one frame are used by every instance.
     */
    static String node;
    static String prefix;
    static String frontend;
    static String trunkNode;
    BufferedWriter outfile;

    /**
     * A null node returns before any window is built or any prompt is shown.
     */
    public MakeDabbelFrame(String node) {
        if (node == null) {
            return;
        }
        MakeDabbelFrame.node = node;
        setTitle("Dabbel for " + node);
        JScrollPane scrollPane = new JScrollPane(ta);
        getContentPane().add(scrollPane);
        try {
            UIManager.
                setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
        //Center the window
        pack();
        // The size is clamped to the screen before centring, so a frame larger than the screen is
        // placed at its top-left corner.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation( (screenSize.width - frameSize.width) / 2,
                         (screenSize.height - frameSize.height) / 2);
        this.setVisible(true);
        setVisible(true);
        // Cancelling any prompt falls back to the default it shows.
        String pref = (String) JOptionPane.showInputDialog(this,
            "Enter Prefix!",
            "Name Prefix",
            JOptionPane.QUESTION_MESSAGE, null, null, "Z:");
        setPrefix(pref == null ? "Z:" : pref);
        String trunk = (String) JOptionPane.showInputDialog(this,
            "Enter ACNET number!",
            "Trunk/Node",
            JOptionPane.QUESTION_MESSAGE, null, null, "9xx");
        setTrunkNode(trunk == null ? "9xx" : trunk);
        String fe = (String) JOptionPane.showInputDialog(this,
            "Enter FrontEnd Name!",
            "FrontEnd",
            JOptionPane.QUESTION_MESSAGE, null, null, "IRMxxx");
        setFrontend(fe == null ? "IRMxxx" : fe);
    }

  public String setNode(String aNode) {
      node = aNode.toUpperCase();
      return node;
   }

  /**
   * Uppercases the prefix and adds a colon when none is present, so z gives Z:.
   */
  public String setPrefix(String pref) {
    prefix = pref.toUpperCase();
      if (prefix.indexOf(':') == -1) {
         prefix = prefix + ":";
      }
     return prefix;
  }

  public String setFrontend(String frontEnd) {
   frontend = frontEnd.toUpperCase();
    return frontend;
  }

  public String setTrunkNode(String trunkNod) {
    trunkNode = trunkNod.toUpperCase();
    return trunkNode;
  }

  /**
   * Maps the fixed columns of one descriptor text line onto the Dabbel
   * fields and appends the resulting entry to the text area.
   */
  public void convert(String dString) {
    // Every slot starts as 0, so fields a line does not supply still have a value; every line sets
    // slots 0–6, 8, 9, 12–18, 31 and 32.
    vector.setSize(0);
    for (int i = 0; i < 34; i++) {
        vector.addElement("0");
    }
    vector.setElementAt("ADD", 0);
    vector.setElementAt(prefix.toUpperCase(), 1);
    // Columns match analogDesc: 8–13 name, 15–32 title, 33–36 unit, 3–6 entry number, and the four
    // floats at 55, 64, 73 and 82.
    vector.setElementAt(dString.substring(8, 14), 2);
    vector.setElementAt(dString.substring(15, 33), 3);
    vector.setElementAt(frontend.toUpperCase(),4);
    vector.setElementAt("60", 5);
    vector.setElementAt(dString.substring(33,37),6);
    vector.setElementAt(node,8);
    vector.setElementAt(dString.substring(3, 7),9);
    vector.setElementAt(dString.substring(55, 63), 12);
    vector.setElementAt(dString.substring(64, 72), 13);
    vector.setElementAt(dString.substring(51, 53), 14);
    // Slot 15 joins byte 1 (43–44) with the 16-bit word (46–49); slot 16 is byte 0, taken from
    // inside the angle brackets.
    vector.setElementAt(dString.substring(43, 45) +
                        dString.substring(46, 50), 15);
    vector.setElementAt(dString.substring(40, 42), 16);
    vector.setElementAt(dString.substring(73, 81), 17);
    vector.setElementAt(dString.substring(82, 90),18);
    // Only lines with a nonzero NMBIT reach past column 114; a line ending in 00 is 112 characters
    // long, so its status and control slots keep 0.
    if (dString.length() > 114) {
      vector.setElementAt(dString.substring(112, 114) +
                          dString.substring(115, 117), 19);
      // Column 109 is the first hex digit of NMBIT, and 9 and A–F count as inverted.
      if (dString.charAt(109) >= '9') {
          vector.setElementAt("Invert", 20);
      }
      else {
          vector.setElementAt("Normal", 20);
      }
      vector.setElementAt(dString.substring(27, 30) +
                          dString.substring(30, 33), 21);
      // Column 110 is NMBIT's second digit; only 2 adds the second status pair, the third status
      // byte at 118–119, and slots 25–27.
      if (dString.charAt(110) == '2') {
        vector.setElementAt(dString.substring(112, 114) +
                            dString.substring(118, 120), 25);

        if (dString.charAt(109) == 'D') {
          vector.setElementAt("Invert", 26);
        }
        else {
          vector.setElementAt("Normal", 26);
       }
       vector.setElementAt(dString.substring(20, 23) +
                           dString.substring(23, 26), 27);
      }
     // A control type at 122–123 fills slot 22 from the control bytes at 132–136, and sends its
     // first digit to slot 24 and its second to slot 23; a type at 125–126 does the same for slots
     // 28–30, using 138–139.
     if (dString.charAt(122) != '-') {
       if (dString.charAt(132) != '-') {
         vector.setElementAt(dString.substring(132, 134) +
                             dString.substring(135, 137), 22);
       }
       else {
         vector.setElementAt(dString.substring(135, 137), 22);
       }
       if (dString.charAt(123) != '-') {
         vector.setElementAt(dString.substring(123, 124),23);
         vector.setElementAt(dString.substring(122, 123),24);
       }
     }
     if (dString.charAt(125) != '-') {
       if (dString.charAt(132) != '-') {
         vector.setElementAt(dString.substring(132, 134) +
                             dString.substring(138, 140), 28);
       }
       else {
         vector.setElementAt(dString.substring(138, 140), 28);
       }
       if (dString.charAt(126) != '-') {
     vector.setElementAt(dString.substring(126, 127), 29);
     vector.setElementAt(dString.substring(125, 126), 30);
       }
     }
    }
    vector.setElementAt(trunkNode.toUpperCase(),31);
    vector.setElementAt("!", 32);

    // A failure in parsing or adding shows as an Err line in the text area instead of a record.
    try {
      dabbelData.getData(new StringArrayReader(vector));
      dabbelData.add(null);
      ta.append(dabbelData.getString());
    }
    catch (Exception e) {
      e.printStackTrace();
      ta.append("Err: " + e + "\n");
    }
  }
  public DabbelData getDabbelData() {
      return dabbelData;
  }
  public void done() {
  }
}
