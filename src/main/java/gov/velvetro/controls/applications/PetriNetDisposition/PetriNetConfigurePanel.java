/*
 * Builds a Swing form that edits the display settings of a Petri net model, either for the whole
 * net or for one place or transition chosen by index, and writes each edit straight back into the
 * PetriNetModelDisplay. setupPanel picks one of three builders by type, and each builder lays out
 * labels and editors in two-column rows. Every button, text field and combo box is named with its
 * position in its builder array. The three event handlers parse that name to decide which setting
 * to change, then report the change through the supplied action as a short command string.
 * Toggling the panel's own expansion rebuilds the whole form, which also replaces the cached font
 * editors.
 */
package gov.velvetro.controls.applications.PetriNetDisposition;

import gov.velvetro.controls.applications.FsmDisposition.ConfigureDialog;
import gov.velvetro.controls.tools.FsmEmulator.FsmDeviceInterface;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetDisplay;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A Configuration Panel for Petri Net Model Display Objects
 *
 */
public class PetriNetConfigurePanel  extends JPanel {
    /**
     * Values for type. setupPanel and every handler switch on them, and button() also folds them
     * into the 1024*type+dspIndex code it sends with expand and configure commands.
     */
    public final static int     TYPE_IS_PETRINET    = 1;
    public final static int     TYPE_IS_PLACE       = 2;
    public final static int     TYPE_IS_TRANSITION  = 3;

    /**
     * Selects which of the three forms this panel shows; any other value builds no rows and makes
     * the handlers change nothing.
     */
    transient private int type = 0;
    transient private PetriNetModelDisplay pnDisplay = null;
    /**
     * Index of the place or transition being edited; the whole-net form does not read it. Place
     * commands send dspIndex+1 and transition commands send -dspIndex-1, so index 0 gives 1 or -1
     * and the sign tells them apart.
     */
    transient private int dspIndex = -1;
    /**
     * Receives a command for each change. action() skips it when it is null, and button() also
     * hands it the original button event.
     */
    transient private AbstractAction action = null;

    /**
     * Create a Configuration Panel for a Petri Net Model
     *
     * @param type
     *            index of the type of component being configured
     * @param pnDisplay
     *            the Petri Net Model Display
     * @param dspIndex
     *            display index of the component to be configured
     * @param a
     *            some Action to perform on configuration updates
     */
    public PetriNetConfigurePanel(final int type, final PetriNetModelDisplay pnDisplay, final int dspIndex, final AbstractAction a) {
        // The fields are stored before setupPanel runs because every builder reads type, pnDisplay
        // and dspIndex.
        super();
        this.type = type;
        this.pnDisplay = pnDisplay;
        this.dspIndex = dspIndex;
        this.action = a;
        setupPanel();
    }

    /**
     * Create a Configuration Panel for a Petri Net
     *
     * @param display
     *            the Petri Net Display
     * @param a
     *            some Action to perform on configuration updates
     */
    public PetriNetConfigurePanel(final PetriNetDisplay display, final AbstractAction a) {
    }

    // flag to enlarge the panel to fit all components
    private boolean isExpanded = false;

    // font combobox (used to locate the font selection)
    private JComboBox box = null;

    // font style (used to locate the font selection)
    private JTextField field1 = null;

    // font size (used to locate the font selection)
    private JTextField field2 = null;

    private void setupPanel() {
        // Keeps the inherited font name and style but sets the size to 10 points; each builder
        // copies this font onto its labels and editors.
        setFont(new Font(getFont().getName(), getFont().getStyle(), 10));
        // Clears the previous build so that the expansion button can call this again without
        // duplicating rows.
        removeAll();
        switch (type) {
            case TYPE_IS_PETRINET:    setupPetriNetPanel(); break;
            case TYPE_IS_PLACE:       setupPlacePanel(); break;
            case TYPE_IS_TRANSITION:  setupTransitionPanel(); break;
        }
        // Width is fixed at 380. Height is 440 when expanded; otherwise it is 260 for the
        // whole-net form and 180 for a place or transition.
        setPreferredSize(new Dimension(380, (isExpanded ? 440 : (type==TYPE_IS_PETRINET ? 260:180))));
    }

