package gov.velvetro.controls.applications.Booster.WireScan;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;

/**
 * A panel wrapping a JFileChooser that remembers the directory of the last approved selection.
 */
public class FileSelectionPanel extends JPanel {
	private JFileChooser fileChooser;
	String lastFilePath = null;
	/**
	 * JFileChooser.OPEN_DIALOG and SAVE_DIALOG pick those dialogs. Any other value, such as 2 from
	 * the button-text constructor, shows a dialog using approveButtonText.
	 */
	int dialogType;
	int returnValue;
	String approveButtonText;

/** Creates new form FileSelectionPanel */
	public FileSelectionPanel(String title, int type) {
		initComponents();
		fileChooser.setDialogTitle(title);
		dialogType = type;
	}
	
	public FileSelectionPanel(String title, String buttonText) {
		initComponents();
		fileChooser.setDialogTitle(title);
		dialogType = 2;
		approveButtonText = buttonText;
	}

	private void initComponents() {
		fileChooser = new JFileChooser();
		// Directories can be selected as well as files.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
							.add(fileChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.addContainerGap()
							.add(fileChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

	}

	private class FileSelectionFilter extends FileFilter {
	    private String extensions[];
	    private String description;
	
	    public FileSelectionFilter(String description, String extension) {
	        this(description, new String[] { extension });
	    }
	
	    public FileSelectionFilter(String description, String extensions[]) {
	        this.description = description;
	    // Create a copy of the extensions
        this.extensions = extensions.clone();
	    }
	
	    // Return true if this file should be shown in the directory pane, false if
	    // it shouldn't.
	    public boolean accept(File file) {
	        // Directories are always accepted so the user can navigate into them.
	        if (file.isDirectory()) {
	            return true;
	        }
	        String extension = getExtension(file);
	        // Files without an extension are rejected. The extension is lowercased, so listed
	        // extensions match only if given in lower case.
	        if (extension != null)
	 		   {
	            int count = extensions.length;
	            for (int i = 0; i < count; i++)
	 			  {
	                if (extension.equals(extensions[i]))
						{
	                    return true;
	                 	}
	                }
	            return false;
	            }
	        return false;
	        }
	
	// Returns the description of this filter.
	    public String getDescription() {
	        // With no description, the first extension is shown. An empty extensions array fails
	        // here and in getFilterExtension.
	        return description == null ? extensions[0] : description;
	        }
	
	// Returns the extension of this filter.
	    public String getFilterExtension() {
	    		return extensions[0];
	    		}

	    }

// Returns the extension part of a file.
    public String getExtension(File file) {
        // Returns null when there is no dot, or the dot is first or last: ".cfg" and "scan." give
        // null, while "Scan.WSD" gives "wsd".
        String extension = null;
        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index > 0 && index < name.length() - 1) {
            extension = name.substring(index + 1).toLowerCase();
            }
        return extension;
    	}

// Adds a file selection filter based on a description and a single extension.
    public void addFileSelectionFilter(String desc, String ext) {
        fileChooser.addChoosableFileFilter(new FileSelectionFilter(desc, ext));
        }
    
// Adds a file selection filter based on a description and multiple extensions.
    public void addFileSelectionFilter(String desc, String extList[]) {
        fileChooser.addChoosableFileFilter(new FileSelectionFilter(desc, extList));
        }
    
    public String getFileChooserFile() {
		
		String filePath;
		
	// Set the current directory for the fileChooser
		if (lastFilePath != null)
			fileChooser.setCurrentDirectory(new File(lastFilePath));
		
	// Open the fileChooser and get the user's selection of directory and file name
		switch (dialogType)
		{
			case JFileChooser.OPEN_DIALOG:
				returnValue = fileChooser.showOpenDialog(this);
				break;
			case JFileChooser.SAVE_DIALOG:
				returnValue = fileChooser.showSaveDialog(this);
				break;
			default:
				returnValue = fileChooser.showDialog(this, approveButtonText);
				break;
		}

	// Return the file path or null
		if (returnValue == JFileChooser.APPROVE_OPTION)
			{
		// Get selected file name and directory
			String fileName = fileChooser.getSelectedFile().getName();
			// The directory comes from the selected file's path, or the chooser's current
			// directory when that path has no parent.
			File parentDir = fileChooser.getSelectedFile().getAbsoluteFile().getParentFile();
			String dirName = (parentDir != null ? parentDir : fileChooser.getCurrentDirectory()).getAbsolutePath();
		// If this is a save dialog, determine if the file extension should be added to the file name
			if (dialogType == JFileChooser.SAVE_DIALOG)
				{
				if (getExtension(fileChooser.getSelectedFile()) == null)
					{
					// On save, the first extension of the chosen filter is appended only if the
					// name has none and the filter is not accept-all. The cast relies on every
					// other filter being added through addFileSelectionFilter.
					if (fileChooser.getFileFilter() != fileChooser.getAcceptAllFileFilter())
						{
						FileSelectionFilter fsf = (FileSelectionFilter) fileChooser.getFileFilter();
						String filterExtension = fsf.getFilterExtension();
						fileName = fileName + "." + filterExtension;	
						}
					}
				}
			// The remembered directory changes only on approval.
			lastFilePath = dirName;
			filePath = dirName + File.separator + fileName;
			}
		else
			filePath = null;

		return filePath;
    	}
    
    public int getReturnValue() {
		return returnValue;
		}

    public String getCurrentFilePath() {
	    return lastFilePath;
 	   }
	
    public void setCurrentFilePath(String path) {
		lastFilePath = path;
		}

}
