package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.Autotune;
import gov.velvetro.controls.applications.autotune.ImportFileIndexDialog;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.EditMatrixTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;

/**
 * Tab that edits the matrix of the control file. It offers an invertibility test, plus a database
 * import when the servlet supports one.
 */
public class MatrixPanel extends JPanel {
    final static long serialVersionUID = 2827382269817540525L;

    private final static Logger logger = Logger.getLogger(MatrixPanel.class.getName());

    private final EditMatrixTableModel model;

    /**
     * MatrixPanel class constructor
     *
     * @param controlFileModel
     *   - the ControlFileModel object.
     * @param servlet
     *   - the servlet used for importing.
     */
    public MatrixPanel(final ControlFileModel controlFileModel, final Servlet servlet) {
        super(new BorderLayout());
        setName("Matrix");
        
        model = new EditMatrixTableModel(controlFileModel);

        JTable table = new AbstractTable(model);
        // A single click starts editing a Double cell. The cast is guarded because the default
        // editor need not be a DefaultCellEditor.
        TableCellEditor editor = table.getDefaultEditor(Double.class);
        if (editor instanceof DefaultCellEditor) {
        	((DefaultCellEditor) editor).setClickCountToStart(1);
        }

        JScrollPane scrollPane = new JScrollPane(
            table,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane);

        final JButton invertButton = new JButton("Test Invert");
        invertButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                checkInvertable(invertButton);
            }
        });

        final JButton importButton = new JButton("Import ...");
        // the import button is only shown if the servlet supports DB import
        importButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                importMatrix(controlFileModel, servlet);
            }
        });


        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(invertButton);
        // The import listener is always attached, but the button is shown only here.
        if (servlet.supportsDBImport())
            buttonPanel.add(importButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /*==================================================================
     * METHOD: checkInvertable
     *------------------------------------------------------------------
     *   Checks to see if the curent matrix is invertable.  Presents
     * the user with an option dialog declaring one of two conditions;
     * the matrix is invertable or it is not.  Pressing OK on that
     * dialog closes the dialog.  The dialog is modal.
     *
     * INPUT ARGUMENTS:
     *   --> owner - the parent component
     *================================================================*/
    private void checkInvertable(Component owner) {
    	Window window;
        if (model.isInvertable()) {
        	window = new JOptionPane("The matrix is invertable",
        			JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new String[] {"OK"})
				.createDialog(owner, "Matrix OK");
        } else {
        	window = new JOptionPane("The matrix is NOT invertable",
        			JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new String[] {"OK"})
				.createDialog(owner, "Matrix Not Invertable");
        }

        // createDialog returns a modal dialog, so setVisible blocks until the user closes it. Only
        // after that is it disposed.
        window.setVisible(true);
        window.dispose();
    }
        
    /**
     * Method importMatrix:
     * ------------------------------------------------------------------
     * <p>
     * Create a new ImportFileIndexDialog, disposed of when the enclosing window
     * closes. On error, show a dialog and log the stack trace.
     * 
     * @param controlFileModel (ControlFileModel object reference)
     * @param servlet (Servlet obj reference)
     */
    private void importMatrix(final ControlFileModel controlFileModel, final Servlet servlet) {
        try {
        	final Window dialog = new ImportFileIndexDialog(this, controlFileModel, servlet);
        	// Requires this panel to be inside a window, since getWindow() returns null otherwise.
        	// Closing that window also disposes the import dialog.
        	getWindow().addWindowListener(new WindowAdapter() {
        		@Override
				public void windowClosed(WindowEvent e) {
        			// Removes this listener so that the closed window no longer holds the dialog.
        			e.getWindow().removeWindowListener(this);
                	dialog.dispose();
        		}
        	});
            // instance of the dialog is ready. Make it visible
        	dialog.setVisible(true);
        }
        catch (Exception ex) {
            // Any failure while building or showing the dialog is both logged and reported to the
            // user.
            logger.log(Level.WARNING, "Error reading import data", ex);
            Autotune.displayException(ex, "Error reading import data");
        }
    }
    
    /**
     * Walks up the parent chain to the nearest enclosing Window. Returns null when the panel is
     * not displayed in one.
     */
    private Window getWindow() {
    	for (Container p = getParent(); p != null; p = p.getParent())
    		if (p instanceof Window)
    			return (Window) p;
    	return null;
    }
}