    private void setupPetriNetPanel() {
        Font font = getFont();
        // A GridLayout with zero rows and two columns adds rows as needed, so each label is
        // followed by its editor on the same row.
        setLayout(new GridLayout(0, 2));
        String[] editText = new String [] {" Connectors Are Shown "," Widgits Are Aligned "," Widgit ALignment Tolerance (pixels ) "
                    ," Log Statistics"
                    ," Display Message Passing Animation "," Message Display Delay (msec) "," Message Color Description "
                    ," Dislay is MouseOver "," Display is Expanded "," Text Is Fitted ",
                    " Text Justification "," Text Font Name "," Text Font Style "," Text Font Size "
                    ," View Messages Received " ," Send Message Configuration "
        };
        // Sixteen fixed rows. When expanded, fifteen more rows follow, one per receive message
        // type.
        int RowsMax = editText.length;
        String[] align = new String[] { "Left", "Center", "Right" };
        JLabel[] l = new JLabel[isExpanded ? 15+RowsMax : RowsMax];
        // Nine buttons cover the fixed toggles. When expanded, fifteen more hold the transmit
        // flags, read from getTransmit at offsets 0 to 14.
        JButton[] b = new JButton[isExpanded ? 24 : 9];
        JComboBox[] cb =
            new JComboBox[] {
                new JComboBox<String>(align),
                new JComboBox<String>(
                    GraphicsEnvironment.getLocalGraphicsEnvironment()
                                       .getAvailableFontFamilyNames())
            };
        // Editors in name order 0 to 4: tolerance, delay, color expression, font style and font
        // size. field() dispatches on these names.
        JTextField[] jt =
            new JTextField[] {
                new JTextField("" + pnDisplay.getAlignTol()),
                new JTextField("" + pnDisplay.getDelay()),
                new JTextField(pnDisplay.getExpression()),
                new JTextField(parseFont(pnDisplay.getFont())[1]),   // Font Style
                new JTextField(parseFont(pnDisplay.getFont())[2]),   // Font Size
            };
        for (int i=0;i<l.length;i++) {
            // Rows past the fixed labels name a message type; with 16 fixed labels, row 16 reads
            // header entry 0.
            String text =   (i<editText.length ? editText[i] :
                                   (" Receive " + FsmDeviceInterface.FSM_DEVICE_TYPE_HEADER[i-editText.length] + " Messages"));
            l[i] = new JLabel(text);
            l[i].setFont(font);
        }
        for (int i=0;i<jt.length;i++) {
            jt[i].setFont(font);
            // The array position becomes the component name, which field() parses back to pick the
            // setting.
            jt[i].setName("" + i);
            jt[i].addActionListener(new ActionListener() { // field event
                public void actionPerformed(ActionEvent e) { field(e); }
            });
        }
        for (int i=0;i<cb.length;i++) {
            cb[i].setFont(font);
            cb[i].setName("" + i);
            // The stored font family is selected before the listener is attached, so showing it
            // does not trigger box().
            if (i==1) cb[i].setSelectedItem(parseFont(pnDisplay.getFont())[0]);
            cb[i].addActionListener(new ActionListener() { // box event
                public void actionPerformed(ActionEvent e) { box(e); }
            });
        }
        for (int i=0;i<b.length;i++) {
            // Buttons 0 to 8 show a stored flag, except that 6 shows whether this panel is
            // expanded and 7 is a fixed Yes. From 9 on, button i shows transmit flag i-9, so
            // button 9 shows flag 0.
            String text =    (i==0 ? (pnDisplay.isConnectorShown() ? " Yes ":" No ")  :
                            (i==1 ? (pnDisplay.isAligned()     ? " Yes ":" No ")  :
                            (i==2 ? (pnDisplay.isAnimated()    ? " Yes ":" No ")  :
                            (i==3 ? (pnDisplay.isMouseOver()   ? " Yes ":" No ")  :
                            (i==4 ? (pnDisplay.isExpanded()    ? " Yes ":" No ")  :
                            (i==5 ? (pnDisplay.isFitted()      ? " Yes ":" No ")  :
                            (i==6 ? (isExpanded                ? " Yes ":" No ")  :
                            (i==7 ? (" Yes ")                                     :
                            (i==8 ? (pnDisplay.isStatsLogged() ? " Yes ":" No ")  :
                                    (pnDisplay.getTransmit()[i-9] ? " Yes ": " No "))))))))));

            b[i] = new JButton(text);
            b[i].setFont(font);
            b[i].setName("" + i);
            b[i].addActionListener(new ActionListener() { // button event
                public void actionPerformed(ActionEvent e) { button(e); }
            });
        }
        // Editor for each fixed row in label order. Row 3 (Log Statistics) gets button 8, and rows
        // 14 and 15 get buttons 6 and 7, so row order differs from button numbering.
        Component[] items = {b[0], b[1], jt[0], b[8], b[2], jt[1],
                                 jt[2], b[3], b[4], b[5],
                                 cb[0], cb[1], jt[3], jt[4],
                                 b[6], b[7]};
        for (int i=0;i<l.length;i++) {
            add(l[i]);
            // Rows beyond the sixteen fixed ones take buttons from 9 on: row 16 gets b[16-7],
            // which is b[9].
            add(i<items.length ? items[i] : b[i-7]);
        }
        // Caches the font editors of this build for updateFont; each rebuild replaces them.
        box = cb[1];
        field1 = jt[3]; // Font Style
        field2 = jt[4]; // Font Size
    }

