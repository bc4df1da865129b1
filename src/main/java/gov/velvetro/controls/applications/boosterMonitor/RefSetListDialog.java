/*
 * Shows a modal Swing dialog for picking one stored reference set name and returns that choice to
 * the caller. A single dialog lives in a static field, so initialize must run once before
 * showDialog. Each showDialog call reloads the list from xref.findNamesInCache(), resets
 * selectFlag, and blocks while the dialog is visible. The Select button sets the static flag and
 * value, and the Cancel button only hides the dialog, so showDialog returns null unless Select was
 * pressed. main is a small demo frame that wires the dialog and a name prompt to two buttons.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * <p>
 * A modal dialog which allows you to select a stored reference set name. The
 * names are taken from DeviceReferenceSet.
 * </p>
 */
public class RefSetListDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * The single instance used by the static methods; it stays null until initialize runs, and
     * while null showDialog only prints an error and returns null.
     */
    private static RefSetListDialog dialog;
    /**
     * Last captured selection, shared across showings; showDialog returns it only when selectFlag
     * is true.
     */
    private static String value = "";
    private JList list;
    String[] refList;
    DeviceReferenceSet xref ;
    private static boolean selectFlag;

    public static void initialize() {
        dialog = new RefSetListDialog(null);
    }

    public static String showDialog() {
        if (dialog != null) {
            // Records the selection left over from the previous showing before the list is
            // reloaded.
            dialog.setValue();
            dialog.setListData();
            dialog.setLocationRelativeTo(null);
            // Cleared before showing so that closing the window or pressing Cancel makes the call
            // return null; the modal setVisible call blocks until the dialog is hidden.
            selectFlag = false;
            dialog.setVisible(true);
        } else {
            System.err.println("ListDialog requires you to call initialize before calling showDialog.");
        }

        if (selectFlag)
            return value;
        else
            return null;
    }

    private void setValue() {
        try {
            // getSelectedValue gives null when no row is selected, so toString throws; the catch
            // leaves value unchanged in that case.
            value = list.getSelectedValue().toString();
        } catch (Exception e) {
            System.err.println("Unable to set value:" + e);
        }
    }

    private RefSetListDialog(Frame frame) {

        // The true argument makes the dialog modal, which is what lets showDialog wait for a
        // button press.
        super(frame, "Reference Set Selection", true);

        JButton cancelButton = new JButton("Cancel");
        JButton setButton = new JButton("Select");

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RefSetListDialog.dialog.setVisible(false);
                selectFlag = false;
            }
        });

        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Flag and value are set before hiding because hiding releases the blocked
                // showDialog call, which then reads both.
                selectFlag = true;
                setValue();
                RefSetListDialog.dialog.setVisible(false);
            }
        });

        xref = new DeviceReferenceSet();
        list = new JList();
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setListData();

        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(250, 80));
        listScroller.setMinimumSize(new Dimension(250, 80));
        listScroller.setAlignmentX(LEFT_ALIGNMENT);

        JPanel listPane = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Reference Sets");
        label.setLabelFor(list);
        listPane.add(label, BorderLayout.NORTH);
        listPane.add(listScroller, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel(new GridLayout(1, 2));
        buttonPane.add(cancelButton);
        buttonPane.add(setButton);

        Container contentPane = getContentPane();
        contentPane.add(listPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        pack();
    }

    private void setListData() {
        // When findNamesInCache returns null, a one-entry list holding the empty string is used
        // instead, so the list always has a row to select.
        refList = xref.findNamesInCache();

        if (refList == null) {
            refList = new String[1];
            refList[0] = "";
        }

        list.setListData(refList);

        // Preselecting the first row means Select yields the first name if the user picks nothing
        // else.
        list.setSelectedIndex(0);
    }

    /*************************************************************************************
     ************************ test code **************************************************
     *************************************************************************************/

    public static void main(String args[]) {

        // //////////////////////////////////
        // All we are doing here is showing that we can get
        // something selected from a list. The idea for the reading
        // of the reference set would go here.
        // //////////////////////////////////

        JFrame f = new JFrame("BM Ref Set Selection");
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        final JButton loadButton = new JButton("Reload RefSet");
        final JButton saveButton = new JButton("Save RefSet");

        // Must run before either button is used, because showDialog does nothing useful while the
        // static dialog is null.
        RefSetListDialog.initialize();

        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null result means the dialog ended without Select.
                String uname = RefSetListDialog.showDialog();
                if (uname != null) {
                    System.out.println("call method here with (" + uname + ")");
                }
            }

        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String inputName = JOptionPane
                        .showInputDialog("Please input reference tag");
                // Cancelling the prompt gives null and an empty entry is ignored, so no name is
                // built in either case.
                if ((inputName != null) && (!inputName.equals(""))) {

                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                    Calendar calendar = new GregorianCalendar();
                    String sday = sf.format(calendar.getTime());

                    DeviceReferenceSet xx = new DeviceReferenceSet();
                    // The name joins an eight-digit yyyyMMdd day stamp, the separator from
                    // DeviceReferenceSet, and the typed tag, so a tag "run1" ends the name with
                    // the separator followed by "run1".
                    String uname = sday + xx.getFieldSeparator() + inputName;
                    System.out.println("call method here with (" + uname + ")");
                }
            }
        });

        JPanel contentPane = new JPanel(new GridLayout(1, 2));
        f.setContentPane(contentPane);
        contentPane.add(loadButton);
        contentPane.add(saveButton);

        // Display the window.
        f.pack();
        f.setVisible(true);
    }
}
