/*
 * Builds a Swing panel for writing expressions and shows it inside a reusable JOptionPane dialog
 * with Compute, OK, Cancel and Help buttons. setupPanel lays out a function combo box, an
 * expression pane and a result pane, registering each of them by name in a map that the other
 * methods use to read and write them. Choosing a function appends its template to the expression,
 * and Compute evaluates the text with a DefaultContext and prints the matrix into the result pane.
 * showDialog loads an optional initial value, with semicolons turned into line breaks, then blocks
 * on the modal dialog and returns the text OK stored, with line breaks turned back into
 * semicolons, or null.
 */
package gov.velvetro.controls.applications.syndi.property;

import gov.velvetro.controls.tools.expressionsplus.DefaultContext;
import gov.velvetro.controls.tools.expressionsplus.Expression;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Declares ActionListener, but the buttons and the combo box deliver their events through their
 * own listeners and the action field, not through this panel.
 */
public class ExpressionEditor extends JPanel implements ActionListener {

    //======================================================================
    // Fields
    //----------------------------------------------------------------------

    private static final String TITLE = "Expression Editor";
    /**
     * Page opened in the system browser by the Help button.
     */
    private static final String HELP_URI = "http://wiki.example/issues/wiki/ExpressionEditor";

    /**
     * Receives the error logged when the Help button can't open a browser.
     */
    private static final Logger log = Logger.getLogger(ExpressionEditor.class.getName());

    /** Compute button used to evaluate the expression */
    private final JButton compute = new ComputeButton();

    /** Ok button for standard option dialog */
    private final JButton ok = new OkButton();

    /** Cancel button for standard option dialog */
    private final JButton cancel = new CancelButton();

    /** Help button for standard option dialog */
    private final JButton help = new HelpButton();

