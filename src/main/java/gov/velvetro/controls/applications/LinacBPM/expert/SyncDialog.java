/*
 * Builds and shows a modal form for setting up a synchronous waveform trigger, then passes the
 * chosen values to a TriggerWriter. The constructor does all the work. getDialog creates the input
 * widgets and stores them in fields, and the option dialog blocks until Send or Cancel is chosen.
 * On Send, the fields are read back, a trigger time is computed from the wait value and the writer
 * is called. The writer's return value, the number of controllers reached, is echoed in an HTML
 * summary. main opens a test frame that launches the dialog with a writer that returns zero.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.BCDDate;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

public class SyncDialog {

    /**
     * These widgets are created by getDialog and are null until it runs, so the constructor must
     * build the dialog before reading any of them.
     */
    private JComboBox wakeUp;
    private JSpinner trigger, count, wait;
    /**
     * Holds the three beam-mode radio buttons; the selected button's action command ("0", "1" or
     * "2") is the mode string sent to the TriggerWriter.
     */
    private ButtonGroup bpmTypeButtonGroup = new ButtonGroup();

    public SyncDialog(JComponent parent, TriggerWriter tw) {

        JComponent dialog = getDialog();
        Object[] options = new Object[] { "Send", "Cancel" };
        // Send sits at index 0, which equals YES_OPTION; Cancel is the default button, and closing
        // the window returns CLOSED_OPTION, so Cancel and close both take the else branch.
        int rc = JOptionPane.showOptionDialog(parent, dialog, "Create trigger for new Sync DAQ", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);

        if (rc == JOptionPane.YES_OPTION) {

            // Two stamps come from separate clock reads: future is advanced by the wait value and
            // becomes the trigger time, while now is only shown in the summary table.
            BCDDate future = new BCDDate(System.currentTimeMillis());
            BCDDate now = new BCDDate(System.currentTimeMillis());
            // The wait spinner holds strings, and all entries from getWaitStrings are digit
            // strings, so parseInt accepts any of them; the default of 45 is shown to the user as
            // 45 sec.
            future.add(Integer.parseInt((String) wait.getValue()));

            // getSelection is not null here because getDialog preselects the Booster button, and a
            // ButtonGroup gives the user no way to clear it.
            int recipients = tw.setupSDAQWTrigger(bpmTypeButtonGroup.getSelection().getActionCommand(), wakeUp.getSelectedItem(), trigger.getValue(), count.getValue(),
                                                  future, Integer.parseInt((String) wait.getValue()));

            // Plural endings follow the values: 1 recipient reads "controller" while 0 or 62 read
            // "controllers"; the count spinner holds strings, so comparing with "1" chooses
            // "event" or "events".
            JOptionPane.showMessageDialog(parent, "<html>"
                    + "<font size='+2'>Synchronous DAQ Waveform</font><br />"
                    + "<i>Instructions have been sent to " + recipients + " controller" + (recipients == 1 ? "" : "s") + ".</i><br /><br />"
                    
                    + "<table border='1' cellpadding='2'>"
                    + "<tr><td align='right'>Wake up on event</td><td bgcolor='white'>" + wakeUp.getSelectedItem() + "</td></tr>"
                    + "<tr><td align='right'>Trigger on event</td><td bgcolor='white'>" + trigger.getValue() + "</td></tr>"
                    + "<tr><td align='right'>Trigger after</td><td bgcolor='white'>" + count.getValue() + " event" + (count.getValue().equals("1") ? "" : "s") + "</td></tr>"
                    + "<tr><td align='right'>Wait</td><td bgcolor='white'>" + wait.getValue() + " sec</td></tr>"                    
                    + "<tr><td align='right'><i>Trigger after this time</i></td><td bgcolor='white'><i>" + future + "</i></td></tr>"
                    + "<tr><td align='right'><i>Time now is </i></td><td bgcolor='white'><i>" + now + "</i></td></tr>"
                    
                    + "<tr><td colspan='2' bgcolor='white'>" + new Date() + "</td></tr>"
                    + "</table></html>");

        } else {
            System.err.println("Trigger signal NOT sent");
        }
    }

    /**
     * Lays out a GridBagLayout form with the radio box spanning three columns in row 1. Each later
     * row has a right-anchored label in column 1 and a left-anchored input in column 2, with "Sec"
     * alone in column 3. The one constraint object carries anchor and gridwidth forward, so each
     * is set again wherever it must change.
     */
    private JComponent getDialog() {

        JPanel retval = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);

        Box bpmTypeButtons = Box.createVerticalBox();
        JRadioButton b1 = new JRadioButton("66 MeV Beam to NTF");
        b1.setActionCommand("0");
        bpmTypeButtons.add(b1);
        bpmTypeButtonGroup.add(b1);
        JRadioButton b2 = new JRadioButton("400 MeV Beam to Linac Dump");
        b2.setActionCommand("1");
        bpmTypeButtons.add(b2);
        bpmTypeButtonGroup.add(b2);
        JRadioButton b3 = new JRadioButton("400 MeV Beam to Booster");
        b3.setActionCommand("2");
        bpmTypeButtons.add(b3);
        bpmTypeButtonGroup.add(b3);
        bpmTypeButtonGroup.setSelected(b3.getModel(), true);

        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 3;
        retval.add(bpmTypeButtons, c);

        c.gridy++;
        c.gridx = 1;
        c.gridwidth = 1;
        retval.add(new JLabel("Wake-up event: "), c);
        wakeUp = new JComboBox(new Object[] { "$12", "$??" });
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        retval.add(wakeUp, c);

        c.gridx = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        retval.add(new JLabel("Trigger Event: "), c);
        Object[] triggerValues = new Object[] { "$03", "$09", "$0A", "$52", "$A0", "$AD", "$AF" };
        SpinnerListModel sm = new SpinnerListModel(triggerValues);
        sm.setValue(triggerValues[3]);
        trigger = new JSpinner(sm);
        trigger.setPreferredSize(new Dimension(56, 23));
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        retval.add(trigger, c);

        c.gridx = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        retval.add(new JLabel("Count: "), c);
        sm = new SpinnerListModel(getCountStrings());
        count = new JSpinner(sm);
        // SpinnerListModel rejects values not in its list with IllegalArgumentException; "1" here
        // and "45" below both appear in their lists.
        count.setValue("1");
        count.setPreferredSize(new Dimension(56, 23));
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        retval.add(count, c);

        c.gridx = 1;
        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        retval.add(new JLabel("Time to wait: "), c);
        sm = new SpinnerListModel(getWaitStrings());
        sm.setValue("45");
        wait = new JSpinner(sm);
        wait.setPreferredSize(new Dimension(56, 23));
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        retval.add(wait, c);
        c.gridx++;
        retval.add(new JLabel("Sec"), c);

        JLabel disclaimer = new JLabel("<html><p align='center'><i>Note: Distributing the information to all<br>62 BPM nodes<br>takes about 25 seconds</i></p></html>");
        c.gridx = 1;
        c.gridy++;
        c.gridwidth = 3;
        retval.add(disclaimer, c);
        
        return retval;
    }

    /**
     * Returns 21 count choices as strings: 0 through 9, then 10 to 55 in steps of 5 (i = 9 gives
     * 10 + 45 = 55), then 100.
     */
    private static String[] getCountStrings() {
        String[] array = new String[21];
        for (int i = 0; i < 10; i++) {
            array[i] = "" + i;
        }
        for (int i = 0; i < 10; i++) {
            array[10 + i] = "" + (10 + i * 5);
        }
        array[20] = "100";
        return array;
    }

    /**
     * Returns 22 wait choices as strings: 10 to 100 in steps of 5 (i = 18 gives 10 + 90 = 100),
     * then 120, 180 and 240.
     */
    private static String[] getWaitStrings() {
        String[] array = new String[22];
        for (int i = 0; i < 19; i++) {
            array[i] = "" + (10 + i * 5);
        }
        array[19] = "120";
        array[20] = "180";
        array[21] = "240";
        return array;
    }

    /**
     * Each button press builds a new SyncDialog whose writer returns 0, so the summary reports 0
     * controllers.
     */
    public static final void main(String[] args) {

        JFrame f = new JFrame();
        // Exiting on close also ends the endless refresh thread below.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final JLabel l = new JLabel(new Date() + " --- " + new BCDDate(System.currentTimeMillis()));
        l.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JButton b = new JButton("Launch dialog");
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new SyncDialog(l, new TriggerWriter() {
                    @Override
                    public int setupSDAQWTrigger(String bpmType, Object wakeUpEvent, Object triggerEvent, Object count, BCDDate date, Number waitTime) {
                        return 0;
                    }
                });
            }
        });
        Box b2 = Box.createVerticalBox();
        b2.add(l);
        b2.add(b);
        f.setContentPane(b2);
        f.pack();
        f.setVisible(true);

        // Refreshes the label once a second with the current Date beside a BCDDate of the same
        // moment; an interrupted sleep is ignored and the loop carries on.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    l.setText(new Date() + " --- " + new BCDDate(System.currentTimeMillis()));
                }
            }
        }.start();

    }
}
