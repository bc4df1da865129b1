/*
 * Shows a JTable in a modal dialog with buttons that switch between column and row selection and
 * that save the table as comma-separated text. Both dialog builders wire the same listeners, which
 * hold the table (and, for saving, the frame and message window) and act on it only when clicked.
 * The save path, writeCsvFile, reads the table's current selection mode and selected columns, asks
 * for a new file, and writes a header line followed by one line per row. The last directory and
 * file name chosen are kept in instance fields, so the next save through the same instance starts
 * there.
 */
package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DBJTableDisplay {

  /**
   * Directory of the last accepted file choice; null at first, so the chooser opens in its default
   * directory.
   */
  File lastDir = null;
  /**
   * Name suggested in the save chooser; replaced by the name the user last accepted.
   */
  String fileName = "linacwirescan.csv";



  /**
   * Places the bare table, without a scroll pane, in the center and its header separately at the
   * top, since a JTable outside a scroll pane does not show its header itself; this dialog
   * therefore offers no scrolling.
   */
  public void createJTableDialogWithCsvFile(Frame frame, JTable table,
                                            String title, Dimension size, gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow) {

    final JDialog dialog;

    dialog = new JDialog(frame, title, true /* modal */);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    dialog.setSize(size);

    dialog.setBackground(java.awt.Color.white);

    dialog.getContentPane().setLayout(new BorderLayout());

    table.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(),
        dialog.getHeight() - 20));
    table.setBackground(java.awt.Color.white);

    dialog.getContentPane().add(table, BorderLayout.CENTER);
    dialog.getContentPane().add(table.getTableHeader(),BorderLayout.NORTH);  

    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    JButton columnSelectionButton = new JButton("Select by Columns");
    columnSelectionButton.addActionListener(new ColumnSelectionButtonListener(table));

    JButton rowSelectionButton = new JButton("No Selection");
    rowSelectionButton.addActionListener(new RowSelectionButtonListener(table));

    JButton csvWriteButton = new JButton("Write csv File");
    csvWriteButton.addActionListener(new CsvFileWriteButtonListener(frame, table, messageWindow));

    JPanel panel = new WhiteJPanel();

    panel.add(okButton);
    panel.add(columnSelectionButton);
    panel.add(rowSelectionButton);
    panel.add(csvWriteButton);

    dialog.getContentPane().add(panel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(frame);
    // The dialog is modal, so this call blocks the caller until OK or the window's close button
    // disposes it.
    dialog.setVisible(true);
  }


  /**
   * Same buttons as createJTableDialogWithCsvFile, but the table sits in a scroll pane, which
   * supplies the header and scrolling.
   */
  public void createJTableDialogScrollPaneWithCsvFile(Frame frame,
                                                      JTable table,
                                                      String title,
                                                      Dimension size,
                                                      boolean autoResizeFlag,
                                                      gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow) {
    final JDialog dialog;

    dialog = new JDialog(frame, title, true /* modal */);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    dialog.setSize(size);
    dialog.getContentPane().setLayout(new BorderLayout());

    JScrollPane jsp = new JScrollPane(table);

    // With auto-resize, columns are fitted to a viewport slightly smaller than the dialog, e.g. a
    // 600 by 400 size gives 590 by 350; without it, column widths are kept and a horizontal scroll
    // bar appears when they exceed the width.
    if (autoResizeFlag) {
      Dimension d = new Dimension();
      d.setSize(size.getWidth() - 10, size.getHeight() - 50);
      table.setPreferredScrollableViewportSize(d);
    }
    else {
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    dialog.getContentPane().add(jsp, BorderLayout.CENTER);

    JButton okButton = new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    JButton columnSelectionButton = new JButton("Select by Columns");
    columnSelectionButton.addActionListener(new ColumnSelectionButtonListener(table));

    JButton rowSelectionButton = new JButton("No Selection");
    rowSelectionButton.addActionListener(new RowSelectionButtonListener(table));


    JButton csvWriteButton = new JButton("Write csv File");
    csvWriteButton.addActionListener(new CsvFileWriteButtonListener(frame, table, messageWindow));


    JPanel panel = new WhiteJPanel();

    panel.add(okButton);
    panel.add(columnSelectionButton);
    panel.add(rowSelectionButton);
    panel.add(csvWriteButton);

    dialog.getContentPane().add(panel, BorderLayout.SOUTH);

    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }

  /**
   * Delegates to writeCsvFile when clicked, so the selection mode and selected columns are read at
   * that moment, not when the dialog was built.
   */
  class CsvFileWriteButtonListener
      implements ActionListener {
    Frame frame;
    JTable jTable;
    gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow;

    CsvFileWriteButtonListener(Frame f, JTable t, gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow mw) {
      frame = f;
      jTable = t;
      messageWindow = mw;
    }

    public void actionPerformed(ActionEvent e) {
      writeCsvFile(frame, jTable, messageWindow);
    }
  }


  /**
   * Listener for the Column Selection Button.
   */
  class ColumnSelectionButtonListener
      implements ActionListener {
    JTable jTable;

    ColumnSelectionButtonListener(JTable t) {
      jTable = t;
    }

    /**
     * Clearing first keeps old row selections from being read as column selections; afterwards
     * clicks select whole columns, and writeCsvFile restricts its output to them.
     */
    public void actionPerformed(ActionEvent e) {
      //  Clear any existing selected rows/columns

      jTable.clearSelection();

      //  (Re-)Enable column selection
      jTable.setColumnSelectionAllowed(true);
      jTable.setRowSelectionAllowed(false);
    }
  }


  /**
   * Listener for the Row Selection Button.
   */
  class RowSelectionButtonListener
      implements ActionListener {
    JTable jTable;

    RowSelectionButtonListener(JTable t) {
      jTable = t;
    }

    /**
     * Switches to whole-row selection; writeCsvFile then sees column selection as off and writes
     * every column.
     */
    public void actionPerformed(ActionEvent e) {
      //  Clear any existing selected rows/columns

      jTable.clearSelection();

      // (Re-)Enable row selection
      jTable.setColumnSelectionAllowed(false);
      jTable.setRowSelectionAllowed(true);
    }
  }


  /**
   * Writes a line of column names, then one line per row, using only the selected columns when
   * column selection is on and at least one column is selected. Cell values are written with
   * toString(). Each outcome, including cancel and errors, is reported through messageWindow when
   * it is not null; otherwise the method returns silently.
   */
  public void writeCsvFile(Frame frame, JTable jTable, gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow messageWindow) {

    String message;
    int returnValue;
    int columns = jTable.getColumnCount();
    int rows = jTable.getRowCount();
    boolean isColumnSelected, table_selectedColumn;

    table_selectedColumn = jTable.getColumnSelectionAllowed();

    // In column mode with nothing selected the flag is cleared, so the loops below take every
    // column instead of writing empty lines.
    if (table_selectedColumn) {
      if (jTable.getSelectedColumnCount() <= 0) {
        message = "No Columns Selected so Writing all Columns";
        if (messageWindow != null) {
          messageWindow.info(message, Color.red);
        }
        table_selectedColumn = false;
      }
      else {
        jTable.getSelectedColumnCount();
      }
    }


    // An empty table is reported and no chooser is shown.
    if ((columns <= 0) || (rows <= 0)) {
      message = "Nothing to save";
      if (messageWindow != null) {
        messageWindow.info(message, Color.red);
      }
      return;
    }


    JFileChooser fc = new JFileChooser(lastDir);

    // Pre-fills the chooser with the remembered name in the remembered directory, e.g.
    // linacwirescan.csv on the first save.
    fc.setSelectedFile(new File(lastDir, fileName));

    returnValue = fc.showSaveDialog(frame);


    if (returnValue != JFileChooser.APPROVE_OPTION) {
      message = "Nothing Saved";
      if (messageWindow != null) {
        messageWindow.info(message, LinacWireScan.darkGreen);
      }
      return;
    }


    File file = fc.getSelectedFile();

    // Choosing a directory does not descend into it; the save just ends with a message.
    if (file.isDirectory()) {
      message = "No File Selected";
      if (messageWindow != null) {
        messageWindow.info(message, Color.red);
      }
      return;
    }

    // Existing files are never overwritten; the user has to pick a new name.
    if (file.isFile()) {
      message = "File already exists";
      if (messageWindow != null) {
        messageWindow.info(message, Color.red);
      }
      return;
    }

    // Remembered before the file is opened, so a later save starts here even if opening fails.
    lastDir = file.getParentFile();
    fileName = file.getName();

    FileWriter w = null;
    try {
      w = new FileWriter(file);
    }
    catch (IOException e) {
      message = "File Open error ";
      if (messageWindow != null) {
        messageWindow.severe(message, Color.red);
      }
      message = "   " + e.getMessage();
      if (messageWindow != null) {
        messageWindow.severe(message, Color.red);
      }
      return;
    }

    StringBuffer rowStr = new StringBuffer();
    boolean firstAdded = true;
    isColumnSelected = true;

    for (int i = 0; i < columns; i++) {
      if (table_selectedColumn) {
        isColumnSelected = jTable.isColumnSelected(i);
      }
      if (isColumnSelected) {
        // A comma goes before each written value except the first, so selecting columns 0 and 2 of
        // names A, B, C gives the header A,C.
        if (!firstAdded) {
          rowStr.append(",");
        }
        firstAdded = false;
        String cname = jTable.getColumnName(i);
        rowStr.append(cname);
      }
    }
    rowStr.append("\n");

    try {
      w.write(rowStr.toString());
    }
    catch (IOException e) {
      message = "File Write error ";
      if (messageWindow != null) {
        messageWindow.severe(message, Color.red);
      }
      message = "   " + e.getMessage();
      if (messageWindow != null) {
        messageWindow.severe(message, Color.red);
      }
      try {
        w.close();
      }
      catch (IOException ee) {
      }
      return;
    }

    // Each row rebuilds its buffer and resets the flags, applying the same column rule as the
    // header so values line up under their names.
    for (int j = 0; j < rows; j++) {

      rowStr = new StringBuffer();
      firstAdded = true;
      isColumnSelected = true;

      for (int i = 0; i < columns; i++) {
        if (table_selectedColumn) {
          isColumnSelected = jTable.isColumnSelected(i);

        }
        if (isColumnSelected) {
          if (!firstAdded) {
            rowStr.append(",");
          }
          firstAdded = false;

          Object o = jTable.getValueAt(j, i);

          // Integers in the column named Clock Event are written in hexadecimal without a prefix,
          // e.g. 255 becomes ff; other integers are written in decimal.
          if (o instanceof java.lang.Integer) {
            String cname = jTable.getColumnName(i);
            if (cname.compareTo("Clock Event") == 0) {
              Integer v = (Integer) o;
              rowStr.append(Integer.toHexString(v.intValue()));
            }
            else {
              rowStr.append(jTable.getValueAt(j, i).toString());
            }
          }
          else {
            // Null cells become empty fields, so every line keeps the same number of fields.
            rowStr.append(o == null ? "" : o.toString());
          }
        }
      }
      rowStr.append("\n");
      try {
        w.write(rowStr.toString());
      }
      catch (IOException e) {
        message = "File Write error ";
        if (messageWindow != null) {
          messageWindow.severe(message, Color.red);
        }
        message = "   " + e.getMessage();
        if (messageWindow != null) {
          messageWindow.severe(message, Color.red);
        }
        // The writer is closed after a write failure, and a failure while closing is ignored
        // because the error has already been reported.
        try {
          w.close();
        }
        catch (IOException ee) {
        }
        return;
      }
    }

    // Closing flushes the written text; if that fails the method returns without the success
    // message.
    try {
      w.close();
    }
    catch (IOException e) {
      return;
    }
    message = fileName + " successfully written to " + lastDir;
    if (messageWindow != null) {
      messageWindow.info(message, LinacWireScan.darkGreen);
    }
  }

}
