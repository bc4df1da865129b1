/*
 * Lists control files from the servlet's index and lets the user act on the selected one through
 * Activate, View (relabelled Edit for admins) and Delete/Undelete. The three actions are put in
 * the action map under each id plus "Action", and enable rules are recomputed on every finished
 * selection change and every servlet shutdown event. Control file change events, and the closing
 * of an edit dialog opened from here, reload the index after a delay. For admins, a single-cell
 * edit in the caution column is written back to the server. Both servlet listeners are registered
 * in the constructor and removed in dispose.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Shows a table of control files
 * and Activate, View and Delete buttons 
 */
@SuppressWarnings("serial")
public class ControlFileIndexDialog extends JControlsDialog0 {
    static final long serialVersionUID = -483516601313414835L;
	private static final Logger logger = Logger.getLogger(ControlFileIndexDialog.class.getName());

    /**
     * Parallel to actions: the constructor pairs them by index, so reordering one array without
     * the other binds an id to the wrong handler.
     */
    private final String[] actionIds = {"Activate", "View", "Delete"};
    private final Action [] actions = {
        new AbstractAction() {	                 
            static final long serialVersionUID = 2008831962785622794L;

            public void actionPerformed(ActionEvent e) {activateAction();}
            },
            new AbstractAction() {	                 
                static final long serialVersionUID = -5599159868315479982L;

                public void actionPerformed(ActionEvent e) {viewAction();}
            },
            new AbstractAction() {	                 
                static final long serialVersionUID = 3173722644017726309L;

                public void actionPerformed(ActionEvent e) {deleteAction();}
            }
        };

        private final Servlet servlet;
        private final Component parent;
        private final ControlFileIndexPanel panel;
        /**
         * Updated only by the shutdown listener; it gates Activate, Delete and View, and skips the
         * refresh after an edit dialog closes.
         */
        private boolean servletDown = false;

        private final ShutdownServletListener shutdownServletListener =
            new ShutdownServletListener() {
            // Records the servlet state first so that both update methods below see the new value,
            // then enables View only while the servlet is up.
            public void servletReceiveUpdate(MessageServletEvent event) {
                servletDown = event.isServletDown();
                updateActivateAction();
                updateDeleteAction();
                getWidget("View").setEnabled(!servletDown);
            }
        };

        /**
         * Any control file change on the server triggers a list refresh on the event thread,
         * one second later.
         */
        private final ControlFileServletListener controlFileServletListener =
            new ControlFileServletListener() {
            // Returns at once; refreshList(long) does the waiting on its own thread.
            public void servletReceiveUpdate(MessageServletEvent event) {
                refreshList(1000L);
            }
        };

