/*
 * Wraps a JFileChooser that lists only directories and files with the .xls extension.
 * getFileChooserFile opens a modal open dialog and returns the chosen file's full path, or null
 * when the dialog is not approved.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

	public class FileChooserPanel extends JPanel
	{
	    private static final long serialVersionUID = 1L;
	    private JFileChooser jFileChooser1;
	
		public FileChooserPanel()
		{
		    initComponents();
		}
		
		private void initComponents()
		{
		    jFileChooser1 = new JFileChooser();
		    
		    setLayout(new BorderLayout());
		    
		    // With the accept-all filter removed, the .xls filter is the only one offered.
		    jFileChooser1.setAcceptAllFileFilterUsed(false);
		    jFileChooser1.setDialogTitle("Select a Magnet Survey"); 
		    
		    jFileChooser1.setFileFilter(new ExcelFilesFilter());
		    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	
		    add(jFileChooser1, BorderLayout.CENTER);
		}
		
		private class ExcelFilesFilter extends FileFilter
		{
		    @Override
		    public boolean accept(File f)
		    {
		        // Directories always pass so the user can navigate. A file passes only when its
		        // lowercased extension is exactly xls, so report.XLS passes and report.xlsx does
		        // not.
		        if(f.isDirectory())
		        {
		            return true;
		        }
		        
		        String extension = FileChooserPanel.getExtension(f);
		        
		        if(extension != null)
		        {
		            if(extension.equals("xls"))
		            {
		                return true;
		            }
		            else
		                return false;
		        }
		        return false;
		    }
	
		    //The description of this filter
		    @Override
		    public String getDescription()
		    {
		        return "Excel Files";
		    }
		}

		/**
		 * Returns the text after the last dot in lower case. It returns null when there is no dot,
		 * when the dot is the first character (as in .xls), or when the dot is last.
		 */
		private static String getExtension(File f)
		{
		    String ext = null;
		    String s = f.getName();
		    int i = s.lastIndexOf('.');
		
		    if (i > 0 && i < s.length() - 1)
		    {
		        ext = s.substring(i + 1).toLowerCase();
		    }
		    return ext;
		}
		
		public String getFileChooserFile ()
		{
	        String currentDir;
	
	        if(jFileChooser1.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
	        {
	            String fileName = jFileChooser1.getSelectedFile().getName();
	            currentDir = jFileChooser1.getCurrentDirectory().getAbsolutePath();
	            
	            // The path is the current directory, the platform path separator, then the file name.
	            currentDir+=File.separator;
	            return currentDir+fileName;
	        }
			return null;	
		}
	}
