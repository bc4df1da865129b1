/*
 * Shows a window with one row per device and keeps each row's reading current from a data
 * acquisition job that samples the devices each second. The constructor builds the rows first and
 * then starts the job. The job's MyDevice items call upDate with each good reading; upDate finds
 * the row through ht, labels it on its first reading and writes the value with three decimals.
 * Closing the window or choosing Exit stops the job and ends the process.
 */
package gov.velvetro.controls.fe.irm.TestDAE;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.WhatDb;
import gov.velvetro.controls.daq.items.WhatDbTune;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TestDAE extends JFrame implements WindowListener, FItemAction, ReadingCallback
{
    
  private static final long serialVersionUID = 1L;  
  
  // these are the devices that we are going to be fetching data from
  String[] devices      = { "L:GR1MID", "L:GR2MID", "L:GR3MID", "L:GR4MID", "L:GR5MID",
                            "B:FB01O ", "B:FB02O ", "B:FB03O ", "B:FB04O ", "B:FB05O ",
	    											  "I:FB01O ", "I:FB02O ", "I:FB03O ", "I:FB04O ",
		    										  "T:RF1UE ", "T:RF2UE ", "T:RF3UE ", "M:OUTTMP"};

    
  /**
   * Maps each device name, exactly as written in devices and including trailing spaces, to its row
   * index. This map and the arrays below read devices.length, so they must stay declared after
   * devices.
   */
  Hashtable<String, Integer> ht = new Hashtable<String, Integer>(devices.length);  
   
  // each of the objects that will eventually store data for us

  JPanel[]         panel = new JPanel[devices.length];
  JTextField[]     control = new JTextField[devices.length];	
  JTextField[]     name = new JTextField[devices.length];
  JTextField[]     title = new JTextField[devices.length];
  JTextField[]     reading = new JTextField[devices.length];
  JTextField[]     units = new JTextField[devices.length];

  DaqJob          job;
  
  /**
   * cnt counts the rows labeled in upDate; firstTime gates the labeling step.
   */
  int			  cnt;
  boolean		  firstTime = true;
  
  String user;

  /**
   * upDate reuses format, fieldPosition and sbuf for every reading instead of allocating new ones
   * on each call.
   */
  DecimalFormat format;
  FieldPosition fieldPosition;
  StringBuffer	sb;
  String		s = "";
  
  StringBuffer sbuf;
  
  transient WhatDaq whatDaq;
  transient WhatDb  whatDb;
  transient WhatDbTune whatDbTune;  
  
  public TestDAE()
  { 
    
    // init must run first, because the rows and ht have to exist before the job can deliver a
    // reading to upDate.
    init();
    startJob();
  }

   
  private void init()
  {
    String windowsLookAndFeel = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    
    String cpl     = windowsLookAndFeel;
    
    try
    {  
      String cross   = UIManager.getCrossPlatformLookAndFeelClassName();
      String os      = System.getProperty("os.name");
      String windows = "Windows";
      // cpl becomes the Windows look and feel when os.name contains "Windows", and the
      // cross-platform one otherwise. cpl goes only to the menu bar, while the frame itself is set
      // to the cross-platform look and feel.
      if (System.getProperty("os.name").indexOf(windows) == -1)
        cpl     = cross;
      else
        cpl     = windowsLookAndFeel;  
       
      UIManager.setLookAndFeel(cross);
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch (Exception e)
    {
      // A look-and-feel failure is only printed, and the window is still built with whatever look
      // and feel is current.
      System.out.println(e.toString()); 
    }  
      
    setTitle("DAE Data");   
    
    FMenuBar fmb = new FMenuBar(this); 
    fmb.setAuthor("J. Doe");
    fmb.setLookAndFeelClass(cpl);
    
      setJMenuBar(fmb);
    
    // There is one grid row per device, in the order of devices, so row i of the content pane
    // matches index i in ht.
    getContentPane().setLayout(new GridLayout(devices.length,1));
    setResizable(false); 
    addWindowListener(this);   
    
    GridBagConstraints c = new GridBagConstraints();
    c.weightx     = 0.0;  
    c.anchor      = GridBagConstraints.WEST;
    c.gridwidth   = GridBagConstraints.REMAINDER;

    for (int i = 0; i < devices.length; i++)
    	ht.put(devices[i], new Integer(i));
    
    for (int i = 0; i < devices.length; i++)
    {
      panel[i] = new JPanel(new GridBagLayout());
      
      control[i] = new JTextField(2);
      control[i].setBackground(Color.black);
      control[i].setForeground(Color.yellow);
      control[i].setBorder(null);
      
      name[i] = new JTextField(8);
      name[i].setBackground(Color.black);
      name[i].setForeground(Color.cyan);
      name[i].setBorder(null);
      
      title[i] = new JTextField(26);
      title[i].setBackground(Color.black);
      title[i].setForeground(Color.cyan);
      title[i].setBorder(null);
      
      reading[i] = new JTextField(10);
      reading[i].setHorizontalAlignment(JTextField.RIGHT);
      reading[i].setBackground(Color.black);
      reading[i].setForeground(Color.green);
      reading[i].setBorder(null);
      
      units[i] = new JTextField(6);
      units[i].setHorizontalAlignment(JTextField.CENTER);
      units[i].setBackground(Color.black);
      units[i].setForeground(Color.white);
      units[i].setBorder(null);
      
      panel[i].add(control[i]);
      panel[i].add(name[i]);
      panel[i].add(title[i]);
      panel[i].add(reading[i]);
      panel[i].add(units[i]);
      
      getContentPane().add(panel[i]);
    }

    pack();
    setLocation(400, 200);
    setVisible(true);
    
    // Gives three fixed decimals with no forced integer digit: 12.3456 formats as 12.346 and 0.5
    // as .500.
    format = new DecimalFormat("#####.000");
    fieldPosition = new FieldPosition(NumberFormat.FRACTION_FIELD);

    sbuf = new StringBuffer("");
    }
    
  /*
   * Readings are delivered through MyDevice.reading, which calls upDate
   */
  public void reading(WhatDaq whatDaq, int status, int errorLevel, Date td, CollectionContext context,  double result) 
  {
  }
  
  /**
   * Called by MyDevice for each good reading. A device name missing from ht makes intValue throw,
   * and the catch prints it, so that reading goes nowhere.
   */
  public void upDate(WhatDaq whatDaq, double result)
  {
	  try
	  {
		  int i = ht.get(whatDaq.getDeviceName()).intValue();

		  // A row gets its name and unit label only while firstTime holds and its name field is
		  // still empty, so each row is labeled once.
		  if (firstTime && name[i].getText().compareTo("") == 0)
		  {
			  name[i].setText(" "+devices[i]);
			  units[i].setText(whatDaq.getScaling().getLabel());

			  // The comparison uses the value of cnt from before the increment.
			  if (cnt++ == devices.length)
				  firstTime = false;
		  }

		  // format appends to the buffer it is given, so clearing the buffer first stops the
		  // previous reading from staying in front of the new one.
		  sbuf.setLength(0);

		  sb = format.format(result, sbuf, fieldPosition);
		  s = sb.toString();

		  reading[i].setText(s);
	  }
	  catch (Exception e) { System.err.println("upDate Err: "+e);} 
  }

  private void startJob()
  { 
      
	// System.getProperty returns null when this property is not set, and that null is passed on as
	// the user.
	user = System.getProperty("user.name.velvetro.gov");

	DaqUser du = new DaqUser("TestDAE", user);

	// first build the items
	AcceleratorDevicesItem items = new AcceleratorDevicesItem();
	// Each MyDevice holds this frame so that its reading callback can reach upDate.
	for (int i = 0; i < devices.length; i++)
		items.addDevice(new MyDevice(this, devices[i], 12, 0, 0));

	// Create the Source
	AcceleratorSource s = new AcceleratorSource();

	// Disposition
	DelegatingCallbackDisposition tod = new DelegatingCallbackDisposition(this);

	// create the event
	DeltaTimeEvent dte = new DeltaTimeEvent(1000L);

	// create the control
	DaqJobControl jc = new DaqJobControl();

	// now create the job
	job = new DaqJob(s, tod, items, dte, du, jc);

	try 
	{	
		// A failed start is only printed, and the window stays open with empty rows.
		job.start();
	}
	catch (Exception e) 
	{	
		System.out.println("whoops, job.start caught: "+e);
	}
	  
  }
  
  /*
   * Interface FItemAction implementation
   */
  public void menuItemSelected(ActionEvent e)
  {
    // Exit reuses windowClosing, which never reads its event, so passing null there is fine.
    if (e.getActionCommand().compareTo("Exit") == 0)
    	windowClosing(null);
  }
  
  public void fileOpenSelected(File f)
  { }
  
  public void fileSaveSelected(File f)
  { }
  
  public void fileSaveAsSelected(File f)
  { }
  
  public void menuMouseEvent(MouseEvent e)
  { }
  /*
   * end of FItemAction interface implementation
   */
  
  /*
	* WindowListener Interface implementation
	*
	* Must implement all members, but only need to support one
	*/
  public void windowDeactivated(WindowEvent e)
  {}
  
  public void windowClosed(WindowEvent e)
  {}
  public void windowDeiconified(WindowEvent e)
  {}
  public void windowOpened(WindowEvent e)
  {}
  public void windowIconified(WindowEvent e)
  {}
  
  /**
   * Errors from stop are ignored so that System.exit always runs. This is the only window event
   * that is handled.
   */
  public void windowClosing(WindowEvent e)
  {
	  try
	  { job.stop();} catch (Exception ex) { }
	  System.exit(0);
  }
  
  public void windowActivated(WindowEvent e)
  {}
  /* end of WindowListener Interface implementation */
}
