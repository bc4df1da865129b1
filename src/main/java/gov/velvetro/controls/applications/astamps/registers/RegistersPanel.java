/*
 * Shows a device's 16-bit registers as a hex grid of eight values per row, fed either live or from
 * a logged snapshot. The constructor builds the table and the description mapping for the chosen
 * config, and startReading then runs an endless background loop that reads the device and writes
 * values into the table on the Swing event thread. Choosing a logged time in the combo loads
 * database values and sets isLogLoaded, which stops live updates until Reset clears it and refills
 * the combo. Clicking a value cell pins it against live updates until Save reads and clears it,
 * and hovering shows the cell's mapped description.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.service.dmq.DaqClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class RegistersPanel extends BasePanel {

    /**
     * Values for config; any other value falls through to the laser choices in deviceName,
     * deviceLength and the address base in setupTable, and gets no mapping.
     */
    public static final int MAIN_REGISTERS = 1;
    public static final int MOVABLE_REGISTERS = 2;
    public static final int LASER_REGISTERS = 3;

    /**
     * Set once a logged snapshot is shown; while it is true the reading task writes nothing, and
     * Save takes its restore branch instead of the single-cell one.
     */
    protected boolean isLogLoaded = false;

    /**
     * Raised only while reload rebuilds the combo, so the action events that repopulating can
     * trigger do not reach the database through load.
     */
    private boolean isReload = false;

    /**
     * Keys are "row:col" with col 1 to 8 matching table columns; values are the text shown in the
     * Description field and in Save's prompt.
     */
    private final HashMap<String, String> mapping = new HashMap<String, String>();

    /**
     * A single thread, so only one ReadingTask runs at a time; because its loop never returns, a
     * task submitted later stays queued.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    private final BitCellRenderer cellRenderer = new BitCellRenderer();
    private JTable table;

    private final int config;

    public RegistersPanel(int config) {
        super();
        this.config = config;
        setupPanel();
        setupMapping();
    }

    private void setupPanel() {
        // Wraps action(e) as the shared listener; action tells the buttons and the combo apart by
        // source type and name.
        action = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                action(e);
            }
        };

        map = new HashMap<String, JComponent>();

        // setup a table made out of cells
        Object[] o = setupTable(deviceLength() / 16);

        // create a table: the table depends on the array
        table = new JTable(new TableModel((Object[][]) o[0], (String[]) o[1])) {

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // The Addr column keeps the default renderer; value columns get the renderer that
                // colours changed cells.
                return column > 0 ? cellRenderer : super.getCellRenderer(row, column);
            }
        };

        // create a top panel to group registers
        JPanel northPanel = new JPanel();
        GridBagConstraints layout = new GridBagConstraints();
        layout.fill = GridBagConstraints.HORIZONTAL;
        layout.weightx = 0;
        layout.weighty = 0;

        northPanel.setLayout(new GridBagLayout());

        // label & field
        layout.weightx = 0.0;
        northPanel.add(label("Description", 100, 20, Color.black, Color.white), grid(layout, 0, 2, 0));
        layout.weightx = 0.5;
        northPanel.add(field("Description", "", "", 350, 20, Color.black, Color.white), grid(layout, 2, 7, 0));

        // combo box
        layout.weightx = 0.0;
        northPanel.add(label(" Logged At ", 100, 20, Color.black, Color.white), grid(layout, 9, 2, 0));
        layout.weightx = 0.5;
        northPanel.add(box("Times", "", getLoggedTimes(), "", 150, 20, Color.black, Color.white), grid(layout, 11, 3, 0));

        // buttons
        layout.weightx = 0.0;
        northPanel.add(button("Reset", "Reset", "", 50, 20, Color.green, Color.black), grid(layout, 14, 1, 0));
        layout.weightx = 0.0;
        ((JComboBox) map.get("Times")).setMaximumRowCount(16);
        northPanel.add(button("Save", "Save", "", 50, 20, Color.green, Color.black), grid(layout, 15, 1, 0));

        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        table.setFillsViewportHeight(true);

        // make cells flexible
        TableColumnModel colModel = table.getColumnModel();
        for (int i = 0; i < table.getColumnCount(); i++) {
            colModel.getColumn(i).setPreferredWidth(100);
        }

        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                moved(e);
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clicked(e);
            }
        });

        revalidate();
        repaint();
    }

    /**
     * Returns an empty array when the database call throws, so the combo is left empty.
     */
    private String[] getLoggedTimes() {
        String[] temp = new String[0];
        try {
            List<String> m = DatabaseAccess.getLoggedRegisterTimes(config);
            return m.toArray(temp);
        } catch (Exception e) {
            // no available data
        }
        return temp;
    }

    private Object[] setupTable(final int prows) {

        // Address column base: 0x1000 for main and laser, 0x1200 for movable.
        int hex = config == MAIN_REGISTERS ? 0x1000 : config == MOVABLE_REGISTERS ? 0x1200 : 0x1000;

        // two dimensional arrays
        String[] header = {"Addr", "+0", "+2", "+4", "+6", "+8", "+A", "+C", "+E"};
        String[][] data = new String[prows][9];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                // Each row label advances by 0x10, matching the header's eight offsets +0 to +E in
                // steps of two; e.g. with the movable base, row 3 shows 1230. Value cells start as
                // "0000".
                data[i][j] = j == 0 ? Integer.toHexString(hex + i * 0x10).toUpperCase() : "0000";
            }
        }

        return new Object[]{data, header};
    }

    private void setupMapping() {
        switch (config) {
            case MAIN_REGISTERS:

                mapping.put("3:7", "M[ 30 ] = PRODUCT_ID");

                break;

            // Rows 0 to 15 map to M[0] to M[127] and rows 16 to 31 map to M[128] to M[255], eight
            // per row in column order; e.g. row 1, column 3 gives ind 10, so "1:3" is M[ 10] and
            // "17:3" is M[ 138].
            case MOVABLE_REGISTERS:

                int ind = 0;
                for (int j = 0; j < 16; j++) {
                    for (int k = 1; k <= 8; k++, ind++) {
                        mapping.put((j) + ":" + (k), "M[ " + (ind + 0) + "] = MASK+OP4|OP3|OP2|OP1");
                        mapping.put((16 + j) + ":" + (k), "M[ " + (128 + ind + 0) + "] = TIMESTAMP8|BITS4|POSITION");
                    }
                }

                break;

            // No entries, so hovering on a laser panel always shows Empty.
            case LASER_REGISTERS:
                break;
        }
    }

    private void action(ActionEvent e) {
        Object o = e.getSource();

        // clicked on save or reset
        if (o instanceof JButton) {
            String name = ((JButton) o).getName();

            if (name.startsWith("Save")) {
                save();
            } else if (name.startsWith("Reset")) {
                // Clearing the flag lets the reading task resume writing; reload then refreshes
                // the list of logged times.
                isLogLoaded = false;
                reload();
            }
        } else if (o instanceof JComboBox) {
            JComboBox box = (JComboBox) o;
            if (box.getName().startsWith("Times")) {
                // Selections made by the user or by item changes both arrive here; load ignores
                // them while isReload is set.
                load((String) box.getSelectedItem());
            }
        }
    }

    private void reload() {
        JComboBox box = (JComboBox) map.get("Times");
        isReload = true;
        // removeAllItems and addItem can fire the combo's action events; the flag set above makes
        // load skip them.
        box.removeAllItems();
        String[] names = getLoggedTimes();
        for (String name : names) {
            box.addItem(name);
        }
        isReload = false;
    }

    private void load(String time) {

        if (isReload == true) {
            return;
        }

        // load the data directly from the database
        try {
            // Only the first array returned is used.
            List<double[]> values = DatabaseAccess.getRegisters(config, time);

            // load the registers from the database
            if (!values.isEmpty()) {
                // Set before filling, so the reading task stops overwriting the snapshot.
                isLogLoaded = true;
                // Movable snapshots fill from row 16, the TIMESTAMP half of the mapping; e.g. i =
                // 19 lands at row 18, column 4 (+6). Values past the last row are dropped by the
                // row check.
                int skip = config == 2 ? 16 : 0;
                double[] d = values.get(0);
                for (int i = 0; d != null && i < d.length; i++) {
                    int row = skip + i / 8, col = i % 8;
                    if (row < table.getRowCount()) {
                        table.getModel().setValueAt(value(d[i]), row, col + 1);
                    }
                }

            }
        } catch (Exception e) {
            // Failures are only printed, and the table keeps whatever was already written.
            System.out.println(e);
        }
    }

    private void save() {

        if (isLogLoaded) {
            if (JOptionPane.showConfirmDialog(this, "Restore Registers?") == JOptionPane.OK_OPTION) {
            }
        } else {
            // Gets "row : col : value" and empties the pinned list, so the cell resumes live
            // updates whether or not the dialog is confirmed.
            Object temp = ((TableModel) table.getModel()).getLastCellPressed();
            if (temp != null) {
                String[] arr = temp.toString().split(":");
                int row = Integer.parseInt(arr[0].trim());
                int col = Integer.parseInt(arr[1].trim());
                String key = row + ":" + col;
                // Word index of the cell, eight per row, with columns 1 to 8 giving 0 to 7; e.g.
                // row 2, column 3 gives 18.
                int address = 8 * row + col - 1;
                String msg = mapping.containsKey(key) ? mapping.get(key) : "EMPTY";
                // arr[2] is the value as shown and keeps the leading space from the " : "
                // separator.
                if (JOptionPane.showConfirmDialog(this, "MAKE SETTING : " + msg + "[ " + address + " ]" + " = " + arr[2] + " ?") == JOptionPane.OK_OPTION) {
                    JOptionPane.showMessageDialog(this, "ARRAY[ " + arr[0] + " ][ " + arr[1] + " ] = " + arr[2]);
                }
            }
        }
    }

    private void moved(MouseEvent e) {

        // Stays "Empty" for the Addr column, for points outside the table, for cells without a
        // mapping and on any exception.
        String name = "Empty";
        try {
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());
            if (row >= 0 && row < table.getRowCount() && col >= 1 && col <= 8) {
                name = mapping.containsKey(row + ":" + col) ? mapping.get(row + ":" + col) : name;
            }
        } catch (Exception ei) {
        }

        ((JTextField) map.get("Description")).setText(name);
    }

    /**
     * Only value columns can be pinned; cellPressed keeps just the first click until Save clears
     * it, so later clicks are ignored.
     */
    private void clicked(MouseEvent e) {
        // This stops from re-loading
        try {
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());
            if (row >= 0 && row < table.getRowCount()
                    && col >= 1 && col <= 8) {
                ((TableModel) table.getModel()).cellPressed(row, col);
            }
        } catch (Exception ei) {
        }
    }

    private String deviceName() {
        return config == MAIN_REGISTERS ? "P_MPSPG" : config == MOVABLE_REGISTERS ? "N_MPSPB" : "N_MPSLC";
    }

    private int deviceLength() {
        return config == MAIN_REGISTERS ? 1024 : config == MOVABLE_REGISTERS ? 512 : 256;
    }

    // show negative readings as unsigned 16-bit hex
    private String value(double d) {
        // Casting truncates toward zero; e.g. -1 becomes 0xFFFF and shows "FFFF".
        int v = (int) d;
        return Integer.toHexString(v < 0 ? v + 0x10000 : v).toUpperCase();
    }

    /**
     * Each call submits a new loop on the single-thread executor, and the reader belongs to that
     * task.
     */
    public void startReading(DaqClient client) {
        final DmqReading reading = new DmqReading(client);
        exec.submit(new ReadingTask(reading));
    }

    public class ReadingTask implements Runnable {

        private final DmqReading reading;

        public ReadingTask(DmqReading reading) {
            super();
            this.reading = reading;
        }

        @Override
        public void run() {

            while (true) {
                try {
                    // read device start : length
                    final double[] d = (double[]) reading.readDevice(deviceName(), 0, deviceLength(), 1000)[0];

                    // invokeAndWait applies the values on the event thread and blocks this thread
                    // until done, so each read waits for the previous update; exceptions,
                    // including interruption, are printed and the loop goes on at once.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecks isLogLoaded for each value so a snapshot shown meanwhile is
                            // not overwritten; unlike load, values start at row 0, and pinned
                            // cells are skipped so their shown value stays.
                            for (int i = 0; !isLogLoaded && d != null && i < d.length; i++) {
                                int row = i / 8, col = i % 8;
                                if (row < table.getRowCount() && !((TableModel) table.getModel()).isCellPressed(row, col + 1)) {
                                    table.getModel().setValueAt(value(d[i]), row, col + 1);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    System.out.println("Run : " + e);
                }
            }
        }
    }

    /**
     * Holds the cell text, a per-cell changed flag and the single pinned cell key.
     */
    public class TableModel extends AbstractTableModel {

        private final String[] columnNames;
        /**
         * Holds at most one "row:col" key and is accessed only under its own lock.
         */
        protected final List<String> cellPressed = new LinkedList<String>();
        private final Object[][] data;
        private final boolean[][] isDiff;

        public TableModel(Object[][] data, String[] cNames) {
            super();
            columnNames = cNames;
            this.data = data;
            // Sized from row 0, so data needs at least one row; every row built here is 9 wide.
            isDiff = new boolean[data.length][data[0].length];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Object getValueAt(final int row, final int col) {
            return data[row][col];
        }

        @Override
        public Class getColumnClass(int c) {
            // Every column reports row 0's class, which is String for the table built here.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Both branches return true, so every cell, Addr included, can be edited.
            return col < 2 ? true : true;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // The flag tracks only the latest write: e.g. "0000" to "0001" sets it, and a second
            // "0001" clears it, so a cell stays coloured only until a write leaves it unchanged.
            isDiff[row][col] = !data[row][col].equals(value);
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }

        public boolean isDifferent(int row, int col) {
            return isDiff[row][col];
        }

        public boolean isCellPressed(int row, int col) {
            synchronized (cellPressed) {
                return cellPressed.contains(row + ":" + col);
            }
        }

        public void cellPressed(int row, int col) {

            synchronized (cellPressed) {
                if (cellPressed.isEmpty()) {
                    cellPressed.add(row + ":" + col);
                }
            }
        }

        // returns "row : col : value" of the pressed cell and clears the selection
        public Object getLastCellPressed() {
            Object result = null;
            synchronized (cellPressed) {
                // Returns null when nothing is pinned; otherwise the raw key is replaced below by
                // the cell's current text, e.g. key "2:3" holding "1A2B" yields "2 : 3 : 1A2B".
                result = cellPressed.isEmpty() ? result : cellPressed.get(0);
                if (!cellPressed.isEmpty()) {
                    String temp = cellPressed.get(0);
                    String[] arr = temp.split(":");
                    int row = Integer.parseInt(arr[0].trim());
                    int col = Integer.parseInt(arr[1].trim());
                    result = row + " : " + col + " : " + data[row][col];
                    cellPressed.clear();
                }
            }
            return result;
        }
    }

    public class BitCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            TableModel m = (TableModel) table.getModel();
            if (m.isDifferent(row, column)) {
                // Changed cells alternate by cell index over the 9 columns: row 1, column 1 gives
                // 10, red; row 1, column 2 gives 11, yellow.
                c.setBackground(((table.getColumnCount() * row + column) % 2 == 0) ? Color.RED : Color.YELLOW);
            } else {
                c.setBackground(Color.white);
            }
            return c;
        }
    }
}
