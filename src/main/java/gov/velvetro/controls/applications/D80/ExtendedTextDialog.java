/*
 * Shows a device's extended text rows (bit number, description, two state names and their two
 * color ids) in a single-selection table, and turns the edited rows into an EXTEXT command in
 * d80.mainChanged. resetTable copies the rows of a CachedResultSet into v_data. resetModel
 * rebuilds the Swing model from v_data after every add or modify and hides the two color-id
 * columns. ExtCellRenderer colors each name by its color id and fills the Bit column from the
 * array given to setExtendedBit rather than from the model.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ExtendedTextDialog extends EditDialog implements DbServer.Constants {
    private static final long serialVersionUID = 1L;
    TableColumn col5, col6;
    /**
     * Kept by reference and read by the renderer at paint time, so a later repaint shows the
     * array's current values; while it is null every Bit cell shows 0.
     */
    private byte[] bits;

    public ExtendedTextDialog(JFrame d80, UnitDevice unitDevice, CachedResultSet set) {
        super((D80MainWindow) d80, unitDevice);
        // Assigned before init because init ends in resetTable, which copies this set; a null set
        // gives an empty table.
        tableModel = set;
        init();
    }

    public void setExtendedBit(byte[] bits) {
        this.bits = bits;
    }

    void init() {
        textTable = new JTable();

        scrollPane = new JScrollPane(textTable);
        scrollPane.setAutoscrolls(true);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(420, 240));

        //表格的初始化
        textTable.setShowVerticalLines(false);
        textTable.setCellSelectionEnabled(false);
        textTable.setRowSelectionAllowed(true);
        textTable.setColumnSelectionAllowed(false);
        textTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setBounds(100, 200, 480, 330);
        contentPane.setPreferredSize(new Dimension(460, 260));
        contentPane.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                           ,GridBagConstraints.CENTER
                                                           ,GridBagConstraints.BOTH
                                                           ,new Insets(0, 0, 0, 0)
                                                           ,0, 0));
        Object[] options = {"Close"};

        // The table panel becomes the message of a plain option pane whose only button is Close,
        // and EditDialog's PropertyListener gets its property changes.
        optionPane = new JOptionPane(contentPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
                                     options, options[0]);
        setContentPane(optionPane);
        optionPane.setPreferredSize(new Dimension(460, 260));
        optionPane.addPropertyChangeListener(new EditDialog.PropertyListener());

        //set table data
        resetTable();
    }

    public static CachedResultSet getExtendedTextSet(int unitDevice_di) {
        String sql =
                        "select bit_no,bit_description,short_name_0,short_name_1,0 as bit_value,color_id_0,color_id_1 from accdb..device_digital_status dds,accdb..digital_status ds where dds.digital_status_id=ds.digital_status_id and di = " +
                                        unitDevice_di;
        CachedResultSet set = null;
        try {
            // The query that runs selects seven columns in the same order as the table headers,
            // with a constant 0 in the bit value column because the renderer takes the bits from
            // setExtendedBit; if the query throws, null is returned and resetTable shows an empty
            // table.
            sql =
                            "select bit_no,bit_description,short_name_0,short_name_1,0 as bit_value,color_id_0,color_id_1 from accdb.device_digital_status dds,accdb.digital_status ds where dds.digital_status_id=ds.digital_status_id and di = " +
                                            unitDevice_di;
            set = DbServer.getDbServer("adbs").executeQuery(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return set;
    }

    void resetTable() {
        // The last two headers belong to the color-id columns, which exist only so the renderer
        // and saveAction can read them from the model.
        v_data = new Vector();
        v_column = new Vector();
        v_column.add("Bit No");
        v_column.add("Bit Description");
        v_column.add("Name0");
        v_column.add("Name1");
        v_column.add("Bit");
        v_column.add("1");
        v_column.add("2");

        if (tableModel != null) {
            int preRow = tableModel.getRowCount();
            int col = tableModel.getColumnCount();

            // Every column of the set is copied, so each row follows the select order of
            // getExtendedTextSet.
            for (int i = 0; i < preRow; i++) {
                Vector tempv = new Vector();
                for (int j = 0; j < col; j++)
                    tempv.add(tableModel.getValueAt(i, j));
                v_data.add(tempv);
            }
        }
        resetModel();

        //设置属性		
        textTable.setBackground(Color.black);
        // These are view indices: resetModel has already hidden the two color-id columns, which
        // leaves five visible.
        textTable.getColumnModel().getColumn(0).setPreferredWidth(4);
        textTable.getColumnModel().getColumn(1).setPreferredWidth(120);
        textTable.getColumnModel().getColumn(2).setPreferredWidth(30);
        textTable.getColumnModel().getColumn(3).setPreferredWidth(30);
        textTable.getColumnModel().getColumn(4).setPreferredWidth(2);

        ExtCellRenderer dtcr = new ExtCellRenderer();
        try {
            // DefaultTableModel reports Object as the class of every column, so this one renderer
            // paints all cells.
            textTable.setDefaultRenderer(Class.forName("java.lang.Object"), dtcr);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        textTable.repaint();
    }

    void resetModel() {
        newModel = new DefaultTableModel(v_data, v_column);
        textTable.setModel(newModel);

        // the color id columns stay in the model for the renderer but are not shown
        col5 = textTable.getColumnModel().getColumn(5);
        col6 = textTable.getColumnModel().getColumn(6);

        textTable.removeColumn(col5);
        textTable.removeColumn(col6);
        textTable.repaint();
    }

    /**
     * resetTable builds a new v_data from the given set, so any unsaved adds or modifies are
     * dropped.
     */
    public void resetContent(UnitDevice unitDevice, CachedResultSet tableModel) {
        this.unitDevice = unitDevice;
        this.tableModel = tableModel;
        resetTable();
    }

    class ExtCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        public ExtCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component c =
                            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // View indices 0 to 4 equal model indices because only the last two columns are
            // hidden. Name0 at 2 reads its color id from model column 5 and Name1 at 3 from column
            // 6; a color id of 4 selects ID_COLOR[4].
            if (column == 2 || column == 3) {
                // the names are colored by their color id, three model columns further on
                int color_id = ((Integer) newModel.getValueAt(row, column + 3)).intValue();
                c.setForeground(DeviceToolManager.ID_COLOR[color_id]);
            } else if (column == 0)
                c.setForeground(Color.green);
            else if (column == 4) {
                c.setForeground(Color.cyan);
                c.setFont(DeviceToolManager.BOLDFONT);

                // For bit 3 the cell shows bits[3], so each bit number must be a valid index into
                // bits.
                int bit_no = ((Integer) newModel.getValueAt(row, 0)).intValue();
                if (bits != null)
                    ((JLabel) c).setText("" + bits[bit_no]);
                else
                    ((JLabel) c).setText("0");
            } else
                c.setForeground(Color.white);

            // Selected cells keep the default font; all others are set to the bold font.
            if (isSelected)
                return c;
            c.setFont(DeviceToolManager.BOLDFONT);

            return c;
        }
    }


    void modifyAction() {
        // The selected view row indexes v_data directly, which holds because the table is given no
        // sorter or filter.
        int i = textTable.getSelectedRow();

        if (i == -1) {
            JOptionPane.showMessageDialog(this, "You must select a record to modify.");
            return;
        }
        Vector oneRecord = (Vector) v_data.get(i);

        InputDialog dialog = new InputDialog("Modify Extended Text", 0);
        InputExtText inputPane = new InputExtText();

        // The pane's six fields are bit number, description, Name0, color id 0, Name1 and color id
        // 1, so in the result inputs[3] and inputs[5] are color ids and inputs[4] is Name1.
        inputPane.setInit_1(((Integer) oneRecord.get(0)).toString());
        inputPane.setInit_2((String) oneRecord.get(1));
        inputPane.setInit_3((String) oneRecord.get(2));

        inputPane.setInit_4((Integer) oneRecord.get(5));
        inputPane.setInit_5((String) oneRecord.get(3));
        inputPane.setInit_6((Integer) oneRecord.get(6));

        dialog.setInputPane(inputPane);
        dialog.init();

        String result = dialog.showDialog(this);
        textTable.repaint();
        String[] inputs = dialog.getInputs();

        if (result != "OK")
            return;

        // The row is rebuilt in header order with the string 0 in the Bit column, whose text the
        // renderer replaces; new Integer throws NumberFormatException if a numeric field is not a
        // whole number.
        Vector tempv = new Vector();
        tempv.add(new Integer(inputs[0]));
        tempv.add(inputs[1]);
        tempv.add(inputs[2]);
        tempv.add(inputs[4]);
        tempv.add("0");
        tempv.add(new Integer(inputs[3]));
        tempv.add(new Integer(inputs[5]));

        v_data.set(i, tempv);
        resetModel();
    }


    /**
     * Queues a command in d80.mainChanged. An empty table queues a delete under key 88, unless no
     * set was loaded, in which case nothing is queued. Otherwise
     * one tuple per row goes under key 76. For example, bit 3, colors 2 and 5, names ON and OFF,
     * and description Ready give PRO EXTEXT(1, 3, 2, "ON", 5, "OFF", "Ready").
     */
    void saveAction() {
        // The dialog is hidden before the command is built, and this method does not call
        // EditDialog's saveAction.
        setVisible(false);
        int iRowCount = textTable.getRowCount();
        if (iRowCount == 0) {
            if (tableModel != null)
                d80.mainChanged.put(Integer.valueOf(88), "DLP" + " " + "EXTEXT" + "\n");
        } else {
            String modiExtText = "PRO EXTEXT(";
            for (int i = 0; i < iRowCount; i++) {
                // The color ids come from model columns 5 and 6, which are hidden in the view but
                // still present in newModel.
                modiExtText +=
                                "1, " + newModel.getValueAt(i, 0) + ", " + newModel.getValueAt(i, 5) + ", \"" +
                                                newModel.getValueAt(i, 2) + "\", " + newModel.getValueAt(i, 6) +
                                                ", \"" + newModel.getValueAt(i, 3) + "\", \"" +
                                                newModel.getValueAt(i, 1) + "\",\n";
            }
            // Every tuple ends in ",\n", so cutting at the last comma drops only the final
            // separator: a last tuple ending "Ready",\n becomes "Ready")\n.
            modiExtText = (modiExtText.substring(0, modiExtText.lastIndexOf(","))) + ")\n";
            d80.mainChanged.put(Integer.valueOf(76), modiExtText);
        }
    }

    void copyAction() {
        super.copyAction();
        // After the superclass copy step, the rows are queried again for di and the table is
        // rebuilt from them.
        tableModel = ExtendedTextDialog.getExtendedTextSet(di);
        resetTable();
    }



    void addAction() {
        InputDialog dialog = new InputDialog("Enter new value", 0);
        InputExtText inputPane = new InputExtText();
        dialog.setInputPane(inputPane);
        dialog.init();

        String result = dialog.showDialog(this);
        if (result != "OK")
            return;

        textTable.repaint();
        String[] inputs = dialog.getInputs();
        Vector tempv = new Vector();
        // Uses the same input mapping and row layout as modifyAction, but the row is appended to
        // the end of v_data.
        tempv.add(new Integer(inputs[0]));
        tempv.add(inputs[1]);
        tempv.add(inputs[2]);
        tempv.add(inputs[4]);
        tempv.add("0");
        tempv.add(new Integer(inputs[3]));
        tempv.add(new Integer(inputs[5]));
        v_data.add(tempv);

        resetModel();
    }

}
