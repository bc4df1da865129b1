/*
 * Searches a fixed folder tree of text files for those whose stored mask data sets a given bit,
 * and lets the user open one in the parent frame. The user types a hex bit number, findBit splits
 * it into a byte number and a one-bit mask, dirList tests every file with findByte, and the
 * matches fill the list. found, foundFiles and rowMasks are parallel vectors sharing indices, so
 * openFile can map a selected entry to its file and to the row and bit to mark in red.
 */
package gov.velvetro.controls.fe.irm.ComBinWorkSheet;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BitSearch extends JDialog {
  private static final long serialVersionUID = 1L;
  /**
   * Static, so each new dialog replaces the frame used by every instance.
   */
  static ComBinFrame frame;
  int byteNum;
  int bitMask;
  File fname = null;
  JTextField bitTextField = new JTextField(8);
  Vector<File> fileVector = new Vector<File>();
  Vector<String> found = new Vector<String>();
  Vector<File> foundFiles = new Vector<File>();
  /**
   * Each entry is {row index within the file, bitMask} for the matching file at the same index.
   */
  Vector<int[]> rowMasks = new Vector<int[]>();
  JList fileList;
  JButton cancelButton = new JButton("Cancel");
  /**
   * Placeholder put in the list when nothing matches, so the list is never shown empty.
   */
  String noneTxt = "  None  ";

 public BitSearch(ComBinFrame frame1) {
    frame = frame1;
	 init();
 }
 
 private void init() {
	 Container cp1 = this.getContentPane();
     GridBagConstraints c = new GridBagConstraints();
     c.ipady = 10;
     c.gridx = 0;
     cp1.setLayout(new GridBagLayout());
    
     cp1.add(new JLabel("Type in bit number (HEX)"),c);
     cp1.add(bitTextField,c);
     bitTextField.addActionListener(
   		  new ActionListener() {
   		  	public void actionPerformed(ActionEvent e) {
   		  		findBit(bitTextField.getText());
   		  		}
   		  	});

     
     cp1.add(new JLabel("--File or files that contain bit number--"),c);
     found.addElement(noneTxt);
     fileList = new JList(found);
     fileList.setVisibleRowCount(3);
     fileList.addListSelectionListener(new ListSelectionListener() {
  	   public void valueChanged(ListSelectionEvent e) {
  		   openFile();
  			 }
		});
     
     cp1.add(new JScrollPane(fileList),c);
     JPanel cb = new JPanel();
     cb.add(cancelButton);
     cp1.add(cb,c);
     cancelButton.addActionListener(
		  	    	new ActionListener() { 
		  	    		public void actionPerformed(ActionEvent e) { dispose();} });    
     setModal(false);
     pack();
     // Center the dialog over the parent frame
     if ((frame != null)) {
  	    Point loc = frame.getLocation();
  	    loc.x += ((frame.getWidth()/2) - (this.getWidth()/2));
  	    loc.y += ((frame.getHeight()/2) - (this.getHeight()/2));
  	    this.setLocation(loc);
     }
     // Showing the dialog here means constructing it is enough to display it.
     setVisible(true);
     
 }
 
 public void dispose(){
	super.dispose();
 }
 
 private void openFile() {
	 frame.openFile(foundFiles.elementAt(fileList.getSelectedIndex()));
	 int[] b = rowMasks.elementAt(fileList.getSelectedIndex());
	 int i = 0;
	 // Finds the bit position from the one-bit mask, e.g. mask 4 shifts to 1 after two steps,
	 // giving i = 2.
	 while((b[1]>>i)!=1) {i++;}
	 // Eight fields per row with the highest bit first, so bit 2 in row 3 marks index 3*8+(7-2) =
	 // 29.
	 frame.maskbitFields[b[0]*8+(7-i)].setBackground(Color.red);
	 dispose();
 }
 
 public File findBit(String bit) {
	 fileList.removeAll();
	 try {
		// Input "1A" gives bitcnt 26, so byteNum is 3 and bitMask is 1<<2 = 4.
		int bitcnt = Integer.parseInt(bit, 16);
		byteNum = bitcnt/8;
		bitMask = 1<<(bitcnt%8);
	 } catch(Exception ex) {
		 bitTextField.setText("Not number try again");
		 return null;
	 }
	 // Only files one level inside the subfolders of this root are tested.
	 dirList("M:\\Combine Binary");
	 return fname;
 }
 
 private File[] dirList(String d) {
	 File[] fList = null;
	 File f = new File(d);
	 fList = f.listFiles();
	 found.removeAllElements();
	 foundFiles.removeAllElements();
	 rowMasks.removeAllElements();
	 for(int i=0; i<fList.length; i++) {
		 File subDir[] = fList[i].listFiles();
		 // listFiles returns null for plain files at the root, so they are skipped.
		 if(subDir == null) continue;
		 for(int j=0;j<subDir.length; j++) {
			 if(findByte(subDir[j])) {
				 found.addElement(subDir[j].getName());
				 foundFiles.addElement(subDir[j]);
			 }
		 }
	 }
		 
	 if(found.size()>0)
		 fileList.setListData(found);
	 else {
		 bitTextField.setText("");
		 found.addElement(noneTxt);
		 fileList.setListData(found);
	 }
	 pack();
	 return fList;
 }

 private boolean findByte(File f) {
int i = 0;
try {
	 BufferedReader bw = new BufferedReader(new FileReader(f)); //Open input stream 	 
	 bw.readLine();//name
	 bw.readLine();//description
	 bw.readLine();//get fill line
	 for(i=0;i<8; i++) {
		 // Up to eight records follow the three header lines, each a line of three tokens whose
		 // third is a hex byte number, then two more lines.
		 String [] lines = bw.readLine().split(" ");
		 if (lines.length != 3) {
		      bw.readLine();
		      bw.readLine();
			   continue;
		 }
	       if (Integer.parseInt(lines[2],16) == byteNum) {
	          bw.readLine();
	          lines = bw.readLine().split(" ");
	          

	          // This third token is read as decimal, unlike the hex byte number above.
	          if((new Integer(lines[2]).intValue()&bitMask)>0) {
	        	  fname = f;
	        	  int[] rowMask = new int[2];
	        	  rowMask[0] = i;rowMask[1] = bitMask;
	        	  rowMasks.addElement(rowMask);
	        	  return true;
	          }
	       }
	       else {
          	bw.readLine();
            bw.readLine();
	       }
	 }

} catch(Exception ex) {
	// Any read or parse failure, such as a missing line giving null, counts as no match.
	ex.printStackTrace();
	return false;
}

return false;
 }
 
public static void main(String[] args) {
	new BitSearch(null);
}
}