    /**
     * Builds the form for one place, reading its current settings from the PlaceDisplay at
     * dspIndex.
     */
    private void setupPlacePanel() {
        Font font = getFont();
        setLayout(new GridLayout(0, 2));
        PetriNetModelDisplay.PlaceDisplay pd = pnDisplay.getPlaceDisplay(dspIndex);
        // Twelve fixed labels. The text color row shows foreground and background joined by " x ".
        final String[] editText = new String [] {" Dislay Is MouseOver "," Display Is Expanded ","" +
                    " Text Color (fore x back) "," Text Is Fitted ", " Text Justification "," Text Font Name "," Text Font Style ",
                     " Text Font Size "," List of Active States"," View Messages Received "," Send Message Configuration ",
                     " Send Messages Only When Expanded " };
        int RowsMax = editText.length;
        // Collapsed, only the fixed rows are shown. The transmit rows are added when expanded.
        JLabel[] l = new JLabel[isExpanded ? 15+RowsMax : RowsMax];
        String[] align = new String[] { "Left", "Center", "Right" };
        // Six buttons cover the fixed toggles. When expanded, fifteen more show transmit flags at
        // offset i-6.
        JButton[] b = new JButton[isExpanded ? 21 : 6];
        JComboBox[] cb =
            new JComboBox[] {
                new JComboBox<String>(align),
                new JComboBox<String>(
                    GraphicsEnvironment.getLocalGraphicsEnvironment()
                                       .getAvailableFontFamilyNames())
            };
        // Editors in name order 0 to 3: colors, font style, font size and active states. field()
        // relies on 1 and 2 being font parts and 3 being the states.
        JTextField[] jt =
            new JTextField[] {
                new JTextField(ConfigureDialog.getColor(pd.getFore()) + " x " +
                               ConfigureDialog.getColor(pd.getBack())),
                new JTextField(parseFont(pd.getFont())[1]),   // Font Style
                new JTextField(parseFont(pd.getFont())[2]),   // Font Size
                new JTextField(getStates())
            };
        for (int i=0;i<l.length;i++) {
            String text =   (i<RowsMax ? editText[i] :
                                   (" Receive " + FsmDeviceInterface.FSM_DEVICE_TYPE_HEADER[i-RowsMax] + " Messages"));
            l[i] = new JLabel(text);
            l[i].setFont(font);
        }
        for (int i=0;i<jt.length;i++) {
            jt[i].setFont(font);
            jt[i].setName("" + i);
            jt[i].addActionListener(new ActionListener() { // Field Event
                public void actionPerformed(ActionEvent e) { field(e); }
            });
        }
        for (int i=0;i<cb.length;i++) {
            cb[i].setFont(font);
            cb[i].setName("" + i);
            // The selection is set before the listener is attached, so showing the stored
            // justification does not call box(). Stored justify j selects entry j.
            if (i==0) cb[i].setSelectedIndex(pd.getJustify());
            if (i==1) cb[i].setSelectedItem(parseFont(pd.getFont())[0]);
            cb[i].addActionListener(new ActionListener() { // Box Event
                public void actionPerformed(ActionEvent e) { box(e); }
            });
        }
        for (int i=0;i<b.length;i++) {
            // Button 3 reports this panel's own expansion, 4 is a fixed Yes that sends a configure
            // command, and 5 shows the reset flag. From 6 on, button i shows transmit flag i-6.
            String text =   (i==0 ? (pd.isMouseOver()   ? " Yes " : " No ")  :
                            (i==1 ? (pd.isExpanded()    ? " Yes " : " No ")  :
                            (i==2 ? (pd.isFitted()      ? " Yes " : " No ")  :
                            (i==3 ? (isExpanded         ? " Yes " : " No ")  :
                            (i==4 ? (" Yes ")                                  :
                            (i==5 ? (pd.isReset()       ? " Yes " : " No ")  :
                                    (pd.getTransmit()[i-6] ? " Yes ": " No ")))))));
            b[i] = new JButton(text);
            b[i].setFont(font);
            b[i].setName("" + i);
            b[i].addActionListener(new ActionListener() { // button event
                public void actionPerformed(ActionEvent e) { button(e); }
            });
        }
        // Editors in label order; rows 9 to 11 take buttons 3, 4 and 5.
        Component[] items = {b[0], b[1], jt[0], b[2],
                                 cb[0], cb[1], jt[1], jt[2], jt[3],
                                 b[3], b[4], b[5]};
        for (int i=0;i<l.length;i++) {
            add(l[i]);
            // Expanded rows take buttons from 6 on: row 12 gets b[6] and row 26 gets b[20].
            add(i<items.length ? items[i] : b[i-6]);
        }
        box = cb[1];
        field1 = jt[1]; // Font Style
        field2 = jt[2]; // Font Size
    }

