/*
 * Swing form that gathers the parts of a snapshot request and turns them into one text spec. A
 * device name typed into the text field is looked up by prefix in the device database, and the
 * matches fill the name picker. The trigger list is filled with clock events 0 through 254 when
 * the panel is built. The scope combo box only relabels the number field; getComponentValue later
 * reads that label to decide whether the number is a count or a duration. It then builds a
 * ClockTrigger, SnapScope and ReArm from the fields and joins their text forms into a
 * SnapRequest(...) string inside an ObjectSpec.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;
import gov.velvetro.controls.tools.dialogs.NumberField;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SnapRequestPanel extends JPanel implements ObjectBuilderComponent, DbServer.Constants 
{
	private static final long serialVersionUID = 1L;

	JLabel nameLabel = new JLabel();
    JTextField nameTextField = new JTextField();  
    JLabel classCodeLabel = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel triggerLabel = new JLabel();
	JLabel scopLabel = new JLabel();
	JLabel callbackLabel = new JLabel();
	JLabel reArmLabel = new JLabel();
	/**
	 * These are the items of the scope combo box. The first entry, "Rate", is selected at start,
	 * which matches the "Rate" text that jbInit gives rateLabel.
	 */
	String []rateOrDuration = {"Rate","Duration"};
	ComboBoxSearchPicker eventPicker = new ComboBoxSearchPicker();
	ComboBoxSearchPicker namePicker = new ComboBoxSearchPicker();
	/**
	 * This field holds the trigger delay, which getComponentValue passes to ClockTrigger with the
	 * event byte.
	 */
	PositiveIntField delayIntField = new PositiveIntField();
	JComboBox scopComboBox = new JComboBox(rateOrDuration);
	JLabel classNullLabel = new JLabel();
	/**
	 * The rearm delay goes into a DeltaTimeEvent, and numberIntField holds the count labelled "Max
	 * No./Hour". getComponentValue combines the two into the ReArm.
	 */
	PositiveIntField rearmDelayIntField = new PositiveIntField();
	PositiveIntField numberIntField = new PositiveIntField();
	JLabel callbackNullLabel = new JLabel();
	JLabel eventLabel = new JLabel();
	JLabel DelayLabel = new JLabel();
	JLabel rearmDelayLabel = new JLabel();
	JLabel maxLabel = new JLabel();
	JLabel rateLabel = new JLabel();
	/**
	 * getComponentValue reads this field with intValue when the label says "Rate" and with
	 * doubleValue when it says "Duration".
	 */
	NumberField numberField = new NumberField();
 
    public SnapRequestPanel()
    {
        try
        {
            // If jbInit throws, the trace is printed and the panel is left with only the parts
            // added before the failure.
            jbInit ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }
    
// **************************************************************************
//  Testing
// **************************************************************************
    public static void main (String args[])
    {
    	// This is a manual test harness that shows the panel in a modal dialog.
    	SnapRequestPanel snapRPanel = new SnapRequestPanel();
 
        while (true)
        {
            // Closing the window returns CLOSED_OPTION rather than CANCEL_OPTION, so the dialog
            // reappears. Only the Cancel button ends the loop.
            if (JOptionPane.showConfirmDialog (null,
                                               snapRPanel,
                                               "",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE,
                                               null) == JOptionPane.CANCEL_OPTION)
            {
                break;
            }
        }
    }
// **************************************************************************
//  Initialization
// **************************************************************************
    private void jbInit ()
        throws Exception
    {
        nameLabel.setText ("Device name");
        classCodeLabel.setText ("Class code");
        // The GridBagLayout is set before the components are added so that each add's
        // GridBagConstraints take effect.
        this.setLayout(gridBagLayout1);
        triggerLabel.setText("Clock Trigger");
        scopLabel.setText("Scop");
        callbackLabel.setText("Callback");
        reArmLabel.setText("Rearm");
        classNullLabel.setText("null");
      
        callbackNullLabel.setText("null");
        eventLabel.setText("Event");
        DelayLabel.setText("Delay");
        rearmDelayLabel.setText("Delay");
        maxLabel.setText("Max No./Hour");
        // Pressing Enter and typing a key both run the same device-name lookup.
        nameTextField.addActionListener 
        (
            new ActionListener ()
            {
                public void actionPerformed (ActionEvent e)
                {
                	nameTextField_actionPerformed(e);
                }
            });
        nameTextField.addKeyListener
            (
            new KeyAdapter()
               {
               public void keyTyped(KeyEvent e)
                  {
                  	nameTextField_keyTyped(e);
                  }
               });
        // Changing the scope selection only switches the rateLabel text, and getComponentValue
        // depends on that text.
        scopComboBox.addActionListener
                (
                    new ActionListener ()
                    {
                        public void actionPerformed (ActionEvent e)
                        {
                        	scopComboBox_actionPerformed(e);
                        }
                    });
        rateLabel.setText("Rate");
       
        
        // Column 0 holds the row labels. The rows are: 0 name entry, 1 name picker, 2 class code,
        // 3 trigger event and delay, 4 scope and its number, 5 callback, 6 rearm delay and max
        // count.
        this.add(nameTextField,      new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
        this.add(triggerLabel,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 0, 0));
        this.add(nameLabel,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 1, 1));
        this.add(scopLabel,     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 0, 0));
        this.add(callbackLabel,  new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 1, 1));
        this.add(reArmLabel,         new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 1, 1));
        this.add(classCodeLabel,       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(7, 3, 5, 3), 0, 0));
        this.add(eventPicker,        new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 1, 1));
        this.add(scopComboBox,    new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 0, 0));
        this.add(classNullLabel,     new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
          ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 3, 5, 3), 0, 0));  
                   
        this.add(callbackNullLabel,    new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 1, 1));
        this.add(numberIntField,    new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 1, 1));
   
        // The horizontal pad of 150 widens the trigger delay field.
        this.add(delayIntField,       new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 150, 1));
        this.add(rearmDelayIntField,         new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 80, 0));
        this.add(eventLabel,       new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 0, 0));
        this.add(DelayLabel,        new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 0, 0));
        this.add(rearmDelayLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 1, 1));
        this.add(maxLabel,              new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 1, 1));
        this.add(rateLabel,         new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 3, 5, 3), 0, 0));
        this.add(numberField,     new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 5, 3), 1, 1));

        this.add(namePicker,    new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 5, 3), 0, 0));
        
        // Setup trigger events
        String[] temp = new String[255];
        // Each item reads "hex   name    description". For example, event 26 becomes "1a   ...",
        // and getComponentValue parses the leading hex token back into the event number.
        for (int i = 0; i < 255; i++)
			{
				temp[i] = Integer.toHexString(i) + "   " +
				   ClockEvent.clockEventNumberToName (i) + "    "
				   + ClockEvent.clockEventNumberToDescription(i);

			}
        eventPicker.setItems(temp);
        
    }
    
