/*
 * Lists launched FSMs or PetriNets, either as a searchable history or as the ones currently
 * running, using rows from the server's "getLogHistory". In history mode a top panel has start and
 * end date fields, search text, a Search button and, in cleanup mode, a Delete button. Pressing
 * Enter in a field stores its value into times or find. Search or Delete then runs setupDialog,
 * which rebuilds the whole content pane and queries again with those values.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 *
 * This class is used to show history information for a particular FSM,
 * or the FSMs that are currently running.
 *
 */
public class FsmLogDialog extends JDialog {

    /**
     * Defaults to the first "Fsm" type from the server; name() compares type against it to label
     * the dialog "Fsm" or "PetriNet".
     */
    private int     type       = FsmEmulator.serverInterface.getTypes("Fsm")[0];
    private boolean isCurrent = false;
    private boolean isCleanup  = false;

    /**
     * Builds no content, because setupDialog is not called.
     */
    public FsmLogDialog() {}

    public FsmLogDialog(final boolean isCurrent,final boolean isCleanup) {
	    this(FsmEmulator.serverInterface.getTypes("Fsm")[0],isCurrent,isCleanup);
    }

    public FsmLogDialog(final int type, final boolean isCurrent,final boolean isCleanup) {

        this.type      = type;
        this.isCurrent = isCurrent;
        this.isCleanup = isCleanup;

        setupDialog();

    }

    /**
     * times[0] is the start and times[1] the end, in milliseconds, from seven days ago to one day
     * ahead; the date fields are named "0" and "1" to match.
     */
    private long[] times = new long[]{System.currentTimeMillis() - 1000L*60*60*24*7,System.currentTimeMillis() + 1000L*60*60*24};
    private String find  = "";

    private void setupDialog() {

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());

        // Current mode shows only the table, so times and find keep their initial values.
        if ( isCurrent == false ) setupTopPanel();
        setupBottomPanel();
        pack();

        setTitle(isCurrent ? "Currently Running " + name() + "s" : "History Of Launched " + name() + "s" );

    }

    private void setupTopPanel() {

        final AbstractAction listener = new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                action(event);
            }
        };

        // Zero rows with 5 or 6 columns: the 7 components, or 8 with Delete, always fill two rows.
        final JPanel panel = new JPanel(new GridLayout(0,isCleanup ? 6 : 5));
        final String[] strings = new String[]{"  Start Date","  End Date"};

        for ( int j=0 ; j<strings.length ; ++j ) {

            final JLabel label = new JLabel(strings[j]);

            // the field name is the index into times
            final JTextField text = new JTextField(""+date(0,new Date(times[j])));
            text.setName(""+j);
            text.addActionListener(listener);

            panel.add(label);
            panel.add(text);

        }

        final JButton button = new JButton("Search");
        button.setName("Search");
        button.addActionListener(listener);

        panel.add(button);

        if ( isCleanup ) {

            final JButton delete = new JButton("Delete");
            delete.setName("Delete");
            delete.addActionListener(listener);

            panel.add(delete);

        }

        panel.add(new JLabel("Search Text"));

        // This local field shadows the find member and starts out showing its stored text.
        final JTextField find = new JTextField(this.find);
        find.setName("Find");
        find.addActionListener(listener);

        panel.add(find);

        getContentPane().add(panel,"North");

    }

    private void setupBottomPanel() {

            try {
            String[] columns = null;

            // The argument is "type:isCurrent: find :start:end", with the times in milliseconds
            // and spaces around the search text.
            String[][] objects =
              (String[][])FsmEmulator.serverInterface.execute(
                "getLogHistory",
                type + ":" + isCurrent + ": " + find + " :" + times[0] + ":" + times[1]);


            final int size = objects.length;

            final Font font = new Font(FsmLogDialog.this.getFont().getName(),FsmLogDialog.this.getFont().getStyle(),10);

            JTable table = new JTable(objects,columns = new String[]{
                                                     name(),"Type","Started","Last Updated","Completed",
                                                     "Makes Settings","Writes D/B","Sends Acnet Msgs","Identity"});

            final JScrollPane pane = new JScrollPane(table);
            table.setFont(font);

            // 20 pixels per row, clamped to 100–400. For example, 3 rows give 100, 12 rows give
            // 240 and 30 rows give 400.
            final int height = Math.min(Math.max(20*size,100),400);
            pane.setPreferredSize(new Dimension(800,height));
            getContentPane().add(pane,"Center");

            } catch ( Exception e ) {
                // On failure no table is added, so the dialog shows only the top panel, if there
                // is one.
                e.printStackTrace();
            }

    }

    private String name() {

        return ( type == FsmEmulator.serverInterface.getTypes("Fsm")[0] ? "Fsm" : "PetriNet" );

    }

    private void action(final ActionEvent event) {

        final Object source = event.getSource();

        if ( source instanceof JTextField ) {

            final JTextField text = (JTextField)source;
            final String     value= text.getText();

            if ( text.getName().startsWith("Find") ) {
                find = value.trim();
            } else {

                // Any field that is not "Find" is a date field whose name is its index into times.
                final int index = Integer.parseInt(text.getName().trim());

                try {

                    // A parse failure leaves the old time and gives no message.
                    times[index]   = parse(0,value);

                    text.selectAll();

                } catch ( Exception e ) {}

            }

        } else if ( source instanceof JButton ) {

            final JButton button = (JButton)source;

            if ( button.getName().startsWith("Search") ) {

                // Rebuilds the whole dialog, including the top panel, with the stored filters.
                setupDialog();

            } else if ( button.getName().startsWith("Delete") ) {

                try {

                    // Deletion is bounded by the time range only; the search text is not sent.
                    FsmEmulator.serverInterface.writeRepository("deleteLog","" + times[0] + ":" + times[1]);

                    setupDialog();

                } catch ( Exception e ) {}

            }

        }

    }

    public static String date(final int type,final Date date) {

        final int[] types = new int[]{DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};

        // type indexes SHORT, MEDIUM, LONG or FULL; -1 returns Date.toString instead.
        return ( type == -1 ? "" + date : DateFormat.getDateTimeInstance(types[type],types[type]).format(date) );

    }

    public static long parse(final int type,final String text) throws Exception {

        final int[] types = new int[]{DateFormat.SHORT,DateFormat.MEDIUM,DateFormat.LONG,DateFormat.FULL};

        // Throws ParseException when the text does not match the chosen style.
        return ( DateFormat.getDateTimeInstance(types[type],types[type]).parse(text).getTime() );

    }

}