    /**
     * Builds the same twelve-row form as the place builder, but reads the TransitionDisplay at
     * dspIndex. Component names and positions match, so the shared handlers serve both forms.
     */
    private void setupTransitionPanel() {
        Font font = getFont();
        setLayout(new GridLayout(0, 2));
        PetriNetModelDisplay.TransitionDisplay td = pnDisplay.getTransitionDisplay(dspIndex);
        final String[] editText = new String [] {" Dislay Is MouseOver "," Display Is Expanded ","" +
                    " Text Color (fore x back) "," Text Is Fitted ", " Text Justification "," Text Font Name "," Text Font Style ",
                     " Text Font Size "," List of Active States "," View Messages Received "," Send Message Configuration ",
                     " Send Messages Only When Expanded " };
        int RowsMax = editText.length;
        // As in the place panel, the collapsed form shows only the fixed rows.
        JLabel[] l = new JLabel[isExpanded ? 15+RowsMax : RowsMax];
        String[] align = new String[] { "Left", "Center", "Right" };
        JButton[] b = new JButton[isExpanded ? 21 : 6];
        JComboBox[] cb =
            new JComboBox[] {
                new JComboBox<String>(align),
                new JComboBox<String>(
                    GraphicsEnvironment.getLocalGraphicsEnvironment()
                                       .getAvailableFontFamilyNames())
            };
        JTextField[] jt =
            new JTextField[] {
                new JTextField(ConfigureDialog.getColor(td.getFore()) + " x " +
                               ConfigureDialog.getColor(td.getBack())),
                new JTextField(parseFont(td.getFont())[1]),   // Font Style
                new JTextField(parseFont(td.getFont())[2]),   // Font Size
                new JTextField(getStates())
            };
        for (int i=0;i<l.length;i++) {
            String text =   (i<RowsMax ? editText[i] :
                                   (" Receive " + FsmDeviceInterface.FSM_DEVICE_TYPE_HEADER[i-RowsMax] + " Messages"));
            l[i] = new JLabel(text);
            l[i].setFont(font);
        }
        for (int i=0;i<jt.length;i++) {
            jt[i].setFont(font);
            jt[i].setName("" + i);
            jt[i].addActionListener(new ActionListener() { // Field Event
                public void actionPerformed(ActionEvent e) { field(e); }
            });
        }
        for (int i=0;i<cb.length;i++) {
            cb[i].setFont(font);
            cb[i].setName("" + i);
            if (i==0) cb[i].setSelectedIndex(td.getJustify());
            if (i==1) cb[i].setSelectedItem(parseFont(td.getFont())[0]);
            cb[i].addActionListener(new ActionListener() { // Box Event
                public void actionPerformed(ActionEvent e) { box(e); }
            });
        }
        for (int i=0;i<b.length;i++) {
            String text =   (i==0 ? (td.isMouseOver()   ? " Yes " : " No ")  :
                            (i==1 ? (td.isExpanded()    ? " Yes " : " No ")  :
                            (i==2 ? (td.isFitted()      ? " Yes " : " No ")  :
                            (i==3 ? (isExpanded         ? " Yes " : " No ")  :
                            (i==4 ? (" Yes ")                                  :
                            (i==5 ? (td.isReset()       ? " Yes " : " No ")  :
                                    (td.getTransmit()[i-6] ? " Yes ": " No ")))))));
            b[i] = new JButton(text);
            b[i].setFont(font);
            b[i].setName("" + i);
            b[i].addActionListener(new ActionListener() { // button event
                public void actionPerformed(ActionEvent e) { button(e); }
            });
        }
        Component[] items = {b[0], b[1], jt[0], b[2],
                                 cb[0], cb[1], jt[1], jt[2], jt[3],
                                 b[3], b[4], b[5]};
        for (int i=0;i<l.length;i++) {
            add(l[i]);
            add(i<items.length ? items[i] : b[i-6]);
        }
        box = cb[1];
        field1 = jt[1]; // Font Style
        field2 = jt[2]; // Font Size
    }