// **************************************************************************
//  Get device names from database
// **************************************************************************
    public static String[] getMatchedDeviceName(String nameString)
    {
        // The method returns null if any exception occurs, and an empty array when nothing
        // matches.
        ArrayList <String>names = new ArrayList<String>();

        try
        {
            ResultSet results = null;
            DbServer deviceDb = null;

            // quotes are doubled so the name cannot end the SQL literal
            String safeName = (nameString == null) ? null : nameString.replace("'", "''");
                
            deviceDb = DbServer.getDbServer("adbs");
            // The trailing % makes this a prefix match. With a null argument, the concatenated
            // pattern becomes the text "null%".
            results =
                deviceDb.executeQuery ("SELECT name from accdb.device WHERE name similar to '" 
                                      + safeName + "%'");

            while (results.next())
            {
                names.add(results.getString(1));
            }
        }
        catch (SQLException e)
        {
            System.out.println("getMatchedDeviceName, SQL exception" + e);
            return(null);
        }
        catch (Exception e)
        {
            System.out.println("getMatchedDeviceName, exception" + e);
            return(null);
        }

        // convert list to an array
        String[] namesArray = new String[names.size()];
        // The matches are copied into the array in the order the result set returned them.
        for (int i = 0; i < names.size(); i++)
        {
            namesArray[i] = names.get(i);
        } 
        return(namesArray);
     }
    
