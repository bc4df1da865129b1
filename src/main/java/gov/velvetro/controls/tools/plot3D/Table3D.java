/*
 * Shows a matrix of doubles in a frame around a Panel3D, with controls that reshape the data and
 * export it. show3DTable picks the numeric rows and columns of a JTable model, narrowed by any
 * selection. It copies them into a matrix, takes row labels from model column 0 and column labels
 * from the headers, then opens a Table3D. The constructor wires check boxes, buttons and radio
 * buttons to the one shared panel; most listeners change its table, xStr and yStr arrays in place
 * and then repaint it. getCSV serves both the save-as-text path (getDivider, getFileName,
 * PrintFile) and the mail path, and main runs a demo that steps the angle on a timer.
 */
package gov.velvetro.controls.tools.plot3D;

import gov.velvetro.controls.tools.TableCells.ArrayOfFormattedDouble;
import gov.velvetro.controls.tools.TableCells.FormattedDouble;
import gov.velvetro.controls.tools.TableCells.FormattedDoubleTimed;
import gov.velvetro.controls.tools.email.EMailParameters;
import gov.velvetro.controls.tools.email.SendJPEG;
import gov.velvetro.controls.tools.print.PrintUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

/**
 * <p>Description: Table 3D</p>
 * This class providing converting double JTable into 3D plot
 */

public class Table3D extends JFrame {

  /**
   * The single panel every control acts on; the flip, mirror and rotate listeners reach straight
   * into its table, xStr and yStr fields.
   */
  final Panel3D jp = new Panel3D();
  /**
   * Kept so getTitle returns exactly what setTitle last received.
   */
  String title;

  /**
   * Builds row and column masks over the model, narrows them by the view selection, counts the
   * survivors, copies their values into a dense matrix and opens the plot; with no usable row or
   * column it shows a message and returns.
   */
  public static void show3DTable(Frame frame, JTable table) {
    TableModel tm = table.getModel();
    boolean[] columnsWithDouble = new boolean[tm.getColumnCount()];
    boolean[] rowsWithDouble = new boolean[tm.getRowCount()];
    Arrays.fill(columnsWithDouble, false);
    Arrays.fill(rowsWithDouble, false);
    for (int c = 0; c < columnsWithDouble.length; c++)
      for (int r = 0; r < rowsWithDouble.length; r++) {
        // A cell counts as numeric if it is one of three types, and one such cell is enough to
        // keep its whole row and column.
        boolean isDouble =  (tm.getValueAt(r, c) instanceof FormattedDouble) ||
            (tm.getValueAt(r, c) instanceof FormattedDoubleTimed) ||
            (tm.getValueAt(r, c) instanceof ArrayOfFormattedDouble);
        columnsWithDouble[c] |= isDouble;
        rowsWithDouble[r] |= isDouble;
      }
    int[] selColumns = table.getSelectedColumns();
    // Selected view indexes are converted to model indexes because the masks are indexed by model
    // position; with nothing selected, every numeric column stays.
    if (selColumns!= null && selColumns.length!=0) {
      boolean[] selCol=new boolean[tm.getColumnCount()];
      Arrays.fill(selCol,false);
      for (int i=0; i<selColumns.length ;i++) selCol [table.convertColumnIndexToModel(selColumns[i])]=true;
      for (int c = 0; c < columnsWithDouble.length; c++) columnsWithDouble[c] &= selCol[c];
    }
    int[] selRows = table.getSelectedRows();
    if (selRows!= null && selRows.length!=0) {
      boolean[] selRow=new boolean[tm.getRowCount()];
      Arrays.fill(selRow,false);
      for (int i=0; i<selRows.length ;i++) selRow [table.convertRowIndexToModel(selRows[i])]=true;
      for (int r = 0; r < rowsWithDouble.length; r++) rowsWithDouble[r] &= selRow[r];
    }
    int rCount = 0;
    int cCount = 0;
    for (int c = 0; c < columnsWithDouble.length; c++)
      if (columnsWithDouble[c]) cCount++;
    for (int r = 0; r < rowsWithDouble.length; r++)
      if (rowsWithDouble[r]) rCount++;
    // Stops early when either dimension is empty, so the matrix below is never zero-sized.
    if (rCount==0 || cCount==0) {
      JOptionPane.showMessageDialog(frame,"Cannot create 3D plot from this table - not enough digits! rowsCount="+rCount+" columnsCount="+cCount);
      return;
    }
    System.out.println("rCount=" + rCount + " cCount=" + cCount);
    String[] xStr = new String[rCount];
    String[] yStr = new String[cCount];
    // Rows of t are kept table rows and columns are kept table columns; rr and cc count positions
    // within the kept sets.
    double[][] t = new double[rCount][cCount];
    int rr = 0;
    int cc = 0;
    Arrays.fill(xStr, null);
    Arrays.fill(yStr, null);
    for (int c = 0; c < columnsWithDouble.length; c++) {
      // rr restarts for each kept column. For example, if columns 1 and 3 and rows 0 and 2 are
      // kept, t[1][0] is cell (2,1) and t[0][1] is cell (0,3).
      rr = 0;
      if (columnsWithDouble[c]) {
        for (int r = 0; r < rowsWithDouble.length; r++) {
          if (rowsWithDouble[r]) {
            // Only these two types are read; a kept cell of any other type keeps the array default
            // 0.0.
            if (tm.getValueAt(r,c) instanceof FormattedDouble) {
              t[rr][cc] = ((FormattedDouble)tm.getValueAt(r, c)).doubleValue();
            } else if (tm.getValueAt(r,c) instanceof ArrayOfFormattedDouble) {
              t[rr][cc] = ((ArrayOfFormattedDouble)tm.getValueAt(r, c)).doubleValue();
            }
            // Row labels come from model column 0 and are rewritten with the same values on every
            // kept column's pass.
            xStr[rr++] = tm.getValueAt(r, 0).toString();
          }
        }
        yStr[cc++] = tm.getColumnName(c);
      }
    }
    // The frame argument is passed on, but that constructor only uses the title and data.
    Table3D d = new Table3D(frame, "Test 3D", t);
    d.setXStr(xStr);
    d.setYStr(yStr);
    d.setVisible(true);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    // Caches the title first, then hands the same value to the frame.
    super.setTitle(this.title = title);
  }