    /**
     * An event occurred in a TextField
     *
     * @param e
     *            an ActionEvent
     */
    public void field(final ActionEvent e) {
        // The source's name is its position in the builder's editor array, so field is 0 to 4 on
        // the net form and 0 to 3 on a place or transition form.
        JTextField t = (JTextField) e.getSource();
        int field = Integer.parseInt(t.getName().trim());
        switch (type) {
            case TYPE_IS_PETRINET:
                switch (field) {
                    // The text is parsed as an int, so non-numeric input throws here, before
                    // action() or selectAll run.
                    case 0: pnDisplay.setAlignTol(Integer.parseInt(t.getText().trim())); break;
                    case 1: pnDisplay.setDelay(Integer.parseInt(t.getText().trim())); break;
                    case 2: pnDisplay.setExpression(t.getText()); break;
                    // Fields 3 and 4 are font style and size; updateFont rebuilds the whole font
                    // string from the cached editors.
                    default: updateFont();
                }
                // The command names the changed setting: 0 gives Tol, 1 gives Delay, 2 gives
                // Color0, and any other field gives Font0.
                action((field==0 ? "Tol" : (field==1 ?"Delay":(field==2 ? "Color0" : "Font0")))); break;
            case TYPE_IS_PLACE:
                pnDisplay.getPlaceDisplay(dspIndex);
                switch (field) {
                    case 0: break;
                    case 3: setStates(t.getText().trim()); break;
                    default: updateFont();
                }
                // Place commands carry dspIndex+1, so field 1 on place 2 sends Font3; the States
                // command carries no index.
                action((field==0 ? "Color" + (dspIndex+1): (field==3 ?  "States" : "Font" + (dspIndex+1)))); break;
            case TYPE_IS_TRANSITION:
                pnDisplay.getPlaceDisplay(dspIndex);
                switch (field) {
                    case 0: break;
                    case 3: setStates(t.getText().trim()); break;
                    default: updateFont();
                }
                // Transition commands carry -dspIndex-1, so field 1 on transition 2 sends Font-3,
                // while the same edit on place 2 sends Font3.
                action((field==0 ? "Color" + (-dspIndex-1): (field==3 ?  "States" : "Font" + (-dspIndex-1)))); break;
        }
        // Selects the entered text so that the next typing replaces it.
        t.selectAll();
    }