        /**
         * Reads the index once as a Map and passes its "controlFileIndex" entry to the panel; a
         * non-Map result fails the cast before the dialog is built.
         */
        public ControlFileIndexDialog(Component parent, Servlet servlet) throws XmlRpcException, IOException {
            super(parent);
            this.servlet = servlet;
            this.parent = parent;

            setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            setTitle(servlet.getTitleString()+" - " + getTitle()); // title
            for (int i=0; i<actionIds.length; i++)
                getActionMap().put(actionIds[i]+"Action", actions[i]);

            getContentPane().setLayout(new BorderLayout());
            panel = new ControlFileIndexPanel(servlet.isAdmin(), 
                    ((Map<?,?>)servlet.getControlFileIndex()).get("controlFileIndex"));
            panel.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Adjusting events are skipped so the buttons are recomputed once, when the
                    // selection settles.
                    if (!e.getValueIsAdjusting()) {
                        updateActivateAction();
                        updateDeleteAction();
                    }
                }
            });
            // Only admins get the caution write-back listener.
            if (servlet.isAdmin()) {
                panel.addTableModelListener(new TableModelListener() {
                    public void tableChanged(TableModelEvent e) {
                        int row = e.getFirstRow();
                        int col = e.getColumn();
                        // Only a single-row, single-column UPDATE passes. For example, editing the
                        // caution cell of row 3 gives first row = last row = 3, a real column and
                        // type UPDATE, so cautionFile runs for the file in row 3. An event
                        // spanning all rows or columns (-1) returns early.
                        if (row == -1 || row != e.getLastRow() || col == -1 || 
                                e.getType() != TableModelEvent.UPDATE)
                            return;
                        if (panel.isCautionColumn(col))
                            cautionFile(panel.rowToFileId(row));
                    }}
                );
            }
            // Both listeners hold this dialog; dispose removes them.
            servlet.addServletListener(shutdownServletListener);
            servlet.addServletListener(controlFileServletListener);
            getContentPane().add(panel);

            // Admins get the same action under an "Edit ..." label, and the tooltip is set on each
            // child component of the widget.
            if (servlet.isAdmin()) {
                getWidget("View").setText("Edit ...");
                for (Object o : getWidget("View").getComponents())
                    if (o instanceof JComponent)
                        ((JComponent)o).setToolTipText("Edit the file");
            }
            // The panel has already selected the active file, so the initial enable state reflects
            // that selection.
            updateActivateAction();
            updateDeleteAction();
            pack();
            setLocationRelativeTo(parent);
        }

        @SuppressWarnings("deprecation")
        public void dispose() {
            // Unregisters before the window is released so the servlet stops calling into a
            // disposed dialog.
            servlet.removeServletListener(shutdownServletListener);
            servlet.removeServletListener(controlFileServletListener);
            super.dispose();
        }

        private void updateActivateAction ()
        {
            // Needs all three: servlet up, admin user and a selected row.
            getWidget("Activate").setEnabled(!servletDown && servlet.isAdmin() &&
                    panel.getSelectedRow() != -1);
        }
        private void activateAction ()
        {
            try {
                int fileId = panel.getSelectedFileId();
                String caution = panel.getCaution(fileId);
                // An empty caution loads at once; otherwise the file is loaded only if the user
                // answers Yes, and No loads nothing.
                if (caution.isEmpty() || JOptionPane.showConfirmDialog(this, 
                        "A Caution has been set on this control file for the following reason:\n" +
                        caution +
                        "\nContinue?", 
                        "Caution", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    servlet.loadControlFile(fileId);
            }
            catch (Exception ex) {
				logger.log(Level.WARNING, "Error activating autotune control file", ex);            	
                Autotune.displayException(ex, "Error activating autotune control file");
            }
        }
        private void updateDeleteAction ()
        {
            // Same enable rule as Activate; the label then shows Undelete when the selected file
            // is already deleted.
            getWidget("Delete").setEnabled(!servletDown && servlet.isAdmin() &&
                    panel.getSelectedRow() != -1);
            if (panel.isFileIdDeleted(panel.getSelectedFileId()))
                getWidget("Delete").setText("Undelete");
            else
                getWidget("Delete").setText("Delete");
        }
        private void deleteAction ()
        {
            int fileId = panel.getSelectedFileId();
            try {
                // Delete and caution change together: deleting sets the caution "File is deleted"
                // and undeleting clears it. The delete or undelete call runs first, so if it
                // throws the caution is left unchanged and no refresh happens.
                if (panel.isFileIdDeleted(fileId)) {
                    servlet.unDeleteControlFile(fileId);
                    servlet.clearCaution(fileId);
                }
                else {
                    servlet.deleteControlFile(fileId);
                    servlet.setCaution(fileId, "File is deleted");
                }
                // Reloads at once on the event thread so the list and the button label reflect the
                // new state.
                refreshList();
            }
            catch (Exception ex) {
				// The message is chosen from the deleted flag as the panel still shows it.
				logger.log(Level.WARNING, panel.isFileIdDeleted(fileId) ? 
						"Error Undeleting Autotune Control File" : "Error Deleting Autotune Control File", ex);            	

                Autotune.displayException(ex, panel.isFileIdDeleted(fileId) ? 
                    "Error Undeleting Autotune Control File" : "Error Deleting Autotune Control File");
            }
        }

        /**
         * Attached to each edit dialog opened by viewAction.
         */
        private final WindowListener dialogListener = new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                dialogClosed();
            }
        };
        private void dialogClosed ()
        {
            if (!servletDown)
                refreshList(1000L);
        }
        private void refreshList (final long delay)
        {
            (new Thread(new Runnable() {public void run() {
                // Sleeps off the event thread; an interrupt only shortens the wait. The reload
                // itself is queued back onto the event thread because it touches Swing components.
                try {Thread.sleep(delay);} catch (Exception ex) {}
                SwingUtilities.invokeLater(new Runnable() {public void run() {
                    refreshList();
                }});
            }})).start();
        }
        private void refreshList ()
        {
            try {
                // Fetches the index again and lets the panel keep the selected file where it can.
                panel.reInit(((Map<?,?>)servlet.getControlFileIndex()).get("controlFileIndex"));
            }
            catch (Exception ex) {
				logger.log(Level.WARNING, "Error getting control file list", ex);
                Autotune.displayException(ex, "Error getting control file list");
            }
        }

        private void cautionFile (final int fileId)
        {
            // Uses the panel's caution text, which is capped at 255 characters, so at most 255 are
            // sent. Empty text clears the caution; anything else sets it.
            String caution = panel.getCaution(fileId);
            try {
                if (caution.isEmpty())
                    servlet.clearCaution(fileId);
                else
                    servlet.setCaution(fileId, caution);
            }
            catch (Exception ex) {
				logger.log(Level.WARNING, caution.isEmpty() ? "Error clearing caution" : "Error setting caution", ex);
                Autotune.displayException(ex, caution.isEmpty() ? "Error clearing caution" : "Error setting caution");
            }
        }

        private void viewAction ()
        {
            try {
                // The edit dialog gets the selected file's id with its deleted and active flags.
                Window w = new ControlFileEditDialog(parent, servlet, 
                        panel.getSelectedFileId(), panel.isFileIdDeleted(panel.getSelectedFileId()), 
                        panel.isFileIdActive(panel.getSelectedFileId()));
                w.addWindowListener(dialogListener);
                w.setVisible(true);
            }
            catch (Exception ex) {
				logger.log(Level.WARNING, "Error reading control file", ex);
                Autotune.displayException(ex, "Error reading control file");
            }
        }
    }
