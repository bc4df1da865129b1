/*
 * Renders a finite-state machine model as a tagged, colour-coded text listing in a JTextPane,
 * supports editing it through a right-click menu, undo/redo and find/replace, and parses the text
 * back into model objects. The static getDisplay and describe methods write the listing, and parse
 * splits it into styled runs for setupPane. A popup item's name carries the click point, so
 * itemActionPerformed can classify the line with getTypes, locate its block with getOffsets and
 * splice in getInserts text. The parser overloads read values by position after update resizes
 * each collection. setupPane must run before any popup, since it builds the action table the menu
 * reads.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A class to create a StyledDocument for a JTextPane
 */
public class FsmParseDialog extends JDialog {
    /**
     * Display and allow editing of FsmEmulator displays
     */
    private FsmEmulator fsmEmulator = null;
    /**
     * Listing text that setupPane styles into the pane; constructors fill it from the model, and a
     * find-and-replace rebuilds it from the edited pane text before calling setupPane again.
     */
    public String display = null;
    /**
     * -1 means the whole FSM is listed; any other value is the index of the one state shown.
     * clicked offers Parse only at -1, parseFsm resets it to -1, and getScratchOffset substitutes
     * the parsed fsmState for the state at this index.
     */
    private int stateIndex = -1;
    /**
     * Preferred width of the scroll pane and of the button panel; the height below applies to the
     * scroll pane only.
     */
    private int width = 400;
    private int height = 300;
    /**
     * Caller-supplied listener; it receives OK clicks and, from itemActionPerformed, the Parse and
     * Save menu events, and is skipped when null.
     */
    public AbstractAction action = null;
    private JScrollPane scrollPane = null;
    private JPanel panel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;

    /**
     * Leaves pane null, so setupPane or a pane from elsewhere is needed before any method that
     * reads it.
     */
    public FsmParseDialog() {
        this.fsmEmulator = null;
    }

    /**
     * Keeps the model only; no listing text or pane is built here.
     */
    public FsmParseDialog(FsmEmulator fsmEmulator) {
        this.fsmEmulator = fsmEmulator;
    }

