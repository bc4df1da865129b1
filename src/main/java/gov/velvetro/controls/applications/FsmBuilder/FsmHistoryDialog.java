/*
 * Shows a log of user operations, filtered by a date range and search text, with the entries
 * fetched from the server repository. The top panel's fields update start, end and search only
 * when Enter is pressed in them. The Search button then runs setupLowerPanel, which builds a new
 * DisplayModel. That model queries "getLog" with the current range in seconds plus the search
 * text, and formats each row's timestamp through the date helpers. The default range runs from
 * seven days ago to one day ahead, and dates are shown and parsed in the MEDIUM DateFormat style.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 *
 * This is the Dialog used to display the Log of operations made by the Fsm
 * Designer.
 *
 */
public class FsmHistoryDialog extends JDialog {

    /**
     *
     * Constructs a FsmHistoryDialog with a particular JFrame
     *
     * @param parent the top level JFrame which holds this Dialog
     *
     */
    public FsmHistoryDialog(final JFrame parent) {

        // Builds the whole dialog at construction, including the first log query.
        super(parent);

        setupPanel();

    }

    private JPanel[]     panel = null;
    private JScrollPane  pane  = null;

    /**
     * One day is 1000*60*60*24 = 86,400,000 ms, so the default window spans from seven days before
     * construction to one day after it.
     */
    private long    start  = new Date().getTime() - 1000L*60*60*24*7;
    private long    end    = new Date().getTime() + 1000L*60*60*24;
    private String search = "";

    /**
     * Set in setupPanel and read by label, field, button and the table, so it must exist before
     * the widgets are built.
     */
    private Font font = null;

    private AbstractAction action = null;