    /**
     * An event occurred in a ComboBox (Text Justification or Font Name)
     *
     * @param e
     *            an ActionEvent
     */
    public void box(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        int box = Integer.parseInt(cb.getName().trim());
        // For justification, the selected position is stored directly: Left is 0, Center is 1 and
        // Right is 2.
        int index = cb.getSelectedIndex();
        // Box 1 is the font family; its new value is merged with the cached style and size fields.
        if (box==1) {
            updateFont();
            action((type==TYPE_IS_PETRINET ? "Font0" :
                 (type==TYPE_IS_PLACE ? "Font" + (dspIndex+1):
                                        "Font" + (-dspIndex-1))));
        } else {
            // Justification changes are written to the display without sending a command to the
            // action.
            switch (type) {
                case TYPE_IS_PETRINET:  pnDisplay.setJustify(index); break;
                case TYPE_IS_PLACE:     pnDisplay.getPlaceDisplay(dspIndex).setJustify(index); break;
                case TYPE_IS_TRANSITION: pnDisplay.getTransitionDisplay(dspIndex).setJustify(index); break;
            }
        }
    }

    /**
     * An event occurred in a button.
     *
     * @param e
     *            an ActionEvent
     */
    public void button(ActionEvent e) {
        JButton b = (JButton) e.getSource();
        // The name is the button's position in the builder's array, so the same number means
        // different toggles on the net form and on a place or transition form.
        int index = Integer.parseInt(b.getName().trim());
        switch (type) {
            case TYPE_IS_PETRINET:
                switch (index) {
                    case 0: pnDisplay.setConnectorShown(!pnDisplay.isConnectorShown());
                            b.setText(pnDisplay.isConnectorShown() ? " Yes": " No "); break;
                    case 1: pnDisplay.setAligned(!pnDisplay.isAligned());
                            b.setText(pnDisplay.isAligned() ? " Yes": " No "); break;
                    case 2: pnDisplay.setAnimated(!pnDisplay.isAnimated());
                            b.setText(pnDisplay.isAnimated() ? " Yes": " No ");
                            action("Animate"); break;
                    case 3: setMouseOver(b); break;
                    case 4: setExpanded(b); break;
                    case 5: setFitted(b); break;
                    // Flips this panel's own expansion and rebuilds every row; the Resize command
                    // lets the container adjust to the new preferred height.
                    case 6: isExpanded = !isExpanded;
                            setupPanel();
                            action("Resize");
                            break;
                    case 7: action("AllConfigure"); break;
                    case 8: pnDisplay.setStatsLogged(!pnDisplay.isStatsLogged());
                            b.setText(pnDisplay.isStatsLogged() ? " Yes": " No "); break;
                    // Buttons from 9 on map to transmit flag index-9. The flag array is flipped in
                    // place and passed back through setTransmit.
                    default: boolean[] tx = pnDisplay.getTransmit();
                             tx[index-9] = !tx[index-9];
                             pnDisplay.setTransmit(tx);
                             b.setText(tx[index-9] ? " Yes": " No "); break;

                }
                break;
            case TYPE_IS_PLACE:
                PetriNetModelDisplay.PlaceDisplay pd = pnDisplay.getPlaceDisplay(dspIndex);
                switch (index) {
                    case 0: setMouseOver(b); break;
                    case 1: setExpanded(b);
                            // The code is 1024*type+dspIndex, so place 5 sends 2053 and transition
                            // 5 sends 3077.
                            action("ExpandButton " + (1024*type+dspIndex)); break;
                    case 2: setFitted(b); break;
                    case 3: isExpanded = !isExpanded;
                            setupPanel();
                            action("Resize");
                            break;
                    // Configure carries the same type-and-index code as ExpandButton.
                    case 4: action("Configure " + (1024*type+dspIndex)); break;
                    case 5: pd.setReset(!pd.isReset());
                            b.setText(pd.isReset() ? " Yes": " No "); break;
                    // Offset index-6, so button 6 toggles transmit flag 0.
                    default: boolean[] tx = pd.getTransmit();
                             tx[index-6] = !tx[index-6];
                             pd.setTransmit(tx);
                             b.setText(tx[index-6] ? " Yes": " No "); break;
                }
                break;
            case TYPE_IS_TRANSITION:
                PetriNetModelDisplay.TransitionDisplay td = pnDisplay.getTransitionDisplay(dspIndex);
                switch (index) {
                    case 0: setMouseOver(b); break;
                    case 1: setExpanded(b);
                            action("ExpandButton " +
                                            (1024*type+dspIndex)); break;
                    case 2: setFitted(b); break;
                    case 3: isExpanded = !isExpanded;
                            setupPanel();
                            action("Resize");
                            break;
                    case 4: action("Configure " + (1024*type+dspIndex)); break;
                    case 5: td.setReset(!td.isReset());
                            b.setText(td.isReset() ? " Yes": " No "); break;
                    default: boolean[] tx = td.getTransmit();
                             tx[index-6] = !tx[index-6];
                             td.setTransmit(tx);
                             b.setText(tx[index-6] ? " Yes": " No "); break;
                }
                break;
        }
        // After any command sent above, the original button event is also forwarded to the action.
        action.actionPerformed(e);
    }

