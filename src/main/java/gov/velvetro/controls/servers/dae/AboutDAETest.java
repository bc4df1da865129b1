/*
 * Builds the whole dialog in its constructor, a single-column grid of labels above a centred OK
 * button; the caller still has to make it visible.
 */
package gov.velvetro.controls.servers.dae;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The DAE's File/About box: the engine window's title, the current engine and client, the user,
 * the host's Java and the time the box was opened. OK closes it.
 */
public class AboutDAETest extends JDialog
{
    private static final long serialVersionUID = 1L;

    public AboutDAETest(Frame parent, boolean modal)
    {
        super(parent, "About DAE", modal);

        // Zero rows lets the grid grow by one row for each label added, with 4 pixels between
        // rows.
        JPanel lines = new JPanel(new GridLayout(0, 1, 0, 4));
        lines.setBorder(new EmptyBorder(12, 16, 8, 16));
        // Falls back to a fixed name when there is no parent frame or it has no title.
        lines.add(new JLabel(parent == null || parent.getTitle() == null ? "DataAcquisitionEngine" : parent.getTitle()));
        // Engine and client are read once here, so the box shows the values from the moment it was
        // built.
        lines.add(new JLabel("Engine: " + DAE.currentEngine));
        lines.add(new JLabel("Client: " + DAE.currentClient));
        lines.add(new JLabel("User: " + System.getProperty("user.name")));
        lines.add(new JLabel("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"));
        lines.add(new JLabel("Opened: " + new java.util.Date()));

        JButton ok = new JButton("OK");
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);

        getContentPane().add(lines, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK, and closing the window disposes the dialog just as OK does.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // With a null parent the dialog is centred on the screen.
        setLocationRelativeTo(parent);
    }
}
