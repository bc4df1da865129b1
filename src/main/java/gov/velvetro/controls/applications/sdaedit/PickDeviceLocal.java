/*
 * Searches the device nodes already loaded in the SDAEdit tree for a typed name fragment and hands
 * the matches to the shared search results frame. The text field and the Ok button both run
 * checkEntry, which walks every case node held by SDAEdit.sharedInstance() and collects one row
 * per matching child. It then either shows the rows or reports that nothing was found. Cancel
 * hands control back to SDAEdit through cancelFindDevice.
 */
package gov.velvetro.controls.applications.sdaedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class PickDeviceLocal extends JPanel {

	private static final long serialVersionUID = 1L;
	JTextField deviceField = new JTextField(30);
	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");
	
	int width = 650;
	int height = 150;
	
	public PickDeviceLocal() {
		okButton.addActionListener( 
	            new ActionListener() {
	            	@Override
					public void actionPerformed(ActionEvent e) {
	        	        checkEntry();
	           }
	         }
	     );
		cancelButton.addActionListener( 
	            new ActionListener() {
	            	@Override
					public void actionPerformed(ActionEvent e) {
	            		if(SDAEdit.sharedInstance() != null) {
	        				SDAEdit.sharedInstance().cancelFindDevice();
	        			}
	            	}
	         }
	     );
		add(deviceField);
		deviceField.addActionListener( 
	            new ActionListener() {
	            	@Override
					public void actionPerformed(ActionEvent e) {
	        	        checkEntry();
	           }	
	         }
				); 
	      add(deviceField);
	      add(okButton);
	      add(cancelButton); 
	}
	
	/**
	 * Matching is a case-insensitive substring test after upper-casing, with ';' turned into ':'.
	 * An empty entry matches every device because indexOf("") returns 0. Each row holds four
	 * values in this order: display name, case name, the case node's parent as a NodeInfo or null,
	 * and the matched node itself.
	 */
	private void checkEntry() {
		String name = deviceField.getText().trim().toUpperCase();
		name = name.replace(';', ':');
		Vector<Serializable> rows = null;
		Vector <Vector<Serializable>> rowdata = new Vector<Vector<Serializable>>();
		DeviceNodeInfo node = null;
		DefaultMutableTreeNode c_node = null;
		// Only direct children of each case node are checked, so caseNodes must already be filled
		// and deeper descendants are never searched.
		Iterator<DefaultMutableTreeNode> it = SDAEdit.sharedInstance().caseNodes.values().iterator();
		while(it.hasNext()) {
			c_node = it.next();
			Enumeration e = c_node.children();
			while(e.hasMoreElements()) {
				rows = new Vector<Serializable>();
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				// n could be an instance of devicenodeinfo or deviceobsoleteinfo - Deal with
				//  each case.
				if(n instanceof DeviceNodeInfo || n instanceof DeviceObsoleteInfo) {
					// Live devices match on their trimmed full name and obsolete ones on
					// deviceName; children of any other type are logged and skipped.
					if(n instanceof DeviceNodeInfo) {
						node = (DeviceNodeInfo)n;
						if(node.getFullNameTrim().toUpperCase().indexOf(name) != -1) {
							rows.add(node.toString());
							rows.add(((CaseNodeInfo)c_node).name());
							// The parent is added only when it exists and has a non-null string
							// form; the cast expects a case node's parent to be a NodeInfo.
							if(c_node.getParent() != null && c_node.getParent().toString() != null) {
								rows.add((NodeInfo)c_node.getParent());
							} else {
								rows.add(null);
							}
							rows.add(node);
						} else {
							continue;
						}
					} else {
						DeviceObsoleteInfo nobs = (DeviceObsoleteInfo)n;
						if(nobs.deviceName.toUpperCase().indexOf(name) != -1) {
							System.out.println("Found a match on an obsolete device - need to add stuff.");
							rows.add(nobs.deviceName);
							rows.add(((CaseNodeInfo)c_node).name());
							if(c_node.getParent() != null && c_node.getParent().toString() != null) {
								rows.add((NodeInfo)c_node.getParent());
							} else {
								rows.add(null);
							}
							rows.add(nobs);
						} else {
							continue;
						}
					}
					rowdata.add(rows);
				}  else {
					System.out.println("Don't have an instance of devicenodeinfo");
					System.out.println(n.getClass());
					continue;
				}
			}
		}
		// The pick dialog is disposed and cleared before the results are shown, so pickDialog must
		// be non-null here; the results frame is created once and reused on later searches.
		if(rowdata.size() > 0) {
			if(SDAEdit.sharedInstance().searchResultsFrame == null) {
					SDAEdit.sharedInstance().searchResultsFrame = new SearchResultsFrame();
			}
			SDAEdit.sharedInstance().pickDialog.dispose();
			SDAEdit.sharedInstance().pickDialog = null;
			SDAEdit.sharedInstance().searchResultsFrame.show(rowdata);
		} else {
			Utilities.errorMsg("Device not found");
		}
	}
}
