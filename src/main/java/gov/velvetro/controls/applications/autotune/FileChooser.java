/*
 * Wraps JFileChooser for single-file dialogs limited to the given filters and checks the chosen
 * file before returning it. When the filter changes, setFileFilter saves the current selection.
 * The filter-changed event then calls resetFile, which reselects that file with the new filter's
 * extension. setSelectedFile also copies the file name into the first text component found inside
 * the chooser, queued on the event thread in save mode. Both display methods return null on cancel
 * or failure.
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

public class FileChooser extends JFileChooser
{
	static final long serialVersionUID = -631561717908350255L;

	/**
	 * Found once, after the superclass has built its components; it is null if the chooser
	 * contains no text component.
	 */
	private final JTextComponent textComponent = getTextComponent(this);

	/**
	 * Depth-first search that returns the first JTextComponent, or null.
	 */
	private static JTextComponent getTextComponent(Container cont)
	{
		if (cont instanceof JTextComponent) return (JTextComponent)cont;
		for (Component comp : cont.getComponents())
		{
			if (comp instanceof Container)
			{
				JTextComponent rval = getTextComponent((Container)comp);
				if (rval != null) return rval;
			}
		}
		return null;
	}

	public FileChooser(FileFilter[] filters)
	{
		setFileSelectionMode(JFileChooser.FILES_ONLY);
		setMultiSelectionEnabled(false);
		for (FileFilter f : filters)
			addChoosableFileFilter(f);
		// With the accept-all filter off, the user must pick one of the supplied filters.
		setAcceptAllFileFilterUsed(false); // force choice

		addPropertyChangeListener(FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				resetFile();
			}
		});
	}

	/**
	 * Set by setFileFilter and used once by resetFile, which then clears it.
	 */
	private File previousFile = null;

	private void resetFile()
	{
		FileFilter filter = getFileFilter();
		// Only an ExtFileFilter knows an extension; for example, report.csv becomes report.xml
		// when the XML filter is chosen.
		if (previousFile != null && filter instanceof ExtFileFilter)
		{
			setSelectedFile(((ExtFileFilter)filter).updateExt(previousFile));
			previousFile = null;
		}
	}

	public void setFileFilter(FileFilter filter)
	{
		previousFile = getSelectedFile();
		super.setFileFilter(filter);
	}

	/**
	 * Decides whether setSelectedFile writes the name field at once or later; each display method
	 * sets it.
	 */
	private boolean isSaveDialog = false;

	public void setSelectedFile(File file)
	{
		super.setSelectedFile(file);
		if (file != null && textComponent != null)
		{
			if (isSaveDialog)
			{
				// deferred to the end of the event queue
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						textComponent.setText(file.getName());
					};
				});
			}
			else
			{
				textComponent.setText(file.getName());
			}
		}
	}

	public FileType getFileType()
	{
		FileFilter ff = getFileFilter();
		if (ff instanceof ExtFileFilter) return ((ExtFileFilter)ff).getFileType();
		return null;
	}

	public File displaySaveDialog(Component parent, String defaultName, boolean overRide)
	{
		isSaveDialog = true;
		setDialogTitle("Save File to Disk");
		// Keeps an earlier selection unless overRide is true; otherwise it defaults to defaultName
		// in the current directory.
		if (overRide || getSelectedFile() == null) setSelectedFile(new File(getCurrentDirectory(), defaultName));

		if (showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;

		File file = getSelectedFile();

		// An existing file needs confirmation and write permission, and a new file needs a
		// writable parent directory. Each refusal shows a message and returns null.
		if (file.exists())
		{
			// Only an explicit Yes goes on to the write check. Closing the confirm dialog aborts.
			if (JOptionPane.showConfirmDialog(parent, "file: "+file+" already exists: Overwrite?", "File exists",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return null;
			if (!file.canWrite())
			{
				JOptionPane.showMessageDialog(parent, "Unable to write file: "+file, "File not writeable",
					JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		else if (!file.getParentFile().canWrite())
		{
			JOptionPane.showMessageDialog(parent, "Unable to create file: "+file, "Directory not writeable",
				JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return file;
	}

	public File displayOpenDialog(Component parent)
	{
		isSaveDialog = false;
		setDialogTitle("Read File from Disk");

		// Scrolls the list to the earlier selection before the dialog shows.
		if (getSelectedFile() != null) ensureFileIsVisible(getSelectedFile());
		if (super.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;

		File file = getSelectedFile();
		// A file the process cannot read is reported, and null is returned.
		if (file.canRead()) return file;

		JOptionPane.showMessageDialog(this, "Unable to read file: "+file, "File not readable", JOptionPane.ERROR_MESSAGE);
		return null;
	}
}
