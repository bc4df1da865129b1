/*
 * Search form for audit records, with fields for device, property, user, field name, previous
 * value, a time range and a row limit, read back as strings through getInput indexes 1 to 8.
 * Property entries come from ZongHelp.getPropertyDescption as String arrays under Integer keys;
 * the text field holds element 0, while the double-click chooser lists element 1. getInput(2)
 * turns the typed property back into its key. The two times are returned as epoch seconds minus
 * DeviceToolManager.TIMEDIFFERENCESEC. The prop map is shared: the listener reloads it on each
 * double-click, and getInput loads it only if it is still null.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;
import gov.velvetro.controls.daq.security.MyT1T2Panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AuditSearchInput extends JPanel implements InputPaneInterface{
	private static final long serialVersionUID = 1L;
	public AuditSearchInput() {
		super(new GridBagLayout());
		// The search start defaults to one hour before now.
		t1t2.setT1(new Date(System.currentTimeMillis() - 3600000));
		l_dev.setPreferredSize(new Dimension(90,20));
		l_pro.setPreferredSize(new Dimension(90,20));
		l_usr.setPreferredSize(new Dimension(90,20));
		l_fld.setPreferredSize(new Dimension(90,20));
		l_prv.setPreferredSize(new Dimension(90,20));
		l_max.setPreferredSize(new Dimension(90,20));
		t_dev.setPreferredSize(new Dimension(100,20));
		t_pro.setPreferredSize(new Dimension(100,20));
		t_usr.setPreferredSize(new Dimension(100,20));
		t_fld.setPreferredSize(new Dimension(100,20));
		t_prv.setPreferredSize(new Dimension(100,20));
		t_max.setPreferredSize(new Dimension(100,20));
		// Only the property field gets the double-click chooser; the other fields are typed by
		// hand.
		t_pro.addMouseListener(listener);	
		this.add(l_dev,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_dev,new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		this.add(l_pro,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_pro,new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		this.add(l_usr,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_usr,new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		this.add(l_fld,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_fld,new GridBagConstraints(1,3,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		this.add(l_prv,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_prv,new GridBagConstraints(1,4,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		// The time panel spans two columns and rows 5 to 8, which is why the row-limit label and
		// field sit at row 9.
		this.add(t1t2,new GridBagConstraints(0,5,2,4,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
		this.add(l_max,new GridBagConstraints(0,9,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,0),2,2));
		this.add(t_max,new GridBagConstraints(1,9,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),2,2));
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInputCount()
	 */
	public int getInputCount() {
		// Eight inputs, matching cases 1 to 8 in getInput.
		return 8;
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.InputPaneInterface#getInput(int)
	 */
	public String getInput(int index) {
		String str = "";
		switch(index){
			case 1: return t_dev.getText(); //device name
			case 2: 
				String pro = t_pro.getText().trim();
				// This loads the map on first use if the chooser has not already loaded it.
				if (prop==null)prop = ZongHelp.getPropertyDescption();
				// The scan assumes the keys run 1 to size and returns the matching key as text; a
				// match at i=2 returns "3", and no match or empty text returns "".
				for (int i=0;i<prop.size();i++){
					if (((String[])prop.get(new Integer(i+1)))[0].equals(pro.trim()))
						return String.valueOf(i+1);
				}
				return "";
			case 3: return t_usr.getText().trim();
			case 4: return t_fld.getText().trim();
			case 5: return t_prv.getText().trim();
			// The time is converted from milliseconds to seconds and then offset; for example,
			// 1000000000000 ms becomes 1000000000 minus TIMEDIFFERENCESEC.
			case 6: if (t1t2.getT1Text().equals("")) return "";
				else return String.valueOf(t1t2.getT1().getTime()/1000-DeviceToolManager.TIMEDIFFERENCESEC);
			case 7: if (t1t2.getT2Text().equals("")) return "";
				else return String.valueOf(t1t2.getT2().getTime()/1000-DeviceToolManager.TIMEDIFFERENCESEC);
			// The row limit is returned as typed, defaulting to "5000".
			case 8: return t_max.getText().trim();
		}
		return str;
	}
			
	JLabel l_dev = new JLabel("Device name");
	JLabel l_pro = new JLabel("Property");
	JLabel l_usr = new JLabel("User name");
	JLabel l_fld = new JLabel("Field name");
	JLabel l_prv = new JLabel("Previous value"); 
	JLabel l_max = new JLabel("Maximum rows");
	JTextField t_dev = new JTextField("",20);
	JTextField t_pro = new JTextField("",20);
	JTextField t_usr = new JTextField("",20);
	JTextField t_fld = new JTextField("",20);
	JTextField t_prv = new JTextField("",20);
	JTextField t_max = new JTextField("5000",20);
	SearchListener listener = new SearchListener();
	MyT1T2Panel t1t2 = new MyT1T2Panel();
	TreeMap prop;
	class SearchListener extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			if (e.getClickCount()!=2)return;
			Object user = e.getSource();
			if (user==t_pro){
				prop = ZongHelp.getPropertyDescption();
				// The values come in key order and are replaced in place by their display names
				// (element 1).
				Object[] passed = prop.values().toArray();
				for (int i=0;i<passed.length;i++)
					passed[i] = ((String[])passed[i])[1];
				String pp = (String)JOptionPane.showInputDialog(
				   null, 
				   "Select Property",
				   "Property",
				   JOptionPane.PLAIN_MESSAGE, 
				   null,
				   passed,
				   passed[0]);
				// A cancelled chooser returns null and leaves the field unchanged.
				if (pp==null)return;
				int k=0;
				// The position k in value order is mapped back to key k+1, which assumes the same
				// 1-based consecutive keys; if display names repeat, the first match wins.
				for ( k=0;k<passed.length;k++)
					if (passed[k].equals(pp))break;
				// The field gets element 0, the form that getInput(2) later matches against.
				t_pro.setText(((String[])prop.get(new Integer(k+1)))[0]);
				
			}
			
		}
	}
}