    /** Reusable option dialog */
    private final JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE);

    /** Database entries shared by all editor instances. */
    private static final List<String> database = new LinkedList<String>();

    /**
     * Multi-line expression text, read from the expression pane by mapWidgets and written into it
     * by mapValues; it is also the pane's initial text whenever setupPanel builds the panel.
     */
    private String expression = "";
    /**
     * Last printed Compute result, used as the result pane's initial text when the panel is built.
     */
    private String result = "";
    /**
     * Installed on the function combo box so that each selection reaches action(), which appends
     * the chosen template.
     */
    private AbstractAction action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            action(e);
        }
    };
    /**
     * Widgets keyed by name (Functions, Expression, Result); every lookup casts to a widget type,
     * so the names used elsewhere must match those given in setupPanel.
     */
    private HashMap<String, JComponent> map = new HashMap<String, JComponent>();

    static {
        // Leaves the shared list holding exactly one blank entry once the class has loaded.
        database.clear();

        // prepend blank entry
        database.add("");
    }

    //======================================================================
    // Constructors
    //----------------------------------------------------------------------

    public ExpressionEditor() {
        // BorderLayout lets the scrolling grid panel fill the center.
        super(new BorderLayout());
        setupPanel();
    }

    //======================================================================
    // Private Methods
    //----------------------------------------------------------------------

    private void setupPanel() {
        // One constraints object is reused for every cell; GridBagLayout copies the constraints
        // when a component is added, so changing them afterwards through grid() doesn't move
        // earlier cells.
        GridBagConstraints gc = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        // Clearing the map and removing the old children lets setupPanel rebuild the panel without
        // leaving stale widgets behind.
        map.clear();
        removeAll();
        // Labels sit in column 0 with width 1 and their widgets in column 1 spanning three
        // columns, on rows 0, 1 and 2.
        panel.add(label("Functions", 100, 20), grid(gc, 0, 1, 0));
        // Starts with an empty selection; the list holds one template per operator, built by
        // functions().
        panel.add(box("Functions", "", functions(), 300, 20),
                grid(gc, 1, 3, 0));
        panel.add(label("Expression", 100, 200), grid(gc, 0, 1, 1));
        // The pane starts with the current expression, so a rebuilt panel keeps the text.
        JScrollPane sp = new JScrollPane(pane("Expression", expression));
        sp.setPreferredSize(new Dimension(300, 200));
        panel.add(sp, grid(gc, 1, 3, 1));
        panel.add(label("Result", 100, 200), grid(gc, 0, 1, 2));
        JScrollPane rp = new JScrollPane(pane("Result", result));
        rp.setPreferredSize(new Dimension(300, 200));
        panel.add(rp, grid(gc, 1, 3, 2));
        // The outer scroll pane never shows scrollbars; it only wraps the grid in the BorderLayout
        // center.
        add(new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
        // Replaces the option pane's default buttons with the four custom ones, whose listeners
        // set the pane value and close the dialog themselves.
        optionPane.setOptions(new Object[] { compute, ok, cancel, help });
        // revalidate and repaint refresh the layout after the children were replaced.
        revalidate();
        repaint();
    }

    private JLabel label(String text, int x, int y) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(new Dimension(x, y));
        return label;
    }

    /**
     * setSelectedItem runs before setAction, so the action event fired by the initial selection
     * doesn't append anything to the expression.
     */
    private JComboBox box(String name, String value, String[] list, int x, int y) {
        JComboBox box = new JComboBox(list);
        box.setName(name);
        box.setSelectedItem(value);
        box.setAction(action);
        box.setPreferredSize(new Dimension(x, y));
        map.put(name, box);
        return box;
    }

    private JTextPane pane(String name, String value) {
        JTextPane textPane = new JTextPane();
        textPane.setName(name);
        textPane.setText(value);
        map.put(name, textPane);
        return textPane;
    }

    /**
     * Sets column x, column span y and row z on the shared constraints and returns the same
     * object.
     */
    private GridBagConstraints grid(GridBagConstraints gc, int x, int y, int z) {
        gc.gridx = x;
        gc.gridwidth = y;
        gc.gridy = z;
        return gc;
    }

    /**
     * Turns each DefaultContext.OPERATORS entry into a readable template: an entry is split on
     * colons, field 1 is the operator text, field 2 the operand count (negative counts become 0),
     * and field 5 equal to 1 selects call style. Each entry needs at least six fields and a
     * numeric count, or split and parseInt fail. A call-style max with two operands gives ' y =
     * max( 1, 2 )', an infix + with two gives ' y =  ( 1 + 2 )', and a one-operand - gives ' y =
     * ( - 1 )'.
     */
    private String[] functions() {
        String functions[] = new String[DefaultContext.OPERATORS.length];
        for (int i = 0; i < functions.length; i++) {
            // Index 0 is built from a fixed spec with an operand count of 0, so the operand loop
            // adds nothing, and the last step of the outer loop replaces its text with 'y = '
            // followed by the spec's second field.
            String op[] = (i == 0) ? "0:Math.cos{1}:0:0:0:0".split(":")
                    : DefaultContext.OPERATORS[i].split(":");
            boolean f = op[5].equals("1");
            int n = Math.max(Integer.parseInt(op[2].trim()), 0);
            // Call style opens with the name and a parenthesis, a single-operand operator is
            // written before its operand, and otherwise only the parenthesis opens.
            functions[i] = " y = " + (f ? op[1] + "(" : ((n == 1 ? " ( " + op[1] : " ( ")));
            for (int j = 0; j < n; j++) {
                // Operands are numbered from 1; call style separates them with commas, infix style
                // puts the operator between them, and nothing follows the last one.
                functions[i] += " " + (j + 1)
                        + (f ? (j < n - 1 ? "," : "") : (n == 1 ? "" : (j < n - 1 ? " " + op[1]
                                : "")));
            }
            functions[i] += " )";
            if (i == 0) functions[i] = "y = " + op[1];
        }
        return functions;
    }

    //======================================================================

    private void mapWidgets() {
        // Trimming drops the leading line break that action() adds when it appends to an empty
        // pane.
        expression = ((JTextPane) map.get("Expression")).getText().trim();
    }

    private void reset() {}

    /**
     * Joins the pane's lines with semicolons, so 'a = 1', a line break, then 'b = 2' becomes 'a =
     * 1;b = 2'; this is both the text Compute evaluates and the value OK returns.
     */
    private String getValue() throws Exception {
        mapWidgets();
        return expression.replace("\n", ";");
    }

    /**
     * Reverse of getValue: each semicolon becomes a line break before the text goes into the pane;
     * any exception reaches the caller, and showDialog ignores it.
     */
    private void setValue(String value) throws Exception {
        try {
            expression = value.replace(";", "\n");
            mapValues();
        } catch (Exception exception) {
            throw exception;
        }
    }

    private void mapValues() {
        ((JTextPane) map.get("Expression")).setText(expression);
    }

    /**
     * Appends the combo box's selected template on a new line after the trimmed expression text,
     * so 'x = 2' plus template T becomes 'x = 2', a line break, then T. Events from other sources,
     * or from boxes whose name doesn't start with Functions, change nothing.
     */
    private void action(ActionEvent event) {
        Object source = event.getSource();
        if (source instanceof JComboBox) {
            JComboBox box = (JComboBox) source;
            if (box.getName().startsWith("Functions")) {
                String text = ((JTextPane) map.get("Expression")).getText().trim();
                ((JTextPane) map.get("Expression")).setText(text + "\n" + box.getSelectedItem());
            }
        }
    }

    //======================================================================
    // Public Methods
    //----------------------------------------------------------------------

    public String showDialog(Component parent) {
        // With no initial value the dialog opens with whatever text the expression pane already
        // holds.
        return showDialog(parent, null);
    }

    /**
     * Shows the expression editor as a modal dialog and returns the user expression, or null if
     * the dialog was canceled.
     * 
     * @param parent the dialog is centered about this component
     * @param timeSpec the initial expression as a string
     * @return the user expression, or null if dialog canceled
     */

    public String showDialog(Component parent, String timeSpec) {
        reset();
        // createDialog builds a new modal dialog around the shared option pane on each call, and
        // the finally block disposes it.
        JDialog dialog = optionPane.createDialog(parent, TITLE);
        try {
            // An initial value that fails to load is ignored, and the dialog opens with the
            // previous text.
            if (timeSpec != null) try {
                setValue(timeSpec);
            } catch (Exception exception) {}
            // Blocks until the dialog closes, because it is modal.
            dialog.setVisible(true);
            Object value = optionPane.getValue();
            // Only OK stores a String; Cancel stores null and other outcomes leave a value that
            // isn't a String, so both give null.
            return (value instanceof String) ? (String) value : null;
        } finally {
            dialog.dispose();
        }
    }

    //======================================================================
    // ActionListener Interface
    //----------------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        /* empty */
    }

    //======================================================================
    // Main Method
    //----------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
    /* empty */
    }

    //======================================================================
    // Compute Button Class
    //----------------------------------------------------------------------

    private class ComputeButton extends JButton implements ActionListener {
        ComputeButton() {
            super("Compute");
            addActionListener(this);
        }

        /**
         * Evaluates the semicolon-joined expression with a new DefaultContext; if anything throws,
         * the exception's text is shown in the result pane instead. The printed result is also
         * kept in result for the next panel rebuild.
         */
        public void actionPerformed(ActionEvent event) {
            try {
                MatrixData matrix = new Expression(new DefaultContext(), getValue()).compute(true);
                result = print(matrix);
                ((JTextPane) map.get("Result")).setText(result);
            } catch (Exception exception) {
                ((JTextPane) map.get("Result")).setText(exception.toString());
            }
        }

        /**
         * StringData prints through toString; other matrices are read from data() in row-major
         * order, each value preceded by a space, with a line break after each row only when there
         * are several rows. A 2x2 matrix holding 1, 2.5, 3, 4 prints ' 1 2.5', a break, ' 3 4', a
         * break, while a 1x3 row prints ' 1 2 3' with no break.
         */
        private String print(MatrixData matrix) {
            if (matrix instanceof StringData) return ((StringData) matrix).toString();
            int k = 0;
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < matrix.nRows(); i++) {
                for (int j = 0; j < matrix.nCols(); j++, k++) {
                    buffer.append(" ");
                    buffer.append(value(matrix.data()[k]));
                }
                if (matrix.nRows() > 1) buffer.append("\n");
            }
            return buffer.toString();
        }

        /**
         * Drops the fraction of whole numbers: 4.0 prints as 4, while 2.5 stays 2.5.
         */
        private String value(double value) {
            return (value - (int) value) == 0 ? "" + (int) value : "" + value;
        }
    }

    //======================================================================
    // Ok Button Class
    //----------------------------------------------------------------------

    private class OkButton extends JButton implements ActionListener {
        OkButton() {
            super("OK");
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent event) {
            try {
                // The stored text is what showDialog returns; if reading the expression throws,
                // the dialog stays open.
                optionPane.setValue(getValue());
                // Closes the window holding the pane, which lets the blocked showDialog call
                // continue.
                SwingUtilities.getWindowAncestor(optionPane).dispose();
            } catch (Exception exception) {
            /* empty */
            }
        }
    }

    //======================================================================
    // Cancel Button Class
    //----------------------------------------------------------------------

    private class CancelButton extends JButton implements ActionListener {
        CancelButton() {
            super("Cancel");
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent event) {
            // A null value makes showDialog return null.
            optionPane.setValue(null);
            SwingUtilities.getWindowAncestor(optionPane).dispose();
        }
    }

    //======================================================================
    // Help Button Class
    //----------------------------------------------------------------------

    private class HelpButton extends JButton implements ActionListener {
        HelpButton() {
            super("Help");
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent event) {
            try {
                // Failures, such as a platform without browse support, are logged rather than
                // shown to the user.
                Desktop.getDesktop().browse(new URI(HELP_URI));
            } catch (Exception exception) {
                log.log(Level.SEVERE, "Can't open default browser", exception);
            }
        }
    }

}
