/*
 * Exports a Swing TableModel as delimited text: a header line of column names followed by one line
 * per row, with cells joined by a separator the user picks. saveTable runs the steps in order. It
 * asks first for a file through a save dialog, then for the separator, and stops silently if
 * either dialog is cancelled; finally it writes the text through PrintFile. The static helpers use
 * no owner frame.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

public class SaveTableAsText{

	Frame myFrame = null;
	public SaveTableAsText(){ super(); myFrame = null;}
	public SaveTableAsText(Frame frame){ super(); myFrame = frame;}

	public static void saveTableAsText(JTable table){
		SaveTableAsText stt=new SaveTableAsText();
		stt.saveTable(table.getModel());
	}
	public static void saveTableAsText(TableModel model){
		SaveTableAsText stt=new SaveTableAsText();
		stt.saveTable(model);
	}

	public static String table2String(Frame frame, TableModel model){
		String divider = getDivider(frame);
		   if (divider==null) return null;
		return table2String(model, divider);
	}

	/**
	 * Cells are appended by string concatenation, so a null cell appears as "null" and cell text
	 * is written as is.
	 */
	public static String table2String(TableModel model, String divider){
		String ret="";
		for(int c=0;c<model.getColumnCount();c++){
			if(c!=0) ret+=divider;
			ret+=model.getColumnName(c);
		}
		ret+="\n";
		for(int r=0;r<model.getRowCount();r++){
			for(int c=0;c<model.getColumnCount();c++){
				if(c!=0) ret+=divider;
				ret+=model.getValueAt(r,c);
			}
			ret+="\n";
		}
		return ret;
	}
	public void saveTable(TableModel model){
		if(model==null) return;
		String filename = getFileName(myFrame);
		   if (filename==null) return;
		String divider = getDivider(myFrame);
		   if (divider==null) return;
		// Only opening the file can raise the IOException caught here, since PrintStream records
		// write errors internally instead of throwing; close flushes the buffered output.
		try{
			PrintFile pf = new PrintFile(filename);
			pf.print(table2String(model, divider));
			pf.close();
		}catch(IOException ioe){
			System.out.println("IOException during printing the table "+ioe);
			JOptionPane.showMessageDialog(myFrame, "The table could not be saved:\n"+ioe.getMessage(),
				"Save table", JOptionPane.ERROR_MESSAGE);
		}
	}
	public static String getFileName(Frame myFrame){
		return getFileName(myFrame,"txt", "Text files");
	}
	public static String getFileName( Frame myFrame, final String ext, final String descr ){
	   String fileName = null;
           JFileChooser fc = new JFileChooser();
           // The start folder is the chooser's default directory with \Desktop appended using a
           // backslash separator.
           fc.setCurrentDirectory(new  File(fc.getCurrentDirectory().getAbsolutePath()+"\\Desktop"));
           fc.setFileFilter( new FileFilter (){
				// Accepts directories and names ending in the extension as given, in upper case or
				// in lower case; no dot is required, and the returned path gets no extension
				// added.
				public boolean accept(File f) {
				    if(f.isDirectory())return true;
				    if(f.getName().endsWith(ext))return true;
				    if(f.getName().endsWith(ext.toUpperCase()))return true;
				    if(f.getName().endsWith(ext.toLowerCase()))return true;
				    return false;
				};		
				public String getDescription(){return descr;}
	   });
	   int returnVal = fc.showSaveDialog( myFrame );
           if (returnVal == JFileChooser.APPROVE_OPTION) {
                fileName = fc.getSelectedFile().getPath();
           }
	   return fileName;
        }
	public static class PrintFile extends PrintStream {
		  public PrintFile(String filename) throws IOException {
			      super(new BufferedOutputStream(new FileOutputStream( filename )));
		  }
		  public PrintFile(File file) throws IOException {
			      this( file.getPath() );
		  }
	}		
	public static String getDivider(Frame myFrame){
		String[] options = { "Comma (,)", "Tabulator (\\t)", "Semicolon (;)", "White space", "Other (input string"};
		String s = (String)JOptionPane.showInputDialog(
			myFrame,
			"Separator symbol",
			"Select separator",
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);
		if (s==null) return null;
		int i;
		for(i=0; i < options.length; i++){
			if(s.equals(options[i])) break;
		}
		// The index of the chosen label maps to its separator; for Other a free string is asked
		// for, and cancelling that second prompt returns null just like cancelling the first.
		switch (i){
			case 0: s = ","; break;
			case 1: s = "\t"; break;
			case 2: s = ";"; break;
			case 3: s = " "; break;
			case 4: 
				s = JOptionPane.showInputDialog(myFrame, "Separator string");
		   		if (s==null) return null;
				break;
			default: break;
		}
		return s;
	}
}
