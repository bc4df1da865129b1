/*
 * Edits a comma-separated list of selections in a modal JOptionPane dialog, where each selection
 * has a label and its data values. The list lives in the selection string. setupPanel builds a
 * count field, an entry combo box, and label and data fields from that string, and mapWidgets
 * writes the widgets back into a new string. Widget events go through action, which commits edits
 * before the count changes or another entry is picked, then rebuilds or reloads the fields.
 * showDialog loads an optional starting value, blocks until the dialog closes, and returns the
 * string committed by OK, or null.
 */
package gov.velvetro.controls.applications.syndi.property;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ComboBoxEditor extends JPanel implements ActionListener {
    
    
    private static final String TITLE = "ComboBox Editor";
    private static final String HELP_URI = "http://docs.example/issues/wiki/ComboBoxEditor";
    private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger(ComboBoxEditor.class.getName());
    
    private final JButton ok = new OkButton();
    private final JButton cancel = new CancelButton();
    private final JButton help = new HelpButton();
    /**
     * The panel itself is the option pane's message; setupPanel replaces the standard options with
     * the three buttons.
     */
    private final JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE);
    
    /**
     * Encoded list: a count, then for each entry its label, the number of data values, and those
     * values. The default holds two entries: Selection One with data 1, and Selection Two with
     * data 2.
     */
    private String selection = "2,Selection One,1,1,Selection Two,1,2";
    /**
     * Index of the entry whose label and data are shown in the fields; mapWidgets writes those
     * fields back into this entry.
     */
    private int entry = 0;
    private AbstractAction action = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            action(ae);
        }
    };
    /**
     * Widgets by name, so mapWidgets and action can read the fields; setupPanel clears and refills
     * it on every rebuild.
     */
    private HashMap<String,JComponent> map = new HashMap<>();
    
    public ComboBoxEditor() {
        super(new BorderLayout());
        setupPanel();
    }
    
    /**
     * Rebuilds the whole panel from selection and entry. removeAll and map.clear come first, so a
     * rebuild replaces the old widgets instead of adding a second set.
     */
    private void setupPanel() {
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        map.clear();
        removeAll();
        panel.add(label("Number Of Selections",200,20),grid(gbc,0,1,0));
        panel.add(field("nSelections", ""+nSelections(),200,20),grid(gbc,1,1,0));
        panel.add(label("Selection",200,20),grid(gbc,0,1,1));
        // The combo box lists the names Selection 1 to n, not the labels. If entry is past the
        // end, nothing is selected and the label and data fields come out empty.
        panel.add(box("selections", (entry < selections().length ? selections()[entry] : null), selections(),200,20),grid(gbc,1,1,1));
        panel.add(label("Label",200,20),grid(gbc,0,1,2));
        panel.add(field("label", label(entry),200,20),grid(gbc,1,1,2));
        panel.add(label("Data ( comma-delimited )",200,20),grid(gbc,0,1,3));
        panel.add(field("data", data(entry),200,20),grid(gbc,1,1,3));
        add(new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),BorderLayout.CENTER);
        optionPane.setOptions(new Object[] {ok,cancel,help});
        revalidate();
        repaint();
    }
    
    private JLabel label(String text, int dx, int dy) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(new Dimension(dx,dy));
        return label;
    }
    
    /**
     * Each field is registered in map under its name and shares the action, which a JTextField
     * fires when Enter is pressed.
     */
    private JTextField field(String name, String text, int dx, int dy) {
        JTextField field = new JTextField(text);
        field.setName(name);
        field.setAction(action);
        field.setPreferredSize(new Dimension(dx,dy));
        map.put(name,field);
        return field;
    }
    
    private JComboBox box(String name, String text, String[] values, int dx, int dy) {
        JComboBox box = new JComboBox(values);
        box.setName(name);
        // Set before setAction below, so building the panel fires no action.
        box.setSelectedItem(text);
        box.setAction(action);
        box.setPreferredSize(new Dimension(dx,dy));
        map.put(name,box);
        return box;
    }
    
    /**
     * Reuses one constraints object for every cell; GridBagLayout keeps its own copy when a widget
     * is added, so later changes don't move earlier widgets.
     */
    private GridBagConstraints grid(GridBagConstraints gbc, int x, int w, int y) {
        gbc.gridx = x;
        gbc.gridwidth = w;
        gbc.gridy = y;
        return gbc;
    }
    
    /**
     * Reads the leading count, truncating a decimal such as 2.7 to 2; an unparsable count gives 0.
     */
    private int nSelections() {
        int result = 0;
        try {
            result = (int) Double.parseDouble(selection.split(",")[0].trim());
        } catch(Exception ee) {
        }
        return result;
    }
    
    /**
     * Builds the generic names Selection 1 to Selection n from the count; a missing or negative
     * count leaves an empty array.
     */
    private String[] selections() {
        String[] result = new String[0];
        try {
            int n = (int) Double.parseDouble(selection.split(",")[0].trim());
            result = new String[n];
            for(int i=0; i<n; i++) {
                result[i] = "Selection "+(i+1);
            }
        } catch(Exception ee) {
        }
        return result;
    }
    
    /**
     * Walks the entries by an offset k: the label is at 1+k, the data count at 2+k, and k then
     * skips that count plus 2. For the default list, i = 1 skips 1+2 = 3 and returns items[4],
     * Selection Two. An index past the count gives an empty string, and a malformed list gives
     * Label error i.
     */
    private String label(int i) {
        String result = "";
        try {
            String[] items = selection.split(",");
            int n = (int) Double.parseDouble(items[0].trim());
            int k = 0;
            for(int j=0; j<n; j++) {
                if(j == i) {
                    return items[1+k+0].trim();
                }
                k += (int) Double.parseDouble(items[1+k+1]) + 2;
            }
        } catch(Exception ee) {
            result = "Label error "+i;
        }
        return result;
    }
    
    private String data(int i) {
        String result = "";
        try {
            // The -1 limit keeps trailing empty fields, so an entry whose last data value is empty
            // still has all its items.
            String[] items = selection.split(",", -1);
            int n = (int) Double.parseDouble(items[0].trim());
            int k = 0;
            for(int j=0; j<n; j++) {
                if(j == i) {
                    int m = (int) Double.parseDouble(items[1+k+1].trim());
                    for(int q=0; q<m; q++) {
                        // Joins the m data values back with commas, so entry 0 of 2,A,2,x,y gives
                        // x,y.
                        result += (q == 0 ? "" : ",")+items[1+k+2+q];
                    }
                    return result;
                }
                k += (int) Double.parseDouble(items[1+k+1]) + 2;
            }
        } catch(Exception ee) {
            result = "Data error "+i;
        }
        return result;
    }
    
    /**
     * Rebuilds selection using the count typed in the nSelections field. Entries below the old
     * count keep their stored label and data, except the shown entry, which takes the field texts.
     * New entries get Selection i+1 with the single value i+1. From the default with entry 0,
     * count 3, label A and data x,y, the result is 3,A,2,x,y,Selection Two,1,2,Selection 3,1,3. A
     * count that fails to parse leaves selection unchanged.
     */
    private void mapWidgets() {
        try {
            int n = (int) Double.parseDouble(((JTextField) map.get("nSelections")).getText().trim());
            int m = nSelections();
            String result = ""+n;
            for(int i=0; i<n; i++) {
                if(i < m) {
                    String label = (i == entry ? ((JTextField) map.get("label")).getText().trim() : label(i));
                    String data = (i == entry ? ((JTextField) map.get("data")).getText().trim() : data(i));
                    // The stored data count is the number of comma-separated pieces, so empty data
                    // is stored as one empty value.
                    result += ","+label+","+data.split(",", -1).length+","+data;
                } else {
                    result += ","+"Selection "+(i+1)+",1,"+(i+1);
                }
            }
            // Shrinking the count below the shown entry moves the view back to the first entry.
            entry = (entry < n ? entry : 0);
            selection = result;
        } catch(Exception ee) {
        }
    }
    
    private void reset() {
    }
    
    /**
     * Commits pending widget edits first, so OK returns what the dialog shows.
     */
    private String getValue() throws Exception {
        mapWidgets();
        return selection;
    }
    
    /**
     * A null value raises NullPointerException here, which is rethrown. entry is not reset, so the
     * new list opens at the old index.
     */
    private void setValue(String value) throws Exception {
        try {
            selection = value.trim();
            mapValues();
        } catch(Exception ee) {
            throw ee;
        }
    }
    
    private void mapValues() {
        setupPanel();
    }
    
    /**
     * Enter in the count field commits the edits and rebuilds for the new count. Picking an entry
     * first commits the old entry's edits, because mapWidgets writes the fields to the current
     * entry; only then does entry change and the label and data fields reload. Actions from the
     * label and data fields are ignored.
     */
    private void action(ActionEvent ae) {
        Object source = ae.getSource();
        if(source instanceof JTextField) {
            if(((JTextField) source).getName().trim().startsWith("nSelections")) {
                mapWidgets();
                setupPanel();
            }
        } else if(source instanceof JComboBox) {
            if(((JComboBox) source).getName().trim().startsWith("selections")) {
                mapWidgets();
                entry = ((JComboBox) source).getSelectedIndex();
                ((JTextField) map.get("label")).setText(label(entry));
                ((JTextField) map.get("data")).setText(data(entry));
            }
        }
    }
    
    
    public String showDialog(Component parent) {
        return showDialog(parent, null);
    }
    
    /**
     * Loads value first when one is given; with no value, the state left from the previous use is
     * shown. Errors while loading are swallowed.
     */
    public String showDialog(Component parent, String value) {
        reset();
        JDialog dialog = optionPane.createDialog(parent, TITLE);
        try {
            try {
                if(value != null) {
                    setValue(value);
                }
            } catch(Exception ee) {
            }
            dialog.setVisible(true);
            Object result = optionPane.getValue();
            // Only OK stores a String; Cancel or any other close returns null.
            return (result instanceof String) ? (String) result : null;
        } finally {
            dialog.dispose();
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
    }
    
    
    private class CancelButton extends JButton implements ActionListener {
        CancelButton() {
            super("Cancel");
            addActionListener(this);
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            optionPane.setValue(null);
            SwingUtilities.getWindowAncestor(optionPane).dispose();
        }
    }
    
    
    private class OkButton extends JButton implements ActionListener {
        OkButton() {
            super("OK");
            addActionListener(this);
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            try {
                String value = getValue();
                // The stored String is what showDialog returns once the window closes.
                optionPane.setValue(value);
                SwingUtilities.getWindowAncestor(optionPane).dispose();
            } catch(Exception ee) {
            }
        }
    }
    
    
    private class HelpButton extends JButton implements ActionListener {
        HelpButton() {
            super("Help");
            addActionListener(this);
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            try {
                java.awt.Desktop.getDesktop().browse(new java.net.URI(HELP_URI));
            } catch(Exception ee) {
                log.log(java.util.logging.Level.SEVERE, "Can't open default browser", ee);
            }
        }
    }
    
    
    public static void main(String[] argv) throws Exception {
    }
    
}
