/*
 * Shows downtime log entries for a chosen time span in a read-only, sortable Swing table and
 * writes a summary report beside it. updateTable starts a SwingWorker that gathers raw fixed-width
 * entry lines in the background, from a web query when LinacDT.source is "Default" or from the
 * backup database when it is "Backup", and also totals every entry in the span. On the event
 * thread, done() drops the result unless it belongs to the newest request. Otherwise it rebuilds
 * the rows once for each selected log, applying that log's include/exclude text criteria and
 * minimum duration from the database. It then writes the HTML statistics to the shared editor
 * pane. A right-click popup selects rows by text or by duplicate entries and copies the selection
 * as tab-separated text or HTML.
 */
package gov.velvetro.controls.applications.LinacDT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Each row is a Vector of log name, start Date, duration in hours as Double, system text and entry
 * text; the renderer, the copy code and the report all cast columns 1 and 2 to Date and Double.
 */
public class DTTable extends JTable {

  //Table Model
  private DefaultTableModel tableModel;

  /**
   * Three decimals and at least one integer digit, so 0.25 hours shows as "0.250" and 12 as
   * "12.000".
   */
  private DecimalFormat durationDecimalFormat = new DecimalFormat("#0.000");

  public Object[][] includeFields;
  public Object[][] excludeFields;
  public Double durationTime;

  /**
   * Hours summed from every parsed entry of the first selected log, counted before any filter; the
   * report divides the shown total by it for the Linac percentage.
   */
  protected double linacDuration;
  /**
   * Hours of all downtime in the span, without the group restriction, copied from the worker's
   * allTotal when done() runs.
   */
  protected double allDuration;

  /**
   * Stamp of the newest updateTable request; each worker compares it with its own captured stamp
   * so only the latest request repopulates the table.
   */
  public Date tableUpdateTime = new Date();

  /**
   * Supplies both the backup entries and the per-log include/exclude criteria.
   */
  private DTDBAccess dbAccess = new DTDBAccess();

  /**
   * One renderer instance serves every cell, because getCellRenderer returns it for any row and
   * column.
   */
  private CellRenderer cellRenderer = new CellRenderer();

  public DTTable() {

    tableModel = new DefaultTableModel();
    // Column order fixed here is the one every index in this class relies on: 0 log, 1 start, 2
    // duration, 3 system, 4 text.
    tableModel.setColumnIdentifiers(new Object[] {"Log","Start","Duration","System","Text"});
    this.setModel(tableModel);

    // Widths are preferences, so Start and Text get the larger share of whatever width the
    // viewport gives.
    this.getColumnModel().getColumn(0).setPreferredWidth(10);
    this.getColumnModel().getColumn(1).setPreferredWidth(80);
    this.getColumnModel().getColumn(2).setPreferredWidth(10);
    this.getColumnModel().getColumn(3).setPreferredWidth(10);
    this.getColumnModel().getColumn(4).setPreferredWidth(150);

    // Stretching the table over the empty viewport area lets popup clicks below the last row still
    // reach the table's mouse listener.
    this.setFillsViewportHeight(true);
    this.setDragEnabled(false);
    this.setBackground(Color.WHITE);
    this.setForeground(Color.BLACK);
    // Multiple intervals are required because both searches add one separate interval per matching
    // row.
    this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this.setToolTipText("");

    //Prevents column order from being changed.
    this.getTableHeader().setReorderingAllowed(false);

    // Orders the Start column chronologically rather than by the rendered text.
    Comparator<Date> dateComparator = new Comparator<Date>(){
      @Override
      public int compare(Date d1, Date d2) {
        return d1.compareTo(d2);
      }
    };

    // Orders the Duration column numerically, so 9.5 hours sorts before 10.0.
    Comparator<Double> durationComparator = new Comparator<Double>(){
      @Override
      public int compare(Double d1, Double d2) {
        return d1.compareTo(d2);
      }
    };

    // With a sorter, view order can differ from model order; the searches convert model indices to
    // view indices, while copying reads view rows directly.
    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(this.getModel());
    sorter.setComparator(1, dateComparator);
    sorter.setComparator(2, durationComparator);
    this.setRowSorter(sorter);

    //Removing Ctrl-C, Ctrl-V Key Bindings
    KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
    KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK);
    String none = "none";
    // Binding Ctrl-C and Ctrl-V to "none" removes the default table bindings for those keys.
    InputMap inputMap = this.getInputMap();
    inputMap.put(copy, none);
    inputMap.put(paste, none);

