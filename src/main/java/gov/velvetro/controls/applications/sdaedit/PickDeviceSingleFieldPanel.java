/*
 * Looks up a device name, with an optional extension and '*' wildcards, in the accdb device tables
 * and passes the chosen device to whichever SDAEdit action is pending. On the first Ok or Enter,
 * checkEntry builds an exact and a fuzzy query with createCommand. It keeps only reading, setting,
 * basic status and extended status rows and records their atom indexes. One hit is acted on at
 * once; several fill a combo box that replaces the text field, and the next Ok sends the selection
 * to actionDo. PICKDEVICEACTION chooses the outcome, and a local search uses getLocalList to check
 * the atom indexes against the scalar and snapshot tables.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;


public class PickDeviceSingleFieldPanel extends JPanel implements DbServer.Constants {

	private static final long serialVersionUID = 1L;
	JTextField fermiNameField = new JTextField(30);
	JButton okButton = new JButton("Ok");
	JButton cancelButton = new JButton("Cancel");
	JComboBox fermiNameList = new JComboBox();
	/**
	 * Atom indexes from the latest search; cleared at each new query and read later by the local
	 * table search.
	 */
	ArrayList<Integer> atomindexes = new ArrayList<Integer>();
	int width = 650;
	int height = 150;
	String currentDescription = new String("");
	PickDeviceSingleFieldPanel instance = null;

	public PickDeviceSingleFieldPanel() {
		instance = this;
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
						fermiNameList.setVisible(false);
						fermiNameField.setVisible(true);
						if(SDAEdit.sharedInstance() != null) {
							SDAEdit.sharedInstance().cancelPickDevice();
						}
					}
				}
				);
		fermiNameList.setVisible(false);
		fermiNameList.setEditable(false);
		add(fermiNameList);
		fermiNameField.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						checkEntry();
					}	
				}
				); 
		add(fermiNameField);
		add(okButton);
		add(cancelButton);
	}

	/**
	 * Runs for the combo box stage; every item in the list is a ListObject built by checkEntry.
	 */
	private void actionDo() {
		ListObject obj = (ListObject)fermiNameList.getSelectedItem();
		actionDo(obj.di, obj.pi, obj.name, obj.extension);
	}

	/**
	 * PICKDEVICEACTION 0 searches the local tables with every atom index from the last query and
	 * ignores the arguments. Values 1, 2 and 4 pass the device to the bulk insert panel, the
	 * device panel or the rename step, and any other value is reported. In every case the text
	 * field is then shown again in place of the list.
	 */
	private void actionDo(int di, int pi, String name, String extension) {
		if(SDAEdit.sharedInstance() != null){
			if(SDAEdit.sharedInstance().PICKDEVICEACTION == 0) {
				checkLocalTables(atomindexes);
			} else if(SDAEdit.sharedInstance().PICKDEVICEACTION == 2) {
				SDAEdit.sharedInstance().showDevicePanel(di, pi, name, extension);
			} else if(SDAEdit.sharedInstance().PICKDEVICEACTION == 1) {
				SDAEdit.sharedInstance().showBulkInsertPanel(di, pi, name, extension);
			} else if(SDAEdit.sharedInstance().PICKDEVICEACTION == 4) {
				SDAEdit.sharedInstance().changeDeviceName(di, pi, name, extension);
			} else {
				Utilities.errorMsg("Don't know what to do with picked device.");
			}
		}
		fermiNameList.setVisible(false);
		fermiNameField.setVisible(true);
		Utilities.setCursorDefault();
	}

	private void checkEntry() {
		ArrayList querys =null;
		ArrayList<ListObject> allEntriesFound = new ArrayList<ListObject>();
		// 0x8000000 is 134217728, so atom index = pi * 134217728 + di; for pi 12 and di 5 this
		// gives 1610612741.
		int convertmask = Integer.parseInt("8000000", 16); // hex for 2^27, used to combine property and device index into an atom index.

		// Visibility of the text field separates the two stages: visible means a fresh name was
		// typed, hidden means the user is choosing from the list filled by showListOfNames.
		if(fermiNameField.isVisible()){ // User clicked ok on the fermiNameField
			querys = createCommand();
			if(querys == null) {
				Utilities.errorMsg("Unable to create a query to find a device");
				return;
			}
			String sqlcmd = querys.get(0).toString();
			Utilities.setCursorWait();
			CachedResultSet cs = null;
			int propval;
			try{
				cs = ADBS.executeQuery(sqlcmd);
				// The exact query runs first, and the second query is tried only when the first
				// returns no rows.
				if(cs.size() == 0) {
					// if there is a second command execute it.
					if(querys.size() > 1) {
						sqlcmd = querys.get(1).toString();
						cs = ADBS.executeQuery(sqlcmd);
					} else {
						Utilities.setCursorDefault();
						Utilities.errorMsg("no results and no alternate query");
						return;
					}
				}
				if(cs.size() == 0) {
					Utilities.setCursorDefault();
					Utilities.errorMsg("no results");
					return;
				}
				propval = 0;
				atomindexes.clear();
				while(cs.next()){
					// keep only reading, setting, basic status and extended status properties and
					// save the atom index to a list to be used to search the local tables
					propval =  cs.getInt(1);
					// Column 1 is the property index from convert(int, b.pi); rows for any other
					// property are dropped and add no atom index.
					if( propval == Property.Constants.PRREAD.asInt()  || propval == Property.Constants.PRSET.asInt() ||
							propval == Property.Constants.PRBSTS.asInt() || propval == Property.Constants.PRESTS.asInt()){
						allEntriesFound.add(new ListObject(cs.getInt("di"), cs.getInt(1), cs.getString("name"), cs.getString("extension")));
						atomindexes.add(new Integer(cs.getInt(1)*convertmask + cs.getInt("di")));
					}
				}
			} catch(SQLException e) {
				e.printStackTrace();
				Utilities.setCursorDefault();
				Utilities.errorMsg("Unable to search for device: " + e.getMessage());
				return;
			}
			if(allEntriesFound.size() == 0) {
				Utilities.setCursorDefault();
				Utilities.errorMsg("No reading, setting or status property found");
				return;
			}
			// A single hit skips the list and acts at once; each early return above resets the
			// cursor because setCursorWait was called before the queries.
			if(allEntriesFound.size() == 1) {
				ListObject lo = allEntriesFound.get(0);
				actionDo(lo.di, lo.pi, lo.name, lo.extension);
			} else {
				showListOfNames(allEntriesFound);
			}
			Utilities.setCursorDefault();
			return;
		} else { // user selected a device from the jcombo box
			actionDo();
		}
	}

	/**
	 * The tree search runs only when at least one atom index exists in the scalar or snapshot
	 * table.
	 */
	private void checkLocalTables(ArrayList<Integer> atom_is) {
		ArrayList<String> foundlist = getLocalList(atom_is);
		if(foundlist.size() == 0) {
			Utilities.setCursorDefault();
			Utilities.errorMsg("No device found");
			return;
		} 
		SDAEdit.sharedInstance().searchTree(foundlist);
	}
	private ArrayList createCommand(){

		String buf;
		boolean picked = false;
		// checkEntry calls this only while the text field is visible, so it takes the typed text
		// with picked false.
		if(fermiNameField.isVisible()){
			buf = fermiNameField.getText().trim();
		} else {
			buf = (String)fermiNameList.getSelectedItem();
			picked = true;
		}
		return PickDeviceSingleFieldPanel.createCommand(buf, picked);
	}
	/**
	 * Returns null for an empty name or for more than one '.'; otherwise it returns two queries
	 * that share one select and differ only in the where clause. For input abc.xy the first
	 * matches d.name = 'abc' and e.extension = 'xy', and the second matches like '%abc%' and like
	 * '%xy%'. When the input already holds a wildcard, or picked is true, the second query repeats
	 * the first.
	 */
	public static ArrayList createCommand(String requestedDevice, boolean picked) {
		String buf = requestedDevice;
		if ( buf.equals("") ) {
			return null;
		}
		ArrayList queries = new ArrayList();
		StringBuffer command = new StringBuffer();
		// The flags test keeps only devices with neither bit 64 nor bit 128 set; the join on
		// efa_ext_map supplies each property's extension name.
		command.append("select convert(int, b.pi), b.di, d.name, e.extension from accdb.dbo.device d, accdb.dbo.property b, accdb.dbo.efa_ext_map e where d.di = b.di and (d.flags & 192) = 0 and e.pi = b.pi");
		if(!picked) {
			StringBuffer command2 = new StringBuffer();
			command2.append("select convert(int, b.pi), b.di, d.name, e.extension from accdb.dbo.device d, accdb.dbo.property b, accdb.dbo.efa_ext_map e where d.di = b.di and (d.flags & 192) = 0 and e.pi = b.pi");
		}
		// replace our wildcard  * with the sql wildcard %
		buf = buf.replace(';', ':');
		buf = buf.replace('*', '%');
		// escape quotes so the input cannot end the sql string literal
		buf = buf.replace("'", "''");
		// look for a '.' to see if the user specified a fermi extension
		String [] parts = buf.split("\\.", -1);
		StringBuffer wherecmd = new StringBuffer();
		if(parts[0].indexOf("%") >= 0 ) {
			wherecmd.append(" and d.name like '" + parts[0] + "'");
		} else {
			wherecmd.append(" and d.name = '" + parts[0] +"'");
		}
		if(parts.length == 2) {
			// now we check for the presence of a fermi extension
			if(parts[1].indexOf("%") >= 0) {
				wherecmd.append( " and e.extension like '" + parts[1] + "'");
			} else {
				wherecmd.append( " and e.extension = '" + parts[1] + "'");
			}
		} else if(parts.length > 2) {
			Utilities.errorMsg("Syntax is 'name[.extension]' with '*' as the wildcard");
			return null;
		}
		if(wherecmd.length() == 0) {
			System.out.println("where command is empty");
			return null;
		}
		queries.add(command.toString() + wherecmd.toString());
		if(buf.indexOf("%") < 0 && !picked) {
			// if we didn't enter any % characters, then they must be implied.
			wherecmd.setLength(0);
			wherecmd.append(" and d.name like '%" + parts[0] + "%'");
			if(parts.length == 2) {
				wherecmd.append(" and e.extension like '%" + parts[1] + "%'");
			}
		}
		queries.add(command.toString() + wherecmd.toString());
		return queries;

	}

	/**
	 * Builds one where clause of atom_index terms joined by or and uses it in both halves of a
	 * union over the scalar and snapshot tables named with Utilities.whichDBtable. Results come
	 * back as strings with duplicates removed. On SQLException the error is printed and whatever
	 * was read so far is returned.
	 */
	public static ArrayList<String> getLocalList(ArrayList<Integer> atom_is) {
		ResultSet rs = null;
		ArrayList<String> foundlist = new ArrayList<String>();
		StringBuffer sqlcmd = new StringBuffer();
		// build the query
		sqlcmd.append("select atom_index from  apvdb.tableowner.scalar" + Utilities.whichDBtable);
		sqlcmd.append(" where ");
		String orString = "";
		StringBuffer where = new StringBuffer();

		for(int i=0; i<atom_is.size(); ++i) {
			where.append(orString);
			where.append("atom_index=");
			where.append(atom_is.get(i).toString());
			orString = " or ";
		}
		sqlcmd.append(where);
		sqlcmd.append(" union select atom_index from apvdb.tableowner.snapshot" + Utilities.whichDBtable);
		sqlcmd.append(" where ");
		sqlcmd.append(where);
		System.out.println("command for find is '" + sqlcmd.toString() + "'");
		try {

			try {
				rs = ADBS.executeQuery(sqlcmd.toString());
				while(rs.next()) {
					String  tmpstr = rs.getString("atom_index");
					if(!foundlist.contains(tmpstr)) {
						foundlist.add(tmpstr);
					}
				}
			} finally {
				// The rowcount setting is reset to 0 after the query whether or not it succeeded.
				ADBS.executeUpdate("set rowcount 0");
			}
		} catch(SQLException e) {
			System.out.println("IN caught: " + e );
		}
		return foundlist;
	}
	private void showListOfNames(ArrayList<ListObject> allEntries) {
		int i=0;
		// Old entries are removed so the list shows only the current search; the field and the
		// list then swap visibility.
		if(fermiNameList.getItemCount() != 0) {
			fermiNameList.removeAllItems();
		}
		for(i=0; i<allEntries.size(); ++i) {
			ListObject tmp = allEntries.get(i);
			fermiNameList.addItem(tmp);
		}
		fermiNameField.setVisible(false);
		fermiNameList.setVisible(true);
	}
	/**
	 * Shows the panel alone in a small frame; with no shared SDAEdit instance, actionDo only
	 * resets the view.
	 */
	public static void main(String args[]) {
		JFrame jf  = new JFrame();
		PickDeviceSingleFieldPanel panel = new PickDeviceSingleFieldPanel();
		jf.getContentPane().add(panel);
		jf.setBounds(100, 100, 350, 100);
		jf.setVisible(true);
	}
	/**
	 * Holds one search hit; toString gives name.extension, which is the text the combo box
	 * displays.
	 */
	class ListObject{
		int di,pi;
		String name;
		String extension;
		ListObject(int diof, int piof, String nameof, String extof) {
			di=diof;
			pi=piof;
			name=nameof;
			extension=extof;
		}
		public String toString() {
			return (name+"." + extension);
		}
	}

}
