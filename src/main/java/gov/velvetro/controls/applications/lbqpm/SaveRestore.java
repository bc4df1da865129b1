/*
 * Reads, lists, compares, saves and restores the parameter sets of eight QPM circuits, in two
 * houses of four. It works both on the live devices, through DAQ jobs, and on the lbqpm_settings
 * table, through the ADBS server. A circuit is addressed as house * 4 + circuit, which picks its
 * row of device names and its quoted table key. A live read runs a job whose callbacks store
 * values in Qpm.data, and getParams then takes those arrays; a file read fills the same 2 x 96
 * layout straight from the query, so listParams, compare and restore can treat both sources alike.
 * Each job is started and waited on before the next step, and restore checks readFailed, set by
 * the file read, before it writes anything.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

/**
 * A Swing frame whose text pane receives listings and comparison reports; it is also handed to its
 * own read and write jobs, so live readings come back through the setting and settings methods
 * below.
 */
public class SaveRestore
    extends JControlsFrame
    implements SettingArrayCallback,
               SettingCompleteCallback,
               SettingCallback,
               DbServer.Constants
{

	private static final long serialVersionUID = 1L;
	/**
	 * Every failure path in this class prints to standard output and also logs a warning through
	 * this logger; nothing that is caught is rethrown.
	 */
	private static final Logger srLogger = 
        Logger.getLogger ("gov.velvetro.controls.applications.lbqpm");
	
  /**
   * The document of pane; every constructor sets it, and addText, listParams and compare append to
   * its end, so one of the constructors must have run before those calls.
   */
  private Document doc;
  // set when the last getParams server query failed or found no row
  private boolean readFailed;

  /**
   * One row per circuit, indexed house * 4 + circuit, so rows 0-3 belong to house 0 and rows 4-7
   * to house 1. Columns keep fixed roles that restore relies on: 0 inductances, 1 lead limits, 2
   * lead time constants, 3 masks, 4 circular-buffer time, 5 status sense, 6 lockout current, 7
   * voltage-to-ground limits. Column 5 holds the same name in all four rows of a house.
   */
  private String[][] paramDevices =

     {{"C_BAIND[]", "C_BAQPLX[]", "C_BAQPLV[]", "C_BASTEM[]", "C_BACBC", "C_B0STAS", "C_BARLC", "C_BAVGLM[]"},
      {"C_BBIND[]", "C_BBQPLX[]", "C_BBQPLV[]", "C_BBSTEM[]", "C_BBCBC", "C_B0STAS", "C_BBRLC", "C_BBVGLM[]"},
      {"C_BCIND[]", "C_BCQPLX[]", "C_BCQPLV[]", "C_BCSTEM[]", "C_BCCBC", "C_B0STAS", "C_BCRLC", "C_BCVGLM[]"},
      {"C_BDIND[]", "C_BDQPLX[]", "C_BDQPLV[]", "C_BDSTEM[]", "C_BDCBC", "C_B0STAS", "C_BDRLC", "C_BDVGLM[]"},
      {"C_DAIND[]", "C_DAQPLX[]", "C_DAQPLV[]", "C_DASTEM[]", "C_DACBC", "C_D0STAS", "C_DARLC", "C_DAVGLM[]"},
      {"C_DBIND[]", "C_DBQPLX[]", "C_DBQPLV[]", "C_DBSTEM[]", "C_DBCBC", "C_D0STAS", "C_DBRLC", "C_DBVGLM[]"},
      {"C_DCIND[]", "C_DCQPLX[]", "C_DCQPLV[]", "C_DCSTEM[]", "C_DCCBC", "C_D0STAS", "C_DCRLC", "C_DCVGLM[]"},
      {"C_DDIND[]", "C_DDQPLX[]", "C_DDQPLV[]", "C_DDSTEM[]", "C_DDCBC", "C_D0STAS", "C_DDRLC", "C_DDVGLM[]"}
     };

  /**
   * Table keys, already quoted so they can be pasted straight into the SQL WHERE clause. They use
   * the same house * 4 + circuit index as paramDevices; for example, house 1 circuit 2 gives index
   * 6 and key 'DC'.
   */
  private static String[] names = 
        {"'BA'", "'BB'", "'BC'", "'BD'", "'DA'", "'DB'", "'DC'", "'DD'"};

  private JScrollPane scroller = new JScrollPane();
  private JTextPane pane = new JTextPane();

  /**
   * Listing window: the pane sits in a 740 x 360 scroll view that listParams output is appended
   * to.
   */
  public SaveRestore () {
       pane.setCharacterAttributes (new SimpleAttributeSet (), true);
       pane.setText ("Parameter Listing ");

       doc = pane.getDocument();
       scroller.setViewportView (pane);   
       scroller.setPreferredSize(new Dimension(740,360));
       setTitle("QPM Parameters");
       getContentPane().add(scroller);  // holds the listing
       validate();

   }

  /**
   * With saving true this builds a small 250 x 40 status pane without scrolling. With saving false
   * it builds a 550 x 800 pane inside a 550 x 350 scroller, so compare reports longer than the
   * view can still be scrolled.
   */
  public SaveRestore (boolean saving) {

       pane.setCharacterAttributes (new SimpleAttributeSet (), true);
       if(saving){
        pane.setText ("Saving File for QPM ");
        pane.setPreferredSize (new Dimension (250,40));
        doc = pane.getDocument ();
        getContentPane().add(pane);
       }
       else {
        pane.setText ("Comparing File and Qpm");
        pane.setPreferredSize (new Dimension (550,800));
        doc = pane.getDocument (); 
        scroller.setViewportView (pane);
        scroller.setPreferredSize (new Dimension (550, 350));
        getContentPane().add(scroller);
                 
       }
       validate();
   }

  /**
   * A small message window that shows only the given text.
   */
  public SaveRestore (String message) {

       pane.setCharacterAttributes (new SimpleAttributeSet (), true);
       pane.setText (message);
       pane.setPreferredSize (new Dimension (280,80));
       doc = pane.getDocument (); 
       setSize (350,200);
       getContentPane().add (pane);             
       validate();
   }

   /**
    * Appends at the current end of the document; a failed insert is only printed and logged, so
    * the caller never learns the text was dropped.
    */
   public void addText (String text) {
        try{  
          doc.insertString (doc.getLength(), text, new SimpleAttributeSet ());
                                                                                                     
        }catch(Exception e) { System.out.println(e.getMessage());
		srLogger.warning(e.getMessage());}
   }

   /**
    * Builds a one-shot read of the listed devices from the accelerator; the job is not started
    * here. Not being connected only prints a note and the job is still built; only a null DaqUser
    * stops it, with an exception.
    */
   private DaqJob initJob (String[] device ) throws Exception
    {

        // Make sure we are connected.

        if (!ApplicationManager.getDaeSupport ().isConnected ()){
            System.out.println ("First Connect to DAE");
        }

        // Access the connection.

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport ().getDaqUser ();

            if (user != null) {

                // Create the data set.

               AcceleratorDevicesItem item = new AcceleratorDevicesItem();

               // Devices are added in array order; an empty array yields a job with no devices.
               for(int i = 0;i < device.length ;i++) {

                   AcceleratorDevice name =  new AcceleratorDevice(device[i]);
                   item.addDevice(name);
               }

               DataSource from = new AcceleratorSource ();
               // The disposition is given this object, which implements the setting callbacks, so
               // readings reach setting and settings in this class.
               DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

                // Build the job to initiate the readings.

                OnceImmediateEvent event = new OnceImmediateEvent();
                DaqJobControl control = new DaqJobControl ();

                return  new DaqJob (
                    from, to, item, event, user, control);
            }
            else {
                throw new Exception ("connection is unavailable");
            }

	}
  
    /**
     * Same as the single-list version, but it always walks exactly the first 8 rows, so the table
     * must have at least 8 rows. It reads every device of all eight circuits in one job.
     */
    private DaqJob initJob (String[][] device ) throws Exception
    {

        // Make sure we are connected.

        if (!ApplicationManager.getDaeSupport ().isConnected ()){
            System.out.println ("First Connect to DAE");
        }

        // Access the connection.

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport ().getDaqUser ();

            if (user != null) 
            {

                // Create the data set.

               AcceleratorDevicesItem item = new AcceleratorDevicesItem();

               for(int j = 0;j < 8 ;j++ )
               {
                
                 for(int i = 0;i < device[j].length ; i++) {

                  AcceleratorDevice name =  new AcceleratorDevice(device[j][i]);
                  item.addDevice(name);
                 }
               }

               DataSource from = new AcceleratorSource ();
               DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

                // Build the job to initiate the readings.

                OnceImmediateEvent event = new OnceImmediateEvent();
                DaqJobControl control = new DaqJobControl ();

                return  new DaqJob (
                    from, to, item, event, user, control);
            }
            else {
                throw new Exception ("connection is unavailable");
            }

	}
  
    /**
     * Builds a one-shot write of an array device: the source is a UserSettingSource over this
     * object and the destination is the accelerator. Unlike initJob, it does not check for a null
     * DaqUser.
     */
    public DaqJob initSetJob(String setdevice, int length, double[] setting) 
    {
      if (!ApplicationManager.getDaeSupport ().isConnected ()){
            System.out.println ("First Connect to DAE");
        }

      DaqUser user = (DaqUser)ApplicationManager.getDaeSupport ().getDaqUser ();

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      // The size handed to the device is length * 4, four per element; for example, restore
      // writing six inductances passes 24. setting may be longer than length (restore passes a
      // 32-entry buffer), and only length sets the size. The 13 and 0 are passed as they stand.
      item.addDevice(new AcceleratorDevice (setdevice,13,length * 4,0,new SettingHolder(setting))); 

               // Create an instance of a UserSettingSource.

      DataSource  from = new UserSettingSource(this);

               // Creating an instance of an AcceleratorDisposition.

      AcceleratorDisposition to = new AcceleratorDisposition();

                // Build the job.

      OnceImmediateEvent event = new OnceImmediateEvent();
      DaqJobControl control = new DaqJobControl ();

      return  new DaqJob (from,to,item,event,user,control);
   }
    
    /**
     * Reports a failed setting: error 0 is silent, and any other code is printed, shown in red in
     * the main message window and logged, all using the AcnetError text. Nothing here stops the
     * remaining writes.
     */
    @Override
    public void settingComplete (WhatDaq device, int element, int error, Date timeStamp, CollectionContext context)
    {
      if(error != 0)
      {
       System.out.println(device.getNameString() + "\tError on setting = " +
                          AcnetError.getText (error));
       Qpm.lowbetaQpm.messageWindow.info(
                    "Error on setting " + device.getDeviceName() + 
                    " = " + AcnetError.getText (error),Color.red);
	   srLogger.warning(AcnetError.getText (error));
       
      }
    
    }
  /**
   * Scalar variant of initSetJob. The size is 2 for names ending in CBC (the circular-buffer time
   * device in column 4) and 4 otherwise; for example, C_BARLC gives 4.
   */
  public DaqJob initSetJob (String setdevice, double setting)
  {
    if (!ApplicationManager.getDaeSupport().isConnected())
      System.out.println("First Connect to DAE");

  DaqUser user =
            (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
  int length;
    if(setdevice.endsWith("CBC")) {
      length = 2;
    }
    else {
      length = 4;
    }


AcceleratorDevicesItem  item=new AcceleratorDevicesItem();
 
  // The scalar is boxed into a Double for the holder, where the array variant passes the array.
  item.addDevice(new AcceleratorDevice (setdevice,13,length,0,new SettingHolder (new Double (setting))));
  DataSource from = new UserSettingSource(
        this);

  AcceleratorDisposition to = new AcceleratorDisposition();
  OnceImmediateEvent event = new OnceImmediateEvent();
  DaqJobControl control = new DaqJobControl();

  return new DaqJob (
   from,
   to,
   item,
   event,
   user,
   control);
 }
  /**
   * Runs a job to completion on the caller's thread, so each caller continues only after its job
   * has finished. getParams depends on this before taking Qpm.data, and restore depends on it
   * before refilling its shared buffer. Start and wait failures are logged and swallowed, so
   * callers cannot tell a failed job from a good one.
   */
  private void startJob (DaqJob anyJob)
    {
		try {
        anyJob.start ();
        anyJob.waitForCompletion();
        } catch (Exception e) {
            System.out.println("exception =" + e.getMessage());
           srLogger.warning(e.getMessage());
        }
    }
     
    /**
     * Array readings with error 0 go to Qpm.data through setQpmSetData, keyed by device; an error
     * is only printed and logged, and Qpm.data is not touched for that reading.
     */
    @Override
    public void settings (WhatDaq device, int element, int error, Date timeStamp, CollectionContext context, double[] setting)
    {
      if(error == 0) {
        Qpm.data.setQpmSetData(device,setting);
        }
     else {
       System.out.println(AcnetError.getText (error));
       srLogger.warning(AcnetError.getText (error));
     }
    }
  /**
   * Scalar floating readings with error 0 go to Qpm.data through setQpmData; errors are handled as
   * in settings.
   */
  @Override
  public void setting (WhatDaq device, int element,int error, Date timeStamp,CollectionContext context, double setting )
  {
    if(error == 0) {
       Qpm.data.setQpmData(device,setting);
       }
     else {
       System.out.println(AcnetError.getText (error));
       srLogger.warning(AcnetError.getText (error));
       }
   
  }
  /**
   * Integer readings with error 0 go to Qpm.data through setQpmStatusData; errors are handled as
   * in the other callbacks.
   */
  public void setting (WhatDaq device, int element,int error, Date timeStamp,CollectionContext context, int  setting ) {

    if(error == 0) {
       Qpm.data.setQpmStatusData(device,setting);
       }
     else {
       System.out.println(AcnetError.getText (error));
       srLogger.warning(AcnetError.getText (error));
    }
   
  }
  
  /**
   * Returns a 2 x 96 pair: row 0 holds circuit parameters and row 1 power-lead data, in the slots
   * that listParams, compare and restore expect. With file false it reads the circuit's eight live
   * devices, then takes Qpm.data's arrays for that house and circuit. With file true it fills from
   * the table row, and slots it does not write stay 0.
   */
  public double[][] getParams (int house,int circuit, boolean file)
  {
  double[][] results = new double[2][96];
  if (!file) {
   try{
      // Uses paramDevices row house * 4 + circuit; for example, house 0 circuit 3 reads row 3.
      startJob (initJob (paramDevices[house * 4 + circuit]));
   } catch(Exception e) {
    System.out.println(e.getMessage());
	srLogger.warning(e.getMessage());
   }
         // Qpm.data's arrays are taken even when the job failed, so a failed live read returns
         // whatever Qpm.data held before.
         results[0] = Qpm.data.getQpmData(house,circuit);
         results[1] = Qpm.data.getLeadData(house,circuit);
   }
   else {
   // Cleared only on the file path; a live read leaves the flag as the last file read set it.
   readFailed = false;
    try{
   // Columns come back 1-based in SELECT order: 1-8 ind0-ind7, 9 status_sense, 10-17 the
   // event/status pairs, 18 lockout_i, 19-26 tc_lead0-7, 27-58 four tolerances per lead, 59-64 the
   // three lo/hi vtg pairs and 65 cb_time. Every get call below depends on this order.
   CachedResultSet fileData = ADBS.executeQuery ("SELECT " +
                        "ind0,ind1,ind2,ind3,ind4,ind5,ind6,ind7," +
                        "status_sense," +
                        "dex_event,dex_status," +
                        "cb_event,cb_status," +
                        "abort_event,abort_status," +
                        "ce_event,ce_status," +
                        "lockout_i,"+
                        "tc_lead0,tc_lead1,tc_lead2,tc_lead3,tc_lead4,tc_lead5," +
                        "tc_lead6,tc_lead7,"+
                        "lovtol_lead0,lortol_lead0,hivtol_lead0,hirtol_lead0," +
                        "lovtol_lead1,lortol_lead1,hivtol_lead1,hirtol_lead1," +
                        "lovtol_lead2,lortol_lead2,hivtol_lead2,hirtol_lead2,"+
                        "lovtol_lead3,lortol_lead3,hivtol_lead3,hirtol_lead3,"+
                        "lovtol_lead4,lortol_lead4,hivtol_lead4,hirtol_lead4,"+
                        "lovtol_lead5,lortol_lead5,hivtol_lead5,hirtol_lead5,"+
                        "lovtol_lead6,lortol_lead6,hivtol_lead6,hirtol_lead6,"+
                        "lovtol_lead7,lortol_lead7,hivtol_lead7,hirtol_lead7,"+
                        "loLim_vtg0,hiLim_vtg0,loLim_vtg1,hiLim_vtg1,"+
                        "loLim_vtg2,hiLim_vtg2,cb_time "+
                        "FROM appdb.dbowner.lbqpm_settings "+
                        "WHERE house=" + names[house * 4 + circuit]);  //must read in different formats because of different
   //number of elements for different circuits                     
    if(circuit == 0) {
      // Circuit 0 layout: all eight inductances go to row 0 slots 24-31, and eight lead time
      // constants go to row 1 slots 8-15.
      for(int i = 1; i < 9; i++) {
        // Each cell goes through toString and Double parsing, so a null cell or non-numeric text
        // throws and ends the fill at that point.
        results[0][i + 23] = new Double(fileData.get(0,i).toString()).doubleValue();  //params[0] inductances
        results[1][i + 7] = new Double(fileData.get(0,i + 18).toString()).doubleValue();  //lead data [1] lead tc's
      }
      // The 32 tolerances go to row 1 slots 48-79 in table order per lead: lo voltage, lo
      // resistive, hi voltage, hi resistive. For example, i = 5 reads column 31, lovtol_lead1,
      // into slot 52.
      for(int i = 1; i < 33; i++) {
      results[1][i + 47] = new Double(fileData.get(0,i + 26).toString()).doubleValue(); //lead data[1] limits  
       }
     }
     // Circuits 1 and 2 take eight inductances into slots 16-23, but only four lead time constants
     // (columns 19-22 to slots 4-7) and 16 tolerances (columns 27-42 to slots 24-39).
     if(circuit == 1 || circuit == 2) {
      for(int i = 1; i < 9; i++) {
        results[0][i + 15] = new Double(fileData.get(0,i).toString()).doubleValue();  //params[0] inductances
      }
      for(int i = 1; i < 5; i++) {
        results[1][i + 3] = new Double(fileData.get(0,i + 18).toString()).doubleValue();  //lead data [1] lead tc's
      }
      for(int i = 1; i < 17; i++) {
      results[1][i + 23] = new Double(fileData.get(0,i + 26).toString()).doubleValue(); //lead data[1] limits  
       }
     }
     // Circuit 3 differs from circuits 1 and 2 only in its inductance slots, 32-39.
     if(circuit == 3) {
      for(int i = 1; i < 9; i++) {
        results[0][i + 31] = new Double(fileData.get(0,i).toString()).doubleValue();  //params[0] inductances
      }
      for(int i = 1; i < 5; i++) {
        results[1][i + 3] = new Double(fileData.get(0,i + 18).toString()).doubleValue();  //lead data [1] lead tc's
      } 
      for(int i = 1; i < 17; i++) {
      results[1][i + 23] = new Double(fileData.get(0,i + 26).toString()).doubleValue(); //lead data[1] limits  
       }
     }
      // This part applies to every circuit: status sense goes to slot 89, the masks to slots 71-78
      // (status masks 71-74, event masks 75-78, each group ordered de-excite, CE, abort, circular
      // buffer) and the lockout current to slot 88.
      results[0][89] = new Double(fileData.get(0,9).toString()).doubleValue();  // Status Sense only 1 value
       //masks
      results[0][75] = new Double(fileData.get(0,10).toString()).doubleValue();  //dex mask
      results[0][71] = new Double(fileData.get(0,11).toString()).doubleValue();  //dex mask
      results[0][78] = new Double(fileData.get(0,12).toString()).doubleValue();  //cb mask
      results[0][74] = new Double(fileData.get(0,13).toString()).doubleValue();  //cb mask
      results[0][77] = new Double(fileData.get(0,14).toString()).doubleValue();  //abort mask
      results[0][73] = new Double(fileData.get(0,15).toString()).doubleValue();  //abort mask
      results[0][76] = new Double(fileData.get(0,16).toString()).doubleValue();  //ce mask
      // The CE status mask goes to slot 72.
      results[0][72] = new Double(fileData.get(0,17).toString()).doubleValue();  
      results[0][88] = new Double(fileData.get(0,18).toString()).doubleValue();  //Lockout current
      //CB Pre-event retention time 
      results[0][57] = new Double(fileData.get(0,65).toString()).doubleValue();
      //Voltages C to Gnd and limits
      for(int i = 1; i < 7; i++) {
        // Columns 59-64 go to slots 90-95, so even slots hold lo limits and odd slots hi limits;
        // for example, i = 2 moves hiLim_vtg0 (column 60) to slot 91.
        results[0][i + 89] = new Double(fileData.get(0,i + 58).toString()).doubleValue();  
      }
      }
      catch(Exception e){System.out.println(e.getMessage());
		  srLogger.warning(e.getMessage());
		  // Any exception lands here, including a missing row or an unparsable cell. Slots filled
		  // before it keep their values and the rest stay 0, which is why restore checks
		  // readFailed instead of trusting the array.
		  readFailed = true;}

     }
      
      return results;
    }    
  
  /**
   * With file false, reads all 64 devices of both houses in one job, leaving the results in
   * Qpm.data through the callbacks; with file true it does nothing.
   */
  public void getParams (boolean file)
  {
   if(!file) {
   try{
      startJob (initJob (paramDevices));
      } catch(Exception e) {System.out.println(e.getMessage());
	  srLogger.warning(e.getMessage());}
 }

  }
  
  /**
   * Has an empty body, so calling it has no effect.
   */
  public void getParams (int house,boolean file)
  {
  }



  /**
   * Appends a tab-separated report of one circuit to the document, taking values from the devices
   * or the table according to file. getParams is called twice, once for each row, so a live
   * listing reads the devices twice and a file listing runs the query twice.
   */
  public void listParams (int house, int circuit, boolean file)
  {
  double[] params = new double[96];
  double[] leads = new double[96];
  String line = new String("   ");
  params = getParams(house,circuit,file)[0];
  leads = getParams(house,circuit,file)[1];
  if(!file) {
    // The heading names the source and the quoted circuit key.
    line = line + " From QPM  " + names[house * 4 + circuit]+"\n\n Inductances = \t";
  }
  else {
    line = line + " From File  " + names[house * 4 + circuit] + "\n\n Inductances = \t";
  }
  // Circuit 0 lists six inductances from slots 24-29, although eight are stored, and eight leads.
  // Lead k's tolerances sit at 48 + 4k (lo voltage), then +1 lo resistive, +2 hi voltage and +3 hi
  // resistive; for example, lead 2's lo voltage comes from slot 56.
  if(circuit == 0) {
   for(int i = 0; i < 6; i++) {
    // Narrowing to Float shows each value at float precision rather than the full double.
    line = line + new Float(params[i + 24]).toString() +"\t ";
   }

   line = line + "\n\n PowerLeads  \t0\t1\t2\t3\t4\t5\t6\t7";
   line = line + "\n Time Constant\t" + new Float(leads[8]).toString() +"\t" +
                 new Float(leads[9]).toString() + "\t" + 
                 new Float(leads[10]).toString() + "\t" +
                 new Float(leads[11]).toString() + "\t" + 
                 new Float(leads[12]).toString() + "\t" +
                 new Float(leads[13]).toString() + "\t" + 
                 new Float(leads[14]).toString() + "\t" +
                 new Float(leads[15]).toString();
   line = line + "\n Lo Voltage Tol\t" + new Float(leads[48]).toString() +"\t" +
                 new Float(leads[52]).toString() + "\t" + 
                 new Float(leads[56]).toString() + "\t" +
                 new Float(leads[60]).toString() + "\t" + 
                 new Float(leads[64]).toString() + "\t" +
                 new Float(leads[68]).toString() + "\t" + 
                 new Float(leads[72]).toString() + "\t" +
                 new Float(leads[76]).toString();
   line = line + "\n Hi Voltage Tol\t" + new Float(leads[50]).toString() +"\t" +
                 new Float(leads[54]).toString() + "\t" + 
                 new Float(leads[58]).toString() + "\t" +
                 new Float(leads[62]).toString() + "\t" + 
                 new Float(leads[66]).toString() + "\t" +
                 new Float(leads[70]).toString() + "\t" + 
                 new Float(leads[74]).toString() + "\t" +
                 new Float(leads[78]).toString();
   line = line + "\n Lo Resistive Tol\t" + new Float(leads[49]).toString() +"\t" +
                 new Float(leads[53]).toString() + "\t" + 
                 new Float(leads[57]).toString() + "\t" +
                 new Float(leads[61]).toString() + "\t" + 
                 new Float(leads[65]).toString() + "\t" +
                 new Float(leads[69]).toString() + "\t" + 
                 new Float(leads[73]).toString() + "\t" +
                 new Float(leads[77]).toString();
   line = line + "\n Hi Resistive Tol\t" + new Float(leads[51]).toString() +"\t" +
                 new Float(leads[55]).toString() + "\t" + 
                 new Float(leads[59]).toString() + "\t" +
                 new Float(leads[63]).toString() + "\t" + 
                 new Float(leads[67]).toString() + "\t" +
                 new Float(leads[71]).toString() + "\t" + 
                 new Float(leads[75]).toString() + "\t" +
                 new Float(leads[79]).toString();
  }
// Circuits 1 and 2 list four inductances from slots 16-19 and four leads, with time constants at
// 4-7 and tolerances from 24 + 4k.
if(circuit == 1 || circuit == 2) {
 for(int i = 0; i < 4; i++) {
   line = line + new Float(params[i + 16]).toString() +"\t ";
 }
  line = line + "\n\n PowerLeads\t0\t1\t2\t3";
  line = line + "\n Time Constant\t" + new Float(leads[4]).toString() +"\t" +
                 new Float(leads[5]).toString() + "\t" + 
                 new Float(leads[6]).toString() + "\t" +
                 new Float(leads[7]).toString();
  line = line + "\n Lo Voltage Tol\t" + new Float(leads[24]).toString() +"\t" +
                 new Float(leads[28]).toString() + "\t" + 
                 new Float(leads[32]).toString() + "\t" +
                 new Float(leads[36]).toString();
  line = line + "\n Hi Voltage Tol\t" + new Float(leads[26]).toString() +"\t" +
                 new Float(leads[30]).toString() + "\t" + 
                 new Float(leads[34]).toString() + "\t" +
                 new Float(leads[38]).toString();
  line = line + "\n Lo Resistive Tol\t" + new Float(leads[25]).toString() +"\t" +
                 new Float(leads[29]).toString() + "\t" + 
                 new Float(leads[33]).toString() + "\t" +
                 new Float(leads[37]).toString();
  line = line + "\n Hi Resistive Tol\t" + new Float(leads[27]).toString() +"\t" +
                 new Float(leads[31]).toString() + "\t" + 
                 new Float(leads[35]).toString() + "\t" +
                 new Float(leads[39]).toString();
  
}                    
   // Circuit 3 lists eight inductances from slots 32-39; its lead rows are laid out as for
   // circuits 1 and 2.
   if(circuit == 3) {
    for(int i = 0; i < 8; i++){
    line = line + new Float(params[i + 32]).toString() + "\t ";
    }
    line = line + "\n\n PowerLeads\t0\t1\t2\t3";
    line = line + "\n Time Constant\t" + new Float(leads[4]).toString() +"\t" +
                 new Float(leads[5]).toString() + "\t" + 
                 new Float(leads[6]).toString() + "\t" +
                 new Float(leads[7]).toString();
    line = line + "\n Lo Voltage Tol\t" + new Float(leads[24]).toString() +"\t" +
                 new Float(leads[28]).toString() + "\t" + 
                 new Float(leads[32]).toString() + "\t" +
                 new Float(leads[36]).toString();
    line = line + "\n Hi Voltage Tol\t" + new Float(leads[26]).toString() +"\t" +
                 new Float(leads[30]).toString() + "\t" + 
                 new Float(leads[34]).toString() + "\t" +
                 new Float(leads[38]).toString();
    line = line + "\n Lo Resistive Tol\t" + new Float(leads[25]).toString() +"\t" +
                 new Float(leads[29]).toString() + "\t" + 
                 new Float(leads[33]).toString() + "\t" +
                 new Float(leads[37]).toString();
    line = line + "\n Hi Resistive Tol\t" + new Float(leads[27]).toString() +"\t" +
                 new Float(leads[31]).toString() + "\t" + 
                 new Float(leads[35]).toString() + "\t" +
                 new Float(leads[39]).toString();

    } 
     // The remaining lines are the same for every circuit.
     line = line + "\n\nCB Pre-event Retention Time = " + 
                 new Float(params[57]).toString();
     line = line + "\nReboot Lockout Current = " + 
                   new Float(params[88]).toString();
    // Status sense and masks are truncated to int and shown in hex.
    line = line + "\nStatus Sense = " + Integer.toHexString((int)params[89]);
    line = line + "\n\n Masks\tDe-excite\tCE off\tAbort\tCirBuffer";
    // Status masks come from slots 71-74 and event masks from 75-78, in the heading's column
    // order: de-excite, CE, abort, circular buffer.
    line = line + "\n Status \t" + Integer.toHexString((int)params[71]) + "\t" +
                 Integer.toHexString((int)params[72]) + "\t" + 
                 Integer.toHexString((int)params[73]) + "\t" +
                 Integer.toHexString((int)params[74]);
    line = line + "\n Events\t" + Integer.toHexString((int)params[75]) + "\t" +
                 Integer.toHexString((int)params[76]) + "\t" + 
                 Integer.toHexString((int)params[77]) + "\t" +
                 Integer.toHexString((int)params[78]);

     // Voltage-to-ground limits: lo values come from the even slots 90, 92 and 94, hi values from
     // the odd slots.
     line = line + "\n\n V To Gnd  \t PS+ \tcenter\t PS- ";
     line = line + "\n Lo Limits  \t" + new Float(params[90]).toString() +"\t" +
                 new Float(params[92]).toString() + "\t" + 
                 new Float(params[94]).toString();
    line = line + "\n hi Limits   \t" + new Float(params[91]).toString() +"\t" +
                 new Float(params[93]).toString() + "\t" + 
                 new Float(params[95]).toString()+ "\n\n";

  try{  
    // The whole report goes in one insert; if it fails, the report is dropped and the failure is
    // only logged.
    doc.insertString (doc.getLength(), line, new SimpleAttributeSet ());
    
  }catch(Exception e) {System.out.println(e.getMessage());
  srLogger.warning(e.getMessage());}
 }

  /**
   * Reads the file set, then the live set, for one circuit; appends one line per differing value
   * to the document and returns true only when nothing differs. readFailed is not consulted here,
   * so values left at 0 by a partial file read are compared like any others.
   */
  public boolean compare (int house, int circuit)
  {
    double[][] file = new double[2][96];
    double[][] sets = new double[2][96];
    // Every report line ends with "\n\r", starting with this circuit heading.
    String message = new String("\n\rCircuit = " + names[house * 4 + circuit]+"\n\r\t");
    boolean compare = true;
      file = getParams(house,circuit,true);
      sets = getParams(house,circuit,false);
      if(circuit == 0) {
       for(int i = 0; i < 6; i++){
        // Inductances and lead tolerances count as equal when their float strings match, ignoring
        // case, so differences below float precision pass; for example, 1.00000001 and 1.0 both
        // print "1.0".
        if (!new Float(file[0][i + 24]).toString().equalsIgnoreCase(new Float(sets[0][i + 24]).toString())) { //inductances
          // The file value is printed as a full double, the device value as a float.
          message = message + " File = " + new Double(file[0][i + 24]).toString() + "\t QPM = " + new Float(sets[0][i + 24]).toString() + "\t Inductance[" + i + "]\n\r";
          compare = false;
        }
       }
       for(int i = 0; i < 8; i++){
        // Time constants are compared as exact doubles, unlike the float-string test above, so any
        // difference counts.
        if (file[1][i + 8] != sets[1][i + 8]){  //leads[1] = tc's for circuit
          message = message + " File = " + new Double(file[1][i + 8]).toString() + " \t QPM = " + new Float(sets[1][i + 8]).toString() + "\t Power Lead Time Constant[" + i + "]\n\r";
          compare = false;
        } 
       }
       for(int i = 0; i < 32; i++){
          if (!new Float(file[1][i + 48]).toString().equalsIgnoreCase(new Float(sets[1][i + 48]).toString())){  //leads[1] = limits for circuit
            // getLimitName(i) labels the lead and tolerance kind from the offset i.
            message = message + " File = " + new Double(file[1][i + 48]).toString() + "\t QPM = " + new Float(sets[1][i + 48]).toString() + getLimitName(i);
            compare = false;    
          }
        }                        
     }
     // Circuits 1 and 2 compare four inductances from slot 16, four time constants from slot 4 and
     // 16 tolerances from slot 24.
     if(circuit == 1 || circuit == 2) {
      for(int i = 0; i < 4; i++){
        if (!new Float(file[0][i + 16]).toString().equalsIgnoreCase(new Float(sets[0][i + 16]).toString()))  { //inductances
          message = message + " File = " + new Double(file[0][i + 16]).toString() + "\t QPM = " + new Float(sets[0][i + 16]).toString() + "\t Inductance[" + i + "]\n\r";
          compare = false;
        } 
      }
      for(int i = 0; i < 4; i++){
        if (file[1][i + 4] != sets[1][i + 4]){  //leads[1] = tc's for circuit
          message = message + " File = " + new Double(file[1][i + 4]).toString() + "\t QPM = " + new Float(sets[1][i + 4]).toString() + "\t Power Lead Time Constant[" + i + "]\n\r";
          compare = false;
        } 
      }
      for(int i = 0; i < 16; i++){
         if (!new Float(file[1][i + 24]).toString().equalsIgnoreCase(new Float(sets[1][i + 24]).toString()))  {  //leads[1] = limits for circuit
          message = message + " File = " +new Double(file[1][i + 24]).toString() + "\t QPM = " + new Float(sets[1][i + 24]).toString() + getLimitName(i);
          compare = false;    
        }
      }                        
    }
    // Circuit 3 compares eight inductances from slot 32; its lead checks match circuits 1 and 2.
    if(circuit == 3) {
     for(int i = 0; i < 8; i++) {
        if (!new Float(file[0][i + 32]).toString().equalsIgnoreCase(new Float(sets[0][i + 32]).toString()))  { //inductances
          message = message + " File = " + new Double(file[0][i + 32]).toString() + "\t QPM = " + new Float(sets[0][i + 32]).toString() + "\t Inductance[" + i + "]\n\r";
          compare = false;
        } 
      }
      for(int i = 0; i < 4; i++) {
        if (file[1][i + 4] != sets[1][i + 4])  {  //leads[1] = tc's for circuit
          message = message + " File = " + new Double(file[1][i + 4]).toString() + "\t QPM = " + new Float(sets[1][i + 4]).toString() + "\t Power Lead Time Constant[" + i + "]\n\r";
          compare = false;
        } 
      }
    for(int i = 0; i < 16; i++) {
          if (!new Float(file[1][i + 24]).toString().equalsIgnoreCase(new Float(sets[1][i + 24]).toString()))  {  //leads[1] = limits for circuit
          message = message + " File =  " + new Double(file[1][i + 24]).toString() + "\t QPM = " + new Float(sets[1][i + 24]).toString() + getLimitName(i);
          compare = false;    
        }
      } 
                       
    } 
    // The masks are compared exactly, and getMaskName(i) gives the label for slot 71 + i.
    for(int i = 0; i < 8; i++) {
       if (file[0][i + 71] != sets[0][i + 71])  { //status and event masks
          message = message + " File = "  + Integer.toHexString((int)file[0][i + 71]) + "\t QPM = " + Integer.toHexString((int)sets[0][i + 71]) + getMaskName(i);
          compare = false;
       }
    }
    // The circular-buffer time, lockout current and status sense are compared exactly.
    if(file[0][57] != sets[0][57]) {
          message = message + " File = " + new Float(file[0][57]).toString() + "\t QPM = " +  new Float(sets[0][57]).toString() + "\t Circular Buffer Pre-event Time" + "\n\r";
          compare = false;
    }
    if(file[0][88] != sets[0][88]) {
          message = message + " File = " + new Float(file[0][88]).toString() + "\t QPM = " +  new Float(sets[0][88]).toString() + "\t Reboot Lockout Current" + "\n\r";
          compare = false;
    }
    if(file[0][89] != sets[0][89]) {
          message = message + " File = "  + Integer.toHexString((int)file[0][89]) + "\t QPM = " +  Integer.toHexString((int)sets[0][89]) + "\t Status Sense" + "\n\r";
          compare = false;
    }
    // The vtg limits are compared exactly; i counts slots 90-95, so an even i is a lo limit.
    for(int i = 0; i < 6; i++) {
      if (file[0][i + 90] != sets[0][i + 90]) {
          message = message + " File = " + new Float(file[0][i + 90]).toString() +"\t QPM = " +  new Float(sets[0][i + 90]).toString() + "\t VTG Limit[" + i + "]"+ "\n\r";
          compare = false;
       }  
    }
    try{ 
      doc.insertString (doc.getLength(), message,new SimpleAttributeSet());     
    }catch(Exception e) {System.out.println(e.getMessage());
	srLogger.warning(e.getMessage());}
    return compare;
  }

  /**
   * Labels tolerance offset ii: ii % 4 picks the kind in table order, and ii / 4 gives the lead
   * number. For example, ii = 6 gives "Lead 1 high voltage tol.". A negative ii yields a negative
   * remainder and the default text.
   */
  private String getLimitName (int ii){
   StringBuffer limit = new StringBuffer();

    switch (ii % 4){
      case 0:
         limit.append ("\tLead "+ii/4+" low voltage tol."+"\n\r");
         break;
      case 1:
        limit.append("\tLead "+ii/4+" low resistive tol."+"\n\r");
        break;
      case 2:
        limit.append ("\tLead "+ii/4+" high voltage tol."+"\n\r");
        break;
      case 3:
        limit.append("\tLead "+ii/4+" high resistive tol."+"\n\r");
        break;  
      default:
        limit.append("error determining lead limit"+"\n\r");
        break;      
     }
      return limit.toString();       
  }

  /**
   * Labels mask offset m, counted from slot 71, in the same order getParams stores the masks; any
   * m outside 0-7 gives "mask not found".
   */
  private  String getMaskName(int m) {
  StringBuffer mask = new StringBuffer();
   switch(m) {
    case 0:
      mask.append("De-excitation Status mask" + "\n\r");
      break;
   case 1:
      mask.append("Corr. Elem. Status mask" + "\n\r");
      break;
    case 2:
     mask.append("Abort Status mask" + "\n\r");
     break;
    case 3:
     mask.append("Circ. Buffer Status mask" + "\n\r");
     break;
    case 4:
      mask.append("De-excitation Event mask" + "\n\r");
      break;
   case 5:
      mask.append("Corr. Elem. Event mask" + "\n\r");
      break;
    case 6:
     mask.append("Abort Event mask" + "\n\r");
     break;
    case 7:
     mask.append("Circ. Buffer Event mask" + "\n\r");
     break;
    default:
     mask.append("mask not found" + "\n\r");
     break;
  }
  return mask.toString();


  }
  /**
   * Compares circuits 0-3 of the house, running each one even after a mismatch, so the report
   * lists every difference.
   */
  public boolean compare (int house)
  { boolean houseCompare = true;
    for(int i = 0; i< 4; i++) {
     if(!compare(house,i))
       houseCompare = false;
    }
   return houseCompare;
  
  }

 /**
  * Both houses are compared whatever the first result is; the result is true only if both match.
  */
 public boolean compare ()
  { boolean compareAll = true;
    if(!compare(0)) {
        compareAll = false;
    }
    if(!compare(1)) {
        compareAll = false;
    }

   return compareAll;
  
  }

  /**
   * Reads the circuit live, then writes Qpm.data's values into the table row keyed by names. The
   * arrays allocated here are replaced by Qpm.data's at once, and only SQLException is caught.
   */
  public void saveParams(int house, int circuit) 
  {
    double[] params = new double[96];
    double[] leads = new double[84];
    // The returned pair is discarded; the call is made for the job it runs, which fills Qpm.data
    // before the next two lines read it.
    getParams(house,circuit,false);
    params = Qpm.data.getQpmData(house,circuit);
    leads = Qpm.data.getLeadData(house,circuit);

// Circuit 0 stores six inductances and zeros ind6 and ind7, then stores eight lead time constants
// and all 32 tolerances from slots 48-79.
if(circuit == 0) {
 try {   
  ADBS.execute("UPDATE appdb.dbowner.lbqpm_settings"  +
                            " SET " +
                            "ind0=" + params[24]+",ind1=" +params[25]+",ind2 ="+params[26]+
                             ",ind3=" +params[27]+",ind4="+params[28]+",ind5="+params[29]+
                            ",ind6=0.0,ind7=0.0" +
                            ",status_sense=" + params[ 89 ] +
                            ",dex_event=" + params[ 75 ] +",dex_status=" + params[ 71 ] +
                            ",cb_event=" + params[ 78 ] +",cb_status=" + params[ 74 ] +
                            ",abort_event=" + params[ 77 ] +",abort_status=" + params[ 73 ] +
                            ",ce_event=" + params[ 76 ] +",ce_status=" + params[ 72 ] +
                            ",lockout_i=" + params[ 88 ] +
                            ",tc_lead0=" + leads[ 8 ] +",tc_lead1=" + leads[ 9 ] +
                            ",tc_lead2=" + leads[ 10 ] +",tc_lead3=" + leads[ 11 ] +
                            ",tc_lead4=" + leads[ 12 ] +",tc_lead5=" + leads[ 13 ] +
                            ",tc_lead6=" + leads[ 14 ] +",tc_lead7=" + leads[ 15 ] +
                            ",hivtol_lead0=" + leads[50 ] +",hivtol_lead1=" + leads[ 54 ] +
                            ",hivtol_lead2=" + leads[ 58 ] +",hivtol_lead3=" + leads[ 62 ] +
                            ",hivtol_lead4=" + leads[ 66 ] +",hivtol_lead5=" + leads[ 70 ] +
                            ",hivtol_lead6=" + leads[ 74 ] +",hivtol_lead7=" + leads[ 78 ] +
                            ",lovtol_lead0=" + leads[ 48 ] +",lovtol_lead1=" + leads[ 52 ] +
                            ",lovtol_lead2=" + leads[ 56 ] +",lovtol_lead3=" + leads[ 60 ] +
                            ",lovtol_lead4=" + leads[ 64 ] +",lovtol_lead5=" + leads[ 68 ] +
                            ",lovtol_lead6=" + leads[ 72 ] +",lovtol_lead7=" + leads[ 76 ] +
                            ",hirtol_lead0=" + leads[ 51 ] +",hirtol_lead1=" + leads[ 55 ] +
                            ",hirtol_lead2=" + leads[ 59 ] +",hirtol_lead3=" + leads[ 63 ] +
                            ",hirtol_lead4=" + leads[ 67 ] +",hirtol_lead5=" + leads[ 71 ] +
                            ",hirtol_lead6=" + leads[ 75 ] +",hirtol_lead7=" + leads[ 79 ] +
                            ",lortol_lead0=" + leads[ 49 ] +",lortol_lead1=" + leads[ 53 ] +
                            ",lortol_lead2=" + leads[ 57 ] +",lortol_lead3=" + leads[ 61 ] +
                            ",lortol_lead4=" + leads[ 65 ] +",lortol_lead5=" + leads[ 69 ] +
                            ",lortol_lead6=" + leads[ 73 ] +",lortol_lead7=" + leads[ 77 ] +
                            ",hiLim_vtg0="+ params[ 91 ] +",hiLim_vtg1=" + params[ 93 ] +",hiLim_vtg2=" + params[ 95 ] +
                            ",loLim_vtg0=" + params[ 90 ] +",loLim_vtg1=" + params[ 92 ] +",loLim_vtg2=" + params[ 94 ] +
                            ",cb_time=" + params[ 57 ] +
                            "WHERE house =" + names[house * 4 + circuit]);
}
  catch(SQLException ex)
  {
    System.out.println(ex.getMessage());
	srLogger.warning(ex.getMessage());
  }
}
  // Circuits 1 and 2 store four inductances and four leads, writing 0.0 to every unused
  // inductance, time-constant and tolerance column.
  if(circuit == 1 || circuit == 2) {
 try {   
  ADBS.execute("UPDATE appdb.dbowner.lbqpm_settings"  +
                            " SET " +
                            "ind0=" + params[16]+",ind1=" +params[17]+",ind2 ="+params[18]+
                            ",ind3=" +params[19]+",ind4=0.0,ind5=0.0" +
                            ",ind6=0.0,ind7=0.0" +
                            ",status_sense=" + params[ 89 ] +
                            ",dex_event=" + params[ 75 ] +",dex_status=" + params[ 71 ] +
                            ",cb_event=" + params[ 78 ] +",cb_status=" + params[ 74 ] +
                            ",abort_event=" + params[ 77 ] +",abort_status=" + params[ 73 ] +
                            ",ce_event=" + params[ 76 ] +",ce_status=" + params[ 72 ] +
                            ",lockout_i=" + params[ 88 ] +

                            ",tc_lead0=" + leads[ 4 ] +",tc_lead1=" + leads[ 5 ] +
                            ",tc_lead2=" + leads[ 6 ] +",tc_lead3=" + leads[ 7 ] +
                            ",tc_lead4=0.0,tc_lead5=0.0" +",tc_lead6=0.0,tc_lead7=0.0" +

                            ",hivtol_lead0=" + leads[26 ] +",hivtol_lead1=" + leads[ 30 ] +
                            ",hivtol_lead2=" + leads[ 34 ] +",hivtol_lead3=" + leads[ 38 ] +
                            ",hivtol_lead4=0.0,hivtol_lead5=0.0,hivtol_lead6=0.0,hivtol_lead7=0.0"  +

                            ",lovtol_lead0=" + leads[ 24 ] +",lovtol_lead1=" + leads[ 28 ] +
                            ",lovtol_lead2=" + leads[ 32 ] +",lovtol_lead3=" + leads[ 36 ] +
                            ",lovtol_lead4=0.0,lovtol_lead5=0.0,lovtol_lead6=0.0,lovtol_lead7=0.0" +

                            ",hirtol_lead0=" + leads[ 27 ] +",hirtol_lead1=" + leads[ 31 ] +
                            ",hirtol_lead2=" + leads[ 35 ] + ",hirtol_lead3=" + leads[ 39 ] +
                            ",hirtol_lead4=0.0,hirtol_lead5=0.0,hirtol_lead6=0.0,hirtol_lead7=0.0" +

                            ",lortol_lead0=" + leads[ 25 ] +",lortol_lead1=" + leads[ 29 ] +
                            ",lortol_lead2=" + leads[ 33 ] +",lortol_lead3=" + leads[ 37 ] +
                            ",lortol_lead4=0.0,lortol_lead5=0.0,lortol_lead6=0.0,lortol_lead7=0.0" +

                            ",hiLim_vtg0="+ params[ 91 ] +",hiLim_vtg1=" + params[ 93 ] +",hiLim_vtg2=" + params[ 95 ] +
                            ",loLim_vtg0=" + params[ 90 ] +",loLim_vtg1=" + params[ 92 ] +",loLim_vtg2=" + params[ 94 ] +
                            ",cb_time=" + params[ 57 ] + 


                            "WHERE house =" + names[house * 4 + circuit]);
}
  catch(SQLException ex)
  {
    System.out.println(ex.getMessage());
	srLogger.warning(ex.getMessage());
  }
}
  // Circuit 3 stores all eight inductances; its lead columns are written as for circuits 1 and 2.
  if(circuit == 3) {
 try {   
  ADBS.execute("UPDATE appdb.dbowner.lbqpm_settings"  +
                            " SET " +
                            "ind0=" + params[32]+",ind1=" +params[33]+",ind2 ="+params[34]+
                             ",ind3=" +params[35]+",ind4="+params[36]+",ind5="+params[37]+
                             ",ind6="+params[38]+",ind7="+params[39]+
                            ",status_sense=" + params[ 89 ] +
                            ",dex_event=" + params[ 75 ] +",dex_status=" + params[ 71 ] +
                            ",cb_event=" + params[ 78 ] +",cb_status=" + params[ 74 ] +
                            ",abort_event=" + params[ 77 ] +",abort_status=" + params[ 73 ] +
                            ",ce_event=" + params[ 76 ] +",ce_status=" + params[ 72 ] +
                            ",lockout_i=" + params[ 88 ] +

                            ",tc_lead0=" + leads[ 4 ] +",tc_lead1=" + leads[ 5 ] +
                            ",tc_lead2=" + leads[ 6 ] +",tc_lead3=" + leads[ 7 ] +
                            ",tc_lead4=0.0,tc_lead5=0.0" +",tc_lead6=0.0,tc_lead7=0.0" +

                            ",hivtol_lead0=" + leads[26 ] +",hivtol_lead1=" + leads[ 30 ] +
                            ",hivtol_lead2=" + leads[ 34 ] +",hivtol_lead3=" + leads[ 38 ] +
                            ",hivtol_lead4=0.0,hivtol_lead5=0.0,hivtol_lead6=0.0,hivtol_lead7=0.0"  +

                            ",lovtol_lead0=" + leads[ 24 ] +",lovtol_lead1=" + leads[ 28 ] +
                            ",lovtol_lead2=" + leads[ 32 ] +",lovtol_lead3=" + leads[ 36 ] +
                            ",lovtol_lead4=0.0,lovtol_lead5=0.0,lovtol_lead6=0.0,lovtol_lead7=0.0" +

                            ",hirtol_lead0=" + leads[ 27 ] +",hirtol_lead1=" + leads[ 31 ] +
                            ",hirtol_lead2=" + leads[ 35 ] + ",hirtol_lead3=" + leads[ 39 ] +
                            ",hirtol_lead4=0.0,hirtol_lead5=0.0,hirtol_lead6=0.0,hirtol_lead7=0.0" +

                            ",lortol_lead0=" + leads[ 25 ] +",lortol_lead1=" + leads[ 29 ] +
                            ",lortol_lead2=" + leads[ 33 ] +",lortol_lead3=" + leads[ 37 ] +
                            ",lortol_lead4=0.0,lortol_lead5=0.0,lortol_lead6=0.0,lortol_lead7=0.0" +

                            ",hiLim_vtg0="+ params[ 91 ] +",hiLim_vtg1=" + params[ 93 ] +",hiLim_vtg2=" + params[ 95 ] +
                            ",loLim_vtg0=" + params[ 90 ] +",loLim_vtg1=" + params[ 92 ] +",loLim_vtg2=" + params[ 94 ] +
                            ",cb_time=" + params[ 57 ] + 


                            "WHERE house =" + names[house * 4 + circuit]);
}
  catch(SQLException ex)
  {
    System.out.println(ex.getMessage());
	srLogger.warning(ex.getMessage());
  }
}
  }

 /**
  * Saves circuits 0-3 in turn, each with its own live read and UPDATE.
  */
 public void saveParams(int house)
 {
  for(int i = 0; i < 4; i++) {
   saveParams(house,i);
  }
 }

  /**
   * Writes one circuit's file values back to its devices in eight sequential jobs. It stops early
   * only when the file read sets readFailed; because startJob swallows exceptions, the later
   * writes still run after one fails.
   */
  public void restore (int house, int circuit)
   {
    // This one buffer is refilled for each array write.
    double value[] = new double[32];  //large enough for the longest device array
    double[][] settings = new double[2][96];
  
    // For example, circuit 1 writes 4 inductances from settings[0][16..19], 16 tolerances from
    // settings[1][24..39] and 4 time constants from settings[1][4..7].
    int[][] offsets = {{24,16,16,32},{48,24,24,24},{8,4,4,4}};  //offsets for inductances, lead limits, lead tc's
    int[][] lengths = {{6,4,4,8},{32,16,16,16},{8,4,4,4}};   //number of elements for inductances, power lead limits and time constants
   
    // Must come first: readFailed reflects this read only.
    settings = getParams(house,circuit,true);  //read parameters from file
    if (readFailed) {
      Qpm.lowbetaQpm.messageWindow.info("Server read failed, nothing restored", Color.red);
      return;
    }

    // The device names come from the circuit's row; columns 4-6 are read directly further down.
    String ind = new String(paramDevices[house * 4 +circuit][0]);        //get SRPM device names
    String leadx = new String(paramDevices[house * 4 +circuit][1]);
    String leadv = new String(paramDevices[house * 4 +circuit][2]);
    String stem =  new String(paramDevices[house * 4 +circuit][3]);
    String vglm = new String(paramDevices[house * 4 +circuit][7]);
    // Only the first lengths entries of value are refreshed; later entries keep earlier values,
    // but initSetJob's length bounds the write.
    for(int i = 0; i < lengths[0][circuit]; i++) {    //set values for inductances
      value[i] = settings[0][i + offsets[0][circuit]] ;
    }
   // startJob waits for the write to finish, so value is refilled only after the previous job is
   // done.
   startJob (initSetJob (ind,lengths[0][circuit],value));   //write inductances
   // Lead tolerances go to the column 1 device; the time constants below go to the column 2
   // device.
   for(int i = 0; i < lengths[1][circuit]; i++) { //set values for power lead limits
      value[i] = settings[1][i + offsets[1][circuit]] ;
    }
    startJob(initSetJob(leadx,lengths[1][circuit],value)); 
    for(int i = 0; i < lengths[2][circuit]; i++) {
      value[i] = settings[1][i + offsets[2][circuit]] ;
    }
    startJob(initSetJob(leadv,lengths[2][circuit],value)); 
    // Every circuit writes all eight masks, slots 71-78, to the column 3 device.
    for(int i = 0; i < 8; i++) {
      value[i] = settings[0][i + 71];
    }
    startJob(initSetJob(stem,8,value));        //write masks values locations 71-78
    // Six vtg limits, slots 90-95, go to the column 7 device.
    for(int i = 0; i < 6; i++) {
      value[i] = settings[0][i + 90];
    }
    startJob(initSetJob(vglm,6,value));
    // The circular-buffer time from slot 57 goes to the column 4 device at size 2, and the lockout
    // current from slot 88 to the column 6 device.
    startJob(initSetJob(paramDevices[house * 4 +circuit][4],settings[0][57]));
    startJob(initSetJob(paramDevices[house * 4 + circuit][6],settings[0][88]));
    // Uses row house * 4, circuit 0's row, which carries the house's single status-sense name, so
    // restoring a whole house writes it four times.
    startJob(initSetJob(paramDevices[house * 4][5],settings[0][89]));
                         
  }

/**
 * Restores circuits 0-3; each rereads the file, and a failed read skips only that circuit.
 */
public void restore(int house)  //restore all circuits
  {
    for(int i = 0; i<4; i++) {
      restore(house,i);
    }
  }


}
