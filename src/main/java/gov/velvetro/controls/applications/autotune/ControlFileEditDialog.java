/*
 * Edits one control file, taken from the factory cache by database id, through a ControlFileModel
 * shown in an EditControlFileTop panel. The Commit button is recomputed whenever the model fires a
 * property change or the servlet reports its up or down state. Commit sends the model to the
 * servlet, which returns a new file id, then optionally activates that file and marks the base
 * file deleted. Save and Load exchange the model with local CSV or XML files, and Cancel asks for
 * confirmation when the model is modified. The shutdown listener is registered in the constructor
 * and removed in dispose().
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.EditControlFileTop;
import gov.velvetro.controls.applications.autotune.edit.model.AutotuneSAXException;
import gov.velvetro.controls.applications.autotune.edit.model.CSVException;
import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.xmlrpc.XmlRpcException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Dialog for the Autotune application
 */
public class ControlFileEditDialog extends JControlsDialog0
{
	static final long serialVersionUID = -4574924680923029342L;
	
	private static final Logger logger = 
		Logger.getLogger(ControlFileEditDialog.class.getName());

	private final String[] actionIds =
	{ "Commit", "Save", "Load", "Cancel" };

	private final Action[] actions =
	{ new AbstractAction()
	{
		static final long serialVersionUID = 2512566834434530490L;

		public void actionPerformed(final ActionEvent e)
		{
			commitAction();
		}
	},
	new AbstractAction()
	{
		static final long serialVersionUID = -1110614347943084172L;

		public void actionPerformed(final ActionEvent e)
		{
			saveAction();
		}
	},
	new AbstractAction()
	{
		static final long serialVersionUID = -5327465080853066038L;

		public void actionPerformed(final ActionEvent e)
		{
			loadAction();
		}
	},
	new AbstractAction()
	{
		static final long serialVersionUID = -2768442451519236230L;

		public void actionPerformed(final ActionEvent e)
		{
			cancelAction();
		}
	}
	};

	
	private final Servlet servlet;
	
	private final ControlFileModel controlFileModel;
	
	/** The DB file Id of the base control file. Zero is brand new model.Used for saving */
	private final int fileId;
	/** Flag deleted */
	private final boolean deleted;
	/** Flag active */
	private final boolean active;

