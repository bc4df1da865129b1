/*
 * Builds a Swing panel for picking a particle and channel and for setting up, starting and
 * aborting two phase-data capture buffers, then keeps it in step with incoming readings.
 * setupPanel builds every component from the shared PhaseParameters, registers each named
 * component in a map and hands one action object to Readings. That action handles both user input
 * and readings updates, telling them apart by the type of the event source. User edits go back
 * into PhaseParameters through param.map, Collect and Abort buttons push settings through
 * Settings, and readings strings are parsed into a double array whose indexes depend on particle
 * and channel.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NovicePanel extends GenericPanel {

    /**
     * Shared parameter state: setupPanel reads it to fill every widget and each handler writes
     * user input or parsed readings back into it.
     */
    private PhaseParameters param = null;
    private Readings readings = null;
    private Settings settings = null;
    private Lock lock = null;

    /**
     * All four fields are assigned before setupPanel runs, because building the panel reads param
     * and registers the action with readings straight away.
     */
    public NovicePanel(PhaseParameters param, Readings readings, Settings settings, Lock lock) {
        this.param = param;
        this.readings = readings;
        this.settings = settings;
        this.lock = lock;
        setupPanel();
    }

    /**
     * Can run more than once, because a particle selection calls it again, so it clears the old
     * components and rebuilds everything from the current param values.
     */
    public void setupPanel() {

        removeAll();
        readings.removeAction(action);

        GridBagConstraints gc = new GridBagConstraints(); // generic grid constraints
        font = new Font("Arial", Font.BOLD, 10);
        // A fresh action is created on each build and simply forwards every event to the private
        // action method.
        action = new AbstractAction() {
            public void actionPerformed(ActionEvent evnt) {
                action(evnt);
            }
        };

        JPanel all = new JPanel(new GridLayout(0,2));

        // top-left panel
        JPanel topLeft = new JPanel(new GridBagLayout());
        // container for both buffer panes
        JPanel bandp = new JPanel(new GridLayout(0,2));

        // note: top-right panel, "NotesPane"
        // declared below to allow its
        // definition to appear sequential.

        // bottom containers
        JPanel bufferOnePane = new JPanel(new BorderLayout());
        JPanel bufferTwoPane = new JPanel(new BorderLayout());

        // bufferOne sections
        // i.e. left-hand side of GUI
        JPanel bufferOneStatus = new JPanel(new GridBagLayout());
        JPanel bufferOneType = new JPanel(new GridBagLayout());
        JPanel bufferOneCollect = new JPanel(new GridBagLayout());

        // bufferTwo sections
        // i.e. right-hand side of GUI
        JPanel bufferTwoStatus = new JPanel(new GridBagLayout());
        JPanel bufferTwoType = new JPanel(new GridBagLayout());
        JPanel bufferTwoCollect = new JPanel(new GridBagLayout());

        // ============================================
        // define particle and channel selection panel
        // ============================================
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        topLeft.add(label(" Particle",100,20),grid(gc,0,1,0));
        // The combo box starts on PARTICLES[param.particle], so param.particle must be a valid
        // index into that array. Wrapping the box in map registers it under "Particle".
        topLeft.add(map("Particle",box("Particle",PhaseParameters.PARTICLES[param.particle],PhaseParameters.PARTICLES,"",100,20)),grid(gc,1,1,0));
        topLeft.add(label(" ",100,20),grid(gc,2,1,0));
        topLeft.add(label(" ",100,20),grid(gc,3,1,0));
        topLeft.add(label(" ",400,20),grid(gc,0,4,1));
        topLeft.add(label(" Channel",100,20),grid(gc,0,1,2));
        topLeft.add(map("Channel",field("",""+param.channel,"",100,20)),grid(gc,1,1,2));
        topLeft.add(label(" ",100,20),grid(gc,2,1,2));
        topLeft.add(label(" ",100,20),grid(gc,3,1,2));
        // ==============================
        topLeft.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        // add information regarding adata
        // access via ACNET
        // top-right panel, "NotesPane"
        // ================================
        String[] notes = {
            "ACNET Devices available for datalogging/FTP\n",
            "T:L#XDEG[0...36] is the bunch-by-bunch phase data.\n",
            "T:L#XRMS[0...36] is the bunch-by-bunch oscillation data.\n",
            "   Where  # is the channel number.\n",
            "          and X indicates [P]rotons or [A]ntiprotons\n",
            "          and the 0th element is the average of all bunches."
        };
        // The six note lines are joined into one read-only block. Each line already ends in a
        // newline except the last.
        JTextArea noteListing = new JTextArea(notes[0].concat(notes[1]).concat(notes[2]).concat(notes[3]).concat(notes[4]).concat(notes[5]));
        JScrollPane noteListingScrollPane = new JScrollPane(noteListing);
        noteListing.setEditable(false);
        // ================================

        // ===================
        // define status panel
        // ===================
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.NONE;
        bufferOneStatus.add(label(" BUFFER ONE",100,20),grid(gc,0,1,0));
        // Status and task fields are registered under fixed names ("Status1", "Task1" and so on)
        // because handleReadings finds them in the map by those names to recolor them.
        bufferOneStatus.add(map("Status1",field("Status1",param.bufferOne.status(),"",300,20)),grid(gc,1,3,0));
        bufferOneStatus.add(label(" TASK ONE",100,20),grid(gc,0,1,1));
        bufferOneStatus.add(map("Task1",field("Task1",param.bufferOne.taskStatus(),"",300,20)),grid(gc,1,3,1));

        // =================
        // define type panel
        // =================
        bufferOneType.add(label(" Start",100,20),grid(gc,0,1,0));
        bufferOneType.add(label(" the capture of ",100,20),grid(gc,1,1,0));
        bufferOneType.add(map("Type1",box("Type1",PhaseParameters.TYPES[param.bufferOne.dataType],PhaseParameters.TYPES,"",100,20)),grid(gc,2,1,0));
        bufferOneType.add(label("",100,20),grid(gc,3,1,0));
        bufferOneType.add(label("",400,20),grid(gc,0,4,1));
        bufferOneType.add(label(" data during",100,20),grid(gc,0,1,2));
        // The shown condition is NAMES[condSet], so condSet must stay within the bounds of
        // bufferOne.NAMES.
        bufferOneType.add(map("CondSet",box("CondSet",param.bufferOne.NAMES[param.bufferOne.condSet],param.bufferOne.NAMES,"",200,20)),grid(gc,1,2,2));
        bufferOneType.add(label("",100,20),grid(gc,3,1,2));

        // =====================
        // define collect panel
        // =====================
        bufferOneCollect.add(label("",300,20),grid(gc,0,3,0));
        bufferOneCollect.add(map("Collect1",button("Collect1",param.bufferOne.collect(),100,20)),grid(gc,3,1,0));
        // The button must already be in the map at this point, because enable looks it up by name;
        // its starting state follows collid() from the current parameters.
        enable("Collect1",param.bufferOne.collid());

        bufferOneStatus.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        bufferOneType.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        bufferOneCollect.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        // ===================
        // define status panel
        // ===================
        gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.VERTICAL;
        bufferTwoStatus.add(label(" BUFFER TWO",100,20),grid(gc,0,1,0));
        bufferTwoStatus.add(map("Status2",field("Status2",""+param.bufferTwo.status(),"",300,20)),grid(gc,1,3,0));
        bufferTwoStatus.add(label(" TASK TWO",100,20),grid(gc,0,1,1));
        bufferTwoStatus.add(map("Task2",field("Task2",param.bufferTwo.taskStatus(),"",300,20)),grid(gc,1,3,1));

        // =================
        // define type panel
        // =================
        bufferTwoType.add(label(" Start ",100,20),grid(gc,0,1,0));
        bufferTwoType.add(label(" the capture of ",100,20),grid(gc,1,1,0));
        bufferTwoType.add(map("Type2",box("Type2",PhaseParameters.TYPES[param.bufferTwo.dataType],PhaseParameters.TYPES,"",100,20)),grid(gc,2,1,0));
        bufferTwoType.add(label("",100,20),grid(gc,3,1,0));
        bufferTwoType.add(label(" starting at",100,20),grid(gc,0,1,1));
        // The start event is shown in hexadecimal, for example 29 appears as "1d".
        bufferTwoType.add(map("StartEvent2",field("StartEvent2",Integer.toHexString(param.bufferTwo.startEvent),"",200,20)),grid(gc,1,2,1));
        bufferTwoType.add(label(" ",100,20),grid(gc,3,1,1));
        // block
        bufferTwoType.add(label(" with (usec) delay",100,20),grid(gc,0,1,2));
        bufferTwoType.add(map("StartDelay2",field("StartDelay2",""+param.bufferTwo.startDelay,"",100,20)),grid(gc,1,1,2));
        bufferTwoType.add(label("",100,20),grid(gc,2,1,2));
        bufferTwoType.add(label("",100,20),grid(gc,3,1,2));
        // block
        bufferTwoType.add(label(" until detecting a phase variance of (degree, rms) ",300,20),grid(gc,0,3,3));
        bufferTwoType.add(map("StopCond",field("StopCond",""+param.bufferTwo.stopCond,"",100,20)),grid(gc,3,1,3));
        bufferTwoType.add(label("",100,20),grid(gc,0,1,4));
        bufferTwoType.add(label("",100,20),grid(gc,1,1,4));
        bufferTwoType.add(label("",100,20),grid(gc,2,1,4));
        bufferTwoType.add(label("",100,20),grid(gc,3,1,4));

        // =====================
        // define collect panel
        // =====================
        bufferTwoCollect.add(label("",300,20),grid(gc,0,3,0));
        bufferTwoCollect.add(map("Collect2",button("Collect2",param.bufferTwo.collect(),100,20)),grid(gc,3,1,0));
        // Same rule as for Collect1: the button is registered first, then enabled or disabled from
        // bufferTwo.collid().
        enable("Collect2",param.bufferTwo.collid());

        bufferTwoStatus.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        bufferTwoType.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        bufferTwoCollect.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        // ==========================================================
        // add all panels
        // ==========================================================
        all.add(topLeft);
        all.add(noteListingScrollPane);
        bufferOnePane.add(bufferOneStatus,BorderLayout.NORTH);
        bufferOnePane.add(bufferOneType,BorderLayout.CENTER);
        bufferOnePane.add(bufferOneCollect,BorderLayout.SOUTH);
        bufferTwoPane.add(bufferTwoStatus,BorderLayout.NORTH);
        bufferTwoPane.add(bufferTwoType,BorderLayout.CENTER);
        bufferTwoPane.add(bufferTwoCollect,BorderLayout.SOUTH);
        bandp.add(bufferOnePane);
        bandp.add(bufferTwoPane);
        
        // The particle/channel row and the notes sit at the top, with the two buffer columns side
        // by side in the centre.
        setLayout(new BorderLayout());
        add(all,BorderLayout.NORTH);
        add(bandp,BorderLayout.CENTER);
        // Registered last, so any readings event arriving after this point finds every named
        // component already in the map.
        readings.setAction(action);

    }

    /**
     * Maps a component name to its widget. It is filled during setupPanel and read by
     * handleReadings and enable; a rebuild overwrites entries that share a name.
     */
    private HashMap map = new HashMap();
    /**
     * Returns the same component it stores, so a widget can be registered and added to its
     * container in one expression.
     */
    private Component map(String name, Component comp) { map.put(name,comp); return comp; }

    /**
     * Dispatches on the source type: combo boxes, buttons and text fields come from user input,
     * while a String source carries readings data.
     */
    private void action(ActionEvent evnt) {

        Object source = evnt.getSource();
        if (source instanceof JComboBox) {
            JComboBox box = (JComboBox)source;
            String key = box.getName();
            int index = box.getSelectedIndex();
            // Combo boxes store their selected index as a string, not the item text, so param.map
            // receives for example "1" for the second entry.
            param.map(key,""+index);
            switch (param.mapName(key))
                {
                    // Case 1 reloads readings for the new selection, expands the returned values
                    // into param, logs each non-empty message, then rebuilds the panel. Any
                    // exception from the reload is swallowed, and the rebuild runs either way.
                    case 1:
                        try {
                            Object[] reload = readings.reload(param);
                            double[] dd = (double[])reload[0];
                            String[] msgs = (String[])reload[1];
                            param.expand(dd);
                            for (int i=0; i<msgs.length; i++)
                                if (!"".equals(msgs[i])) global("LogERROR : "+msgs[i]);
                        } catch (Exception exc) {}
                        setupPanel();
                        break;
                    default:
                        break;
                }
            global("ReloadExpert");
        } else if (source instanceof JButton) {
            JButton btn = (JButton)source;
            String key = btn.getName();
            // Buttons pass an empty value. Only the key matters, because mapName decides which
            // buffer's collect handler runs.
            param.map(key,"");
            switch (param.mapName(key))
                {
                    // Case 22 goes to buffer 1 and case 23 to buffer 2. The button's current text
                    // ("COLLECT..." or "ABORT...") picks the operation.
                    case 22:
                        handleCollect(btn.getText(),1);
                        break;
                    case 23:
                        handleCollect(btn.getText(),2);
                        break;
                    default:
                        break;
                }

            global("ReloadExpert");
        } else if (source instanceof JTextField) {
            JTextField fld = (JTextField)source;
            String key = fld.getName();
            String text = fld.getText().trim();
            param.map(key,text);
            // Selecting the whole text after Enter lets the user type over the value they just
            // entered.
            fld.selectAll();
            global("ReloadExpert");
        } else if (source instanceof String) {
            // substring(8) strips the eight-character "Readings" prefix and passes on only the
            // colon-separated values.
            String text = (String)source;
            if (text.startsWith("Readings"))
                handleReadings(text.substring(8));
        }


    }

    /**
     * Parses the colon-separated values into doubles. A token that fails to parse leaves 0.0 in
     * its slot, so positions still line up. The highest index read is 22 when particle is 0 and 30
     * when it is 1, so the string needs at least 23 or 31 tokens.
     */
    private void handleReadings(String readings) {

        // scolor is indexed by statid()+1, so statid values from -1 to 6 map onto its eight
        // entries. tcolor is indexed by taskStatus modulo 8.
        Color[] scolor = new Color[]{ Color.red, Color.yellow, Color.yellow, Color.green, Color.red, Color.red, Color.yellow, Color.red };
        Color[] tcolor = new Color[]{ Color.red, Color.yellow, Color.yellow, Color.yellow, Color.green, Color.red, Color.yellow, Color.red };

        StringTokenizer rtkns = new StringTokenizer(readings,":");
        double[] result = new double[rtkns.countTokens()];

        int j = 0;
        while (rtkns.hasMoreTokens()) {
            try {
                result[j] = (Double.valueOf(rtkns.nextToken().trim())).doubleValue();
            } catch (Exception exc) {
                // probably not a number - leave value
            }
            j++;
        }

        // Index base is 2*particle+channel-1, with buffer two at +4 and the enable flags at +8 and
        // +12. Example: particle 1 and channel 2 give base 3, so status1=result[3],
        // status2=result[7], enable1=result[11], enable2=result[15].
        param.bufferOne.status = (int)result[2*param.particle+param.channel-1];
        param.bufferTwo.status = (int)result[2*param.particle+param.channel-1+4];
        param.bufferOne.enableR = (int)result[2*param.particle+param.channel-1+8] > 0;
        param.bufferTwo.enableR = (int)result[2*param.particle+param.channel-1+12] > 0;
        param.bufferOne.taskStatus = getTaskStatus(result,1);
        param.bufferTwo.taskStatus = getTaskStatus(result,2);

        // Task values sit in an eight-slot block per particle starting at 12. For particle 0,
        // buffer one reads result[17] and buffer two reads result[21].
        param.bufferOne.taskValue = (int)result[12+8*param.particle+4+1];
        param.bufferTwo.taskValue = (int)result[12+8*param.particle+8+1];

        ((JTextField)map.get("Status1")).setText(param.bufferOne.status());
        ((JTextField)map.get("Status1")).setForeground(Color.black);
        ((JTextField)map.get("Status1")).setBackground(scolor[param.bufferOne.statid()+1]);

        ((JTextField)map.get("Status2")).setText(param.bufferTwo.status());
        ((JTextField)map.get("Status2")).setForeground(Color.black);
        ((JTextField)map.get("Status2")).setBackground(scolor[param.bufferTwo.statid()+1]);

        ((JTextField)map.get("Task1")).setText(param.bufferOne.taskStatus());
        ((JTextField)map.get("Task1")).setForeground(Color.black);
        ((JTextField)map.get("Task1")).setBackground(tcolor[param.bufferOne.taskStatus%tcolor.length]);

        ((JTextField)map.get("Task2")).setText(param.bufferTwo.taskStatus());
        ((JTextField)map.get("Task2")).setForeground(Color.black);
        ((JTextField)map.get("Task2")).setBackground(tcolor[param.bufferTwo.taskStatus%tcolor.length]);

        ((JButton)map.get("Collect1")).setText(param.bufferOne.collect());
        ((JButton)map.get("Collect2")).setText(param.bufferTwo.collect());

        // Re-evaluated on every reading, so the Collect buttons follow the live collid() state.
        enable("Collect1", param.bufferOne.collid());
        enable("Collect2", param.bufferTwo.collid());

    }

    /**
     * COLLECT checks the parameters, configures the buffer and sets its enable device to 1; ABORT
     * sends a control value of 2. Errors are only logged through global with a "Log" prefix.
     */
    private void handleCollect(String command, int buffer) {
        if (command.startsWith("COLLECT")) { // handle enable of collect

            // A non-empty message from sanityCheck is shown in a dialog and stops the collect
            // before anything is sent.
            String message = param.sanityCheck(false, buffer);
            if ("" != message) {
                JOptionPane.showMessageDialog(this,"ERROR : "+message);
                return;
            }

            global("LogStarting Data Collection for Buffer "+buffer+" : Waiting to Record Data .....");

            try {
                settings.configure(buffer, param);
            } catch (Exception exc) {
                global("Log"+exc.getMessage());
            }
            // Kept in its own try, so the enable device is still set even when configure throws.
            try {
                settings.set(buffer==1 ? param.b1enabN() : param.b2enabN(), 1);
            } catch (Exception exc) {
                global("Log"+exc.getMessage());
            }

        } else if (command.startsWith("ABORT")) {

            global("LogAborting Data Collection for Buffer "+buffer+" .....");

            try {
                // The device name depends on particle and buffer: particle 0 with buffer 2 gives
                // "G:PHASB2", and any other particle gives "A", as in "G:PHASA1".
                settings.control("G:PHAS"+(param.particle==0?"B":"A")+buffer,2);
            } catch (Exception exc) {
                global("Log"+exc.getMessage());
            }

        }

    }

    /**
     * Reads the lock flag at 12+8*particle+4*buffer and the status two slots later. Example:
     * particle 0 and buffer 1 give lock at result[16] and status at result[18].
     */
    private int getTaskStatus(double[] result, int buffer) {

        // address = 12+8*particle+4*buffer+0
        // lock = 1/0
        // status = 2
        boolean lock = result[12+8*param.particle+4*buffer+0] != 0.0;
        int status = 0;
        // When the lock slot is non-zero the status is not read and 0 is returned.
        if (!lock) {
            status = (int)result[12+8*param.particle+4*buffer+2];
        }
        return status;

    }

    /**
     * Changes the button only when the state differs. A bstate of 0 disables it, a positive bstate
     * enables it, and a negative bstate leaves it as it is.
     */
    private void enable(String name, int bstate) {
        JButton btn = (JButton)map.get(name);
        if (btn.isEnabled() && bstate==0) btn.setEnabled(false);
        else if (!btn.isEnabled() && bstate>0) btn.setEnabled(true);
    }

}
