package gov.velvetro.controls.fe.irm.LinacTune;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the tune or monitor devices, and picking one prompts for a replacement name. The
 * constructor used decides the mode: monitorDevices stays null for tune devices.
 */
public class ChangeDeviceDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	LinacTuneFrame frame;
	
	String [] tuneDevices;
	Vector<String>  monitorDevices;
	
	JPanel panel = new JPanel(new GridBagLayout());
	JLabel label;
	JList list;
	
	/**
	 * 
	 * @param f LinacTuneFrame
	 * @param names String []
	 */
	public ChangeDeviceDialog(LinacTuneFrame f, String [] names) {
		super();
		
		setTitle("Tune Devices");
		frame = f;
		tuneDevices = names;
		
		// The dialog becomes visible from inside the constructor.
		setTune(names);
	}
	
	/**
	 * 
	 * @param f LinacTuneFrame
	 * @param names Vector
	 */
	public ChangeDeviceDialog(LinacTuneFrame f, Vector<String>  names) {
		super();
		
		setTitle("Monitor Devices");
		frame = f;
		monitorDevices = names;
		
		setMonitor(names);
	}
	
	/**
	 * create JList panel for tuneDevices
	 * @param names String []
	 */
	void setTune(String [] names) {
		
		list = new JList(names);
		list.setAlignmentX(CENTER_ALIGNMENT);
		
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				changeDevice(e);
			}
		});
		
		label = new JLabel("   Select Tune Device   ");
		
		showDialog();
			
	}
	
	/**
	 * create JList panel for monitorDevices
	 * @param names Vector
	 */
	void setMonitor(Vector<String> names) {
		
		list = new JList(names);
		list.setAlignmentX(CENTER_ALIGNMENT);
		
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				changeDevice(e);
			}
		});
		
		label = new JLabel("   Select Monitor Device   ");
		
		showDialog();
			
	}
	
	/** 
	 * display the JDialog
	 */
	void showDialog() {
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(label, c);
		panel.add(list, c);
		
		this.getContentPane().add(panel);
		
		this.pack();
		
		this.setVisible(true);	
	}
	
	/**
	 * close the JDialog
	 */
	void closeDialog() {
		super.dispose();
	}
	
	/**
	 * change a tune or monitor device in the main frame (only!)
	 * @param e ListSelectionEvent
	 */
	void changeDevice(ListSelectionEvent e) {
		
		String s,name;
		int index;
		
		// Only the final selection event opens the prompt.
		if (e.getValueIsAdjusting()) { System.out.println("index = " + e.getLastIndex()); return; }
		s = (String)JOptionPane.showInputDialog(null, "Change " + 
				(String)list.getSelectedValue(),
                "Change Devie", JOptionPane.ERROR_MESSAGE, null, null, "");
		System.out.println(s);
		
		// Cancel gives null and leaves the frame unchanged, but the dialog still closes.
		if (s != null) {
		
			// ';' becomes ':' and letters go to upper case, so "l;tank" gives "L:TANK".
			name = s.replace(';',':').toUpperCase();
	
			// change button text, action command, devices string array, and call action performed
			index = e.getLastIndex();
			
			// Tune mode replaces the button and device at index and clicks the button, so index
			// must be within deviceButtons. Monitor mode replaces the name at index.
			if (monitorDevices == null) {
				frame.deviceButtons[index].setText(name);
				frame.deviceButtons[index].setActionCommand(name);
				frame.deviceButtons[index].doClick();
				frame.devices[index] = name;
			} else frame.names.set(index, name);
		
		}
		
		// redraw the main dialog and close
		frame.pack(); frame.repaint();
		closeDialog();
	}

}
