/*
 * Composite input made of a text field and a small button; the button opens a modal expression
 * editor preloaded with the field's text and writes the returned expression back. Every
 * ExpressionField shares one lazily created ExpressionEditor and one static lock, which usePicker
 * takes with tryLock before showing the dialog and releases afterwards. Color and font accessors
 * delegate to the inner field, so the composite looks and reads like that field.
 */
package gov.velvetro.controls.applications.syndi.property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Text field with a button that opens the shared expression editor.
 */

public class ExpressionField extends JComponent {

    //======================================================================
    // Fields
    //----------------------------------------------------------------------

    /** Border color for local controls */
    private static Color BORDER_COLOR = new Color(122, 138, 153);

    /** Shared expression editor */
    private static ExpressionEditor sharedPicker;

    /** Lock preventing the editor from being opened more than once at a time */
    private static ReentrantLock pickerLock = new ReentrantLock();

    /** Returns the shared expression editor */
    private static ExpressionEditor getSharedPicker() throws Exception {
        // Created on first use and reused by every field afterwards, so the editor keeps its pane
        // text between openings.
        if (sharedPicker == null) sharedPicker = new ExpressionEditor();
        return sharedPicker;
    }

    /** Expression entry field */
    private final JTextField field = new JTextField();

    /** Editor picker button */
    private final JButton button = new JButton("\u2666");

    //======================================================================
    // Constructors
    //----------------------------------------------------------------------

    /**
     * Creates a new ExpressionField object.
     */
    public ExpressionField() {
        // The field has no right border line and the button a full one, so the two share a single
        // dividing line; the empty border pads the button.
        field.setBorder(new MatteBorder(1, 1, 1, 0, BORDER_COLOR));
        button.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, BORDER_COLOR),
                new EmptyBorder(2, 4, 2, 4)));
        // The button can't take focus, so clicking it leaves focus where it was.
        button.setFocusPainted(false);
        button.setFocusable(false);

        setLayout(new BorderLayout());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                usePicker();
            }
        });
    }

    //======================================================================
    // private Methods
    //----------------------------------------------------------------------

    private void usePicker() {
        // ReentrantLock.tryLock fails only when another thread holds the lock, and then the click
        // is ignored; the return comes before the try, so unlock runs only after a successful
        // tryLock.
        if (!pickerLock.tryLock()) return;
        try {
            ExpressionEditor picker = getSharedPicker();
            if (picker == null) return;
            // Blocks on the modal dialog; a null result from Cancel or closing leaves the field
            // text unchanged.
            String name = picker.showDialog(this, getText());
            if (name == null) return;
            setText(name);
        } catch (Exception exception) {
            // Any failure while creating or showing the editor is reported in an error dialog over
            // this field.
            JOptionPane.showMessageDialog(this, exception.getMessage(), "Expression Editor Error",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            pickerLock.unlock();
        }
    }

    //======================================================================
    // Public Methods
    //----------------------------------------------------------------------

    @Override
    public void setBackground(Color bg) {
        // Colors and fonts go to the inner text field, the visible part; the button keeps its own
        // look.
        field.setBackground(bg);
    }

    @Override
    public Color getBackground() {
        return field.getBackground();
    }

    @Override
    public void setForeground(Color fg) {
        field.setForeground(fg);
    }

    @Override
    public Color getForeground() {
        return field.getForeground();
    }

    @Override
    public void setFont(Font font) {
        field.setFont(font);
    }

    @Override
    public Font getFont() {
        return field.getFont();
    }

    public void setText(String text) {
        field.setText(text);
    }

    public String getText() {
        return field.getText();
    }

    /**
     * Exposes the inner field to callers that need the component that actually takes the typing,
     * such as the table cell editor.
     */
    public JTextField getTextField() {
        return field;
    }

    //======================================================================
    // Main Method
    //----------------------------------------------------------------------

    /**
     * Simple test dialog
     */
    public static void main(String[] args) throws Exception {
        // Standalone check: shows the field above an editable combo box in a modal dialog.
        final ExpressionField field = new ExpressionField();

        final JComboBox box = new JComboBox(new String[] { "Aaa", "Bbb", "Ccc" });
        box.setEditable(true);

        final JDialog dialog = new JDialog((JDialog) null, "Lookup Field Test", true);

        // Sets a minimum width of 300; the height of 1 leaves the height to pack.
        dialog.setMinimumSize(new Dimension(300, 1));

        dialog.getContentPane().setLayout(new GridBagLayout());

        // weightx 1 with horizontal fill stretches each control across the dialog width.
        dialog.getContentPane().add(
                field,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(20, 20, 2, 20), 0, 0));

        dialog.getContentPane().add(
                box,
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(2, 20, 20, 20), 0, 0));

        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Blocks until the modal dialog is closed, then releases it.
        dialog.setVisible(true);
        dialog.dispose();
    }

}