  public void setXStr(String[] s) {
    jp.setXStr(s);
  }

  public String[] getXStr() {
    return jp.getXStr();
  }

  public void setYStr(String[] s) {
    jp.setYStr(s);
  }

  public String[] getYStr() {
    return jp.getYStr();
  }

  public void setData(double[][] d) {
    jp.setData(d);
  }

  public double[][] getData() {
    return jp.getData();
  }

  final JCheckBox headerOrTail = new JCheckBox("Header/Tail");
  final JCheckBox jc = new JCheckBox("3D/2D");
  final JCheckBox inverseY = new JCheckBox("mirror Y");
  final JCheckBox inverseX = new JCheckBox("mirror X");
  final JCheckBox inverseZ = new JCheckBox("mirror Z");

  /**
   * Each instance lazily builds one non-modal colour dialog on its first click and reuses it
   * afterwards. Its OK button passes the chosen colour to setVariable, and hiding the dialog
   * repaints the whole frame.
   */
  abstract class ColorActionListener implements ActionListener {
    String cName;

    ColorActionListener(String name) {
      cName = name;
    }

    abstract void setVariable(Color c);

    abstract Color getVariable();

    private transient JColorChooser chooser = null;
    private transient JDialog dialog = null;

    public void actionPerformed(ActionEvent e) {
      if (chooser == null) {
        chooser = new JColorChooser();
        // The false argument makes the dialog non-modal; the null leaves Cancel without an action.
        dialog = JColorChooser.createDialog(Table3D.this, cName + " Color",
                                            false, chooser, new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            Color c = chooser.getColor();
            setVariable(c);
          }
        }, null);
        dialog.addComponentListener(new ComponentAdapter() {
          public void componentHidden(ComponentEvent e) {
            ( (Window) e.getComponent()).setVisible(false);
            Table3D.this.repaint();
          }
        });
      }
      // The chooser is reloaded from the panel's current colour on every click, so it never shows
      // a stale value.
      chooser.setColor(getVariable());
      dialog.setVisible(true);
    }

  }

  /**
   * frame is not used; this constructor only delegates.
   */
  public Table3D(Frame frame, String title, double[][] t) {
    this(title, t);
  }

  /**
   * Lays out two rows of controls at gridy 0 and 1, with the panel on row 2 taking the extra
   * space.
   */
  public Table3D(String title, double[][] t) {
    jp.setData(t);
    setTitle(title);
    setSize(740, 500);
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridy = 0;
    jp.setBorder(BorderFactory.createLineBorder(Color.black));
    // Negates every value in place on each state change, so a second toggle restores the original
    // signs.
    inverseZ.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        for (int i = 0; jp.table != null && i < jp.table.length; i++)
          for (int j = 0; j < jp.table[i].length; j++)
            jp.table[i][j] *= -1.0;
        jp.repaint();
      }
    });
    inverseY.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        for (int i = 0; jp.table != null && i < jp.table.length; i++) {
          int s = jp.table[i].length;
          // Reverses each row in place: k starts at ceil(s/2) and swaps k-1 with s-k. For s=5 the
          // swaps are (2,2), (1,3) and (0,4).
          for (int m, k = (s % 2 == 0) ? (m = s / 2) : (m = s / 2 + 1); k > 0; k--) {
            double tmp = jp.table[i][k - 1];
            jp.table[i][k - 1] = jp.table[i][s - k];
            jp.table[i][s - k] = tmp;
          }
        }
        // The column labels are reversed the same way so they stay aligned with the mirrored
        // columns.
        if (jp.yStr != null) {
          int s = jp.yStr.length;
          for (int m, k = (s % 2 == 0) ? (m = s / 2) : (m = s / 2 + 1); k > 0; k--) {
            String tmp = jp.yStr[k - 1];
            jp.yStr[k - 1] = jp.yStr[s - k];
            jp.yStr[s - k] = tmp;
          }
        }
        jp.repaint();
      }
    });
    inverseX.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (jp.table != null) {
          int s = jp.table.length;
          // Swaps whole rows element by element and swaps their row labels in step, which assumes
          // xStr is at least as long as table.
          for (int m, i = (s % 2 == 0) ? (m = s / 2) : (m = s / 2 + 1); i > 0; i--) {
            for (int j = 0; j < jp.table[i - 1].length; j++) {
              double tmp = jp.table[i - 1][j];
              jp.table[i - 1][j] = jp.table[s - i][j];
              jp.table[s - i][j] = tmp;
            }
            if (jp.xStr != null) {
              String tmps = jp.xStr[i - 1];
              jp.xStr[i - 1] = jp.xStr[s - i];
              jp.xStr[s - i] = tmps;
            }
          }
          jp.repaint();
        }
      }
    });
    degrees.add(thirty);
    degrees.add(sixty);
    degrees.add(fortyFive);
    // Preselected before any listener is attached, so no setAngle call happens here and the panel
    // keeps its own starting angle.
    thirty.setSelected(true);
    thirty.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jp.setAngle(Math.PI / 6);
      }
    });
    sixty.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jp.setAngle(Math.PI / 3);
      }
    });
    fortyFive.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jp.setAngle(Math.PI / 4);
      }
    });
    headerOrTail.setToolTipText("Truncate Header (checked) or Tail of long label names");
    // Both boxes start from the panel's current flags so the controls match the display.
    headerOrTail.setSelected(jp.isHeader());
    jc.setToolTipText("3D (checked) or 2D Bars");
    jc.setSelected(jp.is3DBars());
    turnLeft.setToolTipText("Rotate rows");
    turnRight.setToolTipText("Rotate rows");
    saveAsJPEG.setToolTipText("Save picture as JPEG file");
    // Disabled and given no listener.
    saveAsJPEG.setEnabled(false);
    saveAsText.setToolTipText("Save data as Comma (or something else) Separated Values");
    // Asks for a separator, then a file name; cancelling either dialog aborts, and write errors
    // are only printed.
    saveAsText.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String divider = getDivider(Table3D.this);
        if (divider == null) return;
        String filename = getFileName(Table3D.this);
        if (filename == null) return;
        try {
          // Opening creates or truncates the file; close flushes the buffered output.
          PrintFile pf = new PrintFile(filename);
          pf.print(getCSV(divider));
          pf.close();
        }
        catch (IOException ioe) {
          System.out.println("" + ioe);
        }
      }
    });
    changeEdgeColor.setToolTipText("Change Bars Edges color");
    changeEdgeColor.addActionListener(new ColorActionListener("Edge") {
      void setVariable(Color c) {
        jp.setEdgeColor(c);
      }

      Color getVariable() {
        return jp.getEdgeColor();
      }
    });
    changeFillColor.setToolTipText("Change Bars internal color");
    changeFillColor.addActionListener(new ColorActionListener("Fill") {
      void setVariable(Color c) {
        jp.setFillColor(c);
      }

      Color getVariable() {
        return jp.getFillColor();
      }

    });
    changeBackGroundColor.setToolTipText("Change background color");
    changeBackGroundColor.addActionListener(new ColorActionListener("Background") {
      void setVariable(Color c) {
        jp.setBackgroundColor(c);
      }

      Color getVariable() {
        return jp.getBackgroundColor();
      }
    });
    changeLabelColor.setToolTipText("Change text labels color");
    changeLabelColor.addActionListener(new ColorActionListener("Label") {
      void setVariable(Color c) {
        jp.setLabelColor(c);
      }

      Color getVariable() {
        return jp.getLabelColor();
      }
    });
    // Applies one font and colour to every control; the loop variable jc hides the check-box field
    // jc inside this loop only.
    Font font = new Font("Dialog", Font.BOLD, 11);
    Color bColor = new Color(102, 102, 153);
    for (JComponent jc : new JComponent[] {
         saveAsText, saveAsJPEG, print, mail, changeLabelColor, changeEdgeColor,
         changeFillColor, changeBackGroundColor, headerOrTail, jc,
         turnLeft, turnRight, inverseX, inverseY, inverseZ, fortyFive, sixty, thirty}) {
      jc.setForeground(bColor);
      jc.setFont(font);
    }
    // Row 0 controls, placed left to right in the order added.
    Container cw = getContentPane();
    cw.add(changeEdgeColor, c);
    cw.add(changeFillColor, c);
    cw.add(saveAsText, c);
    cw.add(print, c);
    cw.add(turnLeft, c);
    cw.add(inverseX, c);
    cw.add(headerOrTail, c);
    cw.add(fortyFive, c);
    cw.add(jc, c);
    c.gridy = 1;
    cw.add(changeLabelColor, c);
    cw.add(changeBackGroundColor, c);
    cw.add(saveAsJPEG, c);
    cw.add(mail, c);
    cw.add(turnRight, c);
    cw.add(inverseY, c);
    cw.add(inverseZ, c);
    cw.add(thirty, c);
    cw.add(sixty, c);
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.BOTH;

    // The panel spans ten cells, and its large weights give it nearly all spare width and height.
    c.gridy = 2;
    c.weighty = 10;
    c.gridwidth=10;
    c.weightx = 10;
    getContentPane().add(jp, c);

    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        PrintUtil.printComponent(jp);
      }
    });

    // Prefills the parameter form from a new SendJPEG and shows it in a dialog. On OK it copies
    // the form back, attaches tab-separated data and/or the panel image as chosen, then sends.
    mail.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SendJPEG sj = new SendJPEG();
        EMailParameters emp = new EMailParameters();
        emp.getFromMessage(sj);
        int okCncl = JOptionPane.showConfirmDialog(Table3D.this, emp, "e-mail parameters",
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE, null);
        if (okCncl != JOptionPane.OK_OPTION) return;
        emp.fillMessage(sj);
        if (emp.isCSV()) sj.attachTextFile("plot3D.txt", getCSV("\t"));
        if (emp.isJPEG()) sj.setJComponent(jp);
        sj.send();
      }
    });

    // Change events also fire on rollover and press, so setHeader may be called repeatedly with an
    // unchanged value.
    headerOrTail.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent changeEvent) {
        jp.setHeader(headerOrTail.isSelected());
      }
    });

    jc.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent changeEvent) {
        jp.set3DBars(jc.isSelected());
      }
    });

    // Rotates the rows up by one, moving row 0 to the end. Labels rotate too, except that a
    // trailing "Units" label stays put: [a,b,c,Units] becomes [b,c,a,Units].
    turnLeft.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jp.table != null) {
          double[] tmp = jp.table[0];
          for (int i = 0; i < jp.table.length - 1; i++)
            jp.table[i] = jp.table[i + 1];
          jp.table[jp.table.length - 1] = tmp;
        }
        if (jp.xStr != null) {
          // Reads the last label, so xStr must be non-empty with a non-null last entry.
          int q = jp.xStr[jp.xStr.length - 1].equals("Units") ? 1 : 0;
          String s = jp.xStr[0];
          for (int i = 0; i < jp.xStr.length - 1 - q; i++)
            jp.xStr[i] = jp.xStr[i + 1];
          jp.xStr[jp.xStr.length - 1 - q] = s;
        }
        jp.repaint();
      }
    });

    // Inverse of turnLeft: the last row moves to the front, and the last label before any trailing
    // "Units" moves to index 0.
    turnRight.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (jp.table != null) {
          double[] tmp = jp.table[jp.table.length - 1];
          for (int i = jp.table.length - 1; i > 0; i--)
            jp.table[i] = jp.table[i - 1];
          jp.table[0] = tmp;
        }
        if (jp.xStr != null) {
          int q = jp.xStr[jp.xStr.length - 1].equals("Units") ? 1 : 0;
          String s = jp.xStr[jp.xStr.length - 1 - q];
          for (int i = jp.xStr.length - 1 - q; i > 0; i--)
            jp.xStr[i] = jp.xStr[i - 1];
          jp.xStr[0] = s;
        }
        jp.repaint();
      }
    });

  }

  JButton
      print = new JButton("Print"),
      mail = new JButton("Mail"),
      saveAsJPEG = new JButton("Save as JPEG"),
      saveAsText = new JButton("Save as Text"),
      changeEdgeColor = new JButton("Edge Color"),
      changeFillColor = new JButton("Fill Color"),
      changeBackGroundColor = new JButton("Background"),
      changeLabelColor = new JButton("Label Color"),
      turnLeft = new JButton("<<"),
      turnRight = new JButton(">>");
  JRadioButton thirty = new JRadioButton("PI/6 (30 deg.)");
  JRadioButton sixty = new JRadioButton("PI/3 (60 deg.)");
  JRadioButton fortyFive = new JRadioButton("PI/4 (45 deg.)");
  /**
   * Makes the three angle choices mutually exclusive.
   */
  ButtonGroup degrees = new ButtonGroup();

  // returns a Comma Separated (=string of the inputString) Values
  public String getCSV(String inputString) {
    // Writes an optional header of "\ " followed by separator-prefixed column labels, then one
    // line per row. With ",", labels A,B and row r1 = {1.0,2.0}, the result is "\
    // ,A,B\nr1,1.0,2.0\n".
    String result = "";
    if (jp.yStr != null) {
      result += "\\ ";
      for (int i = 0; i < jp.yStr.length; i++)
        result += inputString + jp.yStr[i];
      result += "\n";
    }
    for (int i = 0; jp.table != null && i < jp.table.length; i++) {
      // A row labelled "Units" is written without its label; xStr must cover every row index.
      if (jp.xStr != null && !jp.xStr[i].equals("Units")) result += jp.xStr[i] + inputString;
      for (int j = 0; j < jp.table[i].length; j++)
        result += (j == 0) ? "" + jp.table[i][j] : inputString + jp.table[i][j];
      result += "\n";
    }
    return result;
  }

  /**
   * Returns the chosen path as given, or null on cancel. The filter only affects which files are
   * listed, and no extension is added.
   */
  public static String getFileName(Frame frame) {
    JFileChooser fc = new JFileChooser();
    fc.setFileFilter(new FileFilter() {
      public boolean accept(File file) {
        if (file.isDirectory())
          return true;
        if (file.getName().endsWith("txt"))
          return true;
        return false;
      }

      public String getDescription() {
        return "Text files";
      }
    });
    if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
      return null;
    return fc.getSelectedFile().getPath();
  }

  /**
   * A PrintStream over a buffered file stream, so callers must close it to flush.
   */
  public static class PrintFile extends PrintStream {

    public PrintFile(String fileName) throws IOException {
      super(new BufferedOutputStream(new FileOutputStream(fileName)));
    }

    public PrintFile(File f) throws IOException {
      this(f.getPath());
    }
  }

  /**
   * Maps the chosen option to its separator; "Other" asks for a free string. Returns null if
   * either dialog is cancelled.
   */
  public static String getDivider(Frame frame) {
    String[] pse = new String[] {
      "Comma (,)", "Tabulator (\\t)", "Semicolon (;)", "White space", "Other (input string"
    };
    String divider = (String) JOptionPane.showInputDialog(
        frame,
        "Divider symbol", "Select divider",
        JOptionPane.INFORMATION_MESSAGE, null, pse, pse[0]);
    if (divider == null) return null;
    int i = 0;
    while (i < pse.length && !divider.equals(pse[i])) i++;
    switch (i) {
      case 0:
        divider = ",";
        break;
      case 1:
        divider = "\t";
        break;
      case 2:
        divider = ";";
        break;

      case 3:
        divider = " ";
        break;
      case 4:
        if ( (divider = JOptionPane.showInputDialog(frame, "Divider string")) == null)
          return null;
        break;
      default:
    }
    return divider;
  }

  /**
   * Demo: a 10x10 grid of 1 + sin values in [0,2], exit on window close, and a timer that raises
   * the angle by one degree every two seconds.
   */
  public static void main(String[] args) {
    double[][] series = new double[10][10];
    for (int i = 0; i < 10; i++)
      for (int j = 0; j < 10; j++)
        series[i][j] = 1.0 + Math.sin(Math.PI / 10 * j + Math.PI / 10 * i);
    final Table3D jf = new Table3D("Just a test", series);
    jf.addWindowListener(
        new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    jf.setVisible(true);
    Timer timer = new Timer(2000,
                            new ActionListener() {
      int counter = 0;

      public void actionPerformed(ActionEvent e) {
        jf.jp.setAngle(counter * Math.PI / 180);
        counter++;
      }
    });
    if (timer != null)
      timer.start();
  }
}
