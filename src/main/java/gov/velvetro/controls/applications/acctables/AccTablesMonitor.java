/*
 * Starts three background acquisition jobs that build tables and plots for a file alias, keeping
 * them in jobs so stopMonitorJobs can halt them. Two jobs fire on V:CLDRST state values 14 and 15
 * and read C:FILE. They start builder threads only when the database holds a mapping row for that
 * alias. The third job reads R:FILE and R:CASE every 60 seconds and starts an ECoolRate
 * computation when R:CASE reads 7 and that alias has no output file yet. Each job is set up in its
 * own try block, so a failure in one still lets the later ones start.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.jasplots.ECoolRate;
import gov.velvetro.controls.applications.jasplots.RecyclerIntensity;
import gov.velvetro.controls.applications.jasplots.ValishevStoreAnalysisPlots;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.DAESDADataGetter;

import java.io.File;
import java.sql.ResultSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AccTablesMonitor
{
  /**
   * Shorthand for printing, used by the worker threads to log when builds start and end.
   */
  public static void pln(Object m)
  { System.out.println(m); }
  
  /**
   * Each job is stopped and waited on, and failures are ignored so the rest still stop. Afterwards
   * jobs is an empty list, so a later start records its jobs and a second stop does nothing.
   */
  public static void stopMonitorJobs()
  {
    for(DaqJob dj : jobs)
    {
      if(dj != null)
      try
      {
        dj.stop();
        dj.waitForCompletion();
      }
      catch(Exception e)
      {
      }
    }
    jobs.clear();
    jobs = new LinkedList<DaqJob>();
    VariableHash.clearCaches();
  }
  
  /**
   * A job is added only after it was built and started without an exception, so a failed block
   * leaves no entry.
   */
  static List<DaqJob> jobs = new LinkedList<DaqJob>();

  public static void startMonitorJobs()
  {
    // The suffix is set before getDaqUser is called, and the one user it returns is shared by all
    // three jobs.
    DAESDADataGetter.setUserSuffix("emittance_table_monitor");
    DaqUser du = DAESDADataGetter.getDaqUser();
    
    try
    {
      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new AcceleratorDevice("C:FILE"));
      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        public void reading(WhatDaq device,int element,int status,Date stamp,CollectionContext context2,double reading)
        {
          boolean startBuilding = false;
          ResultSet rs = null;
          // The reading is truncated to an int, so 1234.9 queries alias 1234. Only whether a row
          // exists matters; its columns are never read, and a query error leaves startBuilding
          // false.
          try{rs = DbServer.Constants.BDBS.executeQuery("SELECT pbar_file_alias, recycler_file_alias FROM hmercer.shot_mapping WHERE collider_file_alias="+((int)reading));
            startBuilding = rs.next();}
          catch(Exception e){}
          finally{try{if(rs != null)rs.close();}catch(Exception e2){}rs = null;}
          if(!startBuilding)return;
         
   
          // Both builders run on their own threads, so reading returns once they are started.
          // Unlike the timed job, these threads are started again for every qualifying reading.
          Thread th2 = new Thread()
          {
             public void run()
              {
                Beam2IntensitiesTableBuilder btb = Beam2IntensitiesTableBuilder.startBuildingTable((int)reading,"/export/users/html_write/Beam2Intensities/");
                pln("Start building beam2 based intensities for "+reading+" at "+new Date());
                btb.run();
              }
            };
            
          Thread th3 = new Thread()
          {
            public void run()
            {
              try
              {
                // This builder takes the alias as text, so 1234 is passed as "1234".
                RecyclerIntensity ri = RecyclerIntensity.getBuilder(""+(int)reading);
                pln("Start building recycler intensities for "+reading+" at "+new Date());
                ri.run();
              }
              catch(Exception e)
              {
                e.printStackTrace();
              }
            }
          };
          
          th2.start();
          th3.start();
        } //end - reading(...)
      } //end - anonymous class definition       
      );
      DataEvent de = new StateEvent("V:CLDRST",14,0L,(byte)1);
      DaqJob dj = new DaqJob(ac,dcd,adi,de,du, new DaqJobControl());
      dj.start();
      jobs.add(dj);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    
    try
    {
      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new AcceleratorDevice("C:FILE"));
      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        public void reading(WhatDaq device,int element,int status,Date stamp,CollectionContext context2,double reading)
        {
          boolean startBuilding = false;
          ResultSet rs = null;
          try{rs = DbServer.Constants.BDBS.executeQuery("SELECT pbar_file_alias, recycler_file_alias FROM hmercer.shot_mapping WHERE collider_file_alias="+((int)reading));
            startBuilding = rs.next();}
          catch(Exception e){}
          finally{try{if(rs != null)rs.close();}catch(Exception e2){}rs = null;}
          if(!startBuilding)return;
         
          Thread th2 = new Thread()
          {
             public void run()
              {
                ValishevStoreAnalysisPlots vasp = new ValishevStoreAnalysisPlots("/export/users/html_write/lindqvist_store_analysis/",(int)reading);
                pln("Start building Lindqvist Store Analysis Plots for "+reading+" at "+new Date());
                vasp.run();
                AccTablesMonitor.pln("Done at "+new Date());
              }
            };
            
          th2.start();
          
          Thread th3 = new Thread()
          {
             public void run()
              {
               String base = "/export/users/";
               // os.name "Windows 10" gives index 1, which selects the network share. Any name
               // without that text gives -1 and keeps the Unix base.
               if(System.getProperty("os.name").indexOf("indows") > 0)
                 base = "\\\\fileserver.example\\java_users\\";
               // On Unix this yields "/export/users/html_write/bunch_by_bunch_emittances/" before
               // the alias is used by the builder.
               base = base+ "html_write"+File.separator+"bunch_by_bunch_emittances"+File.separator;
               BunchByBunchEmittancesBuilder bbbeb = BunchByBunchEmittancesBuilder.startBuildingTable((int)reading,base);
               bbbeb.run();
              }
            };
          th3.start();
          
        } //end - reading(...)
      } //end - anonymous class definition       
      );
      
      DataEvent de = new StateEvent("V:CLDRST",15,0L,(byte)1);
      DaqJob dj1 = new DaqJob(ac,dcd,adi,de,du, new DaqJobControl());
      dj1.start();
      jobs.add(dj1);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    
    try
    {
      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new AcceleratorDevice("R:FILE"));
      adi.addDevice(new AcceleratorDevice("R:CASE"));
      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
        {
         // Kept across readings. It stays 0 until R:FILE arrives, and until then R:CASE readings
         // are ignored.
         int rFileAlias = 0;
         // Alias whose computation was last started and its thread, so it is not started again
         // each reading while that thread still runs.
         int startedAlias = 0;
         Thread started = null;
         public void reading(WhatDaq device,int element,int status,Date stamp,CollectionContext context2,double reading)
          {
            if(device.getDeviceName().equalsIgnoreCase("R:FILE"))
            {
              // R:CASE is checked against whichever R:FILE value came last, so it uses the
              // previous alias if it arrives first in a cycle.
              rFileAlias = (int)reading;
            }
            else if(rFileAlias > 0 && device.getDeviceName().equalsIgnoreCase("R:CASE"))
            {
              if(reading == 7.0)
              {
                File shotf = new File("/export/users/html_write/JasPlots/ECoolRates/"+rFileAlias+".aida");
                // With alias 1234, a computation starts only if 1234.aida is missing. It is also
                // skipped if a thread already started for 1234 is still alive, so repeated 7.0
                // readings do not launch duplicates.
                if(!shotf.exists() && !(startedAlias == rFileAlias && started != null && started.isAlive()))
                {
                  startedAlias = rFileAlias;
                  pln("Before staring ECool rates computation");
                  ECoolRate ecr = new ECoolRate(rFileAlias);
                  pln("Now staring ECool rates computation");
                  started = new Thread(ecr);
                  started.start();
                }
              }
            }
          }
        }
      );
      // Fires every 60000 ms, that is once a minute, independent of any state event.
      DataEvent de = new DeltaTimeEvent(60000L);
      DaqJob dj4 = new DaqJob(ac,dcd,adi,de,du, new DaqJobControl());
      dj4.start();
      jobs.add(dj4);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
  }
  
  public static void main(String argv[])
  {
    // Exits at once with status 0; jobs start only through a call to startMonitorJobs.
    System.exit(0);
  }
}