    /**
     * Uses the command text as the event source, with id 0 and an empty action command, so
     * receivers read the text from getSource rather than getActionCommand.
     */
    private void action(String command) {
        if (action != null) {
            ActionEvent e = new ActionEvent(command, 0,"");
            action.actionPerformed(e);
        }
    }

    /**
     * Reads the flag from the target chosen by type, stores its inverse, and labels the button
     * with the new value.
     */
    private void setMouseOver(final JButton b) {
        boolean value = false;
        switch (type) {
            case TYPE_IS_PETRINET:
                value = !pnDisplay.isMouseOver();
                pnDisplay.setMouseOver(value); break;
            case TYPE_IS_PLACE:
                value = !pnDisplay.getPlaceDisplay(dspIndex).isMouseOver();
                pnDisplay.getPlaceDisplay(dspIndex).setMouseOver(value); break;
            case TYPE_IS_TRANSITION:
                value = !pnDisplay.getTransitionDisplay(dspIndex).isMouseOver();
                pnDisplay.getTransitionDisplay(dspIndex).setMouseOver(value); break;
        }
        b.setText(value ? "Yes": "No ");
    }

    /**
     * Uses the same read, invert and write steps as setMouseOver, applied to the expanded flag.
     */
    private void setExpanded(final JButton b) {
        boolean expand = false;
        switch (type) {
            case TYPE_IS_PETRINET:
                expand = !pnDisplay.isExpanded();
                pnDisplay.setExpanded(expand); break;
            case TYPE_IS_PLACE:
                expand = !pnDisplay.getPlaceDisplay(dspIndex).isExpanded();
                pnDisplay.getPlaceDisplay(dspIndex).setExpanded(expand); break;
            case TYPE_IS_TRANSITION:
                expand = !pnDisplay.getTransitionDisplay(dspIndex).isExpanded();
                pnDisplay.getTransitionDisplay(dspIndex).setExpanded(expand); break;
        }
        b.setText(expand ? "Yes": "No ");
    }

