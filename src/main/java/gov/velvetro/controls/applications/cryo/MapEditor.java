/*
 * Swing panel that edits a two-column mapping from ACNET device names to APACS data tags stored in
 * one database table. The constructor builds the UI. readDB then loads every row into the shared
 * model dtm and keeps a blank row at the end for new entries. A right-click popup offers saving,
 * row deletion and import from a text file. Names of deleted rows collect in deletedDevices so
 * that saveDB can remove them before it rewrites each complete row. main wraps the panel in a
 * frame that offers to save on close.
 */
package gov.velvetro.controls.applications.cryo;

import gov.velvetro.controls.db.DbServer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.EOFException;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class MapEditor extends JPanel implements DbServer.Constants
{
  private static final long serialVersionUID = 1L;
  /**
   * Replaced by the constructor argument when that is non-null; the name is spliced directly into
   * every SQL statement built here.
   */
  String theTable = "cryouser.cryogenics_oac_cryo1_map";
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable mapTable = new JTable();
  /**
   * Column 0 holds the device name and column 1 the tag; saveDB and deleteRow_actionPerformed
   * treat column 0 as the row key.
   */
  final DefaultTableModel dtm =
      new DefaultTableModel(new Object[]
  {"ACNET device name", "APACS data tag"}, 0);

  public MapEditor(String aTable_name)
  {
    // A null argument keeps the default table.
    if(aTable_name != null) theTable = aTable_name;
    try
    {
      // A failure here is printed and construction continues, so the panel can appear without its
      // layout or popup wiring.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The model is installed before readDB so the rows it loads show up in mapTable.
    mapTable.setModel(dtm);
    readDB();
  }

  /**
   * Wires the three popup items and the table's mouse listener to their handlers, and lets the
   * scroll pane fill the panel; the popup is only shown by mapTable_mouseClicked.
   */
  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    saveData.setText("save modified data");
    saveData.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveData_actionPerformed(e);
      }
    });
    mapTable.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        mapTable_mouseClicked(e);
      }
    });
    deleteRow.setText("delete row");
    deleteRow.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteRow_actionPerformed(e);
      }
    });
    readFromTxt.setText("read data from text file");
    readFromTxt.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        readFromTxt_actionPerformed(e);
      }
    });
    this.add(jScrollPane1,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(mapTable, null);
    jPopupMenu1.add(saveData);
    jPopupMenu1.add(deleteRow);
    jPopupMenu1.add(readFromTxt);

  }

  /**
   * Only a YES answer writes to the database; NO or dismissing the dialog changes nothing.
   */
  public void askToSave()
  {
    {
      int oRet = JOptionPane.showConfirmDialog(this,
        "Do you want to save mapping?", "ask to save",
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
      if(oRet == JOptionPane.YES_OPTION) saveDB();
    }
  }

  static void pln(String s)
  {
    System.out.println(s);
  }

  /**
   * When true, debug prints through pln; otherwise debug is silent.
   */
  static boolean classBugs = false;
  JPopupMenu jPopupMenu1 = new JPopupMenu();
  JMenuItem saveData = new JMenuItem();
  JMenuItem deleteRow = new JMenuItem();
  /**
   * Row and column under the last right-click, read later by deleteRow_actionPerformed.
   */
  int menuRow, menuCol;
  /**
   * Upper-cased names of non-blank rows removed in the editor; saveDB consumes them and clears the
   * list.
   */
  List<String> deletedDevices = new ArrayList<String>();
  public static void setClassBugs(boolean aClassBugs)
  {
    classBugs = aClassBugs;
  }

  public static boolean isClassBugs()
  {
    return classBugs;
  }

  public static void debug(String aMsg)
  {
    if(classBugs) pln(aMsg);
  }

  public static void main(String[] args)
  {
    JFrame aMainFrame = new JFrame("Map Editor");
    String aTable = null;
    // An optional first argument names the table to edit.
    if(args.length >= 1) aTable = args[0];
    final MapEditor cmWi = new MapEditor(aTable);
    aMainFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // askToSave blocks until answered, so any save finishes before System.exit.
        cmWi.askToSave();
        System.exit(0);
      }
    });
    aMainFrame.getContentPane().setLayout(new GridBagLayout());
    aMainFrame.getContentPane().add(cmWi,
                                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 634, 433));
    cmWi.setEnabled(true);
    cmWi.setVisible(true);
    aMainFrame.setSize(760, 560);
    aMainFrame.setVisible(true);
    JOptionPane.showMessageDialog(aMainFrame,
                                  "Using DB table " + cmWi.theTable, "FYI",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Device names are trimmed and upper-cased to match the keys that saveDB and deleteRow use,
   * while tags are only trimmed. On an SQL or other error the rows read so far stay in the model,
   * and the blank row and listener are still added.
   */
  void readDB()
  {
    ResultSet dbRes = null;
    try
    {
      dbRes = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM " + theTable);
      while (dbRes.next())
      {
        String aDevice = dbRes.getString("acnet_device_name").trim().toUpperCase(),
            aTag = dbRes.getString("apacs_data_tag").trim();
        dtm.addRow(new Object[]
                   {aDevice, aTag});

      }
    }
    catch (SQLException ex)
    {
      printExc("MapEditor; readDB", ex);
    }
    catch (Exception ex1)
    {
      pln("MapEditor; readDB");
      ex1.printStackTrace();
    }
    try
    {
      if(dbRes != null) dbRes.close();
    }
    catch (Exception ex2)
    {
      pln("MapEditor; readDB - closing");
      ex2.printStackTrace();
    }
    // The blank row is added after the load and before the listener is attached, so loading never
    // triggers an extra blank row.
    dtm.addRow(new Object[]
               {"", ""});
    // keep an empty row at the end: once the last row is edited, append a new blank one
    dtm.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        // Example: with 3 rows, editing a cell in row 2 fires an UPDATE whose last row is 2 = 3 -
        // 1, so a fourth blank row is appended. That insert fires an INSERT event, which the type
        // check ignores.
        if(e.getLastRow() == dtm.getRowCount() - 1 &&
           e.getType() == TableModelEvent.UPDATE) {
          dtm.addRow(new Object[]
                     {"", ""});
        }
      }
    });
  }

  void saveDB()
  {
    try
    {
      String beg = "INSERT INTO " + theTable + " VALUES('";
      beg = "INSERT INTO " + theTable + " VALUES(";
      // Mappings whose rows were deleted in the editor are removed before the rows are rewritten.
      Connection con = DbServer.getDbServer("adbs").getConnection();
      try {
        PreparedStatement gone = con.prepareStatement("DELETE FROM " + theTable +
                                       " WHERE acnet_device_name = ?");
        for(String aGone : deletedDevices) {
          gone.setString(1, aGone);
          gone.executeUpdate();
        }
      } finally {
        // The connection is closed even if a delete fails; in that case the exception skips to the
        // catch, so the queue is not cleared.
        con.close();
      }
      deletedDevices.clear();
      for(int i = 0; i < dtm.getRowCount(); ++i) {
        String aDevice = dtm.getValueAt(i, 0).toString().trim().toUpperCase(),
            aTag = dtm.getValueAt(i, 1).toString().trim();
        // Rows missing a device or a tag, including the blank row at the end, are skipped and
        // never written.
        if(aDevice == null || aDevice.length() == 0) continue;
        if(aTag == null || aTag.length() == 0) continue;
        DbServer.getDbServer("adbs").execute("DELETE FROM " + theTable +
                                       " WHERE acnet_device_name = "
                                       + DbServer.PQLQuote(aDevice));
        DbServer.getDbServer("adbs").execute(
            beg + DbServer.PQLQuote(aDevice) + "," + DbServer.PQLQuote(aTag) + ")");
      }
    }
    catch (SQLException ex)
    {
      printExc("MapEditor; saveDB", ex);

    }
    catch (Exception ex1)
    {
      pln("MapEditor; saveDB");
      ex1.printStackTrace();
    }
  }

  /**
   * Appends a newline to the location if it lacks one, then prints the SQL message, state and
   * vendor code.
   */
  void printExc(String aWhere, SQLException ex)
  {
    if(!aWhere.endsWith("\n")) aWhere += "\n";
    pln(aWhere);
    pln("SQLException: " + ex.getMessage() +
        "\nSQLState:     " + ex.getSQLState() +
        "\nVendorError:  " + ex.getErrorCode());
  }

  void saveData_actionPerformed(ActionEvent e)
  {
    askToSave();
  }

  void mapTable_mouseClicked(MouseEvent e)
  {
    // Only right-clicks open the menu; other buttons return before menuRow changes.
    if( (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) return;
    menuRow = mapTable.rowAtPoint(e.getPoint());
    menuCol = mapTable.columnAtPoint(e.getPoint());
    jPopupMenu1.setLocation(e.getPoint());
    jPopupMenu1.show(mapTable, e.getX(), e.getY());
  }

  void deleteRow_actionPerformed(ActionEvent e)
  {
    String aGone = dtm.getValueAt(menuRow, 0).toString().trim().toUpperCase();
    // A blank device name is not queued for deletion; the row leaves the model either way.
    if(aGone.length() > 0) deletedDevices.add(aGone);
    dtm.removeRow(menuRow);
  }

  JMenuItem readFromTxt = new JMenuItem();
  /**
   * Replaces the whole model with pairs read from a chosen text file, one pair per line, with
   * tokens split on spaces, commas or tabs. Reading stops at end of file or at the first blank
   * line. Example: the line "Z:ABC, TAG1" yields Z:ABC and TAG1. Names are not upper-cased here;
   * saveDB does that when writing. Rows cleared this way are not queued in deletedDevices.
   */
  void readFromTxt_actionPerformed(ActionEvent e)
  {
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      LineNumberReader rd;
      try
      {
        rd = new LineNumberReader(new FileReader(chooser.getSelectedFile()));
        while(dtm.getRowCount() > 0) dtm.removeRow(0);
        while(true)
        {
          String aLine = null;
          try
          {
            aLine = rd.readLine();
          }
          catch (EOFException eoferr)
          {
            break;
          }
          if(aLine == null || aLine.trim().length() == 0) break;
          StringTokenizer sta = new StringTokenizer(aLine, " ,\t");
          String anAcnet, aTag;
          // A line with only one token makes nextToken throw into the catch below, which prints
          // the trace and keeps the rows added so far.
          anAcnet = sta.nextToken();
          aTag = sta.nextToken();
          dtm.addRow(new Object[]
                     {anAcnet, aTag});
        }
        rd.close();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    // Cancelling the chooser leaves the model untouched; the repaint runs either way.
    mapTable.repaint();
  }
}