	public ControlFileEditDialog(final Component parent, final Servlet servlet, final int fileId, 
			final boolean deleted, final boolean active) throws XmlRpcException, IOException, 
			DeviceName.CannotParseException
	{
		super(parent);
		
		this.servlet = servlet;
		this.fileId = fileId;
		this.deleted = deleted;
		this.active = active;
		// Closing the window does nothing by itself; in this class the dialog is disposed only
		// after a commit whose save succeeds or a cancel that is confirmed, so edits are not
		// discarded by the window frame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(servlet.getTitleString() + " - " + getTitle());

		for (int i = 0; i < actionIds.length; i++)
			getActionMap().put(actionIds[i] + "Action", actions[i]);
		

		// The listener field is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		servlet.addServletListener(shutdownServletListener);
		
		// The factory returns its cached ControlFile for this id, an empty file for zero, and the
		// model wraps it for editing.
		controlFileModel = new ControlFileModel(ControlFileFactory.getFile(servlet, fileId));
		//enable commit
		controlFileModel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(final PropertyChangeEvent evt)
			{
				enableCommit();
			}
		});
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new EditControlFileTop(controlFileModel, servlet));
		
		pack();
		setLocationRelativeTo(parent);
	}
	
	@Override
	public void dispose()
	{
		servlet.removeServletListener(shutdownServletListener);
		super.dispose();
	}
	
	private boolean servletDown = false;
	
	private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener()
	{
		public void servletReceiveUpdate(final MessageServletEvent ev)
		{
			// The latest shutdown state is kept so that later model changes still respect it when
			// the Commit button is recomputed.
			servletDown = ev.isServletDown();
			enableCommit();
		}
	};
	
	private void enableCommit()
	{
		// All three conditions must hold; for example, a saveable model opened by a non-admin user
		// leaves Commit disabled.
		getWidget("Commit").setEnabled(!servletDown && servlet.isAdmin() && controlFileModel.isSaveable());
	}
	
	private void commitAction()
	{
		try
		{
			// The servlet stores the model against the base id and answers with a map whose
			// controlFileId entry is the new file's id. Any failure here skips the follow-up
			// prompts and leaves the dialog open.
			int newFileId = (Integer) ((Map) servlet.saveFile(controlFileModel.toXmlRpc(), fileId)).get("controlFileId");
			// the previous file may only be deleted when it is no longer the active one
			boolean alsoDelete = !active;
			
			// A new model (fileId 0) gets no prompts. An existing inactive file goes straight to
			// the delete prompt. An active one is first offered for activation, and the old file
			// may be deleted only after the new one loads successfully.
			if (fileId != 0 && active && askActivate())
			{
				try
				{
					servlet.loadControlFile(newFileId);
					alsoDelete = true;
				}
				catch (Exception ex)
				{
					logger.log(Level.WARNING, "Error activating control file", ex);
					Autotune.displayException(ex, "Error activating control file");

				}
			}
			
			// A file already flagged deleted is not offered again; delete failures are reported
			// but still let the dialog close.
			if (fileId != 0 && !deleted && alsoDelete && askDelete())
			{
				try
				{
					servlet.deleteControlFile(fileId);
				}
				catch (Exception ex)
				{
					logger.log(Level.WARNING, "Error deleting control file", ex);
					Autotune.displayException(ex, "Error deleting control file");
				}
			}
			dispose();
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Error committing control file", ex);
			Autotune.displayException(ex, "Error committing control file");
		}

	}
	
	/**
	 * Custom Yes/No buttons make No the default button and give it focus. Each button's listener
	 * stores itself as the pane's value and hides the modal dialog, which unblocks setVisible.
	 * Closing the dialog any other way leaves a value other than yes, so the answer is false.
	 */
	private boolean askActivate()
	{
		final JButton yes = new JButton("Yes");
		final JButton no = new JButton("No");
		final Object[] options = { yes, no };
		final JOptionPane optionPane = new JOptionPane("Mark the new control file the active file?",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
		final JDialog dialog = optionPane.createDialog(this, "Activate File");
		dialog.getRootPane().setDefaultButton(no);
		no.requestFocusInWindow();
		final ActionListener listener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				optionPane.setValue(e.getSource());
				dialog.setVisible(false);
			}
		};
		no.addActionListener(listener);
		yes.addActionListener(listener);
		dialog.setVisible(true);
		dialog.dispose();
		return optionPane.getValue() == yes;
	}
	
	/**
	 * Same button pattern as askActivate, defaulting to No.
	 */
	private boolean askDelete()
	{
		final JButton yes = new JButton("Yes");
		final JButton no = new JButton("No");
		final Object[] options = { yes, no };
		final JOptionPane optionPane = new JOptionPane("Mark the previous control file as deleted?",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
		final JDialog dialog = optionPane.createDialog(this, "Delete File");
		dialog.getRootPane().setDefaultButton(no);
		no.requestFocusInWindow();
		final ActionListener listener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				optionPane.setValue(e.getSource());
				dialog.setVisible(false);
			}
		};
		no.addActionListener(listener);
		yes.addActionListener(listener);
		dialog.setVisible(true);
		dialog.dispose();
		return optionPane.getValue() == yes;
	}
	
	/**
	 * Same button pattern as askActivate, defaulting to No so an accidental Enter keeps the edits.
	 */
	private boolean askCancel()
	{
		final JButton yes = new JButton("Yes");
		final JButton no = new JButton("No");
		final Object[] options = { yes, no };
		final JOptionPane optionPane = new JOptionPane("The Control File is Modified.  Cancel Anyway?",
				JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, options);
		final JDialog dialog = optionPane.createDialog(this, "Modified File");
		dialog.getRootPane().setDefaultButton(no);
		no.requestFocusInWindow();
		final ActionListener listener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				optionPane.setValue(e.getSource());
				dialog.setVisible(false);
			}
		};
		no.addActionListener(listener);
		yes.addActionListener(listener);
		dialog.setVisible(true);
		dialog.dispose();
		return optionPane.getValue() == yes;
	}
	
	private void cancelAction()
	{
		// An unmodified model closes at once; otherwise the user must confirm discarding the
		// edits.
		if (!controlFileModel.isModified() || askCancel())
			dispose();
	}
	
	/**
	 * The filter chosen in the dialog decides, through getFileType, which format the model writes
	 * on save and reads on load.
	 */
	private final FileChooser fileChooser = new FileChooser(new FileFilter[]
			{new ExtFileFilter(FileType.Constants.CSV), new ExtFileFilter(FileType.Constants.XML)});
	
	private void saveAction()
	{
		// The suggested name is the beam name plus the base id; for example, beam B1 and id 42
		// give B1_42.xml, while a new model (id 0) gives B1.xml.
		final String fileName = servlet.getBeamName() + (fileId == 0 ? "" : "_" + fileId) + ".xml";
		
		final File file = fileChooser.displaySaveDialog(this, fileName, false);
		// Null means the user cancelled the chooser.
		if (file == null)
			return;
		
		try
		{
			controlFileModel.saveFile(file, fileChooser.getFileType());
		}
		catch (final IOException e)
		{
			JOptionPane.showMessageDialog(this, "Unable to write file: " + e.getMessage(), 
					"IOException", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void loadAction()
	{
		final File file = fileChooser.displayOpenDialog(this);
		if (file == null)
			return;
		
		try
		{
			// The specific SAX subtypes must be caught before SAXException, since a catch for a
			// subtype placed after its supertype does not compile. Other failures are logged and
			// shown generically.
			controlFileModel.loadFile(file, fileChooser.getFileType());
		}
		catch (final IOException e)
		{
			JOptionPane.showMessageDialog(this, "Unable to open file: " + e.getMessage(), 
					"IOException", JOptionPane.ERROR_MESSAGE);
		}
		catch (final AutotuneSAXException e)
		{
			doSAXException("", "Bad Value", e);
		}
		catch (final SAXParseException e)
		{
			// Parse errors carry their position, which is put in front of the parser's message.
			doSAXException("Unable to parse xml (Line " + e.getLineNumber() + 
					", Column " + e.getColumnNumber() + ")\n", 
					"XML Parse Error", e);
		}
		catch (final SAXException e)
		{
			doSAXException("Unable to parse xml\n", "XML Parse Error", e);
		}
		catch (final CSVException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "CSV Parse Error", 
					JOptionPane.ERROR_MESSAGE);
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Unexpected Exception", e);
			Autotune.displayException(e, "Unexpected Exception:\n" + e.getMessage());
		}

	}
	
	private void doSAXException(final String message, final String title, final SAXException e)
	{
		// A wrapped cause, when present, is appended on its own line.
		final String suffix = e.getException() == null ? "" : 
			"\nCaused by: " + e.getException();
		JOptionPane.showMessageDialog(this, message + e.getMessage() + suffix, 
				title, JOptionPane.ERROR_MESSAGE);
	}
}
