package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
* Dialog that shows the SSDR of a device as hexadecimal words.
*/
class SsdrDialog extends JDialog implements DbServer.Constants
{
	private static final long serialVersionUID = 1L;
	UnitDevice theDevice;
	D80MainWindow d80;
	
	JOptionPane optionPane;
	JPanel contentPane = new JPanel(); 
	JScrollPane scrollPane;
	JTextPane ssdrPane = new JTextPane();
	
	
	StringBuffer ssdrText;
	
	/** Creates the dialog and shows the SSDR of the given device.
	@param <i>parent</i> Main D80 window
	@param <i>theDevice</i> Device whose SSDR is shown
	*/
	public SsdrDialog(JFrame parent, UnitDevice theDevice)
	{
		super(parent);
		// The parent must be a D80MainWindow, or this cast throws ClassCastException.
		d80 = (D80MainWindow)parent;
		
		// init must run first, because reset fills ssdrPane and shows the dialog that init lays
		// out.
		init();//Set all properties of this Dialog
		reset(theDevice);
	}
	
	/**
	Sets all properties related to the look of this Dialog.
	*/
	private void init()
	{
		scrollPane=new JScrollPane(ssdrPane);
		scrollPane.setAutoscrolls(true);
		scrollPane.setPreferredSize(new Dimension(420,240));
		
		this.setBounds(100,200,480,340);
		
		contentPane.setPreferredSize(new Dimension(420,260));
		contentPane.add(scrollPane);
		ssdrPane.setEditable(false);
		ssdrPane.setForeground(DeviceToolManager.GREEN);
		
		//Create an array specifying the number of dialog buttons and their text
		Object[] options = {"Close"};

		//Create the JOptionPane.
		optionPane = new JOptionPane(
			contentPane,
			JOptionPane.PLAIN_MESSAGE,
			JOptionPane.DEFAULT_OPTION,
			null,
			options,
			options[0]);
		this.setContentPane(optionPane);
		
		optionPane.addPropertyChangeListener(new PropertyListener());
	}
	
	
	/**
	This nested class handles user's button pressing event and 
	closes this Dialog.
	*/
	class PropertyListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent ev)
		{
			{
				// Resetting the value lets a later press of Close fire a new value change. The
				// listener hides the dialog on any property change without checking its name.
				optionPane.setValue(optionPane.UNINITIALIZED_VALUE);
				
				setVisible(false);
			}
		}
	}
	
	/** Loads the SSDR of the device from the database and shows it, or reports that none exists. */
	public void reset(UnitDevice theDevice)
	{
		this.theDevice=theDevice;
		String query=null; String queryWithDb;
		queryWithDb = "select r.length,r.data from accdb..device_record r ,accdb..device d where d.device_record_id = r.device_record_id and d.flags&192=0 and di = " + theDevice.getDi();
		query = "select r.length,r.data from accdb.device_record r ,accdb.device d where d.device_record_id = r.device_record_id and d.flags&192=0 and di = " + theDevice.getDi();
		
		DbServer dbs;
		
		try
		{
			CachedResultSet r;
			dbs = DbServer.getDbServer("adbs");
				r = dbs.executeQuery(query);
			
			if( r.next())
			{
				int len = r.getInt("length");
				byte[] data = (byte[])r.get("data");
				String hex="0000";
				// hex.substring pads to four digits, so 26 shows as "001A". A length above FFFF
				// hex makes substring throw, and the exception is only printed.
				String lenstr = Integer.toHexString(len).toUpperCase();
				ssdrText = new StringBuffer();
				ssdrText.append(hex.substring(lenstr.length())+lenstr+" ");
				// Data bytes form little-endian 16-bit words, ten per line
				for(int h,i=0,j=1; i < data.length; i++)
				{
					
					h=(data[i] & 0xff);
					if((i+1) < data.length) h |= (((data[++i] & 0xff) << 8));
					String hexstr=Integer.toHexString(h).toUpperCase();
					ssdrText.append(hex.substring(hexstr.length()) + hexstr + " ");
					j++;
					if((j % 10) == 0) ssdrText.append("\n");	
				}
				// Pad with zero words up to the record length
				for(int i=0; i < (len-(data.length/2)-1); i++) ssdrText.append("0000 ");
				ssdrPane.setText(ssdrText.toString());
			}
			else
			{
				// Returning here skips setVisible(true), so a device without an SSDR never shows
				// the dialog, not even when reached from the constructor.
				setVisible(false);
				javax.swing.JOptionPane.showMessageDialog(null, "No SSDR exists for this device");
				return;
			}
			setLocationRelativeTo(d80);
			setVisible(true);
		}
		catch(Exception e)
		{
			
			e.printStackTrace();         
			
			
		}
	}
	
}
