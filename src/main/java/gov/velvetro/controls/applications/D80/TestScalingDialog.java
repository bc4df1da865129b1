/*
 * Lets the user try out a property's scaling by typing a value into one of three fields and
 * pressing Enter, after which the other two fields are filled with converted values. The
 * conversions come from the ReadSetScaling object held by the DeviceProperty passed to
 * setProperty, so setProperty must be called before any field is used. The content is a
 * JOptionPane that wraps a three-row grid of label, field and unit label. Its single Close button
 * and the window close box both only hide the dialog.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class TestScalingDialog extends JDialog 
{
	/**
	 * serialVersionUID = 1L
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Public constructor
	 * @param parent
	 */
	public TestScalingDialog(JFrame parent)
	{
		// Passing true makes the dialog modal, so input to the parent frame is blocked while it is
		// shown.
		super(parent, true);
		init();
	}

	/**
	 * GUI initialization
	 *
	 */
	void init()
	{	
		setTitle("Test Scaling");
		Dimension dimTF = new Dimension(160, 20);
		rawTF.setPreferredSize(dimTF);
		primaryTF.setPreferredSize(dimTF);
		commonTF.setPreferredSize(dimTF);
		
		Dimension dimLb = new Dimension(60, 20);
		primaryUnitLb.setPreferredSize(dimLb);		
		commonUnitLb.setPreferredSize(dimLb);		
		commonLb.setPreferredSize(dimLb);		
		primaryLb.setPreferredSize(dimLb);		
		rawUnitLb.setPreferredSize(dimLb);		
		rawLb.setPreferredSize(dimLb);
		
		// All three fields share one listener, which tells them apart by the event source; a
		// JTextField fires an action when Enter is pressed.
		rawTF.addActionListener(testAction);
		primaryTF.addActionListener(testAction);
		commonTF.addActionListener(testAction);
		inputPane.setPreferredSize(new Dimension(360, 140));
		inputPane.add(rawLb,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(rawTF,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(rawUnitLb,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(primaryLb,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(primaryTF,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(primaryUnitLb,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(commonLb,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(commonTF,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		inputPane.add(commonUnitLb,
				new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		Object[] options = {"Close"};
		optionPane = new JOptionPane(inputPane,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null, options, null);
		// With the option pane as content pane, the Close button sits under the grid, and pressing
		// it sets the pane's value, which PropertyListener watches.
		setContentPane(optionPane);
		optionPane.setPreferredSize(new  Dimension(360, 140));		
		setBounds(100, 100, 360, 140);
		addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				// The dialog is only hidden, so it can be shown again with its fields and units
				// still in place.
				setVisible(false);
			}
		});
 
		optionPane.addPropertyChangeListener(new PropertyListener());
		
	}

	/**
	 * 
	 * Internal class to handle the button to close dialog.
	 *
	 */
	class PropertyListener implements PropertyChangeListener
	{
		/**
		 * Standard call back method to handle an event
		 * @param e - PropertyChangeEvent
		 */
		public void propertyChange(PropertyChangeEvent e)
		{
			Object value = optionPane.getValue();
			// Resetting the value lets a later press of Close fire another change; setting the
			// same value again would fire no event. The reset itself calls back here with
			// UNINITIALIZED_VALUE, which matches nothing.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);	
			// This is a reference comparison; it matches because the pane's value is the "Close"
			// literal from the options array, and equal literals are the same shared string
			// object.
			if (value == "Close")
			{
				setVisible(false);
			}
		}
	}
	
	/**
	 * setProperty is used to specify a DeviceProperty
	 * that has reasonable scaling.
	 * @param prop - DeviceProperty
	 */
	public void setProperty(DeviceProperty prop)
	{
		theProperty = prop;
		// With no scaling object the units read "No Unit", and any later conversion throws; the
		// exception is caught in TestScalingAction and only printed.
		if (theProperty.getPdb() != null)
		{
			primaryUnitLb.setText(((ReadSetScaling)(theProperty.getPdb())).getPrimaryUnits());
			commonUnitLb.setText(((ReadSetScaling)(theProperty.getPdb())).getCommonUnits());
		}
		else
		{
			primaryUnitLb.setText("No Unit");
			commonUnitLb.setText("No Unit");
		}
	}
	
	/**
	 * Internal class handling the calculation of raw, primary and common values.
	 *
	 */
	class TestScalingAction implements ActionListener
	{
		/**
		 * Standard call back method to handle user action.
		 * @param ae - ActionEvent
		 */
		public void actionPerformed(ActionEvent ae)
		{
			Object src = ae.getSource();
			if (src == rawTF)
			{
				try
				{
					// Raw input is read as hexadecimal, so "1F" gives 31. Text that is not valid
					// hex throws NumberFormatException, which is caught below, and the other
					// fields keep their old text.
					int raw = Integer.parseInt(rawTF.getText(), 16);
					primaryTF.setText(((ReadSetScaling)theProperty.getPdb()).pdudpu(raw) + "");
					commonTF.setText(((ReadSetScaling)theProperty.getPdb()).pdudcu(raw) + "");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			if (src == primaryTF)
			{
				try
				{
					double pri = Double.parseDouble(primaryTF.getText());
					int raw = ((ReadSetScaling)theProperty.getPdb()).pdpuud(pri);
					// The raw result is shown as upper-case hex, so 255 becomes "FF", which is the
					// same form the raw field parses.
					rawTF.setText(Integer.toHexString(raw).toUpperCase());
					commonTF.setText(((ReadSetScaling)theProperty.getPdb()).pdpucu(pri) + "");					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
			else
			if (src == commonTF)
			{
				try
				{
					// The common value is parsed as a decimal double and then converted back to
					// both a raw value and a primary value.
					double comm = Double.parseDouble(commonTF.getText());
					int raw = ((ReadSetScaling)theProperty.getPdb()).pdcuud(comm);
					rawTF.setText(Integer.toHexString(raw).toUpperCase());
					primaryTF.setText(((ReadSetScaling)theProperty.getPdb()).pdcupu(comm) + "");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}				
			}
		}
	}

	JPanel inputPane = new JPanel(new GridBagLayout());

	JLabel rawLb = new JLabel("Raw Value", SwingConstants.RIGHT);
	JLabel primaryLb = new JLabel("Primary", SwingConstants.RIGHT);
	JLabel commonLb = new JLabel("Common", SwingConstants.RIGHT);

	JTextField rawTF = new JTextField();
	JTextField primaryTF = new JTextField();
	JTextField commonTF = new JTextField();
	
	/**
	 * These unit labels start as "No Unit" and are replaced by setProperty; the raw unit label
	 * stays blank.
	 */
	JLabel primaryUnitLb = new JLabel("No Unit");
	JLabel commonUnitLb = new JLabel("No Unit");
	JLabel rawUnitLb = new JLabel();

	private JOptionPane optionPane;	
	/**
	 * A single listener instance serves all three fields.
	 */
	private TestScalingAction testAction = new TestScalingAction();
	private DeviceProperty theProperty;
	
}
