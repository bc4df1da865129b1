package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Dialog to request the Servlet for its matrix list and
 * display the list for user selection, and import the selection
 * 
 * 
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ImportFileIndexDialog extends JControlsDialog0 {

    static final long serialVersionUID = 6416334902733708417L;

	/**
     * Get a classwide logger
     */
	private final static Logger logger = Logger.getLogger(ImportFileIndexDialog.class.getName());

	/**
	 * Action identifiers
	 * 
	 *
	 */
	private final String actionIds[] = {"Import"};
	/**
	 * Action implementations
	 */
	private final Action [] actions = { new AbstractAction() {
        static final long serialVersionUID = 1386665007093794035L;
		public void actionPerformed (final ActionEvent event) {importAction();}
	}};
	private final Servlet servlet;
	private final ImportFileIndexPanel panel;
	private boolean servletDown = false;
    private final ControlFileModel controlFileModel;
	/**
	 * Tracks whether the Servlet is down and updates the import action accordingly.
	 */
	private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener() {
		public void servletReceiveUpdate(final MessageServletEvent event) {
			servletDown = event.isServletDown();
			updateImportAction();
		}
	};

	 /** Default constructor.
     * @param parent The parent window
     * @param controlFileModel table model to import to
     * @param servlet Servlet to retrieve data from
     * @throws XmlRpcException 
     * @throws IOException 
	 */
	public ImportFileIndexDialog (final Component parent, final ControlFileModel controlFileModel, final Servlet servlet) throws XmlRpcException, IOException {
		super(parent);
		this.servlet = servlet;
		this.controlFileModel = controlFileModel;

		// Set the behaviors
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(servlet.getTitleString() + " - " + getTitle());

        // Set the actions, and place them into an action map
		for(int i = 0; i < actionIds.length; ++i) {
			getActionMap().put(actionIds[i] + "Action", actions[i]);
		}

		// Layout the components
		getContentPane().setLayout(new BorderLayout());

		// The servlet reply is read as a map, and only its importFileNames entry reaches the
		// panel, which expects a list of strings.
		panel = new ImportFileIndexPanel(((Map) servlet.getImportFileNames()).get("importFileNames"));
		// panel is assigned before the shutdown listener is registered below, since that
		// listener's callback reads the selection.
		panel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				// Acts only once the selection settles, so the button is not toggled for every
				// intermediate change of a drag.
				if(!event.getValueIsAdjusting()) {
					updateImportAction();
				}
			}
		});

		// Add the Servlet shutdown listener
		servlet.addServletListener(shutdownServletListener);

		getContentPane().add(panel);

		// And draw everything we just did
		updateImportAction();
		pack();
		setLocationRelativeTo(parent);
	}

	@Override
	public void dispose() {
		// Stops servlet shutdown events from reaching a disposed dialog.
		servlet.removeServletListener(shutdownServletListener);
		super.dispose();
	}

	private void updateImportAction() {
		// Import needs both a live servlet and a selected file name, so importAction never runs
		// with a null selection.
		getWidget("Import").setEnabled(!servletDown && panel.getSelectedValue() != null);
	}

	private void importAction() {
		try {
            controlFileModel.importFile(panel.getSelectedValue(),servlet);
			// Closes only on success. On failure the error is logged and shown, and the dialog
			// stays open for another try.
			dispose();
		} catch(final Exception ex) {
			logger.log(Level.WARNING, "Error importing matrix", ex);
			Autotune.displayException(ex, "Error importing matrix");
		}
	}
}
