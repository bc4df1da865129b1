package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Dialog to request a list of log files and display the list, and allow the user to view one of the selections.
 * 
 * 
 */
public class LogFileIndexDialog extends JControlsDialog0 {

    static final long serialVersionUID = -948495356882005993L;

	/**
     * Get a classwide logger
     */
	private final static Logger logger = Logger.getLogger(LogFileIndexDialog.class.getName());

	/**
	 * Action identifiers
	 * 
	 *
	 */
	private final String actionIds[] = {"View","Refresh"};
	/**
	 * Action implementations
	 */
	private final Action [] actions = {
			new AbstractAction() {
				static final long serialVersionUID = -4932670235572196367L;
				public void actionPerformed (final ActionEvent event) {viewAction();}
			},
			new AbstractAction() {
				static final long serialVersionUID = 9128338777368437018L;
				public void actionPerformed (final ActionEvent event) {refreshAction();}
			}
	};

	private final Servlet servlet;
	private final Component parent;
	private LogFileIndexPanel panel;
	private boolean servletDown = false;
	/**
	 * Tracks whether the Servlet is down and enables or disables the actions accordingly.
	 */
	private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener() {
		public void servletReceiveUpdate(final MessageServletEvent event) {
			servletDown = event.isServletDown();
			updateViewAction();
			// Refresh depends only on the servlet state, while View also needs a selected row.
			getWidget("Refresh").setEnabled(!servletDown);
		}
	};
	
	 /** Default constructor.
     * @param parent The parent window
     * @param servlet Servlet to retrieve data from
     * @throws XmlRpcException 
     * @throws IOException 
	 */
	public LogFileIndexDialog (final Component parent, final Servlet servlet) throws XmlRpcException, IOException {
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

		// Layout the components
		getContentPane().setLayout(new BorderLayout());

		// panel is created before the shutdown listener is registered, since that listener's
		// callback reads the selected row.
		panel = new LogFileIndexPanel(servlet);

		// Add the Servlet shutdown listener
		servlet.addServletListener(shutdownServletListener);

		panel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				// Acts once the selection settles rather than on every intermediate change.
				if(!event.getValueIsAdjusting()) {
					updateViewAction();
				}
			}
		});

		getContentPane().add(panel);

		// And draw everything we just did
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void dispose() {
		// Stops shutdown events from reaching the disposed dialog, after which the panel is taken
		// out of the content pane.
		servlet.removeServletListener(shutdownServletListener);
		super.dispose();
		getContentPane().remove(panel);
	}

	private void updateViewAction() {
		// -1 means no row is selected, so View never runs without a date to open.
		getWidget("View").setEnabled(!servletDown && panel.getSelectedRow() != -1);
	}

	private void viewAction() {
		try {
			// Each View opens a new LogFileDialog at the selected date. Failures, including a
			// missing icon property, are logged and shown instead of propagating.
			final Window dialog = new LogFileDialog(parent, servlet, panel.getSelectedDate());
			dialog.setVisible(true);
		} catch(final Exception ex) {
			logger.log(Level.WARNING, "Error getting log file", ex);
			Autotune.displayException(ex, "Error getting log file");
		}
	}

	private void refreshAction() {
		try {
			// A failed refresh is logged and shown, and the dialog stays open.
			panel.refresh();
		} catch(final Exception ex) {
			logger.log(Level.WARNING, "Error getting log file list", ex);
			Autotune.displayException(ex, "Error getting log file list");
		}
	}
}
