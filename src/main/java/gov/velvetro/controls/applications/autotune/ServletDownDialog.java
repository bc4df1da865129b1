/*
 * Raises a non-modal alert when the servlet announces a shutdown or restart, and hides it when a
 * later update carries no shutdown value. The constructor wires a listener into the servlet, and
 * update either hides the dialog or restores the parent frame, beeps and shows the time read from
 * the event.
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ServletDownDialog extends JDialog {
    static final long serialVersionUID = 3737927334973639168L;

    /**
     * This is built from the autotune.dateFormat system property at class load, and
     * SimpleDateFormat rejects a null pattern with a NullPointerException.
     */
    private static final Format dateFormat =
        new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

    private final Frame parent;
    private final JLabel label;

    public ServletDownDialog(final Frame parent, final Servlet servlet) {
        super(parent, "Autotune Servlet Down", false);
        this.parent = parent;
        label = new JLabel("n/t", SwingConstants.CENTER);

        // The user cannot dismiss the dialog, so it stays up until an update arrives with a null
        // shutdown value.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(servlet.getTitleString() + " - " + getTitle());
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(label);

        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent servletEvent) {
                ServletDownDialog.this.update(servletEvent);
            }
        });
    }

    private void update(final MessageServletEvent servletEvent) {
        final Object map = servletEvent.getShutdown();

        if (map == null)
            setVisible(false);
        else {
            parent.setExtendedState(Frame.NORMAL);
            setLocationRelativeTo(parent);
            getToolkit().beep();
            setVisible(true);
            toFront();
            // The map's "change" bytes are deserialized and must yield a Date or Number for
            // SimpleDateFormat to accept.
            label.setText("<html>The Autotune Servlet Is Down Or Restarting<p>" +
                dateFormat.format(Util.deserialize((byte [])((Map) map).get("change"))));
            // Resetting to null first stops the 20-pixel padding from piling up across updates,
            // because the label then reports its natural size again.
            label.setPreferredSize(null);
            final Dimension size = label.getPreferredSize();
            label.setPreferredSize(new Dimension(size.width+20, size.height+20));
            pack();
        }
    }

}
