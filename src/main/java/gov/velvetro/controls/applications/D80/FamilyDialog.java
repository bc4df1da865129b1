/*
 * Lists the members of a device's family, each with its previous and next sibling names. The user
 * can pick a name to load that device, or edit the member list. resetTable reads the family from
 * the database and records the member names in oldValues. Add and modify change v_data and rebuild
 * through the inherited resetModel. saveAction compares the current names with oldValues and
 * queues a FAMILY command in d80.mainChanged.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

class FamilyDialog extends EditDialog implements DbServer.Constants {
    private static final long serialVersionUID = 1L;
    private String oldValues;

    public FamilyDialog(JFrame d80, UnitDevice unitDevice) {
        super((D80MainWindow) d80, unitDevice);
        init();
    }

    void init() {
        textTable = new JTable();

        textTable.setPreferredScrollableViewportSize(new Dimension(420, 240));
        scrollPane = new JScrollPane(textTable);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(420, 240));


        //表格的初始化
        textTable.setShowVerticalLines(false);
        // Cell selection is on so the listener can read the exact cell picked, whether it holds a
        // device, previous or next name.
        textTable.setCellSelectionEnabled(true);

        textTable.setRowSelectionAllowed(true);
        textTable.setColumnSelectionAllowed(false);

        textTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        // Listen for when to load the newly selected unit device
        ListSelectionModel rowSM = textTable.getSelectionModel();
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel listSelectionModel = (ListSelectionModel) e.getSource();
                if (listSelectionModel.isSelectionEmpty())
                    return;
                // Any of the three columns can be picked, so choosing a sibling name loads that
                // sibling.
                int column = textTable.getSelectedColumn();
                int row = textTable.getSelectedRow();

                String dName = (String) textTable.getValueAt(row, column);

                // In edit mode a selection only marks the row for modifyAction; otherwise the
                // selection is cleared first so the same cell can fire again later.
                if (!isEditMode) {
                    listSelectionModel.clearSelection();
                    d80.divNameTf.setText(dName);
                    // The picked name is put into d80.divNameTf and d80Action is fired with that
                    // field as the source, then the dialog hides.
                    d80.d80Action.actionPerformed(new ActionEvent(d80.divNameTf, 0, null));
                    setVisible(false);
                }
            }

        });


        setBounds(100, 200, 480, 330);
        contentPane.setPreferredSize(new Dimension(460, 260));
        contentPane.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                           ,GridBagConstraints.CENTER
                                                           ,GridBagConstraints.BOTH
                                                           ,new Insets(0, 0, 0, 0)
                                                           ,0, 0));
        Object[] options = {"Close"};

        optionPane = new JOptionPane(contentPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                     options, options[0]);
        setContentPane(optionPane);

        optionPane.addPropertyChangeListener(new EditDialog.PropertyListener());

        //set table Data
        resetTable();
    }

    private TableModel getDeviceFamily(int unitDevice_di) {
        String sql =
                        "select d.name as device,c.name as previous,e.name as next from accdb..family f,accdb..device d,accdb..device e,accdb..device c where f.di = " +
                                        unitDevice_di +
                                        " and f.member_di = d.di and d.prev_sib_di*=c.di and d.next_sib_di *= e.di";

        // The query that runs outer-joins each member d of the family to its previous sibling c
        // and next sibling e, so a member without siblings still appears with null names; if the
        // query throws, null is returned.
        sql =
                        "SELECT d.name AS device,c.name AS previous,e.name AS next FROM accdb.family f JOIN accdb.device e RIGHT JOIN accdb.device c RIGHT JOIN accdb.device d ON d.prev_sib_di =c.di ON d.next_sib_di = e.di ON f.member_di = d.di WHERE f.di = " +
                                        unitDevice_di;
        TableModel ret = null;
        try {
            ret = DbServer.getDbServer("adbs").executeQuery(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    void resetTable() {
        // The family is queried again on every call, so unsaved adds and modifies are discarded
        // here.
        tableModel = getDeviceFamily(unitDevice.getDi());

        v_data = new Vector();
        v_column = new Vector();

        v_column.addElement("Device");
        v_column.addElement("Previous");
        v_column.addElement("Next");
        // oldValues gets each name followed by a comma, for example "A,B,", the same form
        // saveAction builds before trimming, so the two strings compare directly.
        oldValues = "";
        for (int i = 0; tableModel != null && i < tableModel.getRowCount(); i++) {
            Vector tempv = new Vector();
            tempv.add(tableModel.getValueAt(i, 0));
            tempv.add(tableModel.getValueAt(i, 1));
            tempv.add(tableModel.getValueAt(i, 2));

            v_data.addElement(tempv);
            oldValues += tableModel.getValueAt(i, 0) + ",";
        }

        resetModel();
    }


    void addAction() {
        String result = JOptionPane.showInputDialog(this, "Enter a device name :");

        if (result == null)
            return;
        // The new row holds only a device name; Previous and Next are not filled in.
        Vector tempv = new Vector();
        tempv.add(result);
        v_data.add(tempv);

        resetModel();
    }

    void modifyAction() {
        int i = textTable.getSelectedRow();
        if (i == -1) {
            JOptionPane.showMessageDialog(this, "You must select a record to delete.");
            return;
        }
        String result = JOptionPane.showInputDialog(this, "Enter the new device name : ");
        if (result == null)
            return;

        Vector tempv = new Vector();
        tempv.add(result);
        // The selected row is replaced by a name-only row, which drops its Previous and Next
        // values.
        v_data.setElementAt(tempv, i);

        resetModel();
    }

    /**
     * An empty table queues a delete under key 87, unless the family could not be read. Otherwise
     * the names in row order go under key 75. For example, rows A and B give PRO FAMILY(A,B).
     */
    void saveAction() {
        int iRowCount = textTable.getRowCount();

        if (iRowCount == 0) {
            if (tableModel != null)
                d80.mainChanged.put(Integer.valueOf(87), "DLP" + " " + "FAMILY" + "\n");
        } else {
            String modDevices = "";
            for (int i = 0; i < iRowCount; i++)
                modDevices += (String) textTable.getValueAt(i, 0) + ",";


            // The comparison ignores case, so renaming A to a alone counts as unchanged, and
            // nothing is queued or saved.
            if (oldValues.equalsIgnoreCase(modDevices)) {
                JOptionPane.showMessageDialog(this, "Nothing to save.");
                return;
            }
            // Drops the trailing comma, turning "A,B," into "A,B".
            modDevices = modDevices.substring(0, modDevices.lastIndexOf(","));
            d80.mainChanged.put(Integer.valueOf(75), "PRO" + " " + "FAMILY" + "(" + modDevices + ")\n");
        }
        // Runs after both the delete and the changed list, but not when nothing changed.
        super.saveAction();
    }

    void copyAction() {
        super.copyAction();
        // The query result becomes the table model directly, so v_data and oldValues keep the rows
        // from before the copy.
        newModel = getDeviceFamily(di);
        textTable.setModel(newModel);
        textTable.repaint();
    }

}