    /**
     * Whole-FSM listing without a dialog frame: setupPane creates the pane, but setupDialog is not
     * called, so no buttons or scroll pane are built and the caller places getPane() itself.
     */
    public FsmParseDialog(FsmEmulator fsmEmulator, AbstractAction action) {
        this.fsmEmulator = fsmEmulator;
        this.action = action;
        display = getDisplay(fsmEmulator);
        setupPane();
        // Routes mouse clicks to clicked, which ignores the first button and opens the editing
        // popup for the others.
        pane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                clicked(e);
            }
        });
    }

    /**
     * Setup JTextPane associated with a Nested emulator
     */
    public FsmParseDialog(boolean nested, JTextPane pane, FsmEmulator fsmEmulator, AbstractAction action) {
        // Uses a pane created elsewhere and does not call setupPane, so no text, styles, undo
        // listener or action table are set up here; clicked reads the action table, which only
        // setupPane or createActionTable builds.
        this.isNested = nested;
        this.pane = pane;
        this.fsmEmulator = fsmEmulator;
        this.action = action;
        display = getDisplay(fsmEmulator);
    }

    /**
     * Display and allow editing of FsmEmulator states
     */
    public FsmParseDialog(FsmEmulator fsmEmulator, int stateIndex, AbstractAction action) {
        this.fsmEmulator = fsmEmulator;
        this.stateIndex = stateIndex;
        this.action = action;
        // The listing holds a single state, so the text begins at its <STATE tag rather than at
        // the FSM header; setupDialog then builds the full dialog around it.
        display = getDisplay(fsmEmulator, stateIndex);
        setupDialog();
    }

    /**
     * Builds the OK and CANCEL buttons, puts the pane inside a scroll pane and lays them out north
     * and south; the button names set here are what buttonActionPerformed tests.
     */
    private void setupDialog() {
        okButton = new JButton("OK");
        okButton.setName("OK");
        // Only OK is wired to the caller's action; CANCEL goes only to the internal handler.
        if (action != null)
            okButton.addActionListener(action);
        // Both buttons share the internal handler, which closes the dialog only for CANCEL.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonActionPerformed(e);
            }
        });
        cancelButton = new JButton("CANCEL");
        cancelButton.setName("CANCEL");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonActionPerformed(e);
            }
        });
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(okButton, BorderLayout.WEST);
        panel.add(cancelButton, BorderLayout.EAST);
        panel.setPreferredSize(new Dimension(width, 40));

        setupPane();
        pane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                clicked(e);
            }
        });
        // The pane gets its mouse listener before being wrapped; pack then sizes the dialog from
        // the scroll pane's 400 by 300 and the 40-pixel button panel.
        scrollPane = new JScrollPane(pane);
        scrollPane.setPreferredSize(new Dimension(width, height));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Only a button named CANCEL hides and disposes the dialog; for OK the test fails because the
     * name starts with "OK", so the dialog stays open after OK.
     */
    public void buttonActionPerformed(ActionEvent event) {
        String name = ((JButton) event.getSource()).getName();
        if (!name.startsWith("OK") && name.startsWith("CANCEL")) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Set by any key release in the pane and by every popup opening; only setEdit clears it.
     */
    private boolean isEdited = false;

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdit(boolean isEdited) {
        this.isEdited = isEdited;
    }

    /**
     * Public so outside code can reach the pane; setupPane creates it when null and otherwise
     * reuses it.
     */
    public JTextPane pane = null;

    public JTextPane getPane() {
        return pane;
    }

    /**
     * Setup JTextPane with formatted Selection
     */
    public void setupPane() {
        // reset is true only when no pane exists yet. Then the pane, action table, undo objects,
        // styles, undo listener and key listener are created once; later calls only clear and
        // refill the document, so listeners are never added twice.
        boolean reset = pane == null ? true : false;
        pane = reset ? new JTextPane() : pane;
        // isEdit true limits red operator colouring to expression lines inside output blocks; see
        // parse.
        String[][] displayDetail = parse(true, display);
        StyledDocument doc = pane.getStyledDocument();
        if (reset)
            createActionTable(pane);
        if (reset)
            createUnReDo();
        if (reset)
            addStylesToDocument(doc);
        // On a reused pane the old text is removed first; a failure here is ignored and the new
        // runs are appended after whatever remains.
        if (!reset)
            try {
                doc.remove(0, doc.getLength());
            }
            catch (Exception ex) {
            }
        // Each run is appended with the style whose name parse stored beside it; an insertion
        // failure prints the run index and the loop goes on with the next run.
        for (int i = 0; i < displayDetail.length; i++) {
            try {
                doc.insertString(doc.getLength(), displayDetail[i][0], doc.getStyle(displayDetail[i][1]));
            }
            catch (Exception e) {
                System.out.println(i + " : " + e);
            }
        }
        // The undo listener is attached after the first fill, so the initial listing is not an
        // undoable edit; on later refills it is already attached, so the removal and the
        // reinsertion are both recorded.
        if (reset)
            doc.addUndoableEditListener(new ParserUndoableEditListener());
        // Any key release marks the text edited, including keys that change nothing, such as the
        // arrows.
        if (reset)
            pane.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    changed(e);
                }
            });
    }

    /**
     * Ignores which key was released; any release counts as an edit.
     */
    private void changed(KeyEvent e) {
        isEdited = true;
    }

    /**
     * Setup JTextPane with formatted Selection
     */
    public static void setupPane(JTextPane pane, String selection) {
        // Static variant for any pane: isEdit false colours operators everywhere and ends styled
        // spans at each newline. Styles are added to the document on every call, and no listeners
        // or undo support are attached.
        String[][] displayDetail = parse(false, selection);
        StyledDocument doc = pane.getStyledDocument();
        addStylesToDocument(doc);
        try {
            doc.remove(0, doc.getLength());
        }
        catch (Exception ex) {
        }
        for (int i = 0; i < displayDetail.length; i++) {
            try {
                doc.insertString(doc.getLength(), displayDetail[i][0], doc.getStyle(displayDetail[i][1]));
            }
            catch (Exception e) {
                System.out.println(i + " : " + e);
            }
        }
    }

    /**
     * Parse selection into formatted text and style
     */
    private static String[][] parse(boolean isEdit, String display) {
        // Splits on blanks, parentheses, +, *, newline and braces while also returning each
        // delimiter as a token, so concatenating the tokens rebuilds the input exactly and a style
        // can be chosen per token.
        StringTokenizer stFsmEmulator = new StringTokenizer(display, " ()+*\n{}", true);
        // One row per token, holding its text in column 0 and a style name in column 1.
        String[][] st = new String[stFsmEmulator.countTokens()][2];
        // Room for the second pass, where one token may split into several runs.
        String[][] stxx = new String[2 * stFsmEmulator.countTokens()][2];
        // Output-block markers: [0] an <OUTPUT token seen, [1] a "</", [2] a "/>", [3] a "</x."
        // input line, [4] a closing </OUTPUT, and [5] the derived permission to colour operators
        // red.
        boolean flag[] = {false, false, false, false, false, false};
        int istart = 0;
        // bold, isDisplay and ital carry a style across tokens until a closer (or, in the static
        // variant, a newline) ends it.
        boolean bold = false, isDisplay = false, ital = false;
        while (stFsmEmulator.hasMoreTokens()) {
            String next = stFsmEmulator.nextToken();
            // Only the static variant resets at newlines, so there a "//" comment runs to the end
            // of its line; in edit mode spans end only at closing markers.
            if (!isEdit && next.indexOf("\n") != -1) {
                st[istart][1] = ital ? "Italics" : "Regular";
                bold = false;
                isDisplay = false;
                ital = false;
            }
            else if (next.startsWith("</STATE") || next.startsWith("</TRANSITION") ||
                    next.startsWith("</ACTION") || next.startsWith("</OUTPUT") ||
                    next.startsWith("<PN-PLACE") || next.startsWith("<PLACE") ||
                    next.startsWith("<PN-TRANSITION")) {
                // Closing STATE, TRANSITION, ACTION and OUTPUT tags and the PN-PLACE, PLACE and
                // PN-TRANSITION openers stay regular without changing any span state; this branch
                // must come before the generic "</" test below.
                st[istart][1] = "Regular";
            }
            else if (next.startsWith("</") || next.startsWith("<SQL:") ||
                    next.startsWith("<FILE:") || next.startsWith("<ACL:") ||
                    next.startsWith("<ACNET:")) {
                // Any other "</" or a <SQL:, <FILE:, <ACL: or <ACNET: opener starts a bold span
                // covering the value that follows, such as the name in "</ name />"; the opener
                // itself stays regular.
                bold = true;
                isDisplay = false;
                ital = false;
                st[istart][1] = "Regular";
            }
            else if (next.startsWith("/>") || next.startsWith(":SQL>") ||
                    next.startsWith(":FILE>") || next.startsWith(":ACL>") ||
                    next.startsWith(":ACNET>")) {
                // A "/>" or a matching :SQL>, :FILE>, :ACL> or :ACNET> closer ends every span,
                // including an italic one.
                bold = false;
                isDisplay = false;
                ital = false;
                st[istart][1] = "Regular";
            }
            else if (next.startsWith("<DISPLAY:")) {
                // After <DISPLAY: the following tokens show bold; the opener itself stays regular.
                isDisplay = true;
                st[istart][1] = "Regular";
            }
            else if (next.startsWith("//")) {
                // "//" and every later token in the span use Italics, which outranks the display
                // and bold spans below.
                ital = true;
                st[istart][1] = "Italics";
            }
            else if (ital) {
                st[istart][1] = "Italics";
            }
            else if (isDisplay) {
                st[istart][1] = "Bold";
            }
            else if (bold) {
                st[istart][1] = "Bold";
            }
            else {
                st[istart][1] = "Regular";
            }
            // Each flag only turns on here; the conditional keeps an earlier true value.
            flag[0] = next.startsWith("<OUTPUT") ? true : flag[0];
            flag[1] = next.startsWith("</") ? true : flag[1];
            flag[2] = next.startsWith("/>") ? true : flag[2];
            flag[3] = next.startsWith("</x.") ? true : flag[3];
            flag[4] = next.startsWith("</OUTPUT") ? true : flag[4];
            // In edit mode operators turn red only once an <OUTPUT, a "</" and a "/>" have been
            // seen and no "</x." yet, which leaves the expression lines after an output's
            // destination line; the static variant always allows it.
            flag[5] = !isEdit || (flag[0] && flag[1] && flag[2] && !flag[3]);
            // A closing </OUTPUT replaces the array with all false, so the next output block
            // starts afresh; the red test below reads this fresh array, so the closing token
            // itself is never red.
            flag = !flag[4] ? flag : new boolean[6];
            st[istart][0] = next;
            // Red overrides every style except an italic span, and only for tokens isOperator
            // recognises.
            st[istart][1] = (flag[5] && !ital && isOperator(next)) ? "Red" : st[istart][1];
            istart++;
        }
        // Second pass: each token splits at its first $, {, } or &, tested in that order, so only
        // one such character per token is marked, and a trailing ";" is split off when none is
        // present. For "$Reading" the empty head is dropped, "$" becomes a Magenta run and
        // "Reading" keeps the token's style.
        int jstart = 0;
        for (int i = 0; i < st.length; i++) {
            int dollar = st[i][0].indexOf("$"), lbrace = st[i][0].indexOf("{"), rbrace = st[i][0].indexOf("}"), amp = st[i][0].indexOf("&");
            if (dollar >= 0) {
                String[] first = {st[i][0].substring(0, dollar), st[i][1]},
                        mid = {"$", "Magenta"},
                        last = {st[i][0].substring(dollar + 1), st[i][1]};
                if (!"".equals(first[0]))
                    stxx[jstart++] = first;
                if (!"".equals(mid[0]))
                    stxx[jstart++] = mid;
                if (!"".equals(last[0]))
                    stxx[jstart++] = last;
            }
            else if (lbrace >= 0) {
                String[] first = {st[i][0].substring(0, lbrace), st[i][1]},
                        mid = {"{", "Magenta"},
                        last = {st[i][0].substring(lbrace + 1), st[i][1]};
                if (!"".equals(first[0]))
                    stxx[jstart++] = first;
                if (!"".equals(mid[0]))
                    stxx[jstart++] = mid;
                if (!"".equals(last[0]))
                    stxx[jstart++] = last;
            }
            else if (rbrace >= 0) {
                String[] first = {st[i][0].substring(0, rbrace), st[i][1]},
                        mid = {"}", "Magenta"},
                        last = {st[i][0].substring(rbrace + 1), st[i][1]};
                if (!"".equals(first[0]))
                    stxx[jstart++] = first;
                if (!"".equals(mid[0]))
                    stxx[jstart++] = mid;
                if (!"".equals(last[0]))
                    stxx[jstart++] = last;
            }
            else if (amp >= 0) {
                String[] first = {st[i][0].substring(0, amp), st[i][1]},
                        mid = {"&", "Magenta"},
                        last = {st[i][0].substring(amp + 1), st[i][1]};
                if (!"".equals(first[0]))
                    stxx[jstart++] = first;
                if (!"".equals(mid[0]))
                    stxx[jstart++] = mid;
                if (!"".equals(last[0]))
                    stxx[jstart++] = last;
            }
            else if (st[i][0].endsWith(";")) {
                int lessOne = st[i][0].length() - 1;
                String[] first = {st[i][0].substring(0, lessOne), st[i][1]},
                        last = {st[i][0].substring(lessOne), "Magenta"};
                if (lessOne >= 0)
                    stxx[jstart++] = first;
                stxx[jstart++] = last;
            }
            else
                stxx[jstart++] = st[i];
        }
        // Copies out only the filled rows, since stxx was sized for the worst case.
        String[][] fx = new String[jstart][2];
        for (int i = 0; i < fx.length; i++)
            fx[i] = stxx[i];
        return fx;
    }

    /**
     * Case-insensitive exact match against the expression operators, then the fixed directive
     * words, then the reflection class names, stopping at the first hit.
     */
    private static boolean isOperator(String token) {
        String[] extra = {"#for", "#while", "#end", "#endfor",
                          "#endif", "#endwhile", "#endtry",
                          "#if", "#try", "#catch", "#define", "#include", "#return"};
        boolean isFound = false;
        for (int i = 0; !isFound &&
                     i < DefaultExpressionContext.OPERATORS.length; i++) {
            isFound = token.equalsIgnoreCase(DefaultExpressionContext.OPERATORS[i]);
        }
        for (int i = 0; !isFound && i < extra.length; i++) {
            isFound = token.equalsIgnoreCase(extra[i]);
        }
        for (int i = 0; !isFound &&
                     i < ReflectionParser.CLASS_NAMES.length; i++) {
            isFound = token.equalsIgnoreCase(ReflectionParser.CLASS_NAMES[i]);
        }
        return isFound;
    }

    /**
     * Setup JTextPane  styles
     */
    public void setupStyles() {
        // Needs pane to be set; adds the named styles to its current document.
        StyledDocument doc = pane.getStyledDocument();
        addStylesToDocument(doc);
    }

    /**
     * Alter JTextPane styles
     */
    protected static void addStylesToDocument(StyledDocument doc) {
        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        // Regular is created under the default style, and Bold, Italics, Magenta and Red under
        // Regular, so each inherits the font family set below and adds only its own attributes.
        Style regular = doc.addStyle("Regular", def);
        // This changes the default style of the shared default StyleContext, which Regular and its
        // children resolve through; setting it after Regular is added still reaches them because
        // parent attributes are resolved when read.
        StyleConstants.setFontFamily(def, "SansSerif");
        Style s = doc.addStyle("Bold", regular);
        StyleConstants.setBold(s, true);
        // Italics is bold, italic and green; the colouring of "//" spans comes from here.
        s = doc.addStyle("Italics", regular);
        StyleConstants.setItalic(s, true);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, Color.green);
        s = doc.addStyle("Magenta", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, Color.magenta);
        s = doc.addStyle("Red", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, Color.red);
    }

    /**
     * Key AbstractActions
     */
    private HashMap actions = null;

    /**
     * Maps each editor action of the component by its NAME value, so DefaultEditorKit names such
     * as cutAction can be looked up; where two actions share a name, the later one wins.
     */
    public void createActionTable(JTextComponent textComponent) {
        actions = new HashMap();
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            Action a = actionsArray[i];
            actions.put(a.getValue(Action.NAME), a);
        }
    }

    /**
     * Returns null for an unknown name; actions stays null until createActionTable has run.
     */
    public Action getActionByName(String name) {
        return (Action) (actions.get(name));
    }

    /**
     * Undo and Redo AbstractActions
     */
    protected UndoAction undoAction = null;
    protected RedoAction redoAction = null;
    /**
     * Shared by ParserUndoableEditListener, UndoAction and RedoAction and read when events occur,
     * so setUnReDo or createUnReDo can supply them after the listener is attached.
     */
    protected UndoManager undo = null;

    /**
     * Lets several panes share one undo history and one pair of menu actions; createUnReDo then
     * keeps these instead of making new ones.
     */
    public void setUnReDo(UndoManager undo, UndoAction undoAction, RedoAction redoAction) {
        this.undo = undo;
        this.undoAction = undoAction;
        this.redoAction = redoAction;
    }

    /**
     * Records each document edit and refreshes both actions, since a new edit enables Undo and
     * clears any redo history.
     */
    protected class ParserUndoableEditListener implements UndoableEditListener {
        public void undoableEditHappened(UndoableEditEvent e) {
            undo.addEdit(e.getEdit());
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
    }// end ParserUndoableEditListener

    /**
     * Starts disabled until the first recorded edit; after undoing it also refreshes RedoAction,
     * because an undo makes a redo possible.
     */
    public class UndoAction extends AbstractAction {
        public UndoAction() {
            super("Undo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                undo.undo();
            }
            catch (CannotUndoException ex) {
                // A failed undo is printed and the states are still refreshed so the enabled flags
                // match the manager.
                System.out.println("Unable to undo: " + ex);
                ex.printStackTrace();
            }
            updateUndoState();
            redoAction.updateRedoState();
        }

        /**
         * The label follows the manager's presentation name while an undo is available and falls
         * back to "Undo" otherwise.
         */
        protected void updateUndoState() {
            if (undo.canUndo()) {
                setEnabled(true);
                putValue(Action.NAME, undo.getUndoPresentationName());
            }
            else {
                setEnabled(false);
                putValue(Action.NAME, "Undo");
            }
        }
    }// end UndoAction

    /**
     * Mirror of UndoAction for redo; after redoing it refreshes UndoAction too.
     */
    public class RedoAction extends AbstractAction {
        public RedoAction() {
            super("Redo");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            try {
                undo.redo();
            }
            catch (CannotRedoException ex) {
                System.out.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            updateRedoState();
            undoAction.updateUndoState();
        }

        protected void updateRedoState() {
            if (undo.canRedo()) {
                setEnabled(true);
                putValue(Action.NAME, undo.getRedoPresentationName());
            }
            else {
                setEnabled(false);
                putValue(Action.NAME, "Redo");
            }
        }
    }// end RedoAction

    /**
     * Creates only the missing pieces, so repeated popups reuse one manager and action pair, and
     * objects passed to setUnReDo are kept.
     */
    public void createUnReDo() {
        undo = undo == null ? new UndoManager() : undo;
        undoAction = undoAction == null ? new UndoAction() : undoAction;
        redoAction = redoAction == null ? new RedoAction() : redoAction;
    }

    /**
     * Left clicks do nothing; any other button opens a popup whose entries depend on the kind of
     * line under the pointer.
     */
    public void clicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            return;
        }
        // One shared action for every item; itemActionPerformed tells items apart by their names,
        // not by the action.
        AbstractAction itemAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                itemActionPerformed(e);
            }
        };
        String fsmNames = "Select Fsm To Nest";
        // Packs the click point into one number so every menu item name can carry it: n = 256 * x0
        // + 65536 * y, and entry j of a submenu is named with n + j. getIdx undoes this. Example:
        // x = 10, y = 3, j = 2 gives 199170, which decodes to {2, 10, 3}. x0 is x capped at 255 so
        // it cannot spill into y; the menu is built for (x0, y) too, so the decoded point is the one
        // the menu was built for. j stays below 256.
        int x = e.getX(), y = e.getY(), x0 = Math.min(x, 255), n = (256 * x0 + 65536 * y);
        Object[] t = getTypes(x0, y);
        // type is the line class from getTypes (0 closing tag or failure, 1 state, 2 transition, 3
        // action, 4 output, 5 input, 6 condition, 7 other, 8 nested), typeline the zero-based line
        // index and header the line text.
        int type = ((Integer) t[0]).intValue(), typeline = ((Integer) t[1]).intValue();
        String header = (String) t[2];
        // Word naming the clicked item in the labels below, e.g. "Replace Transition With .....".
        String itemHeader = getItemHeader(type);
        JPopupMenu popup = new JPopupMenu();
        // On a nested-FSM line (type 8) the extra item inserts a nested FSM id; elsewhere it opens
        // a CompareFsmDialog for the model.
        JMenuItem itemParse = new JMenuItem("Parse"),
                itemNested = new JMenuItem(type == 8 ? "Insert Nested Fsm Id Here" : "View Inputs And Outputs"),
                itemDefRep = new JMenuItem("Replace " + itemHeader + " With Default"),
                itemDefBefore = new JMenuItem("Insert Default Before " + itemHeader),
                itemDefAfter = new JMenuItem("Insert Default After " + itemHeader);
        JMenu itemRepMenu = new JMenu("Replace " + itemHeader + " With " + "....."),
                itemBeforeMenu = new JMenu("Insert Before " + itemHeader + " " + "....."),
                itemAfterMenu = new JMenu("Insert After " + itemHeader + " " + ".....");
        JMenuItem itemChange = new JMenuItem("Find or Replace");
        JMenu itemHelp = new JMenu("OnLine Help For " + itemHeader);
        JMenuItem itemSave = new JMenuItem("Save Fsm");
        // Opening the popup marks the text edited even if no item is chosen.
        isEdited = true;
        // Help entries are fetched for the clicked line before the menu is shown.
        addHelp(itemHelp, typeline, header);
        // Every item name is an action prefix followed by the packed click number, e.g.
        // "Parse199170"; getN and getIdx recover it.
        itemNested.setName(type == 8 ? "Nested" + n : "Query" + n);
        itemNested.setEnabled(true);
        itemNested.addActionListener(itemAction);
        itemParse.setName("Parse" + n);
        itemParse.setEnabled(true);
        itemParse.addActionListener(itemAction);
        itemChange.setName("Change" + n);
        itemChange.setEnabled(true);
        itemChange.addActionListener(itemAction);
        itemSave.setName("Save" + n);
        itemSave.setEnabled(true);
        itemSave.addActionListener(itemAction);

        // Parse is offered only when the whole FSM is listed.
        if (stateIndex == -1) {
            popup.add(itemParse);
        }
        if (stateIndex == -1) {
            popup.addSeparator();
        }

        // Save appears only after setIsSaved(true).
        if (isSaved) {
            popup.add(itemSave);
        }
        if (isSaved) {
            popup.addSeparator();
        }

        // The undo objects must exist before being added to the menu.
        createUnReDo();
        popup.add(undoAction);
        popup.add(redoAction);
        popup.addSeparator();
        // Cut, copy, paste and select-all come from the action table built when the pane was set
        // up.
        popup.add(getActionByName(DefaultEditorKit.cutAction));
        popup.add(getActionByName(DefaultEditorKit.copyAction));
        popup.add(getActionByName(DefaultEditorKit.pasteAction));
        popup.addSeparator();
        popup.add(getActionByName(DefaultEditorKit.selectAllAction));
        popup.add(itemChange);
        popup.addSeparator();
        popup.add(itemHelp);
        popup.add(itemNested);
        popup.addSeparator();

        // Submenu labels for types 2 to 5 at row type - 2: transition kinds, action timing, output
        // names and input names; the chosen label's index becomes the low part of the item's
        // number.
        String[][] items = {{"True Condition " + itemHeader, "Single Condition " + itemHeader},
                {"On Entering State " + itemHeader, "Within State " + itemHeader,
                        "On Exiting State " + itemHeader},
                FsmDefinitions.OUTPUT_NAMES,
                FsmDefinitions.INPUT_NAMES
        };
        // Three passes for Replace, Insert Before and Insert After. States, conditions and other
        // lines (types 1, 6, 7) get a single default item; types 2 to 5 get a submenu; closing
        // tags (type 0) and nested lines (type 8) get neither.
        for (int i = 0; i < 3; i++) {
            JMenuItem jmi = i == 0 ? itemDefRep : i == 1 ? itemDefBefore : itemDefAfter;
            JMenu jm = i == 0 ? itemRepMenu : i == 1 ? itemBeforeMenu : itemAfterMenu;
            String type0 = i == 0 ? "Replace" : i == 1 ? "InsertBefore" : "InsertAfter";
            if (type == 1 || type == 6 || type == 7) {
                jmi.setName(type0 + n);
                jmi.setEnabled(true);
                jmi.addActionListener(itemAction);
                popup.add(jmi);
            }
            else if (type > 0 && type != 8) {
                // Types 2 to 5 arrive here; their submenus are filled below.
                popup.add(jm);
            }
            if (type > 1 && type < 6) {
                int type2 = type - 2;
                for (int j = 0; j < items[type2].length; j++) {
                    // The fourth output entry (type 4, j == 3) gets a nested submenu instead of a
                    // plain item: User-Defined, then one item per input source and one per output
                    // destination.
                    boolean is4 = (type2 == 2 && j == 3);
                    String nameS = items[type2][j];
                    JMenuItem jmiS = new JMenuItem(nameS);
                    JMenu jmS = new JMenu(nameS);
                    // The tooltip index is -j - 1, so entry 0 asks for -1.
                    jmiS.setToolTipText(type2 == 2 ? FsmDefinitions.getOutputText(-j - 1) : FsmDefinitions.getInputText(-j - 1));
                    jmS.setToolTipText(type2 == 2 ? FsmDefinitions.getOutputText(-j - 1) : FsmDefinitions.getInputText(-j - 1));
                    if (is4) {
                        JMenuItem jmiU = new JMenuItem("User-Defined");
                        JMenu jmU1 = new JMenu("Source Inputs"), jmU2 = new JMenu("Destination Outputs");
                        // User-Defined carries n + 0, so itemActionPerformed passes 0 to
                        // getInserts; the Input and Output items carry n + k, which it turns into
                        // k + 1 and -k - 1.
                        jmiU.setName(type0 + "User" + n);
                        jmiU.addActionListener(itemAction);
                        for (int k = 0; k < items[3].length; k++) {
                            JMenuItem jmI = new JMenuItem(items[3][k]);
                            jmI.setName(type0 + "Input" + (n + k));
                            jmI.addActionListener(itemAction);
                            jmI.setToolTipText(FsmDefinitions.getInputText(-k - 1));
                            jmU1.add(jmI);
                        }
                        for (int k = 0; k < items[2].length; k++) {
                            JMenuItem jmO = new JMenuItem(items[2][k]);
                            jmO.setName(type0 + "Output" + (n + k));
                            jmO.addActionListener(itemAction);
                            jmO.setToolTipText(FsmDefinitions.getOutputText(-k - 1));
                            jmU2.add(jmO);
                        }
                        jmS.add(jmiU);
                        jmS.addSeparator();
                        jmS.add(jmU1);
                        jmS.add(jmU2);
                        jm.add(jmS);
                    }
                    else {
                        // A plain entry is named with n + j, e.g. "InsertAfter199171" for j = 1 at
                        // the click packed as 199170, so the entry index comes back as idx[0].
                        jmiS.setName(type0 + (n + j));
                        jmiS.setEnabled(true);
                        jmiS.addActionListener(itemAction);
                        jm.add(jmiS);
                    }
                }
            }
        }
        // The menu is shown at the real click point, while the packed number holds x capped at
        // 255.
        popup.show(pane, x, y);
    }

    /**
     * Interface to Query Panel
     */
    private CompareFsmDialog compareDialog = null;

    /**
     * When true, clicked adds a Save item to the popup.
     */
    private boolean isSaved = false;

    /**
     * Enable Save Option
     */
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * Action to be performed on Item Selection
     */
    public void itemActionPerformed(ActionEvent event) {
        // Trimmed name of the chosen menu item; its prefix selects the branch below and its
        // trailing number is the packed click.
        String name = ((JMenuItem) event.getSource()).getName().trim();

        String header = "";
        boolean fsmChanged = false;

        // idx[0] is the submenu entry, idx[1] the capped x and idx[2] the y of the click.
        int[] idx = getIdx(getN(name));
        // The line is classified again from the current text at the click point, so the splice
        // applies to whatever line is there now.
        Object[] t = getTypes(idx[1], idx[2]);
        int type = ((Integer) t[0]).intValue(), typeline = ((Integer) t[1]).intValue();
        header = (String) t[2];
        // The prefix tests run in order and use startsWith, so longer prefixes such as
        // "ReplaceUser" must stay ahead of the shorter "Replace" they begin with.
        if (name.startsWith("Parse")) {
            fsmChanged = true;
        }
        else if (name.startsWith("Save")) {
            // Save hands the caller's action a new event whose source is the string "Save", while
            // Parse passes on the menu item's own event, so the action can tell them apart.
            event = new ActionEvent("Save", 0, "");
            fsmChanged = true;
        }
        else if (name.startsWith("Query")) {
            // Only one comparison dialog exists at a time; an open one is disposed before a new
            // one is made.
            if (compareDialog != null) {
                compareDialog.setVisible(false);
                compareDialog.dispose();
            }
            compareDialog = new CompareFsmDialog(3, fsmEmulator);
            compareDialog.setLocationRelativeTo(pane.getParent());
            compareDialog.setVisible(true);
        }
        else if (name.startsWith("Nested")) {
            // The number after "Nested" is the whole packed click, which travels through the
            // selection dialog's name to nestedAction.
            int oldFsm = 0, replace = Integer.parseInt(name.substring(6).trim());
            // oldFsm ends as the last integer token on the line, so for "    <NESTED   FSM>  =  </
            // 12 />" it is 12; tokens that are not numbers are skipped.
            StringTokenizer stFsmEmulator = new StringTokenizer(header, " ");
            while (stFsmEmulator.hasMoreTokens()) {
                try {
                    oldFsm = Integer.parseInt(stFsmEmulator.nextToken().trim());
                }
                catch (Exception ex) {
                }
            }
            popupNested("Select Fsm To Nest", oldFsm, replace, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    nestedAction(e);
                }
            });
        }
        else if (name.startsWith("ReplaceUser")) {
            // The fourth argument 3 selects output entry 3 in getInserts; the fifth picks what
            // fills it: 0 for User-Defined, k + 1 for input k, -k - 1 for output k.
            replaceArea(type, typeline, header, 3, idx[0], 0);
        }
        else if (name.startsWith("ReplaceInput")) {
            replaceArea(type, typeline, header, 3, idx[0] + 1, 0);
        }
        else if (name.startsWith("ReplaceOutput")) {
            replaceArea(type, typeline, header, 3, -idx[0] - 1, 0);
        }
        else if (name.startsWith("Replace")) {
            // In nested mode, output entry 11 and input entry 15 do not insert directly;
            // popupExternal first asks for a connection, and its last argument (1 replace, 2
            // before, 3 after) picks the splice afterwards.
            boolean replacePN = isNested && (
                    (type == 4 && idx[0] == 11) ||
                            (type == 5 && idx[0] == 15)
            );
            if (replacePN)
                popupExternal(type, typeline, header, idx[0], 1, 0, 1);
            else
                replaceArea(type, typeline, header, idx[0], 1, 0);
        }
        else if (name.startsWith("InsertBeforeUser")) {
            insertArea(type, typeline, header, 3, idx[0], 0);
        }
        else if (name.startsWith("InsertBeforeInput")) {
            insertArea(type, typeline, header, 3, idx[0] + 1, 0);
        }
        else if (name.startsWith("InsertBeforeOutput")) {
            insertArea(type, typeline, header, 3, -idx[0] - 1, 0);
        }
        else if (name.startsWith("InsertBefore")) {
            boolean replacePN = isNested && (
                    (type == 4 && idx[0] == 11) ||
                            (type == 5 && idx[0] == 15)
            );
            if (replacePN)
                popupExternal(type, typeline, header, idx[0], 1, 0, 2);
            else
                insertArea(type, typeline, header, idx[0], 1, 0);
        }
        else if (name.startsWith("InsertAfterUser")) {
            insertArea(type, typeline, header, 3, idx[0], 1);
        }
        else if (name.startsWith("InsertAfterInput")) {
            insertArea(type, typeline, header, 3, idx[0] + 1, 1);
        }
        else if (name.startsWith("InsertAfterOutput")) {
            insertArea(type, typeline, header, 3, -idx[0] - 1, 1);
        }
        else if (name.startsWith("InsertAfter")) {
            boolean replacePN = isNested && (
                    (type == 4 && idx[0] == 11) ||
                            (type == 5 && idx[0] == 15)
            );
            if (replacePN)
                popupExternal(type, typeline, header, idx[0], 1, 1, 3);
            else
                insertArea(type, typeline, header, idx[0], 1, 1);
        }
        else if (name.startsWith("Change")) {
            replace();
        }
        // Only Parse and Save notify the caller's action; the other items change only the pane.
        if (fsmChanged && action != null)
            action.actionPerformed(event);
    }

    /**
     * Get Types and Idx for Mouse Clicked State
     */
    public Object[] getTypes(int x, int y) {
        Object[] tt = {new Integer(0), new Integer(0), ""};
        try {
            int ifsm = 0;
            boolean found = false;
            String pDisplay = pane.getText();
            // Model offset of the character under the point.
            int modelOffset = pane.viewToModel(new Point(x, y));
            // Adds one for each newline before the offset, converting the model offset to an index
            // into getText(); getOffsets and findText undo the same one-per-line conversion.
            int n = modelOffset + FsmDefinitions.count(pDisplay.substring(0, modelOffset), "\n");
            // nline counts the newlines before that index, i.e. the zero-based line index.
            int nline = FsmDefinitions.count(pDisplay.substring(0, n), "\n");
            // Bounds of the line around index n; the start includes the preceding newline, see
            // getStartEnd.
            int startn = getStartEnd(pDisplay, n, true),
                    endn = getStartEnd(pDisplay, n, false);
            String sn = pDisplay.substring(startn, endn);
            String[] sfsm = {"<STATE", "<TRANS", "<ACTION", "<OUTPUT", "</x."};
            String[] efsm = {"</STATE", "</TRANS", "</ACTION", "</OUTPUT"};
            for (int i = 0; !found && i < sfsm.length; i++) {
                found = sn.indexOf(sfsm[i]) >= 0 ? true : false;
                ifsm = found ? i + 1 : ifsm;
            }
            // A line with exactly three "</" and no opener is a condition line, type 6.
            if (!found) {
                found = FsmDefinitions.count(sn, "</") == 3 ? true : false;
                ifsm = found ? sfsm.length + 1 : ifsm;
            }
            // Closing tags give type 0, which offers no splice items.
            for (int i = 0; !found && i < efsm.length; i++) {
                found = sn.indexOf(efsm[i]) >= 0 ? true : false;
                ifsm = found ? 0 : ifsm;
            }
            // Anything else is type 7, or type 8 when the line mentions NESTED.
            ifsm = found ? ifsm : sfsm.length + 2;
            ifsm = !found && sn.indexOf("NESTED") >= 0 ? sfsm.length + 3 : ifsm;
            tt[0] = new Integer(ifsm);
            tt[1] = new Integer(nline);
            tt[2] = "" + sn;
        }
        catch (Exception ex) {
        }
        return tt;
    }

    /**
     * Scans from n backwards (start) or forwards to the nearest newline and returns its index, or
     * 0 or the text length at either end. For "ab\ncd\nef" and n = 4 the start is 2 and the end 5,
     * so the caller's substring is "\ncd".
     */
    public int getStartEnd(String pDisplay, int n, boolean start) {
        int x = 0;
        try {
            boolean break_loop = false;
            int sgn = start ? -1 : 1;
            // Backwards the scan begins one character before n, so a newline at n itself is not
            // taken; for n = 0 it returns 0 at once.
            x = start ? Math.min(1, n) : 0;
            while (!break_loop) {
                // Forwards, running off the end throws, which the catch absorbs with x at the text
                // length minus n.
                break_loop = (pDisplay.charAt(n + sgn * x) == '\n' || (start && x >= n)) ? true : false;
                x = break_loop ? x : x + 1;
            }
        }
        catch (Exception ex) {
        }
        return start ? n - x : n + x;
    }

    /**
     * Returns the integer formed by the first suffix of the name that parses, e.g. 199170 for
     * "Replace199170", or 0 when none does.
     */
    public int getN(String name) {
        int n = 0;
        boolean found = false;
        for (int i = 0; !found && i < name.length(); i++) {
            try {
                n = Integer.parseInt(name.substring(i));
                found = true;
            }
            catch (Exception ex) {
            }
        }
        return n;
    }

    public int[] getIdx(int n) {
        int[] idx = new int[3];
        idx[0] = n % 256;
        idx[1] = (n % 65536) / 256;
        idx[2] = n / 65536;
        return idx;
    }

    /**
     * Picks a help index from the line text, asks the repository for the help lines with it, fills
     * in placeholders and adds the lines to the menu.
     */
    public void addHelp(JMenu itemHelp, int typeline, String header) {
        // The first tag found gives index i + 1; the three checks after the loop then override it.
        String[] checks = {"<FSM", "<START", "<EXIT", "<STATE", "<NESTED", "<TRANSITION", "<ACTION", "<OUTPUT", "</x."};
        int helpIndex = 0;
        boolean found = false;
        for (int i = 0; !found && i < checks.length; i++) {
            found = header.indexOf(checks[i]) >= 0 ? true : false;
            helpIndex = found ? i + 1 : helpIndex;
        }
        if (!found && FsmDefinitions.count(header, "</") == 3) {
            helpIndex = 512;
        }
        if (header.indexOf("</x.") >= 0) {
            helpIndex = 1024;
        }
        if (header.indexOf("<OUTPUT") >= 0) {
            helpIndex = 2048;
        }
        try {
            double[] source = new double[0];
            String[] names = new String[0];
            // For an input line the text after "=" up to "/>" is parsed, and the offset is
            // -source[0] - 1, so a first source value of -5 gives 1028.
            if (helpIndex == 1024) {
                FsmInput input = new FsmInput();
                input.init();
                int istart = getLineOffset(pane.getText(), typeline, true);
                String exp = pane.getText().substring(istart);
                // Starts at the clicked line's first character, so the input read is the one on
                // that line.
                exp = FsmDefinitions.getSubString(exp, 1, "=", 1, 1, "/>", 1);
                parser(input, exp);
                source = input.getSourceInfo();
                names = new String[2];
                names[0] = input.getName();
                names[1] = input.getSqlText();
                helpIndex += (int) (-source[0] - 1);
            }
            if (helpIndex == 2048) {
                FsmOutput output = new FsmOutput();
                output.init();
                output.getFunction().deleteInputs(null);
                int istart = getLineOffset(pane.getText(), typeline, true);
                String exp = pane.getText().substring(istart);
                // Output text runs from <OUT to the matching </OUT and goes through the output
                // parser, giving the destination row whose first value sets the offset as for
                // inputs.
                exp = FsmDefinitions.getSubString(exp, 0, "<OUT", 1, "</OUT", 1);
                parser(output, exp, 0, 0);
                source = output.getDestinationInfo();
                names = new String[2];
                names[0] = output.getName();
                names[1] = output.getSqlText();
                helpIndex += (int) (-source[0] - 1);
            }
            // Help text is read from the repository through the server interface and cast to a
            // string array.
            String[] help = (String[]) FsmEmulator.serverInterface.queryRepository("readHelp", new Integer(helpIndex));
            // The source values and the name and SQL text replace placeholders such as %i1 and %s2
            // in each line.
            help = mapData(help, source, names);
            boolean isNotEmpty[] = new boolean[help.length];
            int ncount = 0;
            for (int i = 0; i < isNotEmpty.length; i++) {
                isNotEmpty[i] = !"".equals(help[i].trim());
                if (isNotEmpty[i])
                    ncount++;
            }
            for (int i = 0; i < ncount; i++)
                itemHelp.add(new JMenuItem(help[i].trim()));
        }
        catch (Exception ex) {
            // Any failure, such as a line that does not parse, leaves the help menu empty or
            // partly filled and prints the trace.
            ex.printStackTrace();
        }
    }

    /**
     * Map Numeric and Text Data
     */
    public static String[] mapData(String[] help, double[] source, String[] sourceText) {
        // Walks from the highest index down so a longer key such as %i12 is replaced before %i1,
        // which would otherwise match its prefix and leave a stray "2". Each value is written
        // three ways: %iN as int, %fN as float and %dN as double.
        for (int j = source.length - 1; j >= 0; j--) {
            String[] key = {"%i" + (j + 1), "%f" + (j + 1), "%d" + (j + 1)};
            String[] value = {"" + (int) source[j], "" + (float) source[j], "" + source[j]};
            for (int k = 0; k < help.length; k++) {
                help[k] = help[k].replaceAll(key[0], value[0]);
                help[k] = help[k].replaceAll(key[1], value[1]);
                help[k] = help[k].replaceAll(key[2], value[2]);
            }
        }
        // %sN takes the N-th text, again highest index first.
        for (int j = sourceText.length - 1; j >= 0; j--) {
            String[] keyText = {"%s" + (j + 1)};
            String[] valueText = {"" + sourceText[j]};
            for (int k = 0; k < help.length; k++)
                help[k] = help[k].replaceAll(keyText[0], valueText[0]);
        }
        return help;
    }

    /**
     * Selects the clicked block and writes it back with the template text in front (it == 0) or
     * behind (it == 1); going through replaceSelection records the change for undo.
     */
    public void insertArea(int type, int typeline, String header, int type0, int type1, int it) {
        int[] offset = getOffsets(type, typeline);
        String inserts = getInserts(header, type, type0, type1);
        pane.select(offset[0], offset[1]);
        String display = pane.getSelectedText();
        display = it == 0 ? inserts + display : display + inserts;
        pane.replaceSelection(display);
    }

    /**
     * Replaces the whole clicked block with the template text; it is not used here.
     */
    public void replaceArea(int type, int typeline, String header, int type0, int type1, int it) {
        int[] offset = getOffsets(type, typeline);
        String inserts = getInserts(header, type, type0, type1);
        pane.select(offset[0], offset[1]);
        String display = inserts;
        pane.replaceSelection(display);
    }

    /**
     * Finds the model offsets {start, end} of the block that starts on line typeline; the result
     * stays {0, 0} if any step fails, including type 0, where the table lookup below fails.
     */
    public int[] getOffsets(int type, int typeline) {
        int[] offset = {0, 0};
        try {
            String tFsmEmulator = pane.getText();
            int from0 = 0, to0 = 0;

            int i = Math.max(typeline, 0);
            // start is the getText() index where line typeline begins.
            int[] siFsmEmulator = FsmDefinitions.getSubIndices(tFsmEmulator, 0, "\n", i, 0, "\n", 1);
            int start = siFsmEmulator[0];
            String sub = tFsmEmulator.substring(start);

            // Indexed by type - 1: a state runs from <STATE to </STATE, an input from "</x." to
            // "/>", a condition from "</" to the third "/>", other lines from "</" to "/>" and a
            // nested line from <NESTED to "/>".
            String[] sub0 = {"<STATE", "<TRANSITION", "<ACTION", "<OUTPUT", "</x.", "</", "</", "<NESTED"};
            String[] sub1 = {"</STATE", "</TRANSITION", "</ACTION", "</OUTPUT", "/>", "/>", "/>", "/>"};
            int[] ncount = {1, 1, 1, 1, 1, 3, 1, 1};
            String area = FsmDefinitions.getSubString(sub, 0, sub0[type - 1], 1, 1, sub1[type - 1], ncount[type - 1]);
            // n0 is the number of line breaks inside the block, so the block covers lines i to i +
            // n0.
            int n0 = FsmDefinitions.count(area, "\n");

            from0 += i;
            to0 += i + n0;

            // Line indices become getText() indices: the first character of line i and the newline
            // that ends line i + n0.
            from0 = getLineOffset(tFsmEmulator, from0, true);
            to0 = getLineOffset(tFsmEmulator, to0, false);

            // Subtracting the number of preceding lines converts each index to a model offset,
            // matching the conversion in getTypes; for i = 5 and n0 = 2 the start loses 5 and the
            // end loses 7.
            offset[0] = from0 - i;
            offset[1] = to0 - (i + n0);
        }
        catch (Exception ex) {
        }
        return offset;
    }

    public static int getLineOffset(String sub, int typeline, boolean start) {
        int i = 0;
        try {
            int i0 = 0, i1 = 0, j = 0, iline = 0;
            boolean done = false;
            while (!done) {
                boolean isLine = sub.charAt(j) == '\n';
                iline = !isLine ? iline : iline + 1;
                // i0 records the newline that begins line typeline; i1 the latest newline, and the
                // loop stops once the newline ending line typeline is passed.
                i0 = isLine && (typeline == iline) ? j : i0;
                i1 = isLine ? j : i1;
                j++;
                done = typeline + 1 == iline || j >= sub.length();
            }
            // i0 still 0 means no newline precedes the line, so the start is 0 rather than 1.
            i = start ? i0 == 0 ? i0 : i0 + 1 : i1;
        }
        catch (Exception ex) {
        }
        return i;
    }

    public String getItemHeader(int type) {
        String[] names = {"State", "Transition", "Action", "Output", "Input", "Condition", "Line", "Nested"};
        // type 0 (closing tag) has no name and gives an empty word.
        return type == 0 ? "" : names[type - 1];
    }

    /**
     * Action Table Inserts
     */
    public String getInserts(String header, int type, int type0, int type1) {
        // Uses this dialog's nested flag and nested values, with no existing output.
        return getInserts(isNested, nested, null, header, type, type0, type1);
    }

    /**
     * Builds the default text for a new block from freshly initialised model objects, written by
     * the same describe methods as the listing so the parser can read it back. type picks the
     * block; type0 and type1 pick the variant as itemActionPerformed set them.
     */
    public static String getInserts(boolean isNested, double[] nested, FsmOutput fsmOutput, String header, int type, int type0, int type1) {
        String inserts = "";
        switch (type) {
            case 1: // state
                StringBuffer bfs = new StringBuffer();
                // A new state is listed with whatever transitions and actions init gives it, in
                // the same order getDisplay uses.
                FsmState fsmState = new FsmState(0);
                fsmState.init();
                bfs.append(describe(fsmState, 0));
                for (int i = 0; i < fsmState.getNtransitions(); i++) {
                    FsmTransition fsmTransition = fsmState.getTransition(i);
                    FsmMultipleConditions fsmMultipleConditions = fsmTransition.getMultipleConditions();
                    bfs.append(describe(fsmTransition, 0));
                    for (int j = 0; j < fsmMultipleConditions.getNconditions(); j++) {
                        FsmCondition fsmCondition = fsmMultipleConditions.getCondition(j);
                        bfs.append(describe(fsmCondition));
                    }
                    bfs.append(describe(fsmTransition, 1));
                }
                for (int i = 0; i < fsmState.getNactions(); i++) {
                    FsmAction fsmAction = fsmState.getAction(i);
                    FsmMultipleConditions fsmMultipleConditions = fsmAction.getMultipleConditions();
                    bfs.append(describe(fsmAction, 0));
                    for (int j = 0; j < fsmMultipleConditions.getNconditions(); j++) {
                        FsmCondition fsmCondition = fsmMultipleConditions.getCondition(j);
                        bfs.append(describe(fsmCondition));
                    }
                    for (int j = 0; j < fsmAction.getNoutputs(); j++) {
                        bfs.append(describe(fsmAction.getOutput(j), 0));
                        bfs.append(describe(fsmAction.getOutput(j), 1));
                    }
                    bfs.append(describe(fsmAction, 1));
                }
                bfs.append(describe(fsmState, 1));
                inserts = bfs.toString();
                break;
            case 2: // transition
                StringBuffer bft = new StringBuffer();
                FsmTransition fsmTransition = new FsmTransition(0);
                fsmTransition.init();
                FsmMultipleConditions fsmMultipleConditions = fsmTransition.getMultipleConditions();
                // Menu entry 0 (True Condition) gives operation 1 and the other entry operation 2.
                fsmMultipleConditions.setOperation(type0 == 0 ? 1 : 2);
                bft.append(describe(fsmTransition, 0));
                for (int j = 0; j < fsmMultipleConditions.getNconditions(); j++) {
                    FsmCondition fsmCondition = fsmMultipleConditions.getCondition(j);
                    bft.append(describe(fsmCondition));
                }
                bft.append(describe(fsmTransition, 1));
                inserts = bft.toString();
                break;
            case 3: // action
                StringBuffer bfa = new StringBuffer();
                FsmAction fsmAction = new FsmAction(0);
                int[] itypes = {1, 2, 3};
                fsmAction.init();
                // Menu entries 0, 1 and 2 (entering, within, exiting) set when to 1, 2 and 3.
                fsmAction.getMultipleConditions().setWhen(itypes[type0]);
                FsmMultipleConditions fsmMultipleConditionsA = fsmAction.getMultipleConditions();
                bfa.append(describe(fsmAction, 0));
                for (int j = 0; j < fsmMultipleConditionsA.getNconditions(); j++) {
                    FsmCondition fsmCondition = fsmMultipleConditionsA.getCondition(j);
                    bfa.append(describe(fsmCondition));
                }
                for (int j = 0; j < fsmAction.getNoutputs(); j++) {
                    bfa.append(describe(fsmAction.getOutput(j), 0));
                    bfa.append(describe(fsmAction.getOutput(j), 1));
                }
                bfa.append(describe(fsmAction, 1));
                inserts = bfa.toString();
                break;
            case 4: // output
                double[][] destinations = FsmDefinitions.getOutputDestination();
                double[][] sources = FsmDefinitions.getInputSource();
                // A given output is reused and not re-initialised; otherwise a new one is made.
                FsmOutput fsmOutputA = fsmOutput == null ? new FsmOutput(0) : fsmOutput;
                if (fsmOutput == null)
                    fsmOutputA.init();
                // Entry 13 starts with the text of a RunAcl(-14); every other entry starts with
                // empty text.
                fsmOutputA.setSqlText(type0 == 13 ? (new FsmDefinitions.RunAcl(-14)).toString() : "");
                // Entry 3 with type1 > 0 describes input source type1 - 1: each value of that
                // source row becomes an expression "name = value", followed by a "y = tall"
                // expression listing every name.
                if (type0 == 3 && type1 > 0) {
                    int isource = type1 - 1;
                    // names[isource] must hold at least as many labels as the source row has
                    // values.
                    fsmOutputA.getFunction().addExpressions(sources[isource].length);
                    String[][] names = {{"tY", "nR", "nC", "d4", "val"},
                            {"tY", "nR", "nC", "d4", "di", "pi", "off", "len", "raw",
                                    "min", "ftd"}, {"tY", "nR", "nC", "d4", "typ", "evt"},
                            {"tY", "nR", "nC", "d4", "rep", "off", "nDat", "d8"},
                            {"tY", "nR", "nC", "off"}, {"tY", "nR", "nC"},
                            {"tY", "nR", "nC", "low", "high"}, {"tY", "nR", "nC", "off"},
                            {"tY", "nR", "nC", "off", "d5"}, {"tY", "nR", "nC", "d4", "off"},
                            {"tY", "nR", "nC", "d4", "di", "pi", "off", "len", "d9", "d10"},
                            {"tY", "nR", "nC", "d4", "di", "pi", "d7", "d8"},
                            {"tY", "nR", "nC", "d4", "di", "pi", "off", "len", "raw",
                                    "min", "rep"}, {"tY", "nR", "nC", "sel"},
                            {"tY", "nR", "nC", "d4", "typ", "sta", "act", "out", "inp"},
                            {"tY", "nR", "nC", "d4", "type", "from", "to"}, {"tY", "nR", "nC", "d4", "di", "pi", "off", "len", "raw",
                            "min", "ftd", "rep"}, {"tY", "nR", "nC", "d4", "rep", "off", "nDat", "d8"},
                            {"tY", "nR", "nC", "d4", "di", "pi", "off", "len", "raw", "min", "ftd"},
                            {"tY", "nR", "nC", "off"},
                            {"tY", "nR", "nC", "off"}, {"tY", "nR", "nC", "off"}
                    };

                    String expression = "y = tall";
                    // For a three-value row this gives "tY = v0", "nR = v1", "nC = v2" and then "y
                    // = tall tY nR nC".
                    for (int i = 0; i < sources[isource].length; i++) {
                        fsmOutputA.getFunction().setExpression(i,
                                names[isource][i] + " = " + sources[isource][i]);
                    }
                    for (int i = 0; i < sources[isource].length; i++)
                        expression = expression + " " + names[isource][i];
                    fsmOutputA.getFunction().setExpression(sources[isource].length, expression);
                    // Slot 1 of destination row 3, the row applied to the output below, records
                    // how many expressions were added.
                    destinations[type0][1] = sources[isource].length;
                    fsmOutputA.setName(FsmDefinitions.INPUT_NAMES[isource] + " Source");
                }
                else if (type0 == 3 && type1 < 0) {
                    // Entry 3 with type1 < 0 does the same for output destination -type1 - 1, so
                    // -1 means destination 0.
                    int idest = -type1 - 1;
                    fsmOutputA.getFunction().addExpressions(destinations[idest].length);
                    String[][] names = {{"tY", "nR", "nC"}, {"tY", "nR", "nC", "d4", "di", "pi", "off",
                            "len", "min"}, {"tY", "nR", "nC", "d4"}, {"tY", "nR", "nC", "off"},
                            {"tY", "nR", "nC", "off", "d5"}, {"tY", "nR", "nC", "d4"}, {"tY", "nR", "nC", "d4", "di", "pi", "off", "len"},
                            {"tY", "nR", "nC", "d4", "len", "tout", "isUsm", "d8", "d9", "d10", "d11"},
                            {"tY", "nR", "nC", "off"}, {"tY", "nR", "nC", "out", "val"}, {"tY", "nR", "nC", "di", "d5"},
                            {"tY", "nR", "nC", "d4", "type", "from", "to"}, {"tY", "nR", "nC", "fl", "d5"},
                            {"tY", "nR", "nC"}, {"tY", "nR", "nC", "off"}
                    };

                    String expression = "y = tall";
                    for (int i = 0; i < destinations[idest].length; i++) {
                        fsmOutputA.getFunction().setExpression(i,
                                names[idest][i] + " = " + destinations[idest][i]);
                    }
                    for (int i = 0; i < destinations[idest].length; i++)
                        expression = expression + " " + names[idest][i];
                    fsmOutputA.getFunction().setExpression(destinations[idest].length, expression);
                    destinations[type0][1] = destinations[idest].length;
                    fsmOutputA.setName(FsmDefinitions.OUTPUT_NAMES[idest] + " Destination");
                }
                else if (type0 == 11 && isNested) {
                    // In nested mode entry 11 takes its first seven values from nested, filled by
                    // popupExternal and selectionActionPerformed.
                    for (int i = 0; i < 7; i++)
                        destinations[type0][i] = nested[i];
                }
                // The destination row of the chosen entry is applied, so its first value selects
                // the header line describe writes.
                fsmOutputA.setDestinationInfo(destinations[type0]);
                inserts = describe(fsmOutputA, 0) + describe(fsmOutputA, 1);
                break;
            case 5: // input
                double[][] source = FsmDefinitions.getInputSource();
                FsmInput fsmInputA = new FsmInput(0);
                fsmInputA.init();
                fsmInputA.setSqlText("");
                // Input entry 15 in nested mode is seeded from nested in the same way.
                if (type0 == 15 && isNested) {
                    for (int i = 0; i < 7; i++)
                        source[type0][i] = nested[i];
                }
                fsmInputA.setSourceInfo(source[type0]);
                // A single "</x.n = ... />" line, indented by the prefix twice and 16 blanks,
                // which the output parser counts as one input.
                inserts = add + add + getTab(16) + "</x.n = " + describe(fsmInputA) + " /> \n";
                break;
            case 6: // condition
                FsmCondition fsmConditionA = new FsmCondition(0);
                fsmConditionA.init();
                inserts = describe(fsmConditionA);
                break;
            case 7: // text
                // Other lines are duplicated: the clicked line's text itself is inserted.
                inserts = header;
                break;
            case 8: // nested
                // The FSM id comes from type1, which nestedAction sets to the first selected id.
                inserts = add + getTab(4) + "<NESTED  FSM>  =  </ " + type1 + " />" + " \n";
                break;
        }
        return inserts;
    }

    /**
     * Find and Replace Text
     */
    private JDialog repDialog = null;
    /**
     * The find and replace text fields, kept so the buttons can read what is typed even when Enter
     * was not pressed.
     */
    private JTextField[] fFields = new JTextField[2];

    /**
     * Builds a fresh dialog each time, with fields and boxes preset from the last search, and
     * dispatches every control through one action.
     */
    public void replace() {
        // Only one find dialog is kept; an open one is hidden and forgotten.
        if (repDialog != null) {
            repDialog.setVisible(false);
            repDialog = null;
        }
        // The dialog's owner is the frame ComputeThread finds above the pane, and it is centred on
        // that frame below.
        repDialog = new JDialog(ComputeThread.getFrameFrom(pane.getParent()));
        JPanel jp = new JPanel(new GridLayout(0, 2));
        String[] buttons = {"Find", "Replace"};
        // One action serves both buttons, both fields and all three boxes; replace(ActionEvent)
        // dispatches on the source's class and name.
        AbstractAction aa = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                replace(e);
            }
        };
        for (int i = 0; i < buttons.length; i++) {
            JButton jb = new JButton(buttons[i]);
            jb.setName(buttons[i]);
            jb.addActionListener(aa);
            jp.add(jb);
        }
        jp.add(new JLabel("Text to find"));
        // The field is preset with the last search text and fully selected so typing replaces it.
        JTextField jf = new JTextField(oldText);
        fFields[0] = jf;
        jf.selectAll();
        jf.setName("Old");
        jf.addActionListener(aa);
        jp.add(jf);
        jp.add(new JLabel("Replace with"));
        jf = new JTextField(newText);
        fFields[1] = jf;
        jf.selectAll();
        jf.setName("New");
        jf.addActionListener(aa);
        jp.add(jf);
        jp.add(new JLabel("Find Next Entry"));
        // Check boxes start from the remembered flags, so the options persist from one dialog to
        // the next.
        JCheckBox jc = new JCheckBox("", findNext);
        jc.setName("Next");
        jc.addActionListener(aa);
        jp.add(jc);
        jp.add(new JLabel("Replace All Entries"));
        jc = new JCheckBox("", replaceAll);
        jc.setName("Replace");
        jc.addActionListener(aa);
        jp.add(jc);
        jp.add(new JLabel("Search In Selected Text"));
        jc = new JCheckBox("", selected);
        jc.setName("Select");
        jc.addActionListener(aa);
        jp.add(jc);
        repDialog.getContentPane().add(jp);
        repDialog.pack();
        repDialog.setLocationRelativeTo(ComputeThread.getFrameFrom(pane.getParent()));
        repDialog.setTitle("Find and Replace Text");
        repDialog.setVisible(true);
    }

    /**
     * When on, each Find continues after the last match; when off, every Find starts from the top.
     */
    private boolean findNext = true;
    /**
     * findOffset is the getText() index just past the last match and findLine the newlines counted
     * up to it; both return to 0 when nothing more is found.
     */
    private int findOffset = 0, findLine = 0;
    /**
     * Model bounds of the selection searched when Search In Selected Text is on.
     */
    private int findStart = 0, findEnd = 0;
    /**
     * Passed inverted to FsmDefinitions.replace.
     */
    private boolean replaceAll = false;
    /**
     * Limits find and replace to the current selection.
     */
    private boolean selected = false;
    /**
     * Trimmed texts from the last search, used to preset the fields of the next dialog.
     */
    private String oldText = "", newText = "";

    /**
     * Check boxes update their flags, Enter in a field stores its trimmed text, and the buttons
     * run a find or a replace. The button and the check box both named "Replace" are told apart by
     * the source's class.
     */
    public void replace(ActionEvent event) {
        Object source = event.getSource();
        if (source instanceof JCheckBox) {
            JCheckBox jc = (JCheckBox) source;
            String name = jc.getName();
            if (name.startsWith("Next")) {
                findNext = jc.isSelected();
            }
            else if (name.startsWith("Replace")) {
                replaceAll = jc.isSelected();
            }
            else if (name.startsWith("Select")) {
                // Toggling selection mode restarts the search so findText captures the current
                // selection again.
                selected = jc.isSelected();
                findOffset = 0;
                findLine = 0;
            }
        }
        else if (source instanceof JTextField) {
            JTextField jf = (JTextField) source;
            String name = jf.getName();
            if (name.startsWith("Old")) {
                oldText = jf.getText().trim();
                jf.selectAll();
            }
            if (name.startsWith("New")) {
                newText = jf.getText().trim();
                jf.selectAll();
            }
        }
        else if (source instanceof JButton) {
            String name = ((JButton) source).getName();
            // Buttons reread both fields so unconfirmed typing is used too.
            oldText = fFields[0].getText().trim();
            newText = fFields[1].getText().trim();
            if (name.startsWith("Find")) {
                replace(false, oldText, newText);
            }
            else if (name.startsWith("Replace")) {
                replace(true, oldText, newText);
            }
        }
    }

    /**
     * A replace closes the dialog, builds new listing text from the whole pane text and the
     * selection, and rebuilds the pane with setupPane, which records the change as undoable edits.
     */
    public void replace(boolean replace, String oldText, String newText) {
        if (replace) {
            if (repDialog != null) {
                repDialog.setVisible(false);
                repDialog = null;
            }
            display = FsmDefinitions.replace(pane.getText(), pane.getSelectedText(), selected, !replaceAll, oldText, newText);
            setupPane();
        }
        else {
            // With findNext off, the search restarts at the top every time and the position is not
            // kept.
            findOffset = findNext ? findOffset : 0;
            findLine = findNext ? findLine : 0;
            // The instance findText selects the match itself; this method only keeps the returned
            // position.
            int[] find = findText(pane, this.oldText, findOffset, findLine);
            findOffset = findNext ? find[0] : findOffset;
            findLine = findNext ? find[1] : findLine;
        }
    }

    /**
     * Is Nested
     */
    private boolean isNested = false;

    /**
     * In nested mode, output entry 11 and input entry 15 go through popupExternal, and getInserts
     * fills those rows from nested.
     */
    public void setNested(boolean nested) {
        isNested = nested;
    }

    /**
     * Pop Up Fsms for Nesting
     */
    public void popupNested(String title, int oldFsm, int replace, AbstractAction event) {
        // Lists "None" first with id 0, then each FSM from the repository as "id ) name"; the name
        // and id arrays are read as parallel.
        try {
            String[] fsmNames = (String[]) FsmEmulator.serverInterface.queryRepository("Fsm Names", "");
            int[] fsmIds = (int[]) FsmEmulator.serverInterface.queryRepository("Fsm Ids", "");

            // Arrays are one longer than the repository list to hold the None entry.
            String[] items = new String[fsmNames.length + 1];
            int[] ids = new int[fsmNames.length + 1];
            boolean[] selection = new boolean[fsmNames.length + 1];

            for (int i = 0; i < items.length; i++)
                items[i] = i == 0 ? "0  ) None" : "" + fsmIds[i - 1] + " ) " + fsmNames[i - 1].trim();
            for (int i = 0; i < ids.length; i++)
                ids[i] = i == 0 ? 0 : fsmIds[i - 1];
            // None is preselected unless oldFsm matches a listed id, in which case that entry is.
            selection[0] = true;
            for (int i = 0; i < fsmIds.length; i++)
                if (fsmIds[i] == oldFsm) {
                    selection[0] = false;
                    selection[i + 1] = true;
                }
            SelectionDialog selectionDialog = new SelectionDialog(1, title, items, ids, selection);
            // The dialog's name carries the packed click so nestedAction can rebuild the type and
            // line.
            selectionDialog.setName("" + replace);
            selectionDialog.add(event);
            selectionDialog.setLocation(500, 100);
            selectionDialog.showDialog();
            selectionDialog.setVisible(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when a check box in the selection dialog fires: recovers the dialog, decodes the click
     * from its name, closes it and replaces the clicked line with a nested-FSM line for the first
     * selected id.
     */
    public void nestedAction(ActionEvent event) {
        Container snd = ((JCheckBox) event.getSource()).getParent();
        // Climbs six parents from the check box to reach the dialog; this depth must match
        // SelectionDialog's layout.
        for (int i = 0; i < 6; i++)
            snd = snd.getParent();
        SelectionDialog sc = (SelectionDialog) snd;
        String name = sc.getName().trim();
        int[] ids = sc.getSelected();

        // Decodes the same way as itemActionPerformed, so the line is found again at the original
        // click.
        int[] idx = getIdx(getN(name));
        Object[] t = getTypes(idx[1], idx[2]);
        int type = ((Integer) t[0]).intValue(), typeline = ((Integer) t[1]).intValue();
        String header = (String) t[2];
        sc.setVisible(false);
        sc.dispose();
        // type0 0 and type1 ids[0] make getInserts write the nested line with that id; on a nested
        // line getTypes gives type 8.
        replaceArea(type, typeline, header, 0, ids[0], 0);
    }

    /**
     * Find Text within J Text Pane
     */
    public static int[] findText(JTextPane pane, String[] xxxx, int[] ixxxx) {
        // Searches each string of the list in turn, each starting at the previous match index and
        // summing newlines; if the total equals the given line nothing is selected, otherwise the
        // whole line at that count is selected. Returns {offset, line}.
        int[] find = {0, 0};
        try {
            int ifind = 0, offset = ixxxx[0], line = ixxxx[1];
            String h = pane.getText();
            for (int i = 0; i < xxxx.length; i++) {
                int[] x = findText(h, xxxx[i], offset);
                offset += x[0];
                ifind += x[1];
            }
            find[0] = offset;
            find[1] = ifind;
            if (ifind == line)
                return find;
            // Subtracting the line count from the line bounds converts getText() indices to model
            // offsets.
            pane.select(getLineOffset(h, ifind, true) - ifind,
                    getLineOffset(h, ifind, false) - ifind);
        }
        catch (Exception ex) {
        }
        return find;
    }

    /**
     * Finds the next match of xxxx after offset and selects it; returns the new {offset, line},
     * both reset to 0 when nothing is found.
     */
    public int[] findText(JTextPane pane, String xxxx, int offset, int line) {
        try {
            String h = pane.getText();
            // In selected mode the search stays inside the selection held when a search starts;
            // that selection is shown again once nothing more is found.
            if (offset == 0 && selected) {
                findStart = pane.getSelectionStart();
                findEnd = pane.getSelectionEnd();
            }
            // d is the model text; counting its newlines before a model offset converts that
            // offset to a getText() index.
            String d = pane.getDocument().getText(0, pane.getDocument().getLength());
            // In selected mode the search range is clipped to the captured selection; otherwise it
            // runs from offset to the end.
            int from = selected ? Math.max(offset, findStart + FsmDefinitions.count(d.substring(0, findStart), "\n")) : offset,
                    to = selected ? findEnd + FsmDefinitions.count(d.substring(0, findEnd), "\n") : h.length();
            int[] x = findText(h.substring(0, to), xxxx, from);
            // line adds the newlines between offset and from and those before the match.
            line += x[0] == -1 ? -line : FsmDefinitions.count(h.substring(offset, from), "\n") + x[1];
            // offset moves just past the match: from + match index + length, so a match 4
            // characters after from of length 2 lands at from + 6.
            offset += x[0] == -1 ? -offset : from - offset + x[0] + xxxx.length();
            // Subtracting line converts the match's getText() index back to a model offset: a
            // match at index 4 after one newline, length 2, gives offset 6 and selects 3 to 5.
            int startn = offset - xxxx.length() - line,
                    endn = startn + xxxx.length();
            if (x[0] >= 0)
                pane.select(startn, endn);
            else {
                // When nothing more is found in selected mode, the captured selection is shown
                // again.
                if (selected)
                    pane.select(findStart, findEnd);
                JOptionPane.showMessageDialog(repDialog, "End of File Reached");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return new int[]{offset, line};
    }

    /**
     * Returns the match index relative to offset, or -1, and the number of newlines up to and
     * including the match's first character; a null text counts as empty.
     */
    public static int[] findText(String h, String xxxx, int offset) {
        if (h == null)
            h = "";
        h = h.substring(offset);
        // When absent, x + 1 is 0, so the newline count is 0.
        int x = h.indexOf(xxxx), ix = FsmDefinitions.count(h.substring(0, x + 1), "\n");
        return new int[]{x, ix};
    }

    /**
     * Get Selection List for Type 4 or 5 Nesting
     * and Replace Text at Mouse Click
     */
    private Object[][] indices = null;
    /**
     * Cache passed to ComputeThread when popupExternal looks up saved inputs or outputs.
     */
    private double[][][] cache = null;

    public void setCache(double[][][] cache) {
        this.cache = cache;
    }

    /**
     * Shows a list of possible connections for a nested input (type 5) or output, built from the
     * first input or output in use, and encodes the splice parameters in the dialog name for
     * selectionActionPerformed.
     */
    public void popupExternal(int type, int typeline, String header, int type1, int type0, int it, int itd) {
        boolean isInput = type == 5;
        // get() returns an array whose element 1 is an id string and element 2 the rows listed
        // below.
        Object[] ixx = (isInput ? getInput(fsmEmulator).get() : getOutput(fsmEmulator).get());
        String id = (String) ixx[1];
        // indices keeps the rows so selectionActionPerformed can read the chosen one after the
        // dialog closes.
        indices = (Object[][]) ixx[2];
        // -16 for inputs and -12 for outputs, stored as nested[0] and used to query the saved
        // data.
        int type2 = isInput ? -16 : -12;
        // Saved inputs or outputs from the cache, used below to see which indices already have a
        // connection.
        double[][] infos = isInput ? ComputeThread.getSavedInputs(type2, cache) :
                ComputeThread.getSavedOutputs(type2, cache);
        boolean isPlace0, isPlace1, isEdge0, isEdge1;
        String msg0 = "Select";
        int nitems = indices.length;
        String[] items = new String[nitems];
        String[] items0 = new String[0];
        int[] ids = new int[nitems];
        int[] ids0 = new int[0];
        boolean[] selection = new boolean[nitems];
        boolean[] selection0 = new boolean[0];
        String head;
        nested[0] = type2;
        // One list entry per row; ids are the row numbers, which selectionActionPerformed uses to
        // index the rows again.
        for (int i = 0; i < indices.length; i++) {
            int tType = ((Integer) indices[i][0]).intValue(),
                    tTypeIndex = ((Integer) indices[i][1]).intValue(),
                    dim0 = ((Integer) indices[i][4]).intValue(),
                    dim1 = ((Integer) indices[i][5]).intValue(),
                    source0 = ((Integer) indices[i][8]).intValue(),
                    source1 = ((Integer) indices[i][9]).intValue();
            // Column 3 equal to 0 adds "( add )" after the row's side label at the end of the
            // entry.
            isEdge0 = ((Integer) indices[i][3]).intValue() == 0;
            // Types 1 and 3 count as Place0 and types 1 and 2 as Place1; these decide the labels,
            // the column rewrites below and the title.
            isPlace0 = tType == 1 || tType == 3;
            isPlace1 = tType == 1 || tType == 2;
            // The connection label gets "( add )" unless the saved data already holds this index.
            isEdge1 = isNestedFound(isInput, tTypeIndex, infos);
            String[] isEdge = {(isEdge1 ? "" : " ( add )"), (isEdge0 ? " ( add )" : "")};
            String type0s = isPlace1 ? "Place" : "Transition";
            head = isPlace0 ? "[ " + dim0 + " x " + dim1 + " ] " +
                    "Output" + isEdge[0] + " Connection To" :
                    "[ " + dim0 + " x " + dim1 + " ] " +
                            "Input" + isEdge[0] + " Connection To";
            String index0 = isPlace0 ? "Input" : "Output";
            String head0 = ((String) indices[i][2]).trim();
            // Column 7 records Place1, and the index goes to column 8 or 9 by Place0;
            // selectionActionPerformed copies columns 4 to 9 into nested.
            indices[i][7] = new Integer(isPlace1 ? 1 : 0);
            indices[i][8] = new Integer(isPlace0 ? 0 : tTypeIndex);
            indices[i][9] = new Integer(isPlace0 ? tTypeIndex : 0);
            // With type 1, index 2, a 3 x 4 size, label "abc" and both sides needing add, the
            // entry reads "[ 3 x 4 ] Output ( add ) Connection To Place 3 ( abc ) : Input ( add
            // )".
            items[i] = head + " " + type0s + " " + (tTypeIndex + 1) + " ( "
                    + head0 + " )" + " : " + index0 + isEdge[1];
            ids[i] = i;
            // The title is taken from the last row.
            msg0 = isPlace1 ? (isPlace0 ? "Select Transition " + id + " : Output" :
                    "Select Transition " + id + " : Input") :
                    (isPlace0 ? "Select Place " + id + " : Output" :
                            "Select Place " + id + " : Input");
        }
        // Only one selection dialog is open at a time.
        closeSelection();
        selectionDialog = new SelectionDialog(1, msg0, items,
                null, ids, selection, items0, null, ids0, selection0);
        // Comma-separated parameters with a leading comma: itd, type, typeline, header, entry,
        // kind and the before/after flag. The header must contain no comma and must not parse as
        // an integer, or the fields shift when decoded.
        selectionDialog.setName("," + itd + "," + type + "," + typeline + "," + header +
                "," + type1 + "," + type0 + "," + it);
        selectionDialog.add(new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                selectionActionPerformed(event);
            }
        });
        selectionDialog.setLocation(200, 200);
        selectionDialog.showDialog();
        selectionDialog.setVisible(true);
    }

    /**
     * True when any saved row holds index in column 5 (inputs) or 6 (outputs); null data gives
     * false.
     */
    private boolean isNestedFound(boolean isInput, int index, double[][] infos) {
        boolean nested = false;
        for (int i = 0; !nested && (infos != null) && i < infos.length; i++) {
            nested = index == infos[i][isInput ? 5 : 6];
        }
        return nested;
    }

    private SelectionDialog selectionDialog = null;

    private void closeSelection() {
        if (selectionDialog != null) {
            selectionDialog.setVisible(false);
            selectionDialog.dispose();
            selectionDialog = null;
        }
    }

    /**
     * Seven values applied to a nested input or output row: [0] from popupExternal and [1] to [6]
     * copied from the chosen row's columns 4 to 9.
     */
    private double[] nested = new double[7];

    /**
     * Decodes the parameters from the dialog name, closes the dialog, copies the selected row into
     * nested and performs the splice chosen by itd.
     */
    public void selectionActionPerformed(ActionEvent event) {
        int[] ids = selectionDialog.getSelected();
        int[] x = new int[16];
        String[] str = new String[16];
        try {
            // x collects only the numeric fields, in order, and str every field, so x[3] is the
            // entry after the header and str[3] is the header.
            StringTokenizer stFsmEmulator = new StringTokenizer(selectionDialog.getName(), ",");
            int i = 0, j = 0;
            while (stFsmEmulator.hasMoreTokens()) {
                String next = stFsmEmulator.nextToken().trim();
                try {
                    x[i] = Integer.parseInt(next);
                    i++;
                }
                catch (Exception ex) {
                }
                try {
                    str[j] = next;
                    j++;
                }
                catch (Exception ex) {
                }
            }
        }
        catch (Exception ex) {
        }
        closeSelection();
        // Only the first selected row is used; indices must still hold the rows popupExternal
        // built for this dialog.
        for (int i = 1; i < 7; i++)
            nested[i] = ((Integer) indices[ids[0]][i + 3]).intValue();
        // itd 1 replaces; 2 and 3 both insert, before or after according to x[5].
        switch (x[0]) {
            case 1:
                replaceArea(x[1], x[2], str[3], x[3], x[4], x[5]);
                break;
            case 2:
                insertArea(x[1], x[2], str[3], x[3], x[4], x[5]);
                break;
            case 3:
                insertArea(x[1], x[2], str[3], x[3], x[4], x[5]);
                break;
        }
    }

    /**
     * Get First InUse Input and Output - if any
     */
    private FsmInput getInput(FsmEmulator fsmEmulator) {
        // Returns the first input found: in each state transition conditions are checked first,
        // then action conditions, then the inputs of action outputs; with none, a new empty
        // FsmInput.
        FsmInput fsmInputA = new FsmInput();
        boolean inUse = false;
        // Each loop stops once an input is found, so later states and blocks are not examined.
        for (int i = 0; !inUse && i < fsmEmulator.getNstates(); i++) {
            FsmState fsmState = fsmEmulator.getState(i);
            for (int j = 0; !inUse && j < fsmState.getNtransitions(); j++) {
                FsmTransition fsmTransition = fsmState.getTransition(j);
                FsmMultipleConditions fsmMultipleConditionsT = fsmTransition.getMultipleConditions();
                inUse = fsmMultipleConditionsT.getNconditions() > 0;
                if (inUse)
                    fsmInputA = fsmTransition.getMultipleConditions().getCondition(0).getInput(0);
            }
            for (int j = 0; !inUse && j < fsmState.getNactions(); j++) {
                FsmAction fsmAction = fsmState.getAction(j);
                FsmMultipleConditions fsmMultipleConditionsA = fsmAction.getMultipleConditions();
                inUse = fsmMultipleConditionsA.getNconditions() > 0;
                if (inUse)
                    fsmInputA = fsmAction.getMultipleConditions().getCondition(0).getInput(0);
                for (int k = 0; !inUse && k < fsmState.getAction(j).getNoutputs(); k++) {
                    inUse = fsmState.getAction(j).getOutput(k).getFunction().getNinputs() > 0;
                    if (inUse)
                        fsmInputA = fsmState.getAction(j).getOutput(k).getFunction().getInput(0);
                }
            }
        }
        return fsmInputA;
    }

    private FsmOutput getOutput(FsmEmulator fsmEmulator) {
        // Returns the first output of the first action that has any, or a new empty FsmOutput.
        FsmOutput fsmOutputA = new FsmOutput();
        boolean inUse = false;
        for (int i = 0; !inUse && i < fsmEmulator.getNstates(); i++) {
            FsmState fsmState = fsmEmulator.getState(i);
            for (int j = 0; !inUse && j < fsmState.getNactions(); j++) {
                inUse = fsmState.getAction(j).getNoutputs() > 0;
                if (inUse)
                    fsmOutputA = fsmState.getAction(j).getOutput(0);
            }
        }
        return fsmOutputA;
    }

    /**
     * Get or Set of Fsm
     */
    public FsmEmulator getFsm() {
        return fsmEmulator;
    }

    public void setFsm(FsmEmulator fsmEmulator) {
        this.fsmEmulator = fsmEmulator;
    }

    /**
     * Access Display
     */
    public String getDisplay() {
        return getDisplay(fsmEmulator);
    }

    /**
     * Set Additional Tab
     */
    public static String add = "";

    /**
     * Sets the prefix that the describe and getDisplay overloads put on listing lines; it is
     * static, so it affects every dialog.
     */
    public static void add(String addA) {
        add = addA;
    }

    /**
     * Write Fsm Description
     */
    public static String getDisplay(FsmEmulator fsmEmulator) {
        // The whole listing: FSM header, each state's block in index order, then the closing tag;
        // a null FSM gives an empty string.
        StringBuffer bf = new StringBuffer();
        if (fsmEmulator != null)
            bf.append(describe(fsmEmulator, 0, add));
        for (int i = 0; fsmEmulator != null && i < fsmEmulator.getNstates(); i++) {
            bf.append(getDisplay(fsmEmulator, i, add));
        }
        if (fsmEmulator != null)
            bf.append(describe(fsmEmulator, 1, add));
        return bf.toString();
    }

    public static String getDisplay(FsmEmulator fsmEmulator, int stateIndex) {
        return getDisplay(fsmEmulator, stateIndex, add);
    }

    /**
     * Writes one state in the order the parser expects: header and nested line, each transition
     * with its conditions, each action with its conditions and outputs, then the closing tag.
     */
    public static String getDisplay(FsmEmulator fsmEmulator, int stateIndex, String add) {
        StringBuffer bfs = new StringBuffer();
        FsmState fsmState = fsmEmulator.getState(stateIndex);
        bfs.append(describe(fsmState, 0, add));
        for (int i = 0; i < fsmState.getNtransitions(); i++) {
            FsmTransition fsmTransition = fsmState.getTransition(i);
            FsmMultipleConditions fsmMultipleConditions = fsmTransition.getMultipleConditions();
            bfs.append(describe(fsmTransition, 0, add));
            for (int j = 0; j < fsmMultipleConditions.getNconditions(); j++) {
                FsmCondition fsmCondition = fsmMultipleConditions.getCondition(j);
                bfs.append(describe(fsmCondition, add));
            }
            bfs.append(describe(fsmTransition, 1, add));
        }
        for (int i = 0; i < fsmState.getNactions(); i++) {
            FsmAction fsmAction = fsmState.getAction(i);
            FsmMultipleConditions fsmMultipleConditions = fsmAction.getMultipleConditions();
            bfs.append(describe(fsmAction, 0, add));
            for (int j = 0; j < fsmMultipleConditions.getNconditions(); j++) {
                FsmCondition fsmCondition = fsmMultipleConditions.getCondition(j);
                bfs.append(describe(fsmCondition, add));
            }
            for (int j = 0; j < fsmAction.getNoutputs(); j++) {
                bfs.append(describe(fsmAction.getOutput(j), 0, add));
                bfs.append(describe(fsmAction.getOutput(j), 1, add));
            }
            bfs.append(describe(fsmAction, 1, add));
        }
        bfs.append(describe(fsmState, 1, add));
        return bfs.toString();
    }

    /**
     * Description of Fsm Elements
     */
    public static String describe(FsmEmulator fsmEmulator, int start) {
        return describe(fsmEmulator, start, add);
    }

    /**
     * start 0 writes the three header lines; any other value writes the closing tag.
     */
    public static String describe(FsmEmulator fsmEmulator, int start, String tab) {
        String endLn = "\n";
        String tabSt = "" + tab;
        // States are shown 1-based; a negative exit state is written as "None", which the header
        // parser reads back as exit -1.
        String stateStart = "" + (fsmEmulator.getEnterState() + 1);
        String stateEnd = fsmEmulator.getExitState() >= 0 ? "" + (fsmEmulator.getExitState() + 1) : "None";
        String description =
                (start == 0 ? tabSt + "<FSM>  =  </ " + fsmEmulator.getName() + " />" + endLn +
                        tabSt + "<START STATE >  =  </ " + stateStart + " />" + endLn +
                        tabSt + "<EXIT  STATE >  =  </ " + stateEnd + " />" + endLn
                        : tabSt + "</FSM  > " + endLn);
        return description;
    }

    public static String describe(FsmState fsmState, int start) {
        return describe(fsmState, start, add);
    }

    public static String describe(FsmState fsmState, int start, String tab) {
        String endLn = "\n";
        String tabSt = "" + tab;
        // Header with the 1-based index and name, then the nested FSM id line; the state parser
        // reads the name and id as its first two "</ ... />" values.
        String description =
                (start == 0 ? tabSt + "<STATE " + (fsmState.getIndex() + 1) + ">   =  </  " + fsmState.getName() +
                        "  /> " + endLn +
                        tabSt + "    <NESTED   FSM>  =  </ " + fsmState.getFsmId() + " />" + endLn
                        : tabSt + "</STATE " + (fsmState.getIndex() + 1) + "> " + endLn);
        return description;
    }

    public static String describe(FsmTransition fsmTransition, int start) {
        return describe(fsmTransition, start, add);
    }

    public static String describe(FsmTransition fsmTransition, int start, String tab) {
        String endLn = "\n";
        // The indent is four blanks plus the prefix; the second header line doubles it.
        String tabSt = getTab(4) + tab;
        String description =
                (start == 0 ? tabSt + "<TRANSITION " + (fsmTransition.getIndex() + 1) + "> " + endLn
                        : tabSt + "</TRANSITION " + (fsmTransition.getIndex() + 1) + "> " + endLn);
        switch (start) {
            case 0:
                // Operation names are indexed by operation - 1 since operations are stored
                // 1-based; the line carries two "</" values, operation and 1-based next state,
                // which the transition parser reads by position.
                description +=
                        tabSt + tabSt + " If </  " +
                                FsmDefinitions.MOPERATION_NAMES[fsmTransition.getMultipleConditions().getOperation() - 1] +
                                "  /> Conditions Goto State  </  " + (fsmTransition.getNextState() + 1) + "  /> " + endLn;
                break;
            case 1:
                break;
        }
        return description;
    }

    public static String describe(FsmAction fsmAction, int start) {
        return describe(fsmAction, start, add);
    }

    public static String describe(FsmAction fsmAction, int start, String tab) {
        String endLn = "\n";
        String tabSt = getTab(4) + tab;
        // The header carries the when name and thread name on their own lines, then the operation
        // line; the action parser decides whether the thread line is present by counting "</"
        // before "If".
        String description =
                (start == 0 ?
                        tabSt + "<ACTION " + (fsmAction.getIndex() + 1) + "> " + endLn +
                                tabSt + tabSt + "</  " +
                                FsmDefinitions.WHEN_NAMES[fsmAction.getMultipleConditions().getWhen() - 1] + "  /> " + endLn +
                                tabSt + tabSt + "</  " + FsmDefinitions.THREAD_NAMES[fsmAction.isThreaded() ? 1 : 0] + "  /> " + endLn
                        : tabSt + "</ACTION " + (fsmAction.getIndex() + 1) + "> " + endLn);
        switch (start) {
            case 0:
                description +=
                        tabSt + tabSt + " If </ " +
                                FsmDefinitions.MOPERATION_NAMES[fsmAction.getMultipleConditions().getOperation() - 1] +
                                " /> Conditions Set Outputs " + endLn;
                break;
            case 1:
                break;
        }
        return description;
    }

    public static String describe(FsmCondition fsmCondition) {
        return describe(fsmCondition, add);
    }

    public static String describe(FsmCondition fsmCondition, String tab) {
        String endLn = "\n";
        // Conditions are indented by 13 blanks plus the prefix and hold exactly three "</ ... />"
        // parts, which is what getTypes counts to spot a condition line.
        String tabSt = getTab(13) + tab;
        String description =
                tabSt + "</ " + describe(fsmCondition.getInput(0)) +
                        " />   </  " +
                        FsmDefinitions.OPERATION_NAMES[fsmCondition.getOperation() - 1] + "  />   </ " + describe(fsmCondition.getInput(1)) +
                        " />" + endLn;
        return description;
    }

    public static String describe(FsmOutput fsmOutput, int start) {
        return describe(fsmOutput, start, add);
    }

    public static String describe(FsmOutput fsmOutput, int start, String tab) {
        String endLn = "\n";
        // The first destination value chooses an extra header line: -1 lists display names, -3
        // SQL, -13 FILE, -14 ACL, -15 XMLRPC, -8 ACNET, -9 NAME, -11 LOGGER and -5 TEXT; only the
        // opening call (start 0) writes it.
        String tabSt = getTab(8) + tab;
        String description =
                (start == 0 ? tabSt + "<OUTPUT " + (fsmOutput.getIndex() + 1) + ">    =    </  " + getDesc(fsmOutput) + "  /> " + endLn
                        : tabSt + "</OUTPUT " + (fsmOutput.getIndex() + 1) + "> " + endLn);
        if (fsmOutput.getDestinationInfo(0) == -1.0 && start == 0) {
            String[] s = fsmOutput.getNames();
            for (int i = 0; s != null && i < s.length; i++) {
                description += tabSt + "<DISPLAY: " + s[i] + " >" + endLn;
            }
        }
        else if (fsmOutput.getDestinationInfo(0) == -3.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim().replaceAll("\n", " ");
            // SQL text is folded onto one line, its blank runs collapsed, then wrapped at 120
            // characters at blanks or commas.
            description += tabSt + "<SQL: " + fit(shrink(desc), tabSt, 120, false) + " :SQL>" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -13.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim();
            description += tabSt + "<FILE: " + fitted(desc, 120) + tabSt + " :FILE>" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -14.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim();
            description += tabSt + "<ACL: " + endLn + fitted(desc, 200) + tabSt + " :ACL>" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -15.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim();
            description += tabSt + "<XMLRPC: " + endLn + fitted(desc, 200) + tabSt + " :XMLRPC>" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -8.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim().replaceAll("\n", " ");
            // ACNET text is wrapped at exactly 120 characters, since fit's isNested flag turns off
            // the search for a blank.
            description += tabSt + "<ACNET: " + fit(shrink(desc), tabSt, 120, true) + " :ACNET>" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -9.0 && start == 0) {
            String desc = fsmOutput.getName().trim();
            description += tabSt + "<NAME: " + desc + " >" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -11.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim();
            description += tabSt + "<LOGGER: " + desc + " >" + endLn;
        }
        else if (fsmOutput.getDestinationInfo(0) == -5.0 && start == 0) {
            String desc = fsmOutput.getSqlText().trim();
            description += tabSt + "<TEXT: " + desc + " >" + endLn;
        }
        // Expressions are indented by their directives, then each input is written as "</x.k = ...
        // />" with k from 1; the output parser counts these lines to size the function.
        String[] exp = tabExpressions(fsmOutput.getFunction().getExpression());
        for (int i = 0; start == 0 && i < fsmOutput.getFunction().getNexpressions(); i++) {
            description += tabSt + tabSt + "</  " + exp[i] + "  />" + endLn;
        }
        for (int i = 0; start == 0 && i < fsmOutput.getFunction().getNinputs(); i++) {
            FsmInput fsmInput = fsmOutput.getFunction().getInput(i);
            description += tabSt + tabSt + "</x." + (i + 1) + " = " + describe(fsmOutput.getFunction().getInput(i)) +
                    " />" + endLn;
        }
        return description;
    }

    /**
     * Destination label: types -2 and -7 add O, L and (for -2) M fields, -8 adds O, L, T, U and X,
     * and -10 adds O and D, each only when above 0. Type -4 gives the bare description; all others
     * get a "$" prefix.
     */
    public static String getDesc(FsmOutput fsmOutput) {
        double[] temp = fsmOutput.getDestinationInfo();
        boolean isType = temp[0] == -4.0 ? true : false;
        boolean isTimer = temp[0] == -2.0 ? true : false;
        boolean isAverageVariation = temp[0] == -7.0 ? true : false;
        boolean isPose = temp[0] == -8.0 ? true : false;
        boolean isXy = temp[0] == -10.0 ? true : false;
        boolean isU = isTimer || isAverageVariation;
        // For a type -2 row with [6] = 3, [7] = 0 and [8] = 5 the suffix is " ,O3 ,M5".
        int io = isU ? (int) temp[6] : (isPose || isXy) ? (int) temp[3] : 0;
        int il = isU ? (int) temp[7] : isPose ? (int) temp[4] : 0;
        int im = isTimer ? (int) temp[8] : 0;
        int it = isPose ? (int) temp[5] : 0;
        int iu = isPose ? (int) temp[6] : 0;
        int ix = isPose ? (int) temp[7] : 0;
        int id = isXy ? (int) temp[4] : 0;
        String desco = io > 0 ? " ,O" + io : "";
        String descl = il > 0 ? " ,L" + il : "";
        String desct = it > 0 ? " ,T" + it : "";
        String descm = im > 0 ? " ,M" + im : "";
        String descu = iu > 0 ? " ,U" + iu : "";
        String descx = ix > 0 ? " ,X" + ix : "";
        String descd = id > 0 ? " ,D" + id : "";
        String desc =
                desco +
                        descl +
                        desct +
                        descm +
                        descu +
                        descx +
                        descd;
        return isType ? fsmOutput.getDesc() : (!isU && !isPose && !isXy) ? "$" + fsmOutput.getDesc() : "$" + fsmOutput.getDesc() + desc;
    }

    /**
     * Same label as getDesc without the "$" prefix.
     */
    public static String getTabbedDesc(FsmOutput fsmOutput) {
        double[] temp = fsmOutput.getDestinationInfo();
        boolean isType = temp[0] == -4.0 ? true : false;
        boolean isTimer = temp[0] == -2.0 ? true : false;
        boolean isAverageVariation = temp[0] == -7.0 ? true : false;
        boolean isPose = temp[0] == -8.0 ? true : false;
        boolean isXy = temp[0] == -10.0 ? true : false;
        boolean isU = isTimer || isAverageVariation;
        int io = isU ? (int) temp[6] : (isPose || isXy) ? (int) temp[3] : 0;
        int il = isU ? (int) temp[7] : isPose ? (int) temp[4] : 0;
        int im = isTimer ? (int) temp[8] : 0;
        int it = isPose ? (int) temp[5] : 0;
        int iu = isPose ? (int) temp[6] : 0;
        int ix = isPose ? (int) temp[7] : 0;
        int id = isXy ? (int) temp[4] : 0;
        String desco = io > 0 ? " ,O" + io : "";
        String descl = il > 0 ? " ,L" + il : "";
        String desct = it > 0 ? " ,T" + it : "";
        String descm = im > 0 ? " ,M" + im : "";
        String descu = iu > 0 ? " ,U" + iu : "";
        String descx = ix > 0 ? " ,X" + ix : "";
        String descd = id > 0 ? " ,D" + id : "";
        String desc =
                desco +
                        descl +
                        desct +
                        descm +
                        descu +
                        descx +
                        descd;
        return isType ? fsmOutput.getDesc() : (!isU && !isPose && !isXy) ? fsmOutput.getDesc() : fsmOutput.getDesc() + desc;
    }

    private static int type(double x) {
        return FsmDefinitions.type(x);
    }

    public static String describe(FsmInput fsmInput) {
        return describe(fsmInput, add);
    }

    /**
     * Input label from getDesc, plus a tag the input parser reads back: NAME for -9.0, type -10 or
     * -15.0, SQL wrapped at 80 with a 64-blank indent for type -4, and XMLRPC, ACL, ACNET or FILE
     * for types -20, -21, -22 and -18.
     */
    public static String describe(FsmInput fsmInput, String tab) {

        String endLn = "\n";
        String tabSt = "";
        String description = tabSt + getDesc(fsmInput);
        String name = fsmInput.getName().trim();
        String desc = "";

        if (fsmInput.getSourceInfo(0) == -9.0) {
            description += tabSt + "  <NAME: " + name + " >  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -4) {
            desc = fsmInput.getSqlText().trim().replaceAll("\n", " ");
            description += tabSt + "  <SQL: " + fit(shrink(desc), getTab(64), 80, false) + " :SQL>  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -20) {
            desc = fsmInput.getSqlText().trim();
            description += tabSt + "  <XMLRPC: " + desc + " :XMLRPC>  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -21) {
            desc = fsmInput.getSqlText().trim();
            description += tabSt + "  <ACL: " + desc + " :ACL>  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -22) {
            desc = fsmInput.getSqlText().trim();
            description += tabSt + "  <ACNET: " + desc + " :ACNET>  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -18) {
            desc = fsmInput.getSqlText().trim();
            description += tabSt + "  <FILE: " + desc + " :FILE>  ";
        }
        else if (type(fsmInput.getSourceInfo(0)) == -10) {
            description += tabSt + "  <NAME: " + name + " >  ";
        }
        else if (fsmInput.getSourceInfo(0) == -15.0) {
            description += tabSt + "  <NAME: " + name + " >  ";
        }
        return description;
    }

    /**
     * Input label: plain when the description is a number or the type is -5; otherwise "&" for a
     * positive first value or "$" for a negative one, which the input parser turns back into the
     * sign, followed by option fields for the listed kinds.
     */
    public static String getDesc(FsmInput fsmInput) {
        double[] temp = fsmInput.getSourceInfo();
        boolean isVariableName = type(temp[0]) == -15 ? true : false,
                isType = type(temp[0]) == -5 ? true : false,
                isSql = type(temp[0]) == -4 || type(temp[0]) == -18 ? true : false,
                isXml = type(temp[0]) == -11 ? true : false,
                isXmlRpc = type(temp[0]) == -12 ? true : false,
                isAcl = type(temp[0]) == -13 ? true : false,
                isAcnet = type(temp[0]) == -17 ? true : false,
                isXy = type(temp[0]) == -2 ? true : false;
        boolean isNumber = false;
        try {
            Double.parseDouble(fsmInput.getDesc());
            isNumber = true;
        }
        catch (Exception ex) {
            isNumber = false;
        }
        // Which row slots feed which letters depends on the kind; each letter is written only when
        // its value is above 0.
        int io = isXml || isXmlRpc || isXy || isAcl || isAcnet ? (int) temp[6] : 0;
        int il = isXml || isXmlRpc || isXy || isAcl || isAcnet ? (int) temp[7] : 0;
        int ir = isXy || isAcl || isAcnet ? (int) temp[8] : 0;
        int im = isXy || isAcl || isAcnet ? (int) temp[9] : 0;
        int itt = isXy ? (int) temp[10] : (isAcnet) ? (int) temp[10] : 0;
        // A value of 500 for F counts as unset and is not written.
        int it = itt > 0 && itt != 500 ? itt : 0;
        int is = isSql ? (int) temp[4] : isAcl ? (int) temp[10] : isAcnet ? (int) temp[11] : 0;
        int im0 = isSql ? (int) temp[5] : isXml ? (int) temp[9] : isXmlRpc ? (int) temp[8] : 0;
        String descr = isVariableName ? FsmDefinitions.getInputDescription(fsmInput.getSourceInfo()) : fsmInput.getDesc();
        String desco = io > 0 ? " ,O" + io : "";
        String descl = il > 0 ? " ,L" + il : "";
        String descr0 = ir > 0 ? " ,R" + ir : "";
        String desct = it > 0 ? " ,F" + it : "";
        String descm = im > 0 ? " ,M" + im : "";
        String descs = is > 0 ? " ,X" + is : "";
        String descm0 = im0 > 0 ? " ,S" + im0 : "";
        String start = temp[0] > 0 ? "&" : "$";
        String desc =
                desco +
                        descl +
                        descr0 +
                        descm +
                        descs +
                        descm0 +
                        desct;
        // For a row of type -2 with a negative first value, [6] = 2, [8] = 1 and [10] = 500 the
        // result is "$" + description + " ,O2 ,R1", which parseInputDevice reads back into slots 6
        // and 8.
        return isNumber || isType ? descr :
                (isXy || isAcl || isAcnet ||
                        isSql || isXml || isXmlRpc) ? start + descr + desc : start + descr;
    }

    /**
     * Same label as getDesc without the "$" or "&" prefix.
     */
    public static String getTabbedDesc(FsmInput fsmInput) {
        double[] temp = fsmInput.getSourceInfo();
        boolean isVariableName = type(temp[0]) == -15 ? true : false,
                isType = type(temp[0]) == -5 ? true : false,
                isSql = type(temp[0]) == -4 || type(temp[0]) == -18 ? true : false,
                isXml = type(temp[0]) == -11 ? true : false,
                isXmlRpc = type(temp[0]) == -12 ? true : false,
                isAcl = type(temp[0]) == -13 ? true : false,
                isAcnet = type(temp[0]) == -17 ? true : false,
                isXy = type(temp[0]) == -2 ? true : false;
        boolean isNumber = false;
        try {
            Double.parseDouble(fsmInput.getDesc());
            isNumber = true;
        }
        catch (Exception ex) {
            isNumber = false;
        }
        int io = isXml || isXmlRpc || isXy || isAcl || isAcnet ? (int) temp[6] : 0;
        int il = isXml || isXmlRpc || isXy || isAcl || isAcnet ? (int) temp[7] : 0;
        int ir = isXy || isAcl || isAcnet ? (int) temp[8] : 0;
        int im = isXy || isAcl || isAcnet ? (int) temp[9] : 0;
        int itt = isXy ? (int) temp[10] : (isAcnet) ? (int) temp[10] : 0;
        int it = itt > 0 && itt != 500 ? itt : 0;
        int is = isSql ? (int) temp[4] : isAcl ? (int) temp[10] : isAcnet ? (int) temp[11] : 0;
        int im0 = isSql ? (int) temp[5] : isXml ? (int) temp[9] : isXmlRpc ? (int) temp[8] : 0;
        String descr = isVariableName ? FsmDefinitions.getInputDescription(fsmInput.getSourceInfo()) : fsmInput.getDesc();
        String desco = io > 0 ? " ,O" + io : "";
        String descl = il > 0 ? " ,L" + il : "";
        String descr0 = ir > 0 ? " ,R" + ir : "";
        String desct = it > 0 ? " ,F" + it : "";
        String descm = im > 0 ? " ,M" + im : "";
        String descs = is > 0 ? " ,X" + is : "";
        String descm0 = im0 > 0 ? " ,S" + im0 : "";
        String desc =
                desco +
                        descl +
                        descr0 +
                        descm +
                        descs +
                        descm0 +
                        desct;
        return isNumber || isType ? descr :
                (isXy || isAcl || isAcnet ||
                        isSql || isXml || isXmlRpc) ? descr + desc : descr;
    }

    /**
     * Get Fsm
     */
    public FsmEmulator parseFsm()
            throws Exception {
        // Parses the whole pane text into a new FSM; the field is replaced before parsing, so
        // after an exception it holds the partly filled object. Errors such as "Transition : Next
        // State exceeds available states" come from the parsers.
        String pDisplay = pane.getText();
        fsmEmulator = new FsmEmulator();
        stateIndex = -1;
        try {
            pDisplay = pDisplay.trim();
            pDisplay = pDisplay.replaceAll("\n", "\n");
            parser(fsmEmulator, pDisplay);
            return fsmEmulator;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same as parseFsm for text passed in.
     */
    public FsmEmulator parseFsm(String pDisplay)
            throws Exception {
        fsmEmulator = new FsmEmulator();
        stateIndex = -1;
        try {
            pDisplay = pDisplay.trim();
            pDisplay = pDisplay.replaceAll("\n", "\n");
            parser(fsmEmulator, pDisplay);
            return fsmEmulator;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Get State
     */
    private FsmState fsmState = null;

    /**
     * Parses the pane as one state into the fsmState field, which getScratchOffset uses in place
     * of the edited state; transition checks use the current fsmEmulator field.
     */
    public FsmState parseDisplay()
            throws Exception {
        fsmState = new FsmState();
        try {
            String pDisplay = pane.getText();
            pDisplay = pDisplay.trim();
            pDisplay = pDisplay.replaceAll("\n", "\n");
            parser(fsmState, pDisplay);
            return fsmState;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public FsmState parseState(String state)
            throws Exception {
        FsmState fsmState = new FsmState();
        try {
            state = state.trim();
            // All line breaks are removed before parsing.
            state = state.replaceAll("\n", "");
            parser(fsmState, state);
            return fsmState;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Parse Fsm
     */
    private void parser(FsmEmulator fsmEmulator, String fsmDisplay)
            throws Exception {
        // Header first, then states. The states are resized before any state is parsed, because
        // the transition parser checks next-state numbers against the fsmEmulator field, which
        // parseFsm has set to this same object.
        try {
            parser(fsmEmulator, fsmDisplay, 0, 0);
            int numberStates = FsmDefinitions.count(fsmDisplay, "<STATE");
            update(fsmEmulator, numberStates);
            for (int i = 0; i < numberStates; i++) {
                // State i is the text from the (i + 1)-th "<STATE" to the next "</STATE".
                String stateDisplay = FsmDefinitions.getSubString(fsmDisplay, 0, "<STATE", i + 1, "</STATE", 1);
                parser(fsmEmulator.getState(i), stateDisplay);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Parse State
     */
    private void parser(FsmState fsmState, String stateDisplay)
            throws Exception {
        try {
            parser(fsmState, stateDisplay, 0, 0);
            // Blocks are counted by their opening tags and resized before parsing, since the
            // parsers fill existing elements by index.
            int numberTransitions = FsmDefinitions.count(stateDisplay, "<TRANSITION");
            int numberActions = FsmDefinitions.count(stateDisplay, "<ACTION");
            update(fsmState, numberTransitions, numberActions);
            for (int i = 0; i < numberTransitions; i++) {
                FsmTransition fsmTransition = fsmState.getTransition(i);
                FsmMultipleConditions fsmMultipleConditions = fsmTransition.getMultipleConditions();
                String displayT = FsmDefinitions.getSubString(stateDisplay, 0, "<TRAN", i + 1, "</TRAN", 1);
                // A transition block holds two "</" on its If line plus three per condition, so
                // two conditions give 8 and (8 - 2) / 3 = 2.
                update(fsmTransition, (FsmDefinitions.count(displayT, "</") - 2) / 3);
                parser(fsmTransition, displayT, 0, 0);
            }
            for (int i = 0; i < numberActions; i++) {
                FsmAction fsmAction = fsmState.getAction(i);
                FsmMultipleConditions fsmMultipleConditionsA = fsmAction.getMultipleConditions();
                String displayA = FsmDefinitions.getSubString(stateDisplay, 0, "<ACT", i + 1, "</ACT", 1);
                // The action text up to its first output holds the when line, an optional thread
                // line and the If line, then three "</" per condition. With two conditions that is
                // 9 with the thread line or 8 without, and integer division gives 2 either way.
                String displayET = FsmDefinitions.getSubString(stateDisplay, 0, "<ACT", i + 1, "<OUT", 1);
                update(fsmAction, (FsmDefinitions.count(displayET, "</") - 2) / 3,
                        FsmDefinitions.count(displayA, "<OUTPUT"));
                parser(fsmAction, displayA, 0, 0);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update Fsm Structure
     */
    private void parser(FsmEmulator fsmEmulator, String fsmDisplay, int type0, int type1)
            throws Exception {
        try {
            fsmDisplay = fsmDisplay.trim();
            // The three header values are the first three "</ ... />" parts: name, start state and
            // exit state.
            String fsmName = FsmDefinitions.getSubString(fsmDisplay, 2, "</", 1, 1, "/>", 1);
            String fsmStart = FsmDefinitions.getSubString(fsmDisplay, 2, "</", 2, 1, "/>", 1);
            String fsmExit = FsmDefinitions.getSubString(fsmDisplay, 2, "</", 3, 1, "/>", 1);
            // The start state must be a number; a non-number exit such as "None" leaves x1 at 0,
            // so the exit state becomes -1.
            int x0 = Integer.parseInt(fsmStart.trim());
            int x1 = 0;
            try {
                x1 = Integer.parseInt(fsmExit.trim());
            }
            catch (Exception ex) {
            }
            fsmEmulator.setName(fsmName.trim());
            fsmEmulator.setEnterState(x0 - 1);
            fsmEmulator.setExitState(x1 - 1);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update State Structure
     */

    private void parser(FsmState fsmState, String stateDisplay, int type0, int type1)
            throws Exception {
        try {
            stateDisplay = stateDisplay.trim();
            String fsmName = FsmDefinitions.getSubString(stateDisplay, 2, "</", 1, 1, "/>", 1);
            String fsmFsm = FsmDefinitions.getSubString(stateDisplay, 2, "</", 2, 1, "/>", 1);

            fsmState.setName(fsmName.trim());
            // The nested FSM id must parse as an integer, or the exception reaches the caller.
            fsmState.setFsm(Integer.parseInt(fsmFsm.trim()));
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update Transition Structure
     */
    private void parser(FsmTransition fsmTransition, String transitionDisplay, int type0, int type1)
            throws Exception {
        try {
            transitionDisplay = transitionDisplay.trim();
            String fsmConditionType = FsmDefinitions.getSubString(transitionDisplay, 2, "</", 1, 1, "/>", 1);
            String fsmState = FsmDefinitions.getSubString(transitionDisplay, 2, "</", 2, 1, "/>", 1);
            // The first part is the operation name and the second the 1-based next state.
            parser(fsmTransition.getMultipleConditions(), fsmConditionType, 1);
            fsmTransition.setNextState(Integer.parseInt(fsmState.trim()) - 1);
            int nconditions = fsmTransition.getMultipleConditions().getNconditions(),
                    noperation = fsmTransition.getMultipleConditions().getOperation(),
                    ncstate = fsmTransition.getNextState();
            // Operation 1 must have no conditions and every other operation at least one; the next
            // state must be below the state count of the fsmEmulator field.
            String error = noperation == 1 && nconditions > 0 ? "Transition : True Operation requires no conditions" :
                    noperation != 1 && nconditions == 0 ? "Transition : Operation requires at least one condition" :
                            ncstate >= fsmEmulator.getNstates() ? "Transition : Next State exceeds available states" : null;
            if (error != null)
                throw new Exception(error);
            for (int i = 0; i < fsmTransition.getMultipleConditions().getNconditions(); i++) {
                // Condition i starts at the (3i + 3)-th "</", after the operation and next-state
                // parts, and spans three "/>"; condition 1 starts at the sixth.
                String cond = FsmDefinitions.getSubString(transitionDisplay, 0, "</", 3 * i + 3, -1, "/>", 3);
                parser(fsmTransition.getMultipleConditions().getCondition(i), cond, 0, 0);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update Action Structure
     */
    private void parser(FsmAction fsmAction, String actionDisplay, int type0, int type1)
            throws Exception {
        try {
            actionDisplay = actionDisplay.trim();
            // The number of "</" before "If" tells whether the thread line is present: two means
            // when and thread lines, one means only the when line.
            int start = actionDisplay.indexOf("If"),
                    inxx = FsmDefinitions.count(actionDisplay.substring(0, start), "</");
            boolean isThread = inxx == 2;
            // when is always the first part; thread is the second when present, and the operation
            // follows it.
            String fsmConditionRun = FsmDefinitions.getSubString(actionDisplay, 2, "</", 1, 1, "/>", 1),
                    fsmConditionThread = isThread ? FsmDefinitions.getSubString(actionDisplay, 2, "</", 2, 1, "/>", 1) : "",
                    fsmConditionType = FsmDefinitions.getSubString(actionDisplay, 2, "</", (isThread ? 3 : 2), 1, "/>", 1);
            // Threaded only when the thread part contains the second thread name.
            fsmAction.setThreaded(fsmConditionThread.indexOf(FsmDefinitions.THREAD_NAMES[1]) >= 0);
            parser(fsmAction.getMultipleConditions(), fsmConditionRun, 0);
            parser(fsmAction.getMultipleConditions(), fsmConditionType, 1);
            int nconditions = fsmAction.getMultipleConditions().getNconditions(),
                    noperation = fsmAction.getMultipleConditions().getOperation();
            String error = noperation == 1 && nconditions > 0 ? "Action : True Operation requires no conditions" :
                    noperation != 1 && nconditions == 0 ? "Action : Operation requires at least one condition" : null;
            if (error != null)
                throw new Exception(error);
            for (int i = 0; i < fsmAction.getMultipleConditions().getNconditions(); i++) {
                // Conditions start one part later when the thread line is present.
                String cond = FsmDefinitions.getSubString(actionDisplay, 0, "</", 3 * i + (isThread ? 4 : 3), -1, "/>", 3);
                parser(fsmAction.getMultipleConditions().getCondition(i), cond, 0, 0);
            }
            for (int i = 0; i < fsmAction.getNoutputs(); i++) {
                FsmFunction fsmFunction = fsmAction.getOutput(i).getFunction();
                String outDisplay = FsmDefinitions.getSubString(actionDisplay, 0, "<OUT", i + 1, "</OUT", 1);
                // Every destination, expression and input line holds one "</", so an output with a
                // destination, three expressions and two inputs counts 6, giving 2 inputs and 6 -
                // 2 - 1 = 3 expressions.
                int inputs = FsmDefinitions.count(outDisplay, "</x."),
                        expressions = FsmDefinitions.count(outDisplay, "</") - inputs - 1;
                // The function is resized before the output parser fills its expressions and
                // inputs by index.
                update(fsmFunction, expressions, inputs);
                parser(fsmAction.getOutput(i), outDisplay, 0, 0);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update Condition Structure
     */
    private void parser(FsmCondition fsmCondition, String conditionDisplay, int type0, int type1)
            throws Exception {
        try {
            conditionDisplay = conditionDisplay.trim();
            // The parts are left input, operation and right input, in that order.
            String fsmCond0 = FsmDefinitions.getSubString(conditionDisplay, 2, "</", 1, 1, "/>", 1),
                    fsmCondT = FsmDefinitions.getSubString(conditionDisplay, 2, "</", 2, 1, "/>", 1),
                    fsmCond1 = FsmDefinitions.getSubString(conditionDisplay, 2, "</", 3, 1, "/>", 1);
            parser(fsmCondition.getInput(0), fsmCond0);
            parser(fsmCondition, fsmCondT);
            parser(fsmCondition.getInput(1), fsmCond1);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Update Output Structure
     */
    private static void parser(FsmOutput fsmOutput, String outputDisplay, int type0, int type1)
            throws Exception {
        try {
            outputDisplay = outputDisplay.trim();
            int xxxx = outputDisplay.indexOf("</x.");
            // Only the text before the first "</x." is checked for tags, so a tag on an input line
            // does not change how the output is read.
            String xdisplay = xxxx == -1 ? outputDisplay : FsmDefinitions.getSubString(outputDisplay, 2, "</", 1, 1, "</x.", 1);
            // The destination is the first "</ ... />" part.
            String fsmDestinationType = FsmDefinitions.getSubString(outputDisplay, 2, "</", 1, 1, "/>", 1);
            int expStart = 2;
            if (xdisplay.indexOf("<DISPLAY:") >= 0) {
                int count2 = FsmDefinitions.count(outputDisplay, "<DISPLAY:");
                for (int i = 0; i < count2; i++) {
                    String disp = FsmDefinitions.getSubString(outputDisplay, 9, "<DISPLAY:", i + 1, 1, ">", 1);
                    fsmOutput.setName(i, trim(disp));
                }
            }
            else if (xdisplay.indexOf("<SQL:") >= 0) {
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = {outputDisplay.indexOf("<SQL:"), outputDisplay.indexOf(":SQL>")};
                String disp = FsmDefinitions.getSubString(outputDisplay, 5, "<SQL:", 1, 1, ":SQL>", 1);
                // The whole tagged block is cut out before the expressions are read, so any "</"
                // or "/>" inside its text cannot shift their positions; the FILE, ACL, ACNET and
                // XMLRPC branches do the same.
                outputDisplay = bf.replace(istart[0], istart[1] + 5, "").toString();
                fsmOutput.setSqlText(disp.trim());
            }
            else if (xdisplay.indexOf("<FILE:") >= 0) {
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = {outputDisplay.indexOf("<FILE:"), outputDisplay.indexOf(":FILE>")};
                String disp = FsmDefinitions.getSubString(outputDisplay, 6, "<FILE:", 1, 1, ":FILE>", 1);
                outputDisplay = bf.replace(istart[0], istart[1] + 6, "").toString();
                fsmOutput.setSqlText(disp.trim());
            }
            else if (xdisplay.indexOf("<ACL:") >= 0) {
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = {outputDisplay.indexOf("<ACL:"), outputDisplay.indexOf(":ACL>")};
                String disp = FsmDefinitions.getSubString(outputDisplay, 5, "<ACL:", 1, 1, ":ACL>", 1);
                outputDisplay = bf.replace(istart[0], istart[1] + 5, "").toString();
                FsmDefinitions.RunAcl runAcl = new FsmDefinitions.RunAcl(-14);
                runAcl.parse(disp);
                fsmOutput.setSqlText(runAcl.toString());
            }
            else if (xdisplay.indexOf("<ACNET:") >= 0) {
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = {outputDisplay.indexOf("<ACNET:"), outputDisplay.indexOf(":ACNET>")};
                String disp = FsmDefinitions.getSubString(outputDisplay, 7, "<ACNET:", 1, 1, ":ACNET>", 1);
                outputDisplay = bf.replace(istart[0], istart[1] + 7, "").toString();
                FsmDefinitions.RunAcnet runAcnet = new FsmDefinitions.RunAcnet(-8);
                runAcnet.parse(disp);
                fsmOutput.setSqlText(runAcnet.toString());
            }
            else if (xdisplay.indexOf("<XMLRPC:") >= 0) {
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = {outputDisplay.indexOf("<XMLRPC:"), outputDisplay.indexOf(":XMLRPC>")};
                String disp = FsmDefinitions.getSubString(outputDisplay, 8, "<XMLRPC:", 1, 1, ":XMLRPC>", 1);
                outputDisplay = bf.replace(istart[0], istart[1] + 8, "").toString();
                FsmDefinitions.XmlRpc xmlRpc = new FsmDefinitions.XmlRpc(-15);
                xmlRpc.parse(disp);
                fsmOutput.setSqlText(xmlRpc.toString());
            }
            else if (xdisplay.indexOf("<LOGGER:") >= 0) {
                String disp = FsmDefinitions.getSubString(outputDisplay, 8, "<LOGGER:", 1, 1, ">", 1);
                fsmOutput.setSqlText(disp.trim());
            }
            else if (xdisplay.indexOf("<TEXT:") >= 0) {
                String disp = FsmDefinitions.getSubString(outputDisplay, 6, "<TEXT:", 1, 1, ">", 1);
                fsmOutput.setSqlText(disp.trim());
            }
            else if (xdisplay.indexOf("<NAME:") >= 0) {
                String disp = FsmDefinitions.getSubString(outputDisplay, 6, "<NAME:", 1, 1, ">", 1);
                fsmOutput.setName(disp.trim());
            }
            parser(fsmOutput, fsmDestinationType);
            // An output without expressions is rejected.
            if (fsmOutput.getFunction().getNexpressions() == 0) {
                throw new Exception("Output : At Least one Expression required");
            }
            for (int i = 0; i < fsmOutput.getFunction().getNexpressions(); i++) {
                // Expressions start at the second "</" part, after the destination.
                String exp = FsmDefinitions.getSubString(outputDisplay, 2, "</", i + expStart, 1, "/>", 1);
                fsmOutput.getFunction().setExpression(i, exp.trim());
            }
            fsmOutput.getFunction().fitExpressions();
            for (int i = 0; i < fsmOutput.getFunction().getNinputs(); i++) {
                // Each pass reads the first remaining "</x." line and then deletes it, so the next
                // pass reaches the next input; the value is the text after "=".
                String inputDisplay = FsmDefinitions.getSubString(outputDisplay, 4, "</x.", 1, -1, "/>", 1);
                inputDisplay = FsmDefinitions.getSubString(inputDisplay, 1, "=", 1, 1, "/>", 1);
                StringBuffer bf = new StringBuffer(outputDisplay);
                int[] istart = FsmDefinitions.getSubIndices(outputDisplay, 0, "</x.", 1, -2, "/>", 1);
                outputDisplay = bf.replace(istart[0], istart[1], "").toString();
                parser(fsmOutput.getFunction().getInput(i), inputDisplay.trim());
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Prints each character's index, code and character, one per line.
     */
    static void chrs(String s) {
        for (int i = 0; i < s.length(); i++)
            System.out.println("" + i + ") : " + (int) s.charAt(i) + " : " + s.charAt(i));
    }

    /**
     * type0 0 reads the when value and 1 the operation; both are stored 1-based, being the loop
     * counter after the matching pass.
     */
    private static void parser(FsmMultipleConditions fsmMultipleConditions, String multipleConditionDisplay, int type0)
            throws Exception {
        try {
            multipleConditionDisplay = multipleConditionDisplay.trim();
            boolean found = false;
            int i = 0;
            switch (type0) {
                case 0:
                    String[] when = {"Enter", "Within", "Exit"};
                    while (!found && i < FsmDefinitions.WHEN_NAMES.length) {
                        // Matches the first three letters of Enter, Within or Exit anywhere in the
                        // text, ignoring case, so "Within State" gives 2.
                        String test = when[i].substring(0, 3).toLowerCase();
                        found = multipleConditionDisplay.toLowerCase().indexOf(test) >= 0;
                        i++;
                    }
                    if (!found)
                        throw new Exception("Multiple Conditions : Can't Find When ( " + multipleConditionDisplay + " )");
                    // stored 1-based
                    fsmMultipleConditions.setWhen(i);
                    break;
                case 1:
                    while (!found && i < FsmDefinitions.MOPERATION_NAMES.length) {
                        // The first operation name whose first three letters occur in the text
                        // wins, so the order of MOPERATION_NAMES decides overlaps.
                        String test = FsmDefinitions.MOPERATION_NAMES[i].substring(0, 3).toLowerCase();
                        found = multipleConditionDisplay.toLowerCase().indexOf(test) >= 0;
                        i++;
                    }
                    if (!found)
                        throw new Exception("Multiple Conditions : Can't Find Operation ( " + multipleConditionDisplay + " )");
                    fsmMultipleConditions.setOperation(i);
                    break;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    private static void parser(FsmCondition fsmCondition, String conditionDisplay)
            throws Exception {
        try {
            conditionDisplay = conditionDisplay.trim();
            boolean found = false;
            int i = 0;
            while (!found && i < FsmDefinitions.OPERATION_NAMES.length) {
                String test = FsmDefinitions.OPERATION_NAMES[i].trim();
                // Operations must equal a name exactly, ignoring case and surrounding blanks; the
                // result is 1-based.
                found = conditionDisplay.compareToIgnoreCase(test) == 0;
                i++;
            }
            if (!found)
                throw new Exception("Condition : Can't Find Operation ( " + conditionDisplay + " )");
            fsmCondition.setOperation(i);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Parse Output Structure
     */
    public static void parser(FsmOutput fsmOutput, String outputDisplay)
            throws Exception {
        // Resolves a destination: text without "$" is tried as a scratch name first; otherwise the
        // first key whose first four characters start the text, ignoring case, selects a row from
        // FsmDefinitions.getOutputDestination.
        try {
            outputDisplay = outputDisplay.trim();
            String[] key = {"$Reading", "$Scratch", "$rc", "$rs", "$c", "$s",
                    "$DataBase", "$PrintOut", "$Destination", "$Acnet", "$Persistent",
                    "$Oac Reading", "$Log", "$Ext", "$File", "$Acl", "$XmlRpc"};
            int[] value0 = {-1, -4, -2, -2, -7, -7, -3, -6, -5, -8, -9, -10, -11, -12, -13, -14, -15};
            String outputDisplay0 = outputDisplay;
            // For text without "$", parseScratch succeeds unless parsing the name throws, so plain
            // names become destination -4.
            boolean isScratch = outputDisplay.indexOf("$") == -1;
            isScratch = isScratch && parseScratch(fsmOutput, outputDisplay0);
            boolean found = isScratch;
            for (int i = 0; !found && i < key.length; i++) {
                int len = key[i].length();
                // Only four characters are compared, so "$Read" and "$Reading" both select
                // $Reading, while "$rc" is matched whole; order matters, e.g. "$Scratch" is tested
                // before the shorter "$s".
                String sub0 = key[i].substring(0, Math.min(4, len)).toLowerCase();
                found = outputDisplay.toLowerCase().startsWith(sub0);
                int cIndex = found ? i : -1;
                double[] info = found ? FsmDefinitions.getOutputDestination(value0[i]) : null;
                switch (cIndex) {
                    case 1: // $Scratch
                        info[3] = getOffset(outputDisplay);
                        break;
                    case 2: // $rc
                    case 3: // $rs
                        // The third character, c or s, picks the settings type; options after the
                        // first comma are read into info first.
                        String test = outputDisplay.substring(2, 3);
                        String sub1 = parseOutputDevice(outputDisplay, info);
                        // The device name is the text after "$rc" or "$rs", or the text between
                        // that letter and "[" when a size is given.
                        String device = sub1.indexOf("[") == -1 ? sub1.substring(3).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        // Device names are turned into indices through the server interface.
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device);
                        if (test.equalsIgnoreCase("c")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Settings")[1];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Settings")[0];
                        break;
                    case 4: // $c
                    case 5: // $s
                        test = outputDisplay.substring(1, 2);
                        sub1 = parseOutputDevice(outputDisplay, info);
                        device = sub1.indexOf("[") == -1 ? sub1.substring(2).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device);
                        if (test.equalsIgnoreCase("c")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Settings")[1];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Settings")[0];
                        break;
                    case 8: // $Destination
                        info[3] = getOffset(outputDisplay);
                        break;
                    case 9: // $Acnet
                        sub1 = parseOutputDevice(outputDisplay, info);
                        break;
                    case 10: // $Persistent
                        info[3] = getOffset(outputDisplay);
                        break;
                    case 11: // $Oac Reading
                        sub1 = parseOutputDevice(outputDisplay, info);
                        break;
                    case 12: // $Log
                        // The log device is the text after "$Log", up to "[" when present.
                        sub1 = outputDisplay.indexOf("[") == -1 ? outputDisplay.substring(4).trim() :
                                FsmDefinitions.getSubString(outputDisplay, 1, "$Log", 1, "[", 1);
                        info[3] = FsmEmulator.serverInterface.mapNameToIndex("Device", sub1);
                        break;
                    case 13: // $Ext
                        parseExternal(false, outputDisplay, info);
                        break;
                }
                if (found) {
                    // A size such as "[3x4]" sets slots 1 and 2, otherwise 1 by 1; compress may
                    // change the row, so info is reread.
                    int[] dim = getDim(outputDisplay);
                    info[1] = dim[0];
                    info[2] = dim[1];
                    fsmOutput.setDestinationInfo(info);
                    fsmOutput.compress();
                    info = fsmOutput.getDestinationInfo();
                }
            }
            if (!found) {
                throw new Exception("Unable To Resolve Output ( " + outputDisplay + " )");
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Slot 4 is 1 unless the text contains "trans" or "Trans"; the offset in parentheses goes to
     * slot 5 for inputs or slot 6 for outputs.
     */
    private static void parseExternal(boolean isInput, String inputDisplay, double[] source)
            throws Exception {
        try {
            int[] test = {inputDisplay.indexOf("trans"), inputDisplay.indexOf("Trans")};
            source[4] = test[0] < 0 && test[1] < 0 ? 1 : 0;
            source[5] = isInput ? getOffset(inputDisplay) : 0;
            source[6] = !isInput ? getOffset(inputDisplay) : 0;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the text with blanks removed from both ends.
     */
    private static String trim(String s) {
        StringBuffer bf0 = new StringBuffer(s.trim());
        bf0 = bf0.reverse();
        bf0 = new StringBuffer(bf0.toString().trim());
        bf0 = bf0.reverse();
        return bf0.toString();
    }

    /**
     * Reads "[3x4]" into {3, 4}; with no brackets, or with blanks around the numbers as in "[3 x
     * 4]", it stays {1, 1}. A single number sets only the first.
     */
    private static int[] getDim(String inputDisplay)
            throws Exception {
        int[] dim = {1, 1};
        try {
            int i = 0;
            String sub0 = FsmDefinitions.getSubString(inputDisplay, 1, "[", 1, "]", 1);
            StringTokenizer stFsmEmulator = new StringTokenizer(sub0, "x");
            while (stFsmEmulator.hasMoreTokens()) {
                dim[i++] = Integer.parseInt(stFsmEmulator.nextToken());
            }
        }
        catch (Exception ex) {
        }
        return dim;
    }

    /**
     * Returns the integer between "(" and ")", or 0 when absent or not a number.
     */
    public static int getOffset(String inputDisplay)
            throws Exception {
        try {
            String sub0 = FsmDefinitions.getSubString(inputDisplay, 1, "(", 1, ")", 1);
            return Integer.parseInt(sub0.trim());
        }
        catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Parse Input Structure
     */
    public static void parser(FsmInput fsmInput, String inputDisplay)
            throws Exception {
        // Resolves an input: tagged text is stored first, then a plain number becomes a constant
        // and plain text without "$" or "&" a scratch name; otherwise the keys are matched.
        try {
            inputDisplay = inputDisplay.trim();
            String inputDisplay0 = new String(inputDisplay);
            if (inputDisplay0.indexOf("<NAME:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 6, "<NAME:", 1, 1, ">", 1);
                fsmInput.setName(disp.trim());
            }
            else if (inputDisplay0.indexOf("<SQL:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 5, "<SQL:", 1, 1, ":SQL>", 1);
                fsmInput.setSqlText(disp.trim());
            }
            else if (inputDisplay0.indexOf("<ACNET:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 7, "<ACNET:", 1, 1, ":ACNET>", 1);
                FsmDefinitions.RunAcnet runAcnet = new FsmDefinitions.RunAcnet(-22);
                runAcnet.parse(disp);
                fsmInput.setSqlText(runAcnet.toString());
            }
            else if (inputDisplay0.indexOf("<ACL:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 5, "<ACL:", 1, 1, ":ACL>", 1);
                FsmDefinitions.RunAcl accIn = new FsmDefinitions.RunAcl(-21);
                accIn.parse(disp);
                fsmInput.setSqlText(accIn.toString());
            }
            else if (inputDisplay0.indexOf("<XMLRPC:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 8, "<XMLRPC:", 1, 1, ":XMLRPC>", 1);
                FsmDefinitions.XmlRpc xmlRpc = new FsmDefinitions.XmlRpc(-20);
                xmlRpc.parse(disp);
                fsmInput.setSqlText(xmlRpc.toString());
            }
            else if (inputDisplay0.indexOf("<FILE:") >= 0) {
                String disp = FsmDefinitions.getSubString(inputDisplay, 6, "<FILE:", 1, 1, ":FILE>", 1);
                fsmInput.setSqlText(disp.trim());
            }
            String[] key = {"$Constant", "$Scratch", "$Random", "$Source", "$Event0x", "$Time",
                    "$DataBase", "$User", "$Persistent",
                    "$1r", "$1s", "$1b",
                    "$Scale r", "$Scale s", "$Scale b", "$UnScale r", "$UnScale s", "$UnScale b",
                    "$Calendar", "$Status", "$r", "$s", "$b",
                    "$Ext", "$nr", "$ns", "$nb",
                    "$File",
                    "$ir", "$is", "$ib",
                    "$XmlRpc", "$Acl", "$Acnet Message"
            };
            int[] value0 = {-1, -5, -7, -8, -3, -6,
                    -4, -9, -10,
                    -13, -13, -13,
                    -11, -11, -11, -12, -12, -12,
                    -14, -15, -2, -2, -2,
                    -16, -17, -17, -17,
                    -18,
                    -19, -19, -19,
                    -20, -21, -22
            };
            String inputDisplay1 = inputDisplay;
            boolean isText = inputDisplay.indexOf("$") == -1 && inputDisplay.indexOf("&") == -1;
            // A number gives the row {-1, 1, 1, 0, value}.
            boolean found = isNumber(fsmInput, inputDisplay1) || (isText && parseScratch(fsmInput, inputDisplay1));
            for (int i = 0; !found && i < key.length; i++) {
                int len = key[i].length();
                // Up to eight characters after "$" are compared, so "$UnScale r", "$UnScale s" and
                // "$UnScale b" all match at "$UnScale r", and the shared branch below reads the
                // letter itself. Keys earlier in the list win, such as "$Random" over "$r".
                String prefix = key[i].substring(1, Math.min(9, len)).toLowerCase();
                found = inputDisplay.toLowerCase().startsWith("$" + prefix) ||
                        inputDisplay.toLowerCase().startsWith("&" + prefix);
                double[] info = found ? FsmDefinitions.getInputSource(value0[i]) : null;
                int cIndex = found ? i : -1;
                // An "&" prefix negates the first value, which getDesc writes back as "&".
                if (info != null)
                    info[0] = inputDisplay.startsWith("&") ? -info[0] : info[0];
                switch (cIndex) {
                    case 1: // $Scratch
                        info[3] = getOffset(inputDisplay);
                        break;
                    case 2: // $Random
                        String sub0 = FsmDefinitions.getSubString(inputDisplay, 1, "(", 1, 1, ")", 1);
                        parseRandom(sub0, info);
                        break;
                    case 3: // $Source
                        info[3] = getOffset(inputDisplay);
                        break;
                    case 4: // $Event0x
                        // Event text after "x", up to "[" or the end: a hex value such as "1A"
                        // gives slot 5 = 26 and slot 4 = 0; otherwise it is a device name, with
                        // slot 4 = 2.
                        sub0 = inputDisplay.indexOf("[") == -1 ? FsmDefinitions.getSubString(inputDisplay, 1, "x", 1, 0, null, 1) :
                                FsmDefinitions.getSubString(inputDisplay, 1, "x", 1, 1, "[", 1);
                        int x0 = 0;
                        try {
                            info[5] = Integer.valueOf(sub0.trim(), 16).intValue();
                            info[4] = 0;
                            x0 = 1;
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (x0 == 0) {
                                info[5] = FsmEmulator.serverInterface.mapNameToIndex("Device", sub0);
                            }
                            if (x0 == 0) {
                                info[4] = 2;
                            }
                        }
                        catch (Exception ex) {
                        }
                        break;
                    case 6: // $DataBase
                        // For database inputs the options are read from the text before its <SQL:
                        // tag.
                        parseInputDevice(FsmDefinitions.getSubString(inputDisplay, 0, null, 0, 1, "<SQL:", 1), info);
                        break;
                    case 7: // $User
                        info[3] = getOffset(inputDisplay);
                        break;
                    case 8: // $Persistent
                        info[4] = getOffset(inputDisplay);
                        break;
                    case 9: // $1r
                    case 10: // $1s
                    case 11: // $1b
                    case 24: // $nr
                    case 25: // $ns
                    case 26: // $nb
                    case 28: // $ir
                    case 29: // $is
                    case 30: // $ib
                        // The third character, r, s or b, picks the readings type, e.g. "$1r"; the
                        // device name follows it.
                        String test = inputDisplay.substring(2, 3);
                        String sub1 = parseInputDevice(inputDisplay, info);
                        String device = sub1.indexOf("[") == -1 ? sub1.substring(3).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device.trim());
                        if (test.equalsIgnoreCase("r")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[0];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[1];
                        else if (test.equalsIgnoreCase("b"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[2];
                        break;
                    case 12: // $Scale r
                    case 13: // $Scale s
                    case 14: // $Scale b
                        // For "$Scale r" the letter is at index 7 and the name starts at 8.
                        test = inputDisplay.substring(7, 8);
                        sub1 = parseInputDevice(inputDisplay, info);
                        device = sub1.indexOf("[") == -1 ? sub1.substring(8).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device.trim());
                        if (test.equalsIgnoreCase("r")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[0];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[1];
                        else if (test.equalsIgnoreCase("b"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[2];
                        break;
                    case 15: // $UnScale r
                    case 16: // $UnScale s
                    case 17: // $UnScale b
                        // For "$UnScale r" the letter is at index 9 and the name starts at 10.
                        test = inputDisplay.substring(9, 10);
                        sub1 = parseInputDevice(inputDisplay, info);
                        device = sub1.indexOf("[") == -1 ? sub1.substring(10).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device.trim());
                        if (test.equalsIgnoreCase("r")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[0];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[1];
                        else if (test.equalsIgnoreCase("b"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[2];
                        break;
                    case 18: // $Calendar
                        info[3] = getOffset(inputDisplay);
                        break;
                    case 19: // $Status
                        // Status replaces the whole row with the one parseStatus builds.
                        info = parseStatus(inputDisplay);
                        break;
                    case 20: // $r
                    case 21: // $s
                    case 22: // $b
                        // For "$r" the letter is at index 1 and the name starts at 2.
                        test = inputDisplay.substring(1, 2);
                        sub1 = parseInputDevice(inputDisplay, info);
                        device = sub1.indexOf("[") == -1 ? sub1.substring(2).trim() :
                                FsmDefinitions.getSubString(sub1, 1, test, 1, "[", 1);
                        info[4] = FsmEmulator.serverInterface.mapNameToIndex("Device", device.trim());
                        if (test.equalsIgnoreCase("r")) {
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[0];
                        }
                        else if (test.equalsIgnoreCase("s"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[1];
                        else if (test.equalsIgnoreCase("b"))
                            info[5] = FsmEmulator.serverInterface.getTypes("Readings")[2];
                        break;
                    case 23: // $Ext
                        parseExternal(true, inputDisplay, info);
                        break;
                    case 27: // $File
                        parseInputDevice(FsmDefinitions.getSubString(inputDisplay, 0, null, 0, 1, "<FILE:", 1), info);
                        break;
                    case 31: // $XmlRpc
                        info[3] = getOffset(inputDisplay);
                        parseInputDevice(FsmDefinitions.getSubString(inputDisplay, 0, null, 0, 1, "<XMLRPC:", 1), info);
                        break;
                }
                // The size from "[3x4]" goes into slots 1 and 2 before the row is stored and
                // compressed.
                if (found) {
                    int[] dim = getDim(inputDisplay);
                    info[1] = dim[0];
                    info[2] = dim[1];
                    fsmInput.setSourceInfo(info);
                    fsmInput.compress();
                }
            }
            if (!found) {
                throw new Exception("Unable To Resolve Input ( " + inputDisplay + " )");
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Access Input Delays and Thresholds
     */
    private static String parseInputDevice(String inputDisplay, double[] info) {
        // Reads comma-separated options such as ",O2" into info and returns the text before the
        // first comma. Each option is one letter and a number right after the comma; the slot
        // depends on the letter and the input kind.
        String cDisplay = inputDisplay;
        boolean isSql = type(info[0]) == -4 || type(info[0]) == -18,
                isXml = type(info[0]) == -11,
                isXmlRpc = type(info[0]) == -12,
                isAcl = type(info[0]) == -13,
                isAcnet = type(info[0]) == -17;
        try {
            StringTokenizer stFsmEmulator = new StringTokenizer(cDisplay, ",");
            while (stFsmEmulator.hasMoreTokens()) {
                // The letter is the token's first character, so a blank after the comma leaves
                // that option unread.
                String token = stFsmEmulator.nextToken(),
                        s = token.substring(0, 1),
                        token0 = token.substring(1).trim();
                boolean isXx = true;
                double x = 0;
                int set = -1;
                if ("O".equals(s) || "o".equals(s))
                    set = isSql ? 5 : 6;
                else if ("L".equals(s) || "l".equals(s))
                    set = 7;
                else if ("S".equals(s) || "s".equals(s))
                    set = isXml ? 9 : isXmlRpc ? 7 : 4;
                else if ("T".equals(s) || "t".equals(s))
                    set = 5;
                else if ("U".equals(s) || "u".equals(s))
                    set = 6;
                else if ("R".equals(s) || "r".equals(s))
                    set = 8;
                else if ("F".equals(s) || "f".equals(s))
                    set = 10;
                else if ("M".equals(s) || "m".equals(s))
                    set = 9;
                else if ("X".equals(s) || "x".equals(s))
                    set = isSql ? 4 : isAcnet ? 11 : 10;
                else if ("D".equals(s) || "d".equals(s))
                    set = 4;
                // Options whose value is not a number are skipped.
                try {
                    x = Double.parseDouble(token0);
                }
                catch (Exception ex) {
                    isXx = false;
                }
                if (isXx)
                    info[set] = x;
            }
            int index = inputDisplay.indexOf(",");
            cDisplay = index >= 0 ? inputDisplay.substring(0, index) : inputDisplay;
        }
        catch (Exception ex) {

        }
        return cDisplay;
    }

    /**
     * Access Output Delays and Thresholds
     */
    private static String parseOutputDevice(String outputDisplay, double[] info) {
        // Same as parseInputDevice for outputs; O, L and M go to different slots for first values
        // -8, -10 and -2.
        String cDisplay = outputDisplay;
        boolean isOut = info[0] == -8.0,
                isV = info[0] == -10.0,
                isPrint = info[0] == -2.0;
        try {
            StringTokenizer stFsmEmulator = new StringTokenizer(cDisplay, ",");
            while (stFsmEmulator.hasMoreTokens()) {
                String token = stFsmEmulator.nextToken(),
                        s = token.substring(0, 1),
                        token0 = token.substring(1).trim();
                boolean isXx = true;
                double x = 0;
                int set = -1;
                if ("O".equals(s) || "o".equals(s))
                    set = isOut || isV ? 3 : 6;
                else if ("L".equals(s) || "l".equals(s))
                    set = isOut ? 4 : 7;
                else if ("S".equals(s) || "s".equals(s))
                    set = 4;
                else if ("T".equals(s) || "t".equals(s))
                    set = 5;
                else if ("U".equals(s) || "u".equals(s))
                    set = 6;
                else if ("R".equals(s) || "r".equals(s))
                    set = 8;
                else if ("F".equals(s) || "f".equals(s))
                    set = 10;
                else if ("M".equals(s) || "m".equals(s))
                    set = isOut ? 7 : isPrint ? 8 : 9;
                else if ("X".equals(s) || "x".equals(s))
                    set = 10;
                else if ("D".equals(s) || "d".equals(s))
                    set = 4;
                try {
                    x = Double.parseDouble(token0);
                }
                catch (Exception ex) {
                    isXx = false;
                }
                if (isXx)
                    info[set] = x;
            }
            int index = outputDisplay.indexOf(",");
            cDisplay = index >= 0 ? outputDisplay.substring(0, index) : outputDisplay;
        }
        catch (Exception ex) {

        }
        return cDisplay;
    }

    /**
     * Parse InPutDisplays
     */
    private static boolean parseScratch(FsmOutput fsmOutput, String inputDisplay) {
        boolean isScratch = true;
        try {
            // Scratch destination: type -4, size 1 by 1, offset 0, replaced by any size or offset
            // in the text.
            double[] info = {-4, 1, 1, 0};
            String name = parseText(inputDisplay, info);
            fsmOutput.setDestinationInfo(info);
            fsmOutput.setName(name.trim());
        }
        catch (Exception ex) {
            isScratch = false;
        }
        return isScratch;
    }

    /**
     * Same for inputs, with type -5.
     */
    private static boolean parseScratch(FsmInput fsmInput, String inputDisplay) {
        boolean isScratch = true;
        try {
            double[] info = {-5, 1, 1, 0};
            String name = parseText(inputDisplay, info);
            fsmInput.setSourceInfo(info);
            fsmInput.setName(name.trim());
        }
        catch (Exception ex) {
            isScratch = false;
        }
        return isScratch;
    }

    /**
     * Succeeds only when the whole text is a number.
     */
    private static boolean isNumber(FsmInput fsmInput, String inputDisplay) {
        boolean isNumber = true;
        try {
            double value = Double.parseDouble(inputDisplay);
            double[] info = {-1, 1, 1, 0, value};
            fsmInput.setSourceInfo(info);
        }
        catch (Exception ex) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * The name is the text before the first "[" or "("; "buf[2x3](5)" gives name "buf", size 2 by
     * 3 and offset 5. Without "(" the offset is 0.
     */
    private static String parseText(String inputDisplay, double[] info)
            throws Exception {
        int[] stest = {inputDisplay.indexOf("["), inputDisplay.indexOf("(")};
        int ntest = inputDisplay.length();
        for (int i = 0; i < 2; i++) {
            if (stest[i] >= 0)
                ntest = Math.min(ntest, stest[i]);
        }
        String name = inputDisplay.substring(0, ntest);
        if (stest[0] >= 0) {
            int[] dim = getDim(inputDisplay);
            info[1] = dim[0];
            info[2] = dim[1];
        }
        if (stest[1] >= 0) {
            info[3] = getOffset(inputDisplay);
        }
        else
            info[3] = 0;
        return name;
    }

    /**
     * Finds the first token that parses as an integer and reads it as two-digit groups into slots
     * 4 to 8, subtracting 1 from all but the first; "0102030405" gives 1, 1, 2, 3, 4, and missing
     * groups keep the defaults.
     */
    private static double[] parseStatus(String inputDisplay) {
        double[] info = FsmDefinitions.getInputSource(-15);
        StringTokenizer stFsmEmulator = new StringTokenizer(inputDisplay, " ");
        String run = "";
        boolean found = false;
        while (!found && stFsmEmulator.hasMoreTokens()) {
            String s = stFsmEmulator.nextToken();
            try {
                int test = Integer.parseInt(s);
                found = true;
            }
            catch (Exception ex) {
            }
            if (found)
                run = s;
        }
        for (int i = 0; i < 5; i++) {
            int logging = i == 0 ? 0 : 1;
            try {
                info[i + 4] = Integer.parseInt(run.substring(2 * i, 2 * i + 2)) - logging;
            }
            catch (Exception ex) {

            }
        }
        return info;
    }

    /**
     * Parse Random Variable Parameters
     */
    private static void parseRandom(String sub, double[] info) {
        // Numbers separated by "-" go into slots 3, 4 and on, so "2-10" gives 2 and 10; tokens
        // that are not numbers are skipped without using a slot.
        StringTokenizer stFsmEmulator = new StringTokenizer(sub, "-");
        int i = 0;
        while (stFsmEmulator.hasMoreTokens()) {
            String token = stFsmEmulator.nextToken();
            boolean isXx = true;
            double x = 0;
            try {
                x = Double.parseDouble(token);
            }
            catch (Exception ex) {
                isXx = false;
            }
            if (isXx)
                info[3 + i++] = x;
        }
    }

    /**
     * Get Scratch Offset
     */
    private double getScratchOffset(String name) {
        // Returns the scratch offset of the variable name if any input or output of any state uses
        // it; otherwise the lowest offset not yet used. Names starting with Input or Output never
        // count as a match.
        double value = 0;
        double[] offsets = new double[1024];
        int n = 0;
        boolean found = false;
        for (int i = 0; !found && i < fsmEmulator.getNstates(); i++) {
            // The state being edited is read from fsmState, the parsed pane, instead of the stored
            // copy.
            FsmState fsmState = (i == stateIndex) ? this.fsmState : fsmEmulator.getState(i);
            for (int j = 0; !found && j < fsmState.getNtransitions(); j++) {
                FsmTransition fsmTransition = fsmState.getTransition(j);
                FsmMultipleConditions fsmMultipleConditionsT = fsmTransition.getMultipleConditions();
                for (int k = 0; !found && k < fsmMultipleConditionsT.getNconditions(); k++) {
                    for (int l = 0; !found && l < 2; l++) {
                        boolean isScratch = fsmMultipleConditionsT.getCondition(k).getInput(l).getSourceInfo(0) == -5.0;
                        String name0 = fsmMultipleConditionsT.getCondition(k).getInput(l).getName();
                        double offset = isScratch ? fsmMultipleConditionsT.getCondition(k).getInput(l).getSourceInfo(3) : 0,
                                length = fsmMultipleConditionsT.getCondition(k).getInput(l).getSourceInfo(1) *
                                        fsmMultipleConditionsT.getCondition(k).getInput(l).getSourceInfo(2);
                        found = isScratch && !name.startsWith("Input") && name.equals(name0);
                        // Until a match is found, value tracks the end of the highest scratch
                        // area, but the gap search below replaces it.
                        value = found ? offset : isScratch ? Math.max(value, offset + length) : value;
                        if (isScratch)
                            offsets[n++] = offset;
                    }
                }
            }
            for (int j = 0; !found && j < fsmState.getNactions(); j++) {
                FsmAction fsmAction = fsmState.getAction(j);
                FsmMultipleConditions fsmMultipleConditionsA = fsmAction.getMultipleConditions();
                for (int k = 0; !found && k < fsmMultipleConditionsA.getNconditions(); k++) {
                    for (int l = 0; !found && l < 2; l++) {
                        boolean isScratch = fsmMultipleConditionsA.getCondition(k).getInput(l).getSourceInfo(0) == -5.0;
                        String name0 = fsmMultipleConditionsA.getCondition(k).getInput(l).getName();
                        double offset = isScratch ? fsmMultipleConditionsA.getCondition(k).getInput(l).getSourceInfo(3) : 0,
                                length = fsmMultipleConditionsA.getCondition(k).getInput(l).getSourceInfo(1) *
                                        fsmMultipleConditionsA.getCondition(k).getInput(l).getSourceInfo(2);
                        found = isScratch && !name.startsWith("Input") && name.equals(name0);
                        value = found ? offset : isScratch ? Math.max(value, offset + length) : value;
                        if (isScratch)
                            offsets[n++] = offset;
                    }
                }
                for (int k = 0; !found && k < fsmState.getAction(j).getNoutputs(); k++) {
                    FsmOutput fsmOutput = fsmState.getAction(j).getOutput(k);
                    boolean isScratch = fsmOutput.getDestinationInfo(0) == -4.0;
                    String name0 = fsmOutput.getName();
                    double offset = isScratch ? fsmOutput.getDestinationInfo(3) : 0,
                            length = fsmOutput.getDestinationInfo(1) *
                                    fsmOutput.getDestinationInfo(2);
                    found = isScratch && !name.startsWith("Output") && name.equals(name0);
                    value = found ? offset : isScratch ? Math.max(value, offset + length) : value;
                    if (isScratch)
                        offsets[n++] = offset;
                    FsmFunction fsmFunction = fsmState.getAction(j).getOutput(k).getFunction();
                    for (int l = 0; !found && l < fsmFunction.getNinputs(); l++) {
                        boolean isScratch0 = fsmFunction.getInput(l).getSourceInfo(0) == -5.0;
                        String name1 = fsmFunction.getInput(l).getName();
                        double offset0 = isScratch0 ? fsmFunction.getInput(l).getSourceInfo(3) : 0,
                                length0 = fsmFunction.getInput(l).getSourceInfo(1) *
                                        fsmFunction.getInput(l).getSourceInfo(2);
                        found = isScratch0 && !name.startsWith("Input") && name.equals(name1);
                        value = found ? offset0 : isScratch0 ? Math.max(value, offset0 + length0) : value;
                        if (isScratch0)
                            offsets[n++] = offset0;
                    }
                }
            }
        }
        // Sorts the collected offsets, marks duplicates as -1 and drops them, so {3, 0, 1, 3}
        // becomes {0, 1, 3}.
        if (!found) {
            for (int i = 0; i < n - 1; i++)
                for (int j = i + 1; j < n; j++)
                    if (offsets[i] > offsets[j]) {
                        value = offsets[i];
                        offsets[i] = offsets[j];
                        offsets[j] = value;
                    }
            for (int i = 0; i < n - 1; i++)
                for (int j = i + 1; j < n; j++)
                    if (offsets[i] == offsets[j])
                        offsets[j] = -1.0;
            int m = 0;
            for (int i = 0; i < n; i++)
                if (offsets[i] >= 0)
                    offsets[m++] = offsets[i];
            found = false;
            // first gap in the sorted offsets, else the next free offset
            for (int i = 0; !found && i < m; i++) {
                found = offsets[i] != (double) i;
                value = !found ? value : (i);
            }
            // For {0, 1, 3} the gap is at 2; for {0, 1, 2} there is none and the result is 3.
            value = found ? value : m;
        }
        return value;
    }

    /**
     * Update Structures
     */

    private static void update(FsmEmulator fsmEmulator, int numberStates) {
        // Deletes from the end or appends so the state count matches; going from 5 to 3 deletes
        // indices 3 and 4.
        int stateDelta = numberStates - fsmEmulator.getNstates();
        if (stateDelta < 0) {
            int[] istate = new int[-stateDelta];
            for (int i = 0; i < -stateDelta; i++)
                istate[i] = numberStates + i;
            fsmEmulator.deleteStates(istate);
        }
        else if (numberStates - fsmEmulator.getNstates() > 0)
            fsmEmulator.addStates(numberStates - fsmEmulator.getNstates());
    }

    /**
     * Same resizing for transitions and actions, keeping the first elements.
     */
    private static void update(FsmState fsmState, int numberTransitions, int numberActions) {
        int[] transitionDelta = {numberTransitions - fsmState.getNtransitions(),
                numberActions - fsmState.getNactions()};
        if (transitionDelta[0] < 0) {
            int[] itransition = new int[-transitionDelta[0]];
            for (int i = 0; i < -transitionDelta[0]; i++)
                itransition[i] = numberTransitions + i;
            fsmState.deleteTransitions(itransition);
        }
        else if (numberTransitions - fsmState.getNtransitions() > 0)
            fsmState.addTransitions(transitionDelta[0]);
        if (transitionDelta[1] < 0) {
            int[] iaction = new int[-transitionDelta[1]];
            for (int i = 0; i < -transitionDelta[1]; i++)
                iaction[i] = numberActions + i;
            fsmState.deleteActions(iaction);
        }
        else if (numberActions - fsmState.getNactions() > 0)
            fsmState.addActions(numberActions - fsmState.getNactions());
    }

    /**
     * Same resizing for a transition's conditions.
     */
    private static void update(FsmTransition fsmTransition, int numberConditions) {
        if (numberConditions - fsmTransition.getMultipleConditions().getNconditions() < 0) {
            int[] icondition = new int[-numberConditions + fsmTransition.getMultipleConditions().getNconditions()];
            for (int i = 0; i < -numberConditions + fsmTransition.getMultipleConditions().getNconditions(); i++)
                icondition[i] = numberConditions + i;
            fsmTransition.getMultipleConditions().deleteConditions(icondition);
        }
        else if (numberConditions - fsmTransition.getMultipleConditions().getNconditions() > 0)
            fsmTransition.getMultipleConditions().addConditions(numberConditions - fsmTransition.getMultipleConditions().getNconditions());
    }

    /**
     * Same resizing for an action's conditions and outputs.
     */
    private static void update(FsmAction fsmAction, int numberConditions, int numberOutputs) {
        int[] conditionDelta = {numberConditions - fsmAction.getMultipleConditions().getNconditions(),
                numberOutputs - fsmAction.getNoutputs()};
        if (conditionDelta[0] < 0) {
            int[] icondition = new int[-conditionDelta[0]];
            for (int i = 0; i < -conditionDelta[0]; i++)
                icondition[i] = numberConditions + i;
            fsmAction.getMultipleConditions().deleteConditions(icondition);
        }
        else if (conditionDelta[0] > 0)
            fsmAction.getMultipleConditions().addConditions(conditionDelta[0]);
        if (conditionDelta[1] < 0) {
            int[] ioutput = new int[-conditionDelta[1]];
            for (int i = 0; i < -conditionDelta[1]; i++)
                ioutput[i] = numberOutputs + i;
            fsmAction.deleteOutputs(ioutput);
        }
        else if (conditionDelta[1] > 0)
            fsmAction.addOutputs(conditionDelta[1]);
    }

    /**
     * Same resizing for a function's expressions and inputs.
     */
    private static void update(FsmFunction fsmFunction, int numberExpressions, int numberInputs) {
        int[] expressionDelta = {numberExpressions - fsmFunction.getNexpressions(),
                numberInputs - fsmFunction.getNinputs()};
        if (expressionDelta[0] < 0) {
            int[] jexpression = new int[-expressionDelta[0]];
            for (int i = 0; i < -expressionDelta[0]; i++)
                jexpression[i] = numberExpressions + i;
            fsmFunction.deleteExpressions(jexpression);
        }
        else if (expressionDelta[0] > 0)
            fsmFunction.addExpressions(expressionDelta[0]);
        if (expressionDelta[1] < 0) {
            int[] iinput = new int[-expressionDelta[1]];
            for (int i = 0; i < -expressionDelta[1]; i++)
                iinput[i] = numberInputs + i;
            fsmFunction.deleteInputs(iinput);
        }
        else if (expressionDelta[1] > 0)
            fsmFunction.addInputs(expressionDelta[1]);
    }

    /**
     * Format Text for Line Display
     */
    public static String fitted(String text, int width) {
        // Splits each line longer than width into width-sized pieces; every piece ends with a
        // newline. A 250-character line at width 120 gives 120, 120 and 10.
        Vector lines = new Vector();
        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() <= width) {
                lines.add(token);
                continue;
            }
            int n = token.length(),
                    nn = n % width == 0 ? n / width : n / width + 1;
            for (int i = 0; i < nn; i++)
                lines.add(token.substring(width * i, Math.min(width * (i + 1), n)));
        }
        String text0 = "";
        int n = lines.size();
        for (int i = 0; i < n; i++)
            text0 = text0.concat((String) lines.get(i) + "\n");
        return text0;
    }

    /**
     * Wraps s at width, extending each line to the next blank or comma unless isNested is true;
     * continuation lines start with tab and the last line has no newline.
     */
    public static String fit(String s, String tab, int width, boolean isNested) {
        String fsmLabel = s;
        int length = s.length();
        if (width < length) {
            int i = 0, j = 0;
            String lnSeparatorTab = "",
                    lnSeparator = "";
            StringBuffer bfs = new StringBuffer();
            boolean check = true;
            do {
                int jstart = j + width * i,
                        jstop = Math.min(jstart + width, length),
                        jlength = 0,
                        wlength = Math.min(width, length - jstop);
                // extend the line up to the next blank or comma
                boolean isEdge = isNested || s.charAt(jstop - 1) == ' ' || s.charAt(jstop - 1) == ',';
                // Searches no further than the next width characters or the end. For 130
                // characters with a blank at 124 and width 120, the first line ends at 125 and the
                // second holds the last 5.
                while (!isEdge && jlength < wlength) {
                    isEdge = s.charAt(jstop + jlength) == ' ' || s.charAt(jstop + jlength) == ',';
                    jlength++;
                }
                // j keeps the total extension so the next line starts where this one ended.
                j += jlength;
                jstop = jstop + jlength;
                lnSeparator = jstop < length ? "\n" : "";
                lnSeparatorTab = i == 0 ? "" : tab;
                bfs.append(lnSeparatorTab + s.substring(jstart, jstop) + lnSeparator);
                i++;
                check = jstop < length;
            }
            while (check);
            fsmLabel = bfs.toString();
        }
        return fsmLabel;
    }

    /**
     * Indents each expression by its directives: a line with #for, #if, #try or #while is written
     * at the current depth and deepens it by 4, #catch sits one level up, and #end rises before
     * being written; "#if", "x", "#end" become "#if", "    x", "#end".
     */
    public static String[] tabExpressions(String[] expressions) {
        int ntabs = 0, n = expressions == null ? 0 : expressions.length;
        String[] text = new String[n];
        for (int i = 0; i < n; i++)
            text[i] = expressions[i].trim();
        for (int i = 0; i < n; i++) {
            if (!"".equals(text[i])) {
                boolean isforward = text[i].indexOf("#for") >= 0 || text[i].indexOf("#if") >= 0 ||
                        text[i].indexOf("#try") >= 0 || text[i].indexOf("#while") >= 0,
                        iscatch = text[i].indexOf("#catch") >= 0,
                        isbackward = text[i].indexOf("#end") >= 0;
                if (isforward) {
                    text[i] = getTab(ntabs) + text[i];
                    ntabs += 4;
                }
                else if (iscatch) {
                    text[i] = getTab(ntabs - 4) + text[i];
                }
                else if (isbackward) {
                    ntabs = ntabs - 4;
                    text[i] = getTab(ntabs) + text[i];
                }
                else
                    text[i] = getTab(ntabs) + text[i];
            }
        }
        return text;
    }

    /**
     * n blanks; a negative count gives an empty string, so an extra #end does not fail.
     */
    private static String getTab(int n) {
        n = Math.max(n, 0);
        char[] tab = new char[n];
        for (int i = 0; i < n; i++)
            tab[i] = ' ';
        return new String(tab);
    }

    /**
     * Collapses runs of blanks to one and drops leading blanks, so "  a   b " becomes "a b ".
     */
    private static String shrink(String s) {
        StringTokenizer st = new StringTokenizer(s, " ", true);
        StringBuffer bf = new StringBuffer();
        boolean lastSpace = false;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(" ") && lastSpace) {
                lastSpace = false;
                bf.append(token);
            }
            else if (!token.equals(" ")) {
                lastSpace = true;
                bf.append(token);
            }
        }
        return bf.toString();
    }

}// end FsmParseDialog
