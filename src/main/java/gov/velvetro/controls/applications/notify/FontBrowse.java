/*
 * Shows every character an installed font can display, in a read-only text area at a chosen point
 * size, and passes the font picked with Ok to a MainApplet. doButton is the single refresh path:
 * the previous and next buttons, both combo boxes and the constructor all call it, and it rebuilds
 * the shared buffer, the text and the title and records currentFont. Moving the mouse over the
 * text shows the hex code of the character under the pointer, read back from that same buffer.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FontBrowse extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Sized to 131072, twice the 65536 char values, so a separator space plus a character for each
     * value fits.
     */
    final StringBuffer buffer;
    final Font fonts[];
    final JButton prevButton;
    final JButton nextButton;
    final JButton okButton;
    final JComboBox fontComboBox;
    final JComboBox pointComboBox;
    final JTextArea text;
    final JLabel label;
    int currentFont;
    /**
     * Whether the current font can display a space; when true, buffer holds a space before each
     * character, so characters sit at odd positions.
     */
    boolean showSpace;
    MainApplet parentApplet = null;

    public FontBrowse() {
        this(null);
    }

    public FontBrowse(MainApplet applet) {
        super("FontBrowse");
        parentApplet = applet;
        buffer = new StringBuffer(131072);
        fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        prevButton = new JButton("Previous Font");
        nextButton = new JButton("Next Font");
        okButton = new JButton("Ok");
        pointComboBox = new JComboBox(new Float[] { new Float(6), new Float(8), new Float(10), new Float(12),
                        new Float(14), new Float(16), new Float(18), new Float(20), new Float(24), new Float(28),
                        new Float(32), new Float(36), new Float(40) });
        text = new JTextArea();
        label = new JLabel(" ");
        currentFont = -1;
        showSpace = true;

        // Closing only hides the frame, so it can be shown again with its selections.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                setVisible(false);
            }
        });

        final JPanel buttonPanel = new JPanel();
        final JPanel mainPanel = new JPanel(new BorderLayout());

        text.setLineWrap(true);
        text.setEditable(false);
        text.setRows(15);
        text.setColumns(50);
        text.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(final MouseEvent e) {
            }

            public void mouseMoved(final MouseEvent e) {
                // With spacing, for buffer " A B" position 0 is a separator and reports 41 from
                // position 1, as does position 1 itself; positions outside the buffer give a blank
                // label.
                int pos = text.viewToModel(e.getPoint());
                String string = " ";

                if (pos >= 0 && pos < buffer.length()) {
                    if (pos % 2 == 0 && showSpace)
                        string = Integer.toHexString(buffer.charAt(pos + 1));
                    else
                        string = Integer.toHexString(buffer.charAt(pos));
                }
                label.setText(string);
            }
        });

        prevButton.setEnabled(false);
        prevButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                doButton(currentFont - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                doButton(currentFont + 1);
            }
        });
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                doOk();
            }
        });
        String[] fontNames = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++)
            fontNames[i] = fonts[i].getName();

        fontComboBox = new JComboBox(fontNames);
        fontComboBox.setEditable(false);
        fontComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                doButton(fontComboBox.getSelectedIndex());
            }
        });

        // Index 4 is 14 points; it is set before the listener is attached, so no doButton runs
        // while currentFont is still -1.
        pointComboBox.setSelectedIndex(4);
        pointComboBox.setEditable(false);
        pointComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                doButton(currentFont);
            }
        });

        buttonPanel.add(prevButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(fontComboBox);
        buttonPanel.add(pointComboBox);
        buttonPanel.add(okButton);
        mainPanel.add(buttonPanel, BorderLayout.NORTH);
        mainPanel.add(label, BorderLayout.SOUTH);
        mainPanel.add(new JScrollPane(text));
        setContentPane(mainPanel);

        doButton(0);
        pack();
    }

    /**
     * Uses the combo box selection, which doButton keeps equal to currentFont; with no parent
     * applet it only prints.
     */
    public void doOk() {
        int index = fontComboBox.getSelectedIndex();
        float point = ((Float) pointComboBox.getSelectedItem()).floatValue();
        System.out.println("IN font do ok");
        if (parentApplet != null)
            parentApplet.updateFont(fonts[index].deriveFont(point));
    }

    /**
     * Buttons are enabled from the index: previous only above 0, next only below the last font.
     */
    public void doButton(int newFont) {
        float point = ((Float) pointComboBox.getSelectedItem()).floatValue();

        prevButton.setEnabled(newFont > 0);
        nextButton.setEnabled(newFont < fonts.length - 1);
        text.setText("");
        setTitle("");
        buffer.delete(0, buffer.length());

        showSpace = fonts[newFont].canDisplay(' ');

        // Tests every char value from 0 to 65535 (capacity / 2) and appends each one the font can
        // display.
        for (int i = 0; i < buffer.capacity() / 2; i++)
            if (fonts[newFont].canDisplay((char) i)) {
                if (showSpace)
                    buffer.append(' ');
                buffer.append((char) i);
            }

        // Text and title are set only when the buffer is not full, which with spacing means unless
        // all 65536 values are displayable; otherwise both stay empty.
        if (buffer.length() < buffer.capacity()) {
            text.setText(buffer.toString());
            text.setFont(fonts[newFont].deriveFont(point));
            setTitle(fonts[newFont].getName());
        }

        // Keeps the combo box in step with the buttons; its item event re-enters doButton with the
        // same index, where this check is false and the nesting ends.
        if (newFont != fontComboBox.getSelectedIndex())
            fontComboBox.setSelectedIndex(newFont);

        currentFont = newFont;
        text.repaint();
    }

    public static void main(final String[] args) {
        new FontBrowse().setVisible(true);
    }
}
