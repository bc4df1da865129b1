/*
 * Builds a dialog that shows a node's details as colored text on a black pane, next to a
 * ShowPicture window of the node. The constructor takes static attributes from the ProjectList,
 * and live readings too: from a NodeInfo server when the project's keeper name matches one value,
 * otherwise only an up-time reading. Each block of lines is collected in the shared text buffer,
 * inserted into the styled document, then the buffer is emptied. actionPerformed handles the two
 * buttons: "Add Picture" copies a chosen .jpg into the shared image directory under the node's
 * name, and OK disposes both windows.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.FastTimePlot.TabFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class NodeInfoDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Scratch buffer for one block of lines; it is emptied after each insert so no block is
	 * written twice.
	 */
	StringBuffer text;
	/**
	 * Picture frame opened with the dialog; the dialog positions itself from it and disposes it on
	 * OK.
	 */
	ShowPicture picture;
	/**
	 * Node name as passed in; upper-cased to name the copied image file.
	 */
	String name;
	/**
	 * Last image file chosen with "Add Picture".
	 */
	File file;

		public NodeInfoDialog(ProjectList pl,String nodeName) {	
			// When ClassBugs tracing is on, the arguments are recorded and a trace line printed
			// before any work.
			if (ClassBugs.isClassBugs()){
				ClassBugs.arguments = new Object[2];
		    	ClassBugs.arguments[0] = new String (pl.toString());
		    	ClassBugs.arguments[1] = nodeName;
				ClassBugs.printTrace(this.getClass(), ".NodeInfoDialog");
			}
			name = nodeName;
			JTextPane screen = new JTextPane();
			screen.setBackground(Color.black);
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			Document doc = screen.getStyledDocument();

			// Title style: cyan italic 24pt on black, with only the words "Node Info" underlined
			// between padding spaces.
			attributes = new SimpleAttributeSet();
			StyleConstants.setBackground(attributes,Color.black);
			StyleConstants.setForeground(attributes,Color.cyan);
			StyleConstants.setItalic(attributes,true);
			StyleConstants.setFontSize(attributes,24);
			try{
				doc.insertString(doc.getLength(),"        ",attributes);
				StyleConstants.setUnderline(attributes,true);
				doc.insertString(doc.getLength(),"Node Info",attributes);
				StyleConstants.setUnderline(attributes,false);
				doc.insertString(doc.getLength(),"      \n",attributes);
			}catch (BadLocationException e){}
			// All later text uses this 14pt plain green style; live readings switch it to yellow
			// for their one insert.
			StyleConstants.setItalic(attributes,false);
			StyleConstants.setFontSize(attributes,14);
			StyleConstants.setForeground(attributes,Color.green);

			JButton ok = new JButton("OK");
			ok.addActionListener(this);
			// This local button hides the picture field, which is reached through this.picture
			// below.
			JButton picture = new JButton("Add Picture");
			picture.addActionListener(this);
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(ok);
			buttonPanel.add(picture);
			text = new StringBuffer();
			// The picture frame is built here because the dialog's final location is computed from
			// its position and size.
			this.picture = new ShowPicture(nodeName);
			String vmshost = pl.getKeeper();
			// The keeper string picks the data path; only the matching case queries NodeInfo for
			// CPU type, version date and interrupt rate.
			if(vmshost.toUpperCase().indexOf("HOLLOWAY") != -1){
				NodeInfo nodeInfo;
				try{
					nodeInfo = new NodeInfo(pl.getNodeNumber(nodeName));

					nodeInfo.openServer();
					text.append("CPU Type = "+ nodeInfo.cpuType()+"\n");
					text.append("Version date = "+nodeInfo.date(pl.getNodeName(nodeName)[0])+"\n");
					text.append("Up time = "+ nodeInfo.upTime()+"\n");
					// "##.0" always gives one fractional digit, e.g. a period of 59.94 formats as
					// "59.9" and 5 as "5.0".
					FieldPosition fp = new FieldPosition(NumberFormat.FRACTION_FIELD);
					DecimalFormat df = new DecimalFormat("##.0");
					String rate = df.format(nodeInfo.period(),new StringBuffer(),fp).toString();
					text.append("Interrupt Rate = "+ rate+"\n");
					text.append("Switch = "+ nodeInfo.switchs()+"\n");
					try{
						StyleConstants.setForeground(attributes,Color.yellow);
						doc.insertString(doc.getLength(),text.toString(),attributes);
						StyleConstants.setForeground(attributes,Color.green);
					}catch (BadLocationException e){e.printStackTrace(); }
					// Emptied so the static attributes appended later are not inserted together
					// with these readings.
					text.setLength(0);
				}catch(Exception e){e.printStackTrace();}
			} else {
				// Other keepers: only an up-time value is read, through the node's up-time device.
				NodeInfo nodeInfo = new NodeInfo();
				nodeInfo.openServer();
				String data;
				String errMsg;
				errMsg = "This node has no readable or uptime device";
				Vector test = new Vector();
				String utdevice = pl.getUpTimeDevice(nodeName);
				// The value is cut to two decimals by string, e.g. 12.3456 becomes "12.3456 " and
				// then "12.34".
				if (utdevice.length() > 0){
					test.add(utdevice);
					double[] utimes = nodeInfo.upTimes(test);
					data = new String(utimes[0]+" ");
					int index = data.indexOf(".");
					text.append("Up time = "+data.substring(0,index+3)+" days  \n");
				}
				else{
					// Without an up-time device, a readable device, if one is named, is read only
					// to learn whether the node responds; a nonzero status[0] means it did not.
					String readable = pl.getReadableDevice(nodeName);
					if(readable.length() > 1){
						test.add(readable);
						double[] utimes = nodeInfo.upTimes(test);
						if(nodeInfo.status[0].intValue() != 0)
							errMsg = "This node is NOT responding, and has no Up Time Device";
						else
							errMsg = "This node is responding, but it has no Up Time Device";
					}
					// The message appears whenever there is no up-time device; with no readable
					// device either, the default text is shown.
					JOptionPane.showMessageDialog(this,errMsg,"No UTDevice",JOptionPane.INFORMATION_MESSAGE);
				}
				try{
					doc.insertString(doc.getLength(),text.toString(),attributes);
				}catch(BadLocationException e){}
				text.setLength(0);
			}
			// Static attributes from the project list, appended in both branches.
			text.append("Description - "+pl.getDescription(nodeName)+"\n");
			text.append("Location = "+pl.getLocation(nodeName)+"\n");
			text.append("Up-time device = "+pl.getUpTimeDevice(nodeName)+"\n");
			text.append("ACNET Trunk/Node = "+pl.getTrunkNode(nodeName).toUpperCase()+"\n");
			text.append("IP# = "+pl.getNodeName(nodeName)[1]+"\n");
			text.append("Keeper = "+pl.getKeeper(nodeName)+"\n");
			try{
				doc.insertString(doc.getLength(),text.toString(),attributes);
			} catch (BadLocationException e){}
			this.getContentPane().setLayout(new BorderLayout(10,10));
			this.getContentPane().add(screen);
			this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
			this.pack();
			// Places the dialog against the right edge of the picture frame, a quarter of its
			// height down.
			Point pictureCorner = this.picture.getLocation();
			this.setLocation(pictureCorner.x + this.picture.getWidth(),pictureCorner.y + this.picture.getHeight()/4);
			this.setVisible(true);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (ClassBugs.isClassBugs()){
				ClassBugs.arguments = new Object[1];
				ClassBugs.arguments[0] = new String(e.toString());
				ClassBugs.printTrace(this.getClass(), "actionPerformed");
			}
			// Action commands are the button labels, so "Add Picture" matches here and anything
			// else, meaning OK, closes both windows.
			if(e.getActionCommand().indexOf("Picture") != -1){
				String ft = new String(".jpg");
				JFileChooser fc = new JFileChooser();
				fc.addChoosableFileFilter(new TabFileFilter(ft));
				int returnVal = fc.showOpenDialog(null);
				if(returnVal == JFileChooser.APPROVE_OPTION){
					// Rebuilt from the chooser's current directory and the selected file's name.
					file = new File(fc.getCurrentDirectory(),fc.getSelectedFile().getName());
					System.out.println(file.getName());
					// Target name is the upper-cased node name plus .jpg, so an existing picture
					// for the node is replaced.
					File toFile = new File("I:/Integrated_Eng/images/Nodepdfs/"+name.toUpperCase()+".jpg");
					try{
						InputStream in = new FileInputStream(file);
						OutputStream out = new FileOutputStream(toFile);
						// Copies 1 KB at a time until read returns no more bytes.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
						in.close();
						out.close();
						System.out.println(file.getName()+" copyed to "+toFile.getName());
					}catch(Exception ex){ex.printStackTrace();}
				}
			}
			else{
				this.picture.dispose();
				this.dispose();
			}
		}
}