// **************************************************************************
//  get device name
// **************************************************************************
    public String getDeviceName()
    {
        // A selected item is required, because toString is called on whatever getSelectedItem
        // returns.
        return (namePicker.getSelectedItem().toString());
    }
    
// **************************************************************************
//  Name field input
// **************************************************************************
    void nameTextField_actionPerformed(ActionEvent e)
    {
		// A lookup runs only once there are at least four characters. For example, "ABC" leaves
		// the picker unchanged, while "ABCD" triggers a query.
		if (nameTextField.getText().length() < 4) return;
		// The lookup goes through FTPRequestPanel's getMatchedDeviceName rather than the static
		// method in this class.
		String[] names =
			FTPRequestPanel.getMatchedDeviceName(nameTextField.getText());
		namePicker.setItems(names);
		// The first match is preselected, so getDeviceName has an item to return.
		if (names.length > 0)
		{
			namePicker.setSelectedIndex(0);
		}
    }

    void nameTextField_keyTyped(KeyEvent e)
    {
       // The key event is not used; a null is passed because the action handler ignores its
       // argument.
       nameTextField_actionPerformed(null);
    }
    
// **************************************************************************
//  Scope number and duration
// **************************************************************************
	
    void scopComboBox_actionPerformed(ActionEvent e)
    {
    	// The match ignores case. Any selection other than "Rate" sets the label to "Duration".
    	if(scopComboBox.getSelectedItem().toString().equalsIgnoreCase("Rate"))
    	{
    		rateLabel.setText("Rate");
    	}
    	else
    	{
    		rateLabel.setText("Duration");
    	}
    	
    }    
// **************************************************************************
//  Bean
// **************************************************************************
    public void setComponentValue(ObjectSpec spec)
     {
     }

    /**
     * This overload never accepts a value and always returns false.
     */
    public boolean setComponentValue( Object o )
    {
        return false;
    }

   public ObjectSpec getComponentValue()
   {
	   // The event's hex number is the first whitespace-separated token of the selected item.
	   StringTokenizer st = new StringTokenizer(eventPicker.getSelectedItem().toString());
       String s = st.nextToken().toString();

       // event items start with the event number in hex
       int i = Integer.parseInt(s, 16);
      
       // The cast keeps the low eight bits, so events above 127 become negative bytes. For
       // example, "fe" parses to 254 and is stored as -2.
       byte event = (byte)i;
      
       // Integer.parseInt throws NumberFormatException on empty or non-numeric text. This happens
       // outside the try below, so the exception reaches the caller.
       ClockTrigger clockTrigger = new ClockTrigger (event,Integer.parseInt(delayIntField.getText()));
      
       SnapScope scope;
       // The label text, kept in step by scopComboBox_actionPerformed, selects which SnapScope
       // constructor is used.
       if (rateLabel.getText().equalsIgnoreCase("Rate") )
       {
           int count = numberField.intValue();
  	     scope = new SnapScope(count); 
       }
       else 
       {
         double dur = numberField.doubleValue();
     	   scope = new SnapScope(dur);
       }
       
       DeltaTimeEvent delay = new DeltaTimeEvent (Integer.parseInt
    		   (rearmDelayIntField.getText()));
      
       ReArm rearm = new ReArm(delay,Integer.parseInt
    		   (numberIntField.getText()));
       
      try
	  {
          // The class code and callback are always written as null, matching the fixed "null"
          // labels in the form. The trigger and scope strings are joined with no separator between
          // them.
          return new ObjectSpec("java.lang.String", "SnapRequest(Name=" + getDeviceName()+
  		    		",classCode=null,"+clockTrigger.toString()+scope.toString()+",callback=null,"+rearm.toString()+")");
	  }
	  catch (Exception e)
	  {
	 	 // Any failure while building the spec is printed and produces a null result.
	 	 System.out.println ("gov.velvetro.controls.daq.items.FTPRequest " + e);
	 	 return null;
	  }
   }
   
}