    public void setupPanel() {

        font   = new Font("Arial",Font.BOLD,10);
        // The field and button helpers attach this action when each widget is created, so it must
        // be assigned before setupUpperPanel runs.
        action = new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                action(event);
            }
        };

        getContentPane().removeAll();

        panel = new JPanel[2];

        panel[0] = new JPanel(new GridBagLayout());
        panel[1] = new JPanel(new GridBagLayout());

        getContentPane().setLayout(new BorderLayout());

        setTitle("Log Of User Operations");

        setupUpperPanel();
        setupLowerPanel();

    }

    private void setupUpperPanel() {

        final GridBagConstraints grid = new GridBagConstraints();

        // Each pair is {gridx, gridwidth}. Row 0 holds five single cells; row 1 has a label at
        // column 0, the search field spanning columns 1 to 3, and a blank label at column 4.
        final int[][] gItems = new int[][] {
            new int[]{0,1},new int[]{1,1},new int[]{2,1},
            new int[]{3,1},new int[]{4,1},new int[]{0,1},
            new int[]{1,3},new int[]{4,1}
        };

        grid.fill = GridBagConstraints.BOTH;

        panel[0].add(button("Search","Search",160,20),grid(grid,gItems[0],0));

        panel[0].add(label("Starting Date",160,20),grid(grid,gItems[1],0));
        panel[0].add(field("Start","" + date(start),"",160,20),grid(grid,gItems[2],0));

        panel[0].add(label("    Ending Date",160,20),grid(grid,gItems[3],0));
        panel[0].add(field("End","" + date(end),"",160,20),grid(grid,gItems[4],0));

        panel[0].add(label("Search Text",160,20),grid(grid,gItems[5],1));

        panel[0].add(field("Search",search,"",480,20),grid(grid,gItems[6],1));
        panel[0].add(label("",160,20),grid(grid,gItems[7],1));

        getContentPane().add(panel[0],"North");

    }

    public class Panel extends GenericPanel {

        public Panel() {
            setupPanel();
        }

        public void setupPanel() {

        }

    }

        public JLabel label(final String captionStr,final int width,final int height) {

             // Every label gets the shared font and a fixed preferred size.
             final JLabel comp = new JLabel(captionStr);
             comp.setFont(font);
             comp.setPreferredSize(new Dimension(width,height));

             return ( comp );

        }

        public JTextField field(final String name,final String captionStr,final String toolTipStr,final int width,final int height) {

            final JTextField comp = new JTextField(captionStr);
            // An empty name makes the field disabled, and it is then given no listener; named
            // fields report to action when Enter is pressed.
            final boolean isEnabled = !("".equals(name));
            comp.setFont(font);
            comp.setEnabled(isEnabled);
            comp.setPreferredSize(new Dimension(width,height));
            comp.setName(name);
            comp.setToolTipText(toolTipStr);

            if ( isEnabled ) comp.addActionListener(action);

            return ( comp );

        }

        public JButton button(final String name,final String captionStr,final int width,final int height) {

            final JButton comp = new JButton(captionStr);
            comp.setFont(font);
            comp.setPreferredSize(new Dimension(width,height));
            comp.setName(name);
            // An empty name disables the button, but the listener is attached either way.
            comp.setEnabled(!("".equals(name)));
            comp.addActionListener(action);

            return ( comp );

        }

        /**
         * Mutates and returns the single shared constraints object; this is safe because
         * GridBagLayout copies the constraints on each add.
         */
        public GridBagConstraints grid(final GridBagConstraints grid,final int[] gridx,final int gridy) {

            grid.gridx     = gridx[0];
            grid.gridy     = gridy;
            grid.gridwidth = gridx[1];

            return ( grid );

        }

    public String date(final long value) {

        return ( date(new Date(value)) );

    }

    public String date(final Date date) {

        // Style index 1 selects DateFormat.MEDIUM, the same style parse(String) expects, so a
        // displayed date can be parsed back.
        return ( date(1,date) );

    }

    public static String date(final int type,final Date date) {

        final int[] types = new int[]{DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};

        // type indexes SHORT, MEDIUM, LONG or FULL; -1 returns Date.toString instead.
        return ( type == -1 ? "" + date : DateFormat.getDateTimeInstance(types[type],types[type]).format(date) );

    }

    public long parse(final String text) throws Exception {

        // Text must match the MEDIUM format; a ParseException propagates to the caller.
        return ( parse(1,text) );

    }

    public static long parse(final int type,final String text) throws Exception {

        final int[] types = new int[]{DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};

        return ( DateFormat.getDateTimeInstance(types[type],types[type]).parse(text).getTime() );

    }

    private void setupLowerPanel() {

	    // The old scroll pane is removed first so that only one table sits in the center.
	    if ( pane != null ) getContentPane().remove(pane);

        setupTable();
        pane = new JScrollPane(table);
        getContentPane().add(pane,"Center");

        getContentPane().validate();
        getContentPane().repaint();
        // The new pane is validated and repainted, then pack resizes the dialog to the new table.
        pack();

    }

    private void action(final ActionEvent event) {

        final Object source = event.getSource();

        if ( source instanceof JButton ) {

            final JButton button = (JButton)source;

            // Search only reloads using the stored start, end and search values; text typed into a
            // field without pressing Enter is not used.
            if ( button.getName().startsWith("Search") ) setupLowerPanel();

        } else if ( source instanceof JTextField ) {

            final JTextField text = (JTextField)source;
            final String name = text.getName();
            final String value= text.getText().trim();

            // Selecting the text lets the next typing replace it.
            text.selectAll();

            if ( name.startsWith("Start") ) {

                try {
                    start = parse(value);
                } catch ( Exception e ) {
                    // On a parse failure the previous start is kept and the exception is shown.
                    JOptionPane.showMessageDialog(this,e);
                }

            } else if ( name.startsWith("End") ) {

                try {
                    end = parse(value);
                } catch ( Exception e ) {
                    JOptionPane.showMessageDialog(this,e);
                }

            } else if ( name.startsWith("Search") ) {
                search = text.getText().trim();
            }

        }

    }

    /**
     *
     * Defines the Table model used to display the logged user options.
     *
     */
    private class DisplayModel extends AbstractTableModel {

        protected String[] columns   = new String[]{"Date","Console","Identity","Text"};
        protected Object[][] tableData   = (Object[][])null;

        public DisplayModel() {

            setupModel();

        }

        private void setupModel() {

            try {
                // The query argument is "startSeconds:endSeconds:search " with a trailing space.
                // Milliseconds are divided by 1000, so 1,700,000,000,000 ms becomes 1700000000.
                final String[][] strings =
                  (String[][])FsmEmulator.serverInterface.queryRepository(
                    "getLog","" + (int)(start/1000L) + ":" + (int)(end/1000L) + ":" + search + " ");

                for ( int j=0 ; j<strings.length ; ++j ) {

                    // The first four cells of each row are parsed as ints where possible, and any
                    // that are not numeric stay 0.
                    final int[] values = new int[]{0,0,0,0};

                    for ( int k=0 ; k<values.length ; ++k ) {
                        try {
                            values[k] = Integer.parseInt(strings[j][k]);
                        } catch ( Exception e ) {}
                    }

                    // Column 0 is seconds and is turned into a formatted date; column 1 becomes
                    // blank when its value is -1. For example, ["1700000000","-1","id","msg"]
                    // becomes [date,"","id","msg"].
                    strings[j][0] = "" + date(values[0]*1000L);
                    strings[j][1] = values[1]==-1 ? "" : strings[j][1];

                }

                tableData = new Object[strings.length][columns.length];

                for ( int j=0 ; j<tableData.length ; ++j ) {
                    for ( int k=0 ; k<columns.length ; ++k ) {
                        tableData[j][k] = strings[j][k];
                    }
                }

            } catch ( Exception e ) {
                // On any failure the table shows zero rows instead of keeping stale data.
                e.printStackTrace();
                tableData = new Object[0][columns.length];
            }

        }

        public synchronized int getColumnCount() {
            return ( columns.length );
        }

        public synchronized int getRowCount() {
            return ( tableData.length );
        }

        public synchronized String getColumnName(final int column) {
            return ( columns[column] );
        }

        public synchronized Object getValueAt(final int row,final int column) {
            // A negative row or column yields null instead of an array index error.
            return ( row  < 0 || column < 0 ? null : tableData[row][column] );
        }

        public synchronized Object[][] getTableData() {
            return ( tableData );
        }

        public synchronized Class getColumnClass(final int column) {
            // Uses row 0's class; every cell holds a String, so every column renders as text.
            return ( getValueAt(0,column).getClass() );
        }

        public synchronized boolean isCellEditable(final int row,final int column) {
            // The log is read-only, so setValueAt is never reached through editing.
            return ( false );
        }

        public synchronized void setValueAt(final Object value,final int row,final int column) {
            tableData[row][column] = value;
        }

        public synchronized void tableChanged(final TableModelEvent event) {
        }

    }

    private JTable     table = null;
    private DisplayModel model = null;

    public void setupTable() {

        model = new DisplayModel();
        table = new JTable(model);

        table.setFont(font);

        initColumnSizes(table);

        // Allows selecting a single cell at a time, so one value can be picked out.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setColumnSelectionAllowed(true);

    }

    private void initColumnSizes(final JTable table) {

        // Preferred widths for Date, Console, Identity and Text, in column order; there must be
        // one per model column.
        final int[] sizes = new int[]{200,60,140,400};

        for ( int j=0 ; j<sizes.length ; ++j ) {
            table.getColumnModel().getColumn(j).setPreferredWidth(sizes[j]);
        }

    }

}