    /**
     * Uses the same steps for the fitted flag.
     */
    private void setFitted(final JButton b) {
        boolean fit = false;
        switch (type) {
            case TYPE_IS_PETRINET:
                fit = !pnDisplay.isFitted();
                pnDisplay.setFitted(fit); break;
            case TYPE_IS_PLACE:
                fit = !pnDisplay.getPlaceDisplay(dspIndex).isFitted();
                pnDisplay.getPlaceDisplay(dspIndex).setFitted(fit); break;
            case TYPE_IS_TRANSITION:
                fit = !pnDisplay.getTransitionDisplay(dspIndex).isFitted();
                pnDisplay.getTransitionDisplay(dspIndex).setFitted(fit); break;
        }
        b.setText(fit ? "Yes": "No ");
    }

    // split a font string into its substrings
    private String[] parseFont(String s) {
        // Splits on commas into font name, style and size, trimming each part. Missing parts stay
        // empty, so "Dialog , 1" gives Dialog, 1 and an empty size.
        String[] a = new String[]{"", "", ""};
        StringTokenizer t = new StringTokenizer(s, ",");
        int i=0;
        while (t.hasMoreTokens()) {
            a[i++] = t.nextToken().trim();
        }
        return a;
    }

    // update font with current selections
    private void updateFont() {
        // Joins the cached family box and the style and size fields as "name , style , size", the
        // same shape parseFont splits. The target is chosen by type.
        String font = ((String) box.getSelectedItem()).trim() +" , " +
                            field1.getText().trim() +" , " + field2.getText().trim();
        switch (type) {
            case TYPE_IS_PETRINET:  pnDisplay.setFont(font); break;
            case TYPE_IS_PLACE:     pnDisplay.getPlaceDisplay(dspIndex).setFont(font); break;
            case TYPE_IS_TRANSITION: pnDisplay.getTransitionDisplay(dspIndex).setFont(font); break;
        }
    }

    private String getStates() {
        String s = "";
        // Any type other than place reads the transition at dspIndex.
        int[] states = ( type==TYPE_IS_PLACE ? pnDisplay.getPlaceDisplay(dspIndex).getStates() :
            pnDisplay.getTransitionDisplay(dspIndex).getStates() );
        // Each state is followed by a space, so {1, 4} becomes "1 4 ". A null array gives an empty
        // string.
        for (int i=0;states!=null && i<states.length;i++) { s += (states[i] + " "); }
        return s;
    }

    private void setStates(String s) {
        StringTokenizer t = new StringTokenizer(s, " ");
        // Sized to the token count. i advances before parsing, so an unparsable token leaves a 0:
        // "1 x 3" gives {1, 0, 3}. Empty input gives an empty array.
        int[] states = new int[t.countTokens()];
        int i=0;
        while (t.hasMoreTokens()) {
             try {states[i++] = Integer.parseInt(t.nextToken().trim());} catch (Exception e) {}
        }
        // Any type other than place writes to the transition at dspIndex.
        if (type==TYPE_IS_PLACE) {
            pnDisplay.getPlaceDisplay(dspIndex).setStates(states);
        } else {
            pnDisplay.getTransitionDisplay(dspIndex).setStates(states);
        }
    }
}
