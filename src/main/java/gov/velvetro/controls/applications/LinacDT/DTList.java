package gov.velvetro.controls.applications.LinacDT;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

/**
 * DTList is a JList component that presents the typical downtime category items,
 * used through-out the linac. The selections may then be present to the DTTable via
 * a table model that opperates to build the proper query to the database.
 */
public class DTList
        extends JList {

  private DefaultListModel listModel;

  private DTDBAccess dbAccess = new DTDBAccess();
  public JMenuItem addMenuItem;
  public JMenuItem removeMenuItem;
  protected Object selectedItem;
  public JMenuItem editMenuItem;

  protected boolean selectionChanged = false;
  protected boolean shftDown = false;
  protected boolean ctrlDown = false;
  private JMenuItem plotMenuItem;
  public JMenuItem copyMenuItem;

  public DTList() {
    super();
    listModel = new DefaultListModel();
    this.setModel(listModel);
    this.setEnabled(true);
    this.setCellRenderer(new CellRenderer());
    this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    this.setLayoutOrientation(JList.VERTICAL);
    this.setVisibleRowCount( -1);

    /**
     * Initialize and create components for the popup-menu system.
     */
    JPopupMenu listPopUp = new JPopupMenu();

    addMenuItem = new JMenuItem("Add Log...");
    addMenuItem.setVisible(true);
    addMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        DTDialog dialog = new DTDialog();
        dialog.createNewLogDialog();
        dialog.setVisible(true);
      }
    });
    listPopUp.add(addMenuItem);

    removeMenuItem = new JMenuItem("Remove Log(s)...");
    removeMenuItem.setVisible(true);
    removeMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        //List Selector Prompt
        Object[] values;
        int prompt = JOptionPane.showConfirmDialog(LinacDT.controlsFrame,
            "Really? Remove Log(s)?",
            "Linac DownTime:  Prompt",
            JOptionPane.YES_NO_CANCEL_OPTION);
        if (prompt == JOptionPane.YES_OPTION) {
          values = getSelectedValues();
          // Each selected value is removed by its text, one at a time.
          for (int i = 0; i < values.length; i++) {
            removeListItem(values[i].toString());
          }
        }
      }
    });
    listPopUp.add(removeMenuItem);

    editMenuItem = new JMenuItem("Edit Log...");
    editMenuItem.setVisible(true);
    editMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        DTDialog dialog = new DTDialog();
        // Uses the item captured at the last popup trigger, not the current selection.
        dialog.createEditLogDialog(selectedItem.toString());
        dialog.setVisible(true);
      }
    });
    listPopUp.add(editMenuItem);

    copyMenuItem = new JMenuItem("Copy Log...");
    copyMenuItem.setVisible(true);
    copyMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        DTDialog dialog = new DTDialog();
        dialog.createCopyLogDialog();
        dialog.setVisible(true);
      }
    });
    listPopUp.add(copyMenuItem);

    listPopUp.add(new JSeparator());

    plotMenuItem = new JMenuItem("Plot Log(s)...");
    plotMenuItem.setVisible(true);
    plotMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent aE) {
        DTDialog dialog = new DTDialog();
        dialog.createNewPlotDialog();
        dialog.setVisible(true);
      }
    });
    listPopUp.add(plotMenuItem);

    /**
     * Mouse Listener for displaying popup menu.  Clicking an item causes
     * a selection.
     */
    addMouseListener(new MouseAdapter() {
      /**
       * Event handler for popup menu activation and list selection.
       * @param aE MouseEvent
       */
      public void mouseReleased(final MouseEvent aE) {
        if (aE.isPopupTrigger()) {
          selectedItem = listModel.getElementAt(locationToIndex(aE.getPoint()));
          int[] lastSelectedIndices = getSelectedIndices();
          // This replaces any earlier selection with only the clicked row.
          setSelectedValue(selectedItem, true);

          if (aE.isControlDown() || aE.isShiftDown()) {
            ctrlDown = aE.isControlDown() ? true : false;
            shftDown = aE.isShiftDown() ? true : false;
            // A right-click with Ctrl or Shift adds to the prior selection instead of replacing
            // it. The clicked index goes first, followed by the indices selected before line 150
            // reset the selection. A repeated index is harmless.
            int[] selectedIndices = new int[lastSelectedIndices.length + 1];
            selectedIndices[0] = getSelectedIndex();
            for (int i = 0; i < lastSelectedIndices.length; i++) {
              selectedIndices[i + 1] = lastSelectedIndices[i];
            }
            setSelectedIndices(selectedIndices);
          }

          if (getSelectedIndices().length == 1) {
            // matches() with "All" needs the whole string to be exactly All. That entry cannot be
            // removed, edited or copied.
            if (selectedItem.toString().matches("All")) {
              removeMenuItem.setVisible(false);
              editMenuItem.setVisible(false);
              addMenuItem.setVisible(true);
              plotMenuItem.setVisible(true);
              copyMenuItem.setVisible(false);
              listPopUp.show(aE.getComponent(), aE.getX(), aE.getY());
            }
            else if ( (!selectedItem.toString().matches("All")) &&
                     (selectedItem.toString().length() > 0)) {
              removeMenuItem.setVisible(true);
              editMenuItem.setVisible(true);
              addMenuItem.setVisible(true);
              plotMenuItem.setVisible(true);
              copyMenuItem.setVisible(true);
              listPopUp.show(aE.getComponent(), aE.getX(), aE.getY());
            }
          }
          else if (getSelectedIndices().length > 1) {
            editMenuItem.setVisible(false);
            addMenuItem.setVisible(true);
            plotMenuItem.setVisible(true);
            copyMenuItem.setVisible(false);
            // Remove stays hidden if any selected value is All. It is shown only after the last
            // value has been checked without finding All.
            for (int i = 0; i < getSelectedValues().length; i++) {
              if (getSelectedValues()[i].toString().matches("All")) {
                removeMenuItem.setVisible(false);
                break;
              }
              else if ( (!getSelectedValues()[i].toString().matches("All")) &&
                       (i == getSelectedValues().length - 1)) {
                removeMenuItem.setVisible(true);
              }
            }
            listPopUp.show(aE.getComponent(), aE.getX(), aE.getY());
          }
        }

        // When mouse button is released with keys down, set selection changed variable true
        else if (aE.getButton() == 1 && aE.isControlDown() ||
                 aE.getButton() == 1 && aE.isShiftDown()) {

          selectionChanged = true;
        }
        //Mouse button released with no keys down
        else if (aE.getButton() == 1 && !aE.isControlDown() &&
                 !aE.isShiftDown()) {

          //Call updateTable to repopulate from list selections
          Object[] selections = LinacDT.controlsFrame.list.getSelectedValues();
          Date date = new Date();
          LinacDT.controlsFrame.table.updateTable(date, selections,
              LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().
              trim() +
              "   " +
              LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().
              trim(),
              LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().
              trim() +
              "   " +
              LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().
              trim());
          selectionChanged = false;
        }
      }

      public void mousePressed(final MouseEvent aE) {
        if (aE.isPopupTrigger()) {
          mouseReleased(aE);
        }
      }
    });

    //List Selection Keyboard listener: updates the table once Ctrl/Shift is released after a multi-selection
    this.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent aE) {
        ctrlDown = aE.isControlDown() ? true : false;
        shftDown = aE.isShiftDown() ? true : false;
        // Same precedence as the mouse test. The table is refreshed only when Ctrl or Shift is
        // released after a modifier click changed the selection.
        if (aE.getKeyCode() == KeyEvent.VK_CONTROL && selectionChanged == true ||
            aE.getKeyCode() == KeyEvent.VK_SHIFT && selectionChanged == true) {
          Object[] selections = LinacDT.controlsFrame.list.getSelectedValues();
          Date date = new Date();
          LinacDT.controlsFrame.table.updateTable(date, selections,
              LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().
              trim() +
              "   " +
              LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().
              trim(),
              LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().
              trim() +
              "   " +
              LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().
              trim());
          selectionChanged = false;
        }
      }
    });

    addListItems();
  }

  /**
   * Method for populating the list component from the database items
   */
  private void addListItems() {

    // The database query runs off the event thread. done() runs on the event thread, so it can
    // touch the list model and widgets.
    SwingWorker worker = new SwingWorker() {

      protected Object doInBackground() {
        //Get Items from Database
        ResultSet item = dbAccess.getListItems();
        ArrayList list = new ArrayList();
        try {
          while (item.next()) {
            list.add(item.getString("name").toString().trim().trim());
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          LinacDT.reportError(ex, null, false);
        }
        // If reading fails partway, the rows read so far are still returned.
        return list.toArray();
      }

      public void done() {
          Object[] items = null;
          try {
              items = (Object[])get();
          }
          catch (InterruptedException e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
          }
          catch (ExecutionException e) {
              e.printStackTrace();
              LinacDT.reportError(e, null, false);
          }

          // Sorted with Collator to match the order that addListItem keeps.
          Arrays.sort(items, Collator.getInstance());

          //Iterate items and add to the list model
          for (int i = 0; i < items.length; i++) {
            listModel.addElement(items[i]);
          }

          //Enable GUI controls
          LinacDT.controlsFrame.getWidget("Plot").setEnabled(true);


          //Turn off progress bar and stop animation
          LinacDT.progressBar.setIndeterminate(false);

          //Select the "All" item
          setSelectedValue("All", true);


        //Call updateTable
        Object[] selections = LinacDT.controlsFrame.list.getSelectedValues();
        Date date = new Date();
        LinacDT.controlsFrame.table.updateTable(date, selections,
            LinacDT.controlsFrame.toolBar.dateRangeMinTextField.getText().trim() +
            "   " +
            LinacDT.controlsFrame.toolBar.timeRangeMinTextField.getText().trim(),
            LinacDT.controlsFrame.toolBar.dateRangeMaxTextField.getText().trim() +
            "   " +
            LinacDT.controlsFrame.toolBar.timeRangeMaxTextField.getText().trim());

        selectionChanged = false;
      }
    };

    worker.execute();
  }

  /**
   * Method invoked to add a new list item and to present the Table buffer
   * construct to the database.
   * @param aValue String
   * @param aGroup Double
   * @param aTable JTable
   * @param aTimeTable JTable
   */
  public void addListItem(String aValue, Double aGroup, JTable aTable,
      JTable aTimeTable) {

    // The table and selection are cleared before the model is rebuilt.
    LinacDT.controlsFrame.table.clearTable();
    clearSelection();

    listModel.addElement(aValue);

    // Create an array of the contents
    Object[] values = new Object[listModel.getSize()];
    // Drains the model by always taking element 0 and removing it. After the loop the model is
    // empty and values holds every item in its former order, including the one just appended.
    for (int i = 0, m = values.length; i < m; i++) {
      values[i] = listModel.getElementAt(0);
      listModel.removeElement(values[i]);
    }
    // Collator order matches the sort in done(), so an added item lands where it would after a
    // fresh load.
    Arrays.sort(values, Collator.getInstance());

    // Add the modified array back into the list model
    for (int i = 0, m = values.length; i < m; i++) {
      listModel.addElement(values[i]);
    }

    /**
     * Invoke a method from DTDBAccess to add the result of this
     * table model to the linacDT database
     */
    dbAccess.addListItem(aValue.toString());
    // Each row of aTable is paired with the same row index of aTimeTable, so aTimeTable needs at
    // least as many rows as aTable.
    for (int i = 0, m = aTable.getRowCount(); i < m; i++) {
      Vector temp = new Vector();
      // Values are stored in order: all aTable columns first, then all aTimeTable columns.
      for (int z = 0, y = aTable.getColumnCount(); z < y; z++) {
        if (aTable.getValueAt(i, z) != null &&
            aTable.getValueAt(i, z).toString().length() > 0) {
          temp.add(aTable.getValueAt(i, z).toString());
        }
        else {
          // Empty or null cells are sent as the literal text "null", not as a null reference.
          temp.add("null");
        }
      }
      //Add "End time" to the temp array
      for (int j = 0, k = aTimeTable.getColumnCount(); j < k; j++) {
        if (aTimeTable.getValueAt(i, j) != null &&
            aTimeTable.getValueAt(i, j).toString().length() > 0) {
          temp.add(aTimeTable.getValueAt(i, j).toString());
        }
        else {
          temp.add("null");
        }
      }
      // Table buffer Construct objects
      dbAccess.addLogItem(aValue.toString(),
                          aGroup,
                          temp.toArray());
    }
    // The newly added item is reselected after the model is rebuilt.
    setSelectedValue(aValue, true);
  }

  /**
   * Invoke a method from DTDBAccess to remove the
   * linacDT database item
   * @param item String
   */
  public void removeListItem(String item) {

    // The item is removed from the model, then from the list table, then its log items are
    // removed, and finally the table and selection are cleared.
    listModel.removeElement(item);

    //Calls DBAccess method to remove value from table
    dbAccess.removeListItem(item);

    //Calls DBAccess method to remove the log items of this item
    dbAccess.removeLogItem(item);
    LinacDT.controlsFrame.table.clearTable();
    clearSelection();
  }

  /**
   * Method invoked to edit a list item and to present the Table buffer
   * construct to the database.
   * @param aOldValue String
   * @param aNewValue String
   * @param aGroup Double
   * @param aTable JTable
   * @param aTimeTable JTable
   */
  public void editListItem(String aOldValue, String aNewValue, Double aGroup,
                           JTable aTable, JTable aTimeTable) {

    // An edit is a delete followed by an add. The old item's logs are removed and the new ones are
    // written from the tables. Because removal runs first, keeping the same name still works.
    removeListItem(aOldValue);

    addListItem(aNewValue, aGroup, aTable, aTimeTable);
  }

  private class CellRenderer
      extends JLabel
      implements ListCellRenderer {

    /**
     * One label is reused for every cell, so font, colour and background are reset on each call.
     * Otherwise one row's styling would carry over to the next.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

      setOpaque(true);
      // Each row is fixed at 15 pixels high, using the renderer's current width.
      setPreferredSize(new Dimension(getWidth(), 15));
      setFont(new Font("Arial", Font.PLAIN, 12));
      // Two leading spaces pad the text away from the list edge.
      setText("  " + value.toString());
      if (value.toString().matches("All")) {
        setForeground(Color.RED);
        setFont(new Font("Arial", Font.BOLD, 12));
      }
      else {
        setForeground(Color.BLACK);
      }

      if (isSelected) {
        setBackground(DTList.this.getSelectionBackground());
      }
      else {
        setBackground(DTList.this.getBackground());
      }
      return this;
    }
  }
}