    // Replaces the table's "copy" action with one that copies the selected rows as tab-separated
    // text.
    this.getActionMap().put("copy", new AbstractAction(){

      //Implements Copy Action listener
      public void actionPerformed(ActionEvent e) {
        copyTableRows(false);
      }
    });

    // The popup is built once and reused; it opens on mouse release when the platform reports that
    // event as a popup trigger.
    final JPopupMenu tablePopup = createTablePopupMenu();
    this.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {

            // bring up the popup menu at the mouse position
            if( e.isPopupTrigger())
                tablePopup.show(e.getComponent(), e.getX(), e.getY());
            }
    });

  }

  //Create JPopupMenu
  private JPopupMenu createTablePopupMenu() {

    // Menu tree: Search holds a text-entry submenu and a duplicate search; Copy Selection holds
    // text and HTML copy.
    final JPopupMenu tablePopup = new JPopupMenu();

    // The menu item hosts a text field in its BorderLayout center, so the user types straight into
    // the menu; its preferred size is 100 by 21.
    final JMenuItem searchMenuItem = new JMenuItem();
    searchMenuItem.setLayout(new BorderLayout(0, 0));
    searchMenuItem.setPreferredSize(new Dimension(100,21));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));

    final JTextField searchTextField = new JTextField("",25);
    searchTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Only Enter runs the search with the field's current text and then hides the popup; other
        // keys just edit the field.
        if(e.getKeyCode() == KeyEvent.VK_ENTER) {
          searchTableText(searchTextField.getText());
          tablePopup.setVisible(false);
        }
      }
    });
    panel.add(searchTextField, BorderLayout.CENTER);

    searchMenuItem.add(panel,BorderLayout.CENTER);
    searchMenuItem.setVisible(true);

    JMenu findTextSubMenu = new JMenu("For Text String");
    findTextSubMenu.add(searchMenuItem);
    findTextSubMenu.setVisible(true);

    JMenuItem findDuplicatesMenuItem = new JMenuItem("For Duplicate Entries");
    findDuplicatesMenuItem.setVisible(true);
    findDuplicatesMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        searchTableDuplicates();
      }
    });

    JMenu searchSubMenu = new JMenu("Search ");
    searchSubMenu.setVisible(true);
    searchSubMenu.add(findTextSubMenu);
    searchSubMenu.add(findDuplicatesMenuItem);
    tablePopup.add(searchSubMenu);

    JMenuItem copyTextMenuItem = new JMenuItem("As Text");
    copyTextMenuItem.setVisible(true);
    copyTextMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyTableRows(false);
      }
    });

    JMenuItem copyHtmlMenuItem = new JMenuItem("As HTML");
    copyHtmlMenuItem.setVisible(true);
    copyHtmlMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyTableRows(true);
      }
    });

    JMenu copySubMenu = new JMenu("Copy Selection ");
    copySubMenu.setVisible(true);
    copySubMenu.add(copyTextMenuItem);
    copySubMenu.add(copyHtmlMenuItem);
    tablePopup.add(copySubMenu);

    return tablePopup;

  }

  /**
   * Walks the selected view rows in order and reads through the JTable, so the copied text follows
   * the current sort. Columns 1 and 2 are formatted with the same date and duration formats the
   * renderer uses. Example in text mode: log "A", a start date, 0.5 and system "RF" give
   * "A\t<date>\t0.500 hrs\tRF\t<text>\n".
   */
  private void copyTableRows(Boolean asHTML) {

    StringBuffer copyText = new StringBuffer();
    if(asHTML == false){

      //Copying table to clipboard
      for(int r=0;r<this.getSelectedRowCount();r++) {
        int row = this.getSelectedRows()[r];
        copyText.append(this.getValueAt(row, 0) + "\t");
        copyText.append(LinacDT.normalDateOutFormat.format((Date)this.getValueAt(row, 1)) + "\t");
        copyText.append(durationDecimalFormat.format((Double)this.getValueAt(row, 2)) + " hrs" + "\t");
        copyText.append(this.getValueAt(row, 3) + "\t");
        copyText.append(this.getValueAt(row, 4) + "\n");
      }
    } else if(asHTML == true){

      // HTML mode writes a bordered table with a bold header row taken from the column names, then
      // one tr per selected row, each with the same five formatted values.
      copyText.append("<table border=1>");

      copyText.append("<tr>");
      copyText.append("<td align=center><b>"+this.getColumnName(0)+"</b></td>");
      copyText.append("<td align=center><b>"+this.getColumnName(1)+"</b></td>");
      copyText.append("<td align=center><b>"+this.getColumnName(2)+"</b></td>");
      copyText.append("<td align=center><b>"+this.getColumnName(3)+"</b></td>");
      copyText.append("<td align=center><b>"+this.getColumnName(4)+"</b></td>");
      copyText.append("</tr>");

      for(int r=0;r<this.getSelectedRowCount();r++) {
        int row = this.getSelectedRows()[r];
        copyText.append("<tr>");
        copyText.append("<td>"+ this.getValueAt(row, 0) + "</td>");
        copyText.append("<td>"+ LinacDT.normalDateOutFormat.format((Date)this.getValueAt(row, 1)) + "</td>");
        copyText.append("<td>"+ durationDecimalFormat.format((Double)this.getValueAt(row, 2)) + " hrs"+ "</td>");
        copyText.append("<td>"+ this.getValueAt(row, 3) + "</td>");
        copyText.append("<td>"+ this.getValueAt(row, 4) + "</td>");
        copyText.append("</tr>");
      }

      copyText.append("</table>");

    }

    // The text goes to the system clipboard with no owner, so nothing is told when another program
    // replaces it.
    StringSelection stringSelection = new StringSelection(copyText.toString());
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(stringSelection, null);

  }

  /**
   * Selects every row whose Text column contains the search string, ignoring case; an empty string
   * matches every row because contains("") is true.
   */
  private void searchTableText(String searchString) {

    this.getSelectionModel().clearSelection();
    // Clears the earlier selection before new intervals are added, so each search shows only its
    // own matches.
    this.getSelectionModel().removeSelectionInterval(0, tableModel.getRowCount()-1);

    for(int r=0;r<tableModel.getRowCount();r++) {
      if(tableModel.getValueAt(r, 4).toString().toLowerCase().contains(searchString.toLowerCase())) {
        // The loop runs over model rows, so each match is converted to its view index before it is
        // selected; otherwise the wrong row would be highlighted in a sorted table.
        this.getSelectionModel().addSelectionInterval(this.convertRowIndexToView(r), this.convertRowIndexToView(r));
      }
    }
  }

  /**
   * Selects each row whose start Date, compared to the millisecond, and Text both equal another
   * row's. Both rows of a pair get selected because each is checked as r. For example, rows 3 and
   * 7 with the same start and text are both highlighted.
   */
  private void searchTableDuplicates() {

    this.getSelectionModel().clearSelection();
    this.getSelectionModel().removeSelectionInterval(0, tableModel.getRowCount()-1);

    for(int r=0;r<tableModel.getRowCount();r++) {
      for(int s=0;s<tableModel.getRowCount();s++) {
        // A row is never compared with itself, which would make every row a duplicate.
        if(s == r) {

        }
        else if(((((Date)tableModel.getValueAt(r, 1)).compareTo((Date)tableModel.getValueAt(s, 1))==0) &&
            tableModel.getValueAt(r, 4).toString().equals(tableModel.getValueAt(s, 4).toString()))) {
          this.getSelectionModel().addSelectionInterval(this.convertRowIndexToView(r), this.convertRowIndexToView(r));
        }
      }
    }
  }

  /**
   * Every cell is read-only; the table is display-only.
   */
  @Override
  public boolean isCellEditable(int rowIndex, int vColIndex) {

    return false;

  }

  //This clears table of downtime log entries
  public void clearTable() {

      // Also blanks the report pane, so the old statistics never sit beside new rows.
      this.getSelectionModel().clearSelection();
      this.getSelectionModel().removeSelectionInterval(0, tableModel.getRowCount()-1);

      LinacDT.controlsFrame.editorPane.setText("");

      // Removing from the last row down keeps every index still to be removed valid.
      for(int r=tableModel.getRowCount()-1;r>=0;r--) {
          tableModel.removeRow(r);
      }

      //verify table is clear before returning
      if(tableModel.getRowCount() > 0){
        System.out.println("Didn't clear");
        this.clearTable();
      }

  }

  /**
   * Expects minRange and maxRange in normalDateOutFormat and tableSelectedNames holding at least
   * one log name; the first name decides linacDuration. It touches Swing components before the
   * worker starts, so it belongs on the event thread.
   */
  public void updateTable(final Date tableUpdateTime, final Object[] tableSelectedNames, final String minRange, final String maxRange) {

    // Dropping the sort keys shows the new rows in model order until the user sorts again.
    this.getRowSorter().setSortKeys(null);

    LinacDT.progressBar.setIndeterminate(true);
    // The parameter shadows the field; the field holds the newest stamp, while the worker keeps
    // the captured parameter for the check in done().
    this.tableUpdateTime = tableUpdateTime;

    // The background result is the raw list of entry lines, and the unfiltered total travels
    // separately through allTotal.
    final SwingWorker<Vector<String>, Void> worker = new SwingWorker<Vector<String>, Void>() {

      // Overall total for this worker, handed to allDuration in done().
      private double allTotal;

      @Override
      public Vector<String> doInBackground()  {

        Vector<String> webRecord = new Vector<String>();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;

        // The overall total is reset on every load.
        allTotal = 0;

        // matches takes a regex, but these patterns are plain words, so this acts as an exact
        // comparison of the source setting.
        if(LinacDT.source.matches("Default")) {

          try {

            // Both range strings are re-formatted from normalDateOutFormat into acnetDateFormat
            // for the query. A ParseException lands in the catch below, leaving webRecord empty.
            URL url = new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log/start='" + LinacDT.acnetDateFormat.format(LinacDT.normalDateOutFormat.parse(minRange)) + "'/end='" + LinacDT.acnetDateFormat.format(LinacDT.normalDateOutFormat.parse(maxRange)) + "'/group=linac");
            URLConnection urlConnection = url.openConnection();
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;

            //Reading String by String from Web Record
            while((line=bufferedReader.readLine()) != null) {
              webRecord.add(line);
            }

          } catch (MalformedURLException mue){
            mue.printStackTrace();
            LinacDT.reportError(mue, null, false);
          } catch(IOException ioe){
            ioe.printStackTrace();
            LinacDT.reportError(ioe, null, true);
          } catch (java.text.ParseException e) {
            e.printStackTrace();
            LinacDT.reportError(e, null, true);
          }

        } else if(LinacDT.source.matches("Backup")) {

          // Each backup row is rebuilt as one string so that done() can cut the date, duration,
          // system and text out of the same lines it parses for the web source.
          ResultSet resultSet = dbAccess.getBackupItem(minRange, maxRange);

          try{
            while(resultSet.next()){
              webRecord.add(LinacDT.acnetDateFormat.format(LinacDT.sqlDateFormat.parse(resultSet.getString("startDate")))+" "+resultSet.getString("duration")+"  "+resultSet.getString("system")+"    "+resultSet.getString("text"));
            }
          } catch(Exception e) {
            e.printStackTrace();
            LinacDT.reportError(e, null, true);
          }

        }

        //Reading all downtime entries to total the overall downtime
        try {
          // This second query has no group restriction and runs for either source; it only adds
          // durations into allTotal and stores no lines.
          URL url = new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log/start='" + LinacDT.acnetDateFormat.format(LinacDT.normalDateOutFormat.parse(minRange)) + "'/end='" + LinacDT.acnetDateFormat.format(LinacDT.normalDateOutFormat.parse(maxRange)) + "'");
            System.out.println(url.toString());
          URLConnection urlConnection = url.openConnection();
          inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
          bufferedReader = new BufferedReader(inputStreamReader);
          String line;

          //Reading String by String from Web Record
          while((line=bufferedReader.readLine()) != null) {

              // The duration sits at characters 22 to 28 of each line as a number and a unit. A
              // value with "*" or an unknown unit counts as zero.
              String durationText = line.substring(22, 29).trim();
              try {
                  Double hours;
                  if(durationText.contains("min") && !durationText.contains("*")) {
                      // The number before the first space is scaled to hours: "30 min" gives 0.5,
                      // "2 day" gives 48 and "1 yr" gives 8760.
                      hours = Double.parseDouble(durationText.split(" ")[0])/60;
                  } else if(durationText.contains("hrs") && !durationText.contains("*")) {
                      hours = Double.parseDouble(durationText.split(" ")[0])/1;
                  } else if(durationText.contains("day") && !durationText.contains("*")) {
                      hours = Double.parseDouble(durationText.split(" ")[0])*24;
                  } else if(durationText.contains("yr") && !durationText.contains("*")) {
                      hours = Double.parseDouble(durationText.split(" ")[0])*24*365;
                  } else {
                      hours = 0.0;
                  }
                  allTotal = allTotal + hours;
              } catch (NumberFormatException e) {
                  e.printStackTrace();
                  LinacDT.reportError(e, "Tried to parseDouble string >" + durationText, false);
              }

          }

        } catch (MalformedURLException mue){
          mue.printStackTrace();
          LinacDT.reportError(mue, null, false);
        } catch(IOException ioe){
          ioe.printStackTrace();
          LinacDT.reportError(ioe, null, false);
        } catch (java.text.ParseException e) {
          e.printStackTrace();
          LinacDT.reportError(e, null, false);
        }

        // Only the lines from the chosen source are returned.
        return webRecord;
      }

      @Override
      public void done(){

        // If a newer updateTable call changed the field in the meantime, this stale result is
        // ignored. Its progress bar state is then left to the newer worker.
        if(DTTable.this.tableUpdateTime.getTime() == tableUpdateTime.getTime()) {

          LinacDT.controlsFrame.table.clearTable();
          allDuration = allTotal;
          linacDuration = 0;

          // Each selected log filters the same fetched lines with its own criteria, so one entry
          // can appear once for each log that accepts it.
          for(int logName=0;logName<tableSelectedNames.length;logName++) {

            // Each result row gives one criterion set: a case flag and four include texts, a case
            // flag and four exclude texts, and a minimum duration. Underscores become spaces, and
            // the last row's minimum is the one used.
            ResultSet resultSet = dbAccess.getLogItem(tableSelectedNames[logName].toString());

            //Include and exclude criteria, 5 cols each
            Vector<Object[]> include = new Vector<Object[]>();
            Vector<Object[]> exclude = new Vector<Object[]>();

            Double tableMinimumDuration = 0.0;

            try{
              while(resultSet.next()){
                Vector<Object> temp = new Vector<Object>();
                temp.add(resultSet.getBoolean("includeCase"));
                temp.add(resultSet.getString("includeField0").toString().replace("_", " "));
                temp.add(resultSet.getString("includeField1").toString().replace("_", " "));
                temp.add(resultSet.getString("includeField2").toString().replace("_", " "));
                temp.add(resultSet.getString("includeField3").toString().replace("_", " "));

                include.add(temp.toArray());
                temp = new Vector<Object>();

                temp.add(resultSet.getBoolean("excludeCase"));
                temp.add(resultSet.getString("excludeField0").toString().replace("_", " "));
                temp.add(resultSet.getString("excludeField1").toString().replace("_", " "));
                temp.add(resultSet.getString("excludeField2").toString().replace("_", " "));
                temp.add(resultSet.getString("excludeField3").toString().replace("_", " "));

                exclude.add(temp.toArray());

                tableMinimumDuration = resultSet.getDouble("durationTime");

              }
            } catch (Exception e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
            }

            //Converting Vector Includes and Excludes into arrays
            Object[][] includeFields = new Object[include.size()][5];
            Object[][] excludeFields = new Object[exclude.size()][5];

            for(int i=0;i<include.size();i++) {
              includeFields[i] = include.get(i);
              excludeFields[i] = exclude.get(i);
            }

            Vector<String> webRecord =  new Vector<String>();

            try {
              // done() runs only after doInBackground has finished, so get() returns at once; each
              // log works on its own copy of the lines.
              webRecord = new Vector<String>((Collection<String>) this.get());
            } catch (InterruptedException e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
            } catch (ExecutionException e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
            }

            // Lines are handled from last to first, so rows are added in reverse of the received
            // order. A line starting with "No" is read as the no-entries reply: it shows a message
            // and stops this log's loop.
            for(int i=webRecord.size()-1;i>=0;i--) {

              if(webRecord.get(i).startsWith("No")){
                LinacDT.progressBar.setIndeterminate(false);
                JOptionPane.showMessageDialog(LinacDT.controlsFrame, "No down time entries for entered time span.", "Linac DownTime", JOptionPane.PLAIN_MESSAGE);
                break;
              }

              // The entry text must stay the last element, because the filter reads it with
              // v.get(v.size()-1).
              Vector<Object> v = new Vector<Object>();
              v.add(tableSelectedNames[logName].toString());

              String str = webRecord.get(i);
              Date date = null;

              // Web lines hold the date at characters 0 to 11 and the time at 13 to 21; they are
              // joined with "-" and semicolons become colons. Backup lines are parsed from
              // characters 0 to 21. If parsing fails, the date stays null.
              try {
                  if(LinacDT.source.matches("Default")) {
                    date = LinacDT.acnetDateFormat.parse(str.substring(0, 12).trim() + "-" + str.substring(13, 22).trim().replace(";", ":"));
                  } else if(LinacDT.source.matches("Backup")) {
                    date = LinacDT.acnetDateFormat.parse(str.substring(0, 22).trim().replace(";", ":"));
                  }
              } catch (java.text.ParseException e) {
                e.printStackTrace();
                LinacDT.reportError(e, null, false);
              }
              v.addElement(date);

              //Duration column, converted to hours
              String durationText = str.substring(22, 29).trim();
              Double durationTime;
              try {
                  if(durationText.contains("min") && !durationText.contains("*")) {
                      durationTime = Double.parseDouble(durationText.split(" ")[0])/60;
                  } else if(durationText.contains("hrs") && !durationText.contains("*")) {
                      durationTime = Double.parseDouble(durationText.split(" ")[0])/1;
                  } else if(durationText.contains("day") && !durationText.contains("*")) {
                      durationTime = Double.parseDouble(durationText.split(" ")[0])*24;
                  } else if(durationText.contains("yr") && !durationText.contains("*")) {
                      durationTime = Double.parseDouble(durationText.split(" ")[0])*24*365;
                  } else {
                      durationTime = 0.0;
                  }
              } catch(NumberFormatException e) {
                durationTime = 0.0;
                  e.printStackTrace();
                  LinacDT.reportError(e, "Tried to parseDouble string >" + durationText, false);
              }
              // Only the first selected log feeds linacDuration, and it does so before filtering,
              // so the Linac percentage compares shown hours with all of that log's hours.
              if(logName == 0) {
                  linacDuration = linacDuration + durationTime;
              }
              v.addElement(durationTime);

              // The system text comes from characters 30 to 36, and the entry text runs from
              // character 38 to the end of the line.
              v.addElement(str.substring(30, 37).trim());  //System
              v.addElement(str.substring(38, str.length()).trim());

              //Checking Text string against include and exclude fields, case sensitive or not
              if((includeFields.length > 0 && v.size()>0 && durationTime >= tableMinimumDuration) ||
                  (excludeFields.length > 0 && v.size()>0 && durationTime >= tableMinimumDuration)) {

                // Sets are tried from last to first, and fields from 4 down to 1. Each include
                // text must occur in the entry text, each exclude text at the same position must
                // not, and the literal string "null" counts as blank. A failed field moves on to
                // the next set. Passing field 1 adds the row and sets x to -1, so each log adds a
                // row at most once.
                for(int x=includeFields.length-1;x>=0;x--) {
                  for(int y=includeFields[x].length-1;y>=1;y--) {

                    // The two case flags choose case-sensitive (true) or lowercased comparison
                    // separately for include and exclude, giving four branches. Example,
                    // case-sensitive: include "RF" with three "null" fields and exclude "test"
                    // accepts "RF trip" but rejects "RF test".
                    if((Boolean)includeFields[x][0] && (Boolean)excludeFields[x][0])  {
                      if((v.get(v.size()-1).toString().contains(includeFields[x][y].toString()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().contains(excludeFields[x][y].toString()) == false || excludeFields[x][y].toString().matches("null"))){
                        if((v.get(v.size()-1).toString().contains(includeFields[x][y].toString()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().contains(excludeFields[x][y].toString()) == false || excludeFields[x][y].toString().matches("null"))) {
                          if(y==1) {
                            tableModel.addRow(v);
                            x = -1;
                            break;
                          }
                        }
                      } else {
                        break;
                      }
                    } else if(!(Boolean)includeFields[x][0] && !(Boolean)excludeFields[x][0])  {
                      if((v.get(v.size()-1).toString().toLowerCase().contains(includeFields[x][y].toString().toLowerCase()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().toLowerCase().contains(excludeFields[x][y].toString().toLowerCase()) == false || excludeFields[x][y].toString().matches("null"))){
                        if((v.get(v.size()-1).toString().toLowerCase().contains(includeFields[x][y].toString().toLowerCase()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().toLowerCase().contains(excludeFields[x][y].toString().toLowerCase()) == false || excludeFields[x][y].toString().matches("null"))) {
                          if(y==1) {
                            tableModel.addRow(v);
                            x = -1;
                            break;
                          }
                        }
                      } else {
                        break;
                      }
                    } else if((Boolean)includeFields[x][0] && !(Boolean)excludeFields[x][0])  {
                      if((v.get(v.size()-1).toString().contains(includeFields[x][y].toString()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().toLowerCase().contains(excludeFields[x][y].toString().toLowerCase()) == false || excludeFields[x][y].toString().matches("null"))){
                        if((v.get(v.size()-1).toString().contains(includeFields[x][y].toString()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().toLowerCase().contains(excludeFields[x][y].toString().toLowerCase()) == false || excludeFields[x][y].toString().matches("null"))) {
                          if(y==1) {
                            tableModel.addRow(v);
                            x = -1;
                            break;
                          }
                        }
                      } else {
                        break;
                      }
                    } else if(!(Boolean)includeFields[x][0] && (Boolean)excludeFields[x][0])  {
                      if((v.get(v.size()-1).toString().toLowerCase().contains(includeFields[x][y].toString().toLowerCase()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().contains(excludeFields[x][y].toString()) == false || excludeFields[x][y].toString().matches("null"))){
                        if((v.get(v.size()-1).toString().toLowerCase().contains(includeFields[x][y].toString().toLowerCase()) == true || includeFields[x][y].toString().matches("null")) && (v.get(v.size()-1).toString().contains(excludeFields[x][y].toString()) == false || excludeFields[x][y].toString().matches("null"))) {
                          if(y==1) {
                            tableModel.addRow(v);
                            x = -1;
                            break;
                          }
                        }
                      } else {
                        break;
                      }
                    }
                  }

                }
              }
              //Checking minimum duration alone
              else {
                if(durationTime >= tableMinimumDuration) {
                  tableModel.addRow(v);
                }
              }

            }
          }

          //Shows messagebox if table model has no rows
          if(tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(LinacDT.controlsFrame, "No downtime entries for entered time span that meet the search criteria in logs.", "Linac DownTime", JOptionPane.PLAIN_MESSAGE);
          }
          //Displays downtime statistics in editor
          else{

            // The report lists the log names with commas, then the date range from the toolbar
            // fields, the entry count, total hours and three percentages.
            StringBuffer sb = new StringBuffer("<html>");

            sb.append("<table align=left><tr><td width=25></td>");
            sb.append("<td><b><font size=4 color=red><u>Report</u>:  </font></b>");

            for(int l=0;l<tableSelectedNames.length;l++) {

              if(l == tableSelectedNames.length-1) {
                sb.append("<b><font size=2.5>" + tableSelectedNames[l].toString() + "</font></b></td></tr></table><br><br>");
              } else {
                sb.append("<b><font size=2.5>" + tableSelectedNames[l].toString() + ", </font></b>");
              }

            }

            sb.append("<table align=left>");
            sb.append("<tr><td width=25></td><td>Start Date:   </td><td>" + LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim() + "</td></tr>");
            sb.append("<tr><td width=25></td><td>End Date:   </td><td>" + LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() + "   " + LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim() + "</td></tr>");
            sb.append("</table><br><br>");
            sb.append("<table align=left>");
            sb.append("<tr><td width=25></td><td>Down Time Entries: </td><td>" + getRowCount() + "</td></tr>");

            Double totalTime = 0.0;
            int rowCount = getRowCount();

            for(int r=0;r<rowCount;r++){
              // Reads through the model, so sorting cannot change the sum; the row sorter has no
              // filter, so the view count equals the model count.
              totalTime = totalTime + (Double)getModel().getValueAt(r, 2);
            }

            sb.append("<tr><td width=25></td><td>Down Time:   </td><td>" + durationDecimalFormat.format(totalTime) + " hrs</td></tr>");

            // Example: 2 shown hours against a linacDuration of 8 gives "25.000 %".
            sb.append("<tr><td width=25></td><td>Percentage Of Linac Down Time:   </td><td>" + durationDecimalFormat.format(((totalTime/linacDuration)*100)) + " %</td></tr>");

            sb.append("<tr><td width=25></td><td>Percentage Of Total Down Time:   </td><td>" + durationDecimalFormat.format(((totalTime/allDuration)*100)) + " %</td></tr>");

            try {
                // Each end of the range is divided by 3600000 ms with integer division before
                // subtracting, so the span is in whole hours. Example: a 48-hour span with 12
                // shown hours gives "25.000 %".
                sb.append("<tr><td width=25></td><td>Percentage Of Time Span:   </td><td>" + durationDecimalFormat.format(((totalTime/((LinacDT.normalDateOutFormat.parse(maxRange).getTime()/3600000)-(LinacDT.normalDateOutFormat.parse(minRange).getTime()/3600000)))*100)) + " %</td></tr>");
            } catch (java.text.ParseException e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
            }

            sb.append("</table>");
            sb.append("</html>");

            LinacDT.controlsFrame.editorPane.setText(sb.toString());
            // Moving the caret to 0 scrolls the report back to its top.
            LinacDT.controlsFrame.editorPane.setCaretPosition(0);

          }

          // Only the current request stops the progress bar; a stale worker leaves it for the
          // newer one.
          LinacDT.progressBar.setIndeterminate(false);
        }
      }
    };

    try {
      //If date selected is before beginning of database entries
      if(LinacDT.normalDateOutFormat.parse(minRange).before(LinacDT.normalDateOutFormat.parse("01/01/1977   00:00:00"))) {
        JOptionPane.showMessageDialog(LinacDT.controlsFrame, "Database entries begin at 01/01/1977", "Linac DownTime:  Error",  JOptionPane.ERROR_MESSAGE);
        LinacDT.controlsFrame.toolBar.dateRangeMinTextField.setText("01/01/1977");
        LinacDT.progressBar.setIndeterminate(false);
      }
      else{
        worker.execute();
      }
    } catch (java.text.ParseException e) {
      e.printStackTrace();
      LinacDT.reportError(e, null, true);
    }
  }

  /**
   * Every cell, whatever its column, is drawn by the one shared renderer.
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return cellRenderer;
  }

  /**
   * A JLabel renderer that formats by the cell's value type: a Date through normalDateOutFormat, a
   * Double as three-decimal hours, anything else through toString, each after a leading space. It
   * reads the cell through DTTable.this.getValueAt with the view row and column it is given, not
   * through the value parameter.
   */
  public class CellRenderer extends JLabel implements TableCellRenderer{

    private JTable table;
    private Boolean isSelected;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

      this.table = table;
      this.isSelected = isSelected;

      setOpaque(true);

      this.setFont(new Font("Arial", Font.PLAIN, 12));

      // A focused cell gets the selection color even when it is not selected.
      if (isSelected||hasFocus){
        setBackground(table.getSelectionBackground());
      } else if(isSelected == false){
        setBackground(table.getBackground());
      }

      if(DTTable.this.getValueAt(row, column) instanceof Date){
          setText(" " + LinacDT.normalDateOutFormat.format((Date)getValueAt(row, column)));
      } else if (DTTable.this.getValueAt(row, column) instanceof Double){
          setText(" " + durationDecimalFormat.format(getValueAt(row, column)) + " hrs");
      } else {
          setText(" " + DTTable.this.getValueAt(row, column).toString());
      }

      return this;

    }

  }

  /**
   * The class comes from the value in the first displayed row, so a column reports Date or Double
   * when its first row holds one.
   */
  @Override
  public Class getColumnClass(int column) {
    return getValueAt(0, column).getClass();
  }

}
