package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Dialog listing all users currently logged in.
 * 
 * 
 */
public class ListUsersDialog extends JControlsDialog0 {

    static final long serialVersionUID = -2671239858068272610L;

    /**
     * Get a classwide logger
     */
    private final static Logger logger = Logger.getLogger(ListUsersDialog.class.getName());

    /**
     * Action identifiers
     * 
     *
     */
    private final String actionIds[] = {"Edit", "Refresh"};
    /**
     * Action implementations
     */
    private final Action [] actions = {
            new AbstractAction() {
                static final long serialVersionUID = -2674166077500095819L;
                public void actionPerformed (final ActionEvent event) {editAction();}
            },
            new AbstractAction() {
                static final long serialVersionUID = 6124812357974522193L;
                public void actionPerformed (final ActionEvent event) {refreshAction();}
            }
    };

    private final Servlet servlet;
    private final Component parent;
    private final ListUsersPanel panel;
    private boolean servletDown = false;
    /**
     * Tracks whether the Servlet is down and enables or disables the actions accordingly.
     */
    private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener() {
        public void servletReceiveUpdate(final MessageServletEvent event) {
            servletDown = event.isServletDown();
            // Edit and Refresh both depend only on the servlet state; the selection plays no part.
            getWidget("Edit").setEnabled(!servletDown);
            getWidget("Refresh").setEnabled(!servletDown);
        }
    };

    /** Default constructor.
     * @param parent the parent
     * @param servlet the servlet for this dialog
     * @throws XmlRpcException error with xmlrpc UserList
     * @throws IOException error getting description from servlet
     */
    public ListUsersDialog (final Component parent, final Servlet servlet) throws XmlRpcException, IOException {
        super(parent);
        this.servlet = servlet;
        this.parent = parent;

        // Set the behaviors
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(servlet.getTitleString() + " - " + getTitle());

        // Set the actions, and place them into an action map
        for(int i = 0; i < actionIds.length; ++i) {
            getActionMap().put(actionIds[i] + "Action", actions[i]);
        }

        // Add the Servlet shutdown listener
        servlet.addServletListener(shutdownServletListener);

        getContentPane().setLayout(new BorderLayout());

        // Initialize the panel
        UserList.refresh(servlet);
        // The list is refreshed just before, as refreshAction does, so the panel starts from a
        // current fetch. A failure there propagates out of the constructor.
        panel = new ListUsersPanel(UserList.getUsers(servlet));

        // Layout the components
        getContentPane().add(panel);

        // And draw everything we just did
        pack();
        setLocationRelativeTo(parent);
    }

    @Override
    public void dispose() {
        // Stops shutdown events from reaching the disposed dialog.
        servlet.removeServletListener(shutdownServletListener);
        super.dispose();
    }

    private void refreshAction() {
        // Does nothing while the servlet is down, which also covers the call made when an edit
        // dialog closes.
        if(!servletDown) {
            try {
                UserList.refresh(servlet);
                // If the refresh throws, the panel keeps its previous rows, and the failure is
                // logged and shown.
                panel.reInit(UserList.getUsers(servlet));
            } catch(final Exception ex) {
                logger.log(Level.WARNING, "Error getting user list", ex);
                Autotune.displayException(ex, "Error getting user list");
            }
        }
    }

    private void editAction() {
        // The selected name may be null when no row is selected, because Edit is gated only by the
        // servlet state.
        final Window dialog = new EditPrivsDialog(parent, servlet, UserList.getUniqueUsers(servlet), panel.getSelectedUserName());
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires once the edit dialog is disposed, so privilege changes show
                // up here without a manual refresh.
                refreshAction();
            }
        });
        dialog.setVisible(true);
    }
}
