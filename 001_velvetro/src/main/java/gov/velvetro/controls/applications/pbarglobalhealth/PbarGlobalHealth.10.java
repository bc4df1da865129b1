package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Main frame that owns the global-health DAQ job and gets its readings back through the
 * ReadingCallback it implements.
 */
public final class PbarGlobalHealth extends JControlsFrame 
                             implements ReadingCallback,
                                        MouseListener,ActionListener,MouseMotionListener,DataEventObserver
{
  /**
   * Only postErrorMessage writes to this logger. Warnings and information messages appear only as
   * dialogs.
   */
  private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarglobalhealth");  
  private DaqJob daqJob = null;

    
  /**
   * Static and used by displaySomeStatus, so it must be set before the first status message or
   * that call throws.
   */
  private static ControlsWidget statusbar;

  /**
   * When true, each status and message step is also echoed to the console.
   */
  private static boolean  classBugs = false;
  private boolean working = false;

  private static PbarGlobalHealth pbarGlobalHealth = null;
  private static UpdateTimedAcnetDevices updateTimedAcnetDevices = null;
  private static CheckAcnetDevicesOnSuperCycle checkAcnetDevicesOnSuperCycle = null;
  
  private String[] event80DeviceNames = null;
  private JPanel m_tor109Panel; 
  private JPanel d_tgtchkPanel;
  private JPanel d_injflxPanel;
  private JPanel a_stckrtPanel;
  private JPanel a_prdctnPanel;

  private EventDataItem eventDataItem80 = null;
  
  private Color myGreenColor = new Color(0,153,9);

   private JLabel programRunningLabel2 = null;
 
//-------------------------------------------------------------------------
   public void actionPerformed(ActionEvent event)
   {
      // The checks below only trace the event source to the console when classBugs is set; no
      // panel triggers any other work here.
      displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
      publishMessage   ("Time: " + timeStamper() + " actionPerformed()");
      if(classBugs) System.out.println("Time: " +  timeStamper() + " actionPerformed()");

      Object eventSource = event.getSource();

      if(eventSource.equals(m_tor109Panel ) && classBugs)
          System.out.println("Time: " +  timeStamper() + " m_tor109Panel");
                    
      if(eventSource.equals(d_tgtchkPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " d_tgtchkPanel"); 
      
      if(eventSource.equals(d_injflxPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " d_injflxPanel");       
    

     if(eventSource.equals(a_stckrtPanel) && classBugs)  
          System.out.println("Time: " +  timeStamper() + " a_stckrtPanel");

     if(eventSource.equals(a_prdctnPanel) && classBugs)
          System.out.println("Time: " +  timeStamper() + " a_prdctnPanel");
         
   }

   private void initGlobalHealthDataJob()
   {
      displaySomeStatus("Time: " +   timeStamper() + " initGlobalHealthDataJob()"     );
      publishMessage   ("Time: " +   timeStamper() + " initGlobalHealthDataJob()"     );
      if(classBugs) System.out.println("Time: " +  timeStamper() + " initGlobalHealthDataJob()");
      
      DaqUser                daqUser                 = (DaqUser)ApplicationManager.getDaqUser();
      AcceleratorDevicesItem acceleratorDevicesItem  = new AcceleratorDevicesItem();
      
      // event80DeviceNames must be set before Run, or this loop throws; an empty array gives a job
      // with no devices.
      for (int i=0; i<event80DeviceNames.length; i++)
      {
        acceleratorDevicesItem.addDevice( new AcceleratorDevice(event80DeviceNames[i])  );
      }
      
      DataSource                  dataSource                 = new AcceleratorSource();

      // Readings from the job are passed back to this frame through its ReadingCallback methods.
      DelegatingCallbackDisposition       delegatingCallbackDisposition              
                                 = new DelegatingCallbackDisposition( (ReadingCallback)this );

      DaqJobControl               daqJobControl                
                                 = new DaqJobControl();

      ClockEvent                  clockEvent
                                 = new ClockEvent( 128 , false , 1200L );

      daqJob                     = new DaqJob( dataSource ,
                                               delegatingCallbackDisposition ,
                                               acceleratorDevicesItem ,
                                               clockEvent ,
                                               daqUser,
                                               daqJobControl);

  }

  private void startGlobalHealthDAQJob()
  {
      displaySomeStatus("Time: " + timeStamper() +  " startGlobalHealthDAQJob()");
      publishMessage   ("Time: " + timeStamper() +  " startGlobalHealthDAQJob()");
      if(classBugs) System.out.println("Time: " +   timeStamper() +  " startGlobalHealthDAQJob()");  
      // Builds a new DaqJob on every start, because stopping nulls the field and the old job
      // cannot be reused.
      initGlobalHealthDataJob();

      try
      {
          daqJob.start();
          // Set only after start() returns without throwing, so a failed start leaves working
          // false and Run can be tried again.
          working = true;
          displaySomeStatus("Time: " +   timeStamper() +  " Job setup completed - startGlobalHealthDAQJob()");
          publishMessage   ("Time: " +   timeStamper() +  " Job setup completed - startGlobalHealthDAQJob()");
          if(classBugs) System.out.println("Time: " +  timeStamper() + " Job setup completed - startGlobalHealthDAQJob()"); 
      }
      catch(Exception e)
      {
          // Start failures go only to the console, not to the status bar, the message viewer or a
          // dialog.
          System.out.println("Time: " +  timeStamper() + "Exception starting DaqJob:" + e.getMessage());
          working = false;
      }
  }


  private void stopGlobalHealthDAQJob()
  {
         displaySomeStatus("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         publishMessage   ("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         if(classBugs) System.out.println("Time: " +  timeStamper() + " stopGlobalHealthDAQJob()");
         try
         {
             daqJob.stop();
             // References are cleared and the field nulled so the next Run builds a fresh job. If
             // stop() throws, daqJob and working keep their values and Run stays blocked.
             daqJob.clearReferences();
	     daqJob = null;
             working = false;
             displaySomeStatus("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
             publishMessage   ("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
             if(classBugs) System.out.println("Time: " +  timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
 
          }catch(Exception e)
           {
             System.out.println("Time: " +  timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
          }
      }

      private void setupMenuActions()
      {
         // ----------- Declare Action Listeners for toolBar Icon Buttons --------------/
         AbstractAction SaveAction = new AbstractAction()
         {
            public void actionPerformed(ActionEvent e)
            {

            }
         };

	  
        AbstractAction RunAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                displaySomeStatus("Time: " +  timeStamper() + " Run toolbar button selected.");
                publishMessage   ("Time: " +  timeStamper() + " Run toolbar button selected.");
                if(classBugs) System.out.println("Time: " +  timeStamper() + " Run toolbar button selected.");
                
                // The working flag is the only guard against starting a second job over the one
                // already running.
                if(working)
                 {
                      postErrorMessage("Program is collecting data.  Run action aborted.");
                      return;
                }


                startGlobalHealthDAQJob();
               
                updateTimedAcnetDevices.startTimedDAQJob();
        
                checkAcnetDevicesOnSuperCycle.startSuperCycleDAQJob();

                eventDataItem80.startObserving((DataSource) new AcceleratorSource(), 0L);  
                
                programRunningLabel2.setText("Yes");
                programRunningLabel2.setForeground(myGreenColor);
            }
        };

        AbstractAction StopAction = new AbstractAction()
        {
          public void actionPerformed(ActionEvent e)
          {
              displaySomeStatus("Time: " +  timeStamper() + " DAQ Job Stopped");
              publishMessage   ("Time: " +  timeStamper() + " DAQ Job Stopped");
              if(classBugs) System.out.println("Time: " +  timeStamper() + " DAQ Job Stopped");


              // stopGlobalHealthDAQJob dereferences daqJob, so it and the two helper jobs are
              // stopped only while a job exists. Event observing and the label are reset either
              // way.
              if (daqJob != null)
              {
                    pbarGlobalHealth.stopGlobalHealthDAQJob();
                    updateTimedAcnetDevices.stopTimedDAQJob();
                    checkAcnetDevicesOnSuperCycle.stopSuperCycleDAQJob();
              }

              eventDataItem80.stopObserving();   
              programRunningLabel2.setText("No");  
              programRunningLabel2.setForeground(Color.red);   
           }
        };

        // Toolbar lookups must use these exact key strings.
        ActionMap am = getActionMap();
        am.put("SaveAction" , SaveAction);
        am.put("RunAction"  , RunAction );
        am.put("StopAction" , StopAction);
    }


   
   public static String timeStamper()
   {
       Date date = new Date();
       return(DateFormat.getDateTimeInstance().format(date));
   }


    public static void displaySomeStatus(String message)
    {
           statusbar.setText(message);
    }

   public static void publishMessage(String message)
   {
           MessageViewer.publish(message);
   }

   public static void postErrorMessage(String message)
   {
        // A null parent centres the modal dialog on the screen. The message is logged only after
        // the user closes it.
        JOptionPane.showMessageDialog(null,message," ERROR! ",JOptionPane.ERROR_MESSAGE);
        logger.log(Level.SEVERE, message);
    }

   public static void postWarningMessage(String message)
   {
       JOptionPane.showMessageDialog (null,message," WARNING! ",JOptionPane.WARNING_MESSAGE);
   }

   public static void postInformationMessage(String message)
   {
       JOptionPane.showMessageDialog (null,message," MESSAGE! ",JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Runs only if the frame is garbage collected, so Stop is still needed to end observing in
    * time.
    */
   protected void finalize()
   {
       eventDataItem80.stopObserving();
   }

    /**
    * Returns a string representation of the object. Just typical Java boilerplate.
    * @return a string representation of the object.
    */
    public String toString() 
    {
        // Keeps Object's default form, for example
        // "gov.velvetro.controls.applications.pbarglobalhealth.PbarGlobalHealth@1b6d3586", instead of
        // the longer frame description.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }

}
