/*
 * Presents one FsmEmulator as an editable Swing panel: its name, entrance and exit state and state
 * count at the top, then one button and one name field per state. Every component reports to the
 * shared action and mouse listener built in setupPanel, which route to action and clicked. Edits
 * that change the state list are applied to the emulator, a RedefineFsmTree command goes up
 * through global, and the panel is rebuilt from scratch. Typed state names stay only in their
 * fields until close copies them into the emulator, so close runs before any step that renumbers
 * states.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmState;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FsmTabbedPanel extends GenericPanel
{
    private FsmEmulator fsm              = null;
    private TabbedControl control   = null;
    /**
     * Holds the destination key that control had when this panel was built; clicked hands it back
     * as the source key before it overwrites the destination.
     */
    private String               key         = "";

    public FsmTabbedPanel(FsmEmulator fsm, TabbedControl control, AbstractAction global)
    {
        this.fsm     = fsm;
        this.control = control;
        this.global  = global;
        key          = new String(control.getDstKey());

        setupPanel(null);
    }

    /**
     * Rebuilds every component from the emulator's current contents. The font, listeners and map
     * are recreated before setupTopPanel and setupBottomPanel run, because the GenericPanel
     * factories attach action and listen and register each component in map. A non-null focus
     * names a text field from that map to select and focus after the rebuild.
     */
    public void setupPanel(String focus)
    {
        removeAll();

        font   = new Font("Arial", Font.BOLD, 10);

        action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {action(e);}
        };

        listen = new MouseListener() {
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
            public void mouseReleased(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {}
            public void mouseClicked(MouseEvent e) {clicked(e);}
        };

        map    = new HashMap();

        setLayout(new BorderLayout());
        setupTopPanel();
        setupBottomPanel();
        revalidate();
        repaint();

        if (focus != null) {
            ((JTextField)get(focus)).selectAll();
            ((JTextField)get(focus)).requestFocus();
        }
    }

    private void setupTopPanel()
    {
        GridBagConstraints c = new GridBagConstraints();

        JPanel top = new JPanel(new GridBagLayout());

        String[] tmp = ComputeThread.getStateNames(true, fsm);

        top.add(label("Fsm Name", 100, 20), grid(c, 0, 1, 0));
        top.add(field("Name", fsm.getName(), fsm.getName(), 500, 20), grid(c, 1, 5, 0));
        top.add(label("Fsm Entrance State", 100, 20), grid(c, 0, 1, 1));
        // The selected entry is the state index plus one, wrapped by the list length, so an index
        // of -1 selects entry 0 and index 2 selects entry 3.
        top.add(box("Entrance", tmp[(fsm.getEnterState() + 1)%tmp.length], tmp, "", 500, 20), grid(c, 1, 5, 1));
        top.add(label("Fsm Exit State", 100, 20), grid(c, 0, 1, 2));
        top.add(box("Exit",     tmp[(fsm.getExitState() + 1)%tmp.length],  tmp, "", 500, 20), grid(c, 1, 5, 2));
        top.add(label("Number of States", 100, 20), grid(c, 0, 1, 3));
        top.add(field("nStates", fsm.getNstates() + "", fsm.getNstates() + "", 500, 20), grid(c, 1, 5, 3));

        add(top, BorderLayout.NORTH);
    }

    private void setupBottomPanel()
    {
        GridBagConstraints c = new GridBagConstraints();

        JPanel bottom = new JPanel(new GridBagLayout());

        c.anchor = GridBagConstraints.FIRST_LINE_START;

        for (int i = 0; i < fsm.getNstates(); i++) {
            // Only the last row gets vertical weight, so spare height collects below it and the
            // rows stay packed at the top.
            c.weighty = i < fsm.getNstates() - 1 ? 0.0 : 1.0;
            bottom.add(button("SelectState:" + i, "State " + (i + 1), 100, 20), grid(c, 0, 1, i));
            // Fields are named "State:<i>"; close and clicked find them by that name.
            bottom.add(field ("State:"       + i,  fsm.getState(i).getName(), "Right click to view", 500, 20), grid(c, 1, 5, i));
        }

        add(new JScrollPane(bottom), BorderLayout.CENTER);
    }

    private void action(ActionEvent e)
    {
        Object obj = e.getSource();

        if (obj instanceof JTextField) {
            JTextField field = (JTextField)obj;
            String     name  = field.getName();

            if (name.startsWith("Name")) {
                fsm.setName(field.getText().trim());
            } else if (name.startsWith("nStates")) {
                // Text that is not an integer makes parseInt throw. The panel is rebuilt only when
                // the count actually changed.
                if (addStates(Integer.parseInt(field.getText().trim()))) {
                    setupPanel(null);
                }
            }
        } else if (obj instanceof JButton) {
            JButton  button = (JButton)obj;
            String   name   = button.getName();

            if (name.startsWith("SelectState:")) {
                // popup names the items "SelectState:<i>:0" to "SelectState:<i>:4", in the same
                // order as the cases of the switch in selectState.
                String[] tmp = {"Insert Before", "Insert After", "Copy", "Paste", "Delete"};
                popup(name + ":", tmp, null, null).show(button, 0, 20);
            }
        } else if (obj instanceof JComboBox) {
            // Nothing to do for combo boxes
        } else if (obj instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)obj;
            String    desc = item.getName();

            // Saves typed names first, because inserting or deleting shifts the states to other
            // indices. The panel is then rebuilt to show the new layout.
            close();
            selectState(control.getIndices(desc));
            setupPanel(null);
        }
    }

    public void clicked(MouseEvent e)
    {
        // Left clicks are ignored; any other button on a state field opens that state's tab.
        if (e.getButton() == MouseEvent.BUTTON1) return;

        Object obj = e.getSource();

        if (obj instanceof JTextField) {
            JTextField field = (JTextField)obj;
            String     name  = field.getName();

            if (name.startsWith("State:")) {
                control.setSrcKey(key);
                control.setDstKey(name);
                global("TabOpen:" + name);
            }
        }
    }

    /**
     * Writes each state name whose field text, trimmed, differs from the emulator's name back into
     * the emulator.
     */
    public void close()
    {
        for (int i = 0; i < fsm.getNstates(); i++) {
            if (isModified("State:" + i, fsm.getState(i).getName()))
                fsm.getState(i).setName(((JTextField)get("State:" + i)).getText().trim());
        }
    }

    /**
     * Returns true when the state count changed. Example: going from 5 to 3 states gives nNew =
     * -2, so states 3 and 4 are deleted from the end.
     */
    private boolean addStates(int nStatesNew)
    {
        close();

        int nNew = nStatesNew - fsm.getNstates();

        if (nNew > 0) {
            fsm.addStates(nNew);
        } else if (nNew < 0) {
            int[] tmp = new int[-nNew];

            for (int i = 0; i < -(nNew); i++) tmp[i] = nStatesNew + i;

            fsm.deleteStates(tmp);
        }

        if (nNew != 0)
            global("RedefineFsmTree");

        return nNew != 0;
    }

    /**
     * states[0] is the state index and states[1] the chosen menu entry.
     */
    private void selectState(int[] states)
    {
        switch (states[1]) {
            case  0: // Insert Before
            case  1: // Insert After
                     fsm.addStates(1);
                     // For Insert After on state 1 with 4 states, the target is 2. addStates grows
                     // the list to 5, then names and contents move up one slot (4 takes 3, 3 takes
                     // 2). Slot 2 is reset and named "State 3".
                     for (int i = fsm.getNstates() - 1; i > (states[1] == 0 ? states[0] : states[0] + 1) ; i--)
                         fsm.getState(i).setName(new String(fsm.getState(i - 1).getName()));

                     for (int i = fsm.getNstates() - 1; i > (states[1] == 0 ? states[0] : states[0] + 1) ; i--)
                         fsm.getState(i).copy(fsm.getState(i - 1));

                     fsm.getState(states[1] == 0 ? states[0] : states[0] + 1).init();
                     fsm.getState(states[1] == 0 ? states[0] : states[0] + 1).setName("State " + (states[1] == 0 ? states[0] + 1 : states[0] + 2));
                     break;
            case  2: // Copy
                     // Copy stores a detached copy on control under "State", which Paste reads
                     // back.
                     FsmState state = new FsmState();
                     state.copy(fsm.getState(states[0]));
                     control.put("State", state);
                     break;
            case  3: // Paste
                     if (control.containsKey("State"))
                         fsm.getState(states[0]).copy((FsmState)control.get("State"));
                     break;
            case  4: // Delete
                     int[] tmp = {states[0]};
                     fsm.deleteStates(tmp);
                     break;
        }

        // Copy leaves the machine unchanged, so no tree redefinition is requested.
        if (states[1] != 2)
            global("RedefineFsmTree");
    }
}
