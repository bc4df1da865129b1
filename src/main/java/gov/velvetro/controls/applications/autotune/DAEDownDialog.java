/*
 * Shows a non-modal alert whenever the servlet reports a lost data acquisition connection, and
 * hides it when an update arrives without that report. The constructor registers a listener on the
 * servlet, and each event goes to update, which either hides the dialog or raises it over the
 * restored parent frame with a formatted time.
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

public class DAEDownDialog extends JDialog {
    static final long serialVersionUID = 8779773045491399590L;

    /**
     * The pattern comes from the autotune.dateFormat system property when the class loads, and
     * SimpleDateFormat throws a NullPointerException if that property is unset.
     */
    private static final Format dateFormat =
        new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

    private final Frame parent;
    private final JLabel label;

    public DAEDownDialog(final Frame parent, final Servlet servlet) {
        super(parent, "Autotune DAE Down", false);
        this.parent = parent;
        label = new JLabel("n/t", SwingConstants.CENTER);

        // The window's close button is ignored, so only an update with no lost-connection value
        // hides the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(servlet.getTitleString() + " - " + getTitle());
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(label);

        servlet.addServletListener(new DaeDownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent servletEvent) {
                DAEDownDialog.this.update(servletEvent);
            }
        });
    }

    private void update(final MessageServletEvent servletEvent) {
        final Object map = servletEvent.getDaqConnectionLost();

        if (map == null)
            setVisible(false);
        else {
            parent.setExtendedState(Frame.NORMAL);
            setLocationRelativeTo(parent);
            getToolkit().beep();
            setVisible(true);
            toFront();
            // The "change" entry must deserialize to something SimpleDateFormat can format, such
            // as a Date or a Number.
            label.setText("<html>The DAE Is Down Or Restarting<p>" +
                dateFormat.format(Util.deserialize((byte [])((Map) map).get("change"))));
            // Clearing the preferred size makes the label report the natural size of its new text.
            // Otherwise the padded size from the last update would come back and grow by 20 pixels
            // each time. For example, text needing 300x40 becomes 320x60.
            label.setPreferredSize(null);
            final Dimension size = label.getPreferredSize();
            label.setPreferredSize(new Dimension(size.width+20, size.height+20));
            pack();
        }
    }

}
