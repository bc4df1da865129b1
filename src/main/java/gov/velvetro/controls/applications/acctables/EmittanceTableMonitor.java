/*
 * Starts a set of data acquisition jobs that watch accelerator device readings and, when a reading
 * marks a shot or store milestone, launch background threads that build HTML tables and plots and
 * post some of them to a scrapbook. startMonitorJobs creates seven DaqJob instances, each with its
 * own device list, trigger event and anonymous ReadingCallback, and appends each to the shared
 * static jobs list; a failure while setting up one job is printed and the next job is still
 * attempted. Several callbacks keep state in their own fields across readings, pairing a file
 * alias reading with a later case, set or mode reading before acting. stopMonitorJobs stops every
 * job in that list and clears the VariableHash caches. main runs a single acc->rec table build for
 * a fixed shot without starting any job.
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
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.DAESDADataGetter;

import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EmittanceTableMonitor
{

  /**
   * Writes the object's string form to standard output; the builder threads use it for progress
   * messages.
   */
  public static void pln(Object o)
  {
    System.out.println(o);
  }

  /**
   * Each job is stopped and waited for in turn. An exception from one job is swallowed so the
   * remaining jobs are still stopped. Afterwards the list is emptied, the field is given a fresh
   * list, and the VariableHash caches are cleared.
   */
  public static void stopMonitorJobs()
  {
    for (DaqJob dj : jobs)
    {
      if (dj != null)
      {
        try
        {
          dj.stop();
          dj.waitForCompletion();
        }
        catch (Exception ignore)
        {
        }
      }
    }
    // The old list is emptied before the field gets a new list, so any other holder of the old
    // list also sees it empty, while later startMonitorJobs calls add to the new one.
    jobs.clear();
    jobs = new LinkedList<>();
    VariableHash.clearCaches();
  }

  /**
   * Registry of every started job: startMonitorJobs appends to it and stopMonitorJobs stops,
   * empties and replaces it.
   */
  static List<DaqJob> jobs = new LinkedList<>();

  /**
   * Each call adds a new set of jobs to the registry without touching jobs already there, so a
   * restart needs stopMonitorJobs first or both sets will react to the same readings.
   */
  public static void startMonitorJobs()
  {
    // indexOf returns -1 when the text is absent, so the test picks the network share only for an
    // os.name containing it from the second character on. For example, "Windows 10" gives 1 and
    // selects the share path, while "Linux" gives -1 and selects the Unix path. dir holds the
    // emittance tables.
    String dir =
            (System.getProperty("os.name").indexOf("indows") > 0) ?
            ("\\\\files.example\\java_users\\html_write\\ShotSummary\\") :
            "/export/users/html_write/ShotSummary/";

    // Same OS test as dir; dir1 receives the intensity tables and is captured by the callbacks
    // below.
    String dir1 =
            (System.getProperty("os.name").indexOf("indows") > 0) ?
            ("\\\\files.example\\java_users\\html_write\\RecomputedIntensities\\") :
            "/export/users/html_write/RecomputedIntensities/";

    // Same OS test again; dir2 receives the beam2 based intensity tables.
    String dir2 =
            (System.getProperty("os.name").indexOf("indows") > 0) ?
            ("\\\\files.example\\java_users\\html_write\\Beam2Intensities\\") :
            "/export/users/html_write/Beam2Intensities/";


    // The suffix is set before the DaqUser is fetched, and that one DaqUser is passed to every job
    // built below.
    DAESDADataGetter.setUserSuffix("emittance_table_monitor");
    DaqUser du = DAESDADataGetter.getDaqUser();
    
    System.out.println("EmittanceTableMonitor started!" + "\ndir: " + dir);

    try
    {
      // emittances at coll. proton ramp down

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      // The first job reads only C:FILE, so every reading it delivers is taken as a collider file
      // alias.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:FILE"));
      AcceleratorSource ac = new AcceleratorSource();

      // Runs for each delivered reading. A row in shot_mapping for this collider alias is the only
      // condition for building, and the builds run on new threads so the callback returns right
      // away.
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {

          boolean startBuilding = false;

          ResultSet rs = null;

          try
          {
            // The reading is cut to an int before it goes into the query; for example 1234.0
            // becomes collider_file_alias=1234.
            rs = DbServer.Constants.BDBS.executeQuery(
                    "SELECT pbar_file_alias, recycler_file_alias FROM shotdb.shot_mapping WHERE collider_file_alias=" +
                    (int) reading);
            // True when at least one mapping row exists. Any exception leaves startBuilding false,
            // so a failed query builds nothing.
            startBuilding = rs.next();
          }
          catch (Exception ignore)
          {
          }
          finally
          {
            // Closes the result set on both the success and the failure path; an error while
            // closing is ignored.
            try
            {
              if (rs != null)
              {
                rs.close();
              }
              rs = null;
            }
            catch (Exception ignore)
            {
              rs = null;
            }
          }

          if (startBuilding)
          {
            // Creates the incomplete emittance table builder first, waits five minutes, then runs
            // it and posts incompleted_<alias>.html from dir, for example incompleted_1234.html.
            Thread th1 = new Thread()
            {
              @Override
              public void run()
              {
                EmittancesTableBuilder etb =
                        EmittancesTableBuilder.startBuildingIncompletedTable((int) reading, dir);

                pln("Start building incompleted for " + reading + " at " + new Date());
                try
                {
                  // 5 * 60 * 1000 = 300000 ms. An interrupt is swallowed, so the build then runs
                  // early and is not cancelled.
                  Thread.sleep(5 * 60 * 1000);
                }
                catch (Exception ignore)
                {
                }

                etb.run();
                TableBuilder.sendFileToScrapbook(dir + "incompleted_" + (int) reading + ".html", false);
                pln("Emittances Export 2 log book done");
              }
            };

            // Runs the intensity table after a five minute wait and posts it, then builds the
            // beam2 table in the same thread, so the beam2 table always waits for the intensity
            // step to finish.
            Thread th2 = new Thread()
            {
              @Override
              public void run()
              {
                FBIIntensitiesTableBuilder itb =
                        FBIIntensitiesTableBuilder.startBuildingTable((int) reading, dir1);

                pln("Start building intensities for " + reading + " at " + new Date());

                try
                {
                  Thread.sleep(5 * 60 * 1000);
                }
                catch (Exception ignore)
                {
                }

                itb.run();
                TableBuilder.sendFileToScrapbook(dir1 + "intensity_" + (int) reading + ".html", false);
                pln("Intensities Export 2 log book done");

                Beam2IntensitiesTableBuilder btb =
                        Beam2IntensitiesTableBuilder.startBuildingTable((int) reading, dir2);

                pln("Start building beam2 based intensities for " + reading + " at " + new Date());
                btb.run();
              }
            };

            // The recycler intensity build starts with no delay. Exceptions from it are printed
            // here and do not reach the other two threads.
            Thread th3 = new Thread()
            {
              @Override
              public void run()
              {
                try
                {
                  RecyclerIntensity ri = RecyclerIntensity.getBuilder("" + (int) reading);
                  pln("Start building recycler intensities for " + reading + " at " + new Date());
                  ri.run();
                }
                catch (Exception exc)
                {
                  exc.printStackTrace();
                }
              }
            };

            // The three threads run at the same time and are not joined; the callback returns once
            // they are started.
            th1.start();
            th2.start();
            th3.start();
          }
        }
      });

      // This job is triggered by a state event on V:CLDRST with value 14; the next job uses the
      // same device with value 15.
      DataEvent de = new gov.velvetro.controls.daq.events.StateEvent("V:CLDRST", 14, 0L, (byte) 1);

      // The job ties together the source, the callback disposition, the device list, the trigger,
      // the shared user and a new control object.
      DaqJob dj = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());
      dj.start();

      // The job is registered only after start returns normally; if construction or start throws,
      // it never reaches the registry and stopMonitorJobs will not see it.
      jobs.add(dj);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    try
    {
      // emittances at antiproton ramp down

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:FILE"));
      AcceleratorSource ac = new AcceleratorSource();

      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {

          boolean startBuilding = false;

          ResultSet rs = null;

          try
          {
            // Same mapping check as the first job. Only the trigger value and the work started
            // afterwards differ.
            rs = DbServer.Constants.BDBS.executeQuery(
                    "SELECT pbar_file_alias, recycler_file_alias FROM shotdb.shot_mapping WHERE collider_file_alias=" +
                    (int) reading);
            startBuilding = rs.next();
          }
          catch (Exception ignore)
          {
          }
          finally
          {
            try
            {
              if (rs != null)
              {
                rs.close();
              }
              rs = null;
            }
            catch (Exception ignore)
            {
              rs = null;
            }
          }

          if (startBuilding)
          {
            // In one thread the rest table is built, then the whole table, then the two fitting
            // endpoints are requested, strictly in that order, so the fitting requests go out only
            // after both tables are done.
            Thread th = new Thread()
            {
              @Override
              public void run()
              {
                EmittancesTableBuilder etb =
                        EmittancesTableBuilder.startBuildingRestTable((int) reading, dir);

                pln("Start building rest for " + reading + " at " + new Date());
                etb.run();
                pln("Done at " + new Date());

                // The same variable is reused for a new builder; startBuildingWholeTable writes
                // into the same dir as the rest table.
                etb = EmittancesTableBuilder.startBuildingWholeTable((int) reading, dir);
                pln("Start building complete table for " + reading + " at " + new Date());
                etb.run();
                pln("Done at " + new Date());

                // notify the decay fit services that the store has ended

                try
                {
                  java.net.URL fitting =
                          new URL("http://fits-a.example/tevatronDecayFits/runAStore.php?store=" +
                                  (int) reading);
                  // getContent is called only to make the HTTP request, and its result is
                  // discarded. Each endpoint has its own try, so a failure on the first does not
                  // skip the second.
                  fitting.getContent();
                  pln("signal-1 for decay fitting - end of store!");

                }
                catch (Exception exc)
                {
                  pln("Exception during fitting URL request!");
                  exc.printStackTrace();
                }

                try
                {
                  java.net.URL fitting =
                          new URL("http://fits-b.example/tevatronDecayFits/runAStore.php?store=" +
                                  (int) reading);
                  fitting.getContent();
                  pln("signal-2 for decay fitting - end of store!");

                }
                catch (Exception exc)
                {
                  pln("Exception during fitting URL request!");
                  exc.printStackTrace();
                }

              }
            };

            th.start();

            // At this trigger the intensity table is built at once, with no five minute delay and
            // no scrapbook post.
            Thread th1 = new Thread()
            {
              @Override
              public void run()
              {
                FBIIntensitiesTableBuilder itb =
                        FBIIntensitiesTableBuilder.startBuildingTable((int) reading, dir1);

                pln("Start building intensities for " + reading + " at " + new Date());
                itb.run();
                pln("Done at " + new Date());

              }
            };

            th1.start();

            Thread th2 = new Thread()
            {
              @Override
              public void run()
              {
                // The store analysis plots always go to the fixed Unix directory, whatever the OS
                // test chose for the other outputs.
                ValishevStoreAnalysisPlots vasp =
                        new ValishevStoreAnalysisPlots("/export/users/html_write/store_analysis/",
                                                       (int) reading);

                pln("Start building Store Analysis Plots for " + reading + " at " +
                    new Date());
                vasp.run();
                pln("Done at " + new Date());

              }
            };

            th2.start();
            
            Thread th3 = new Thread()
            {
              @Override
              public void run()
              {
                // Builds the output directory with the same OS test. For example, on "Linux" it
                // gives /export/users/html_write/bunch_by_bunch_emittances/ with File.separator as
                // "/".
                String base = "/export/users/";
                if ( System.getProperty("os.name").indexOf("indows") > 0)
                  base = "\\\\files.example\\java_users\\";
                
                base += "html_write" + File.separator + "bunch_by_bunch_emittances" +
                        File.separator;
                
                BunchByBunchEmittancesBuilder bbbeb =
                        BunchByBunchEmittancesBuilder.startBuildingTable((int) reading, base);
                
                bbbeb.run();
                
              }
            };

            th3.start();
            
          }
        }
      });

      // Value 15 on V:CLDRST triggers this job.
      DataEvent de = new gov.velvetro.controls.daq.events.StateEvent("V:CLDRST", 15, 0L, (byte) 1);

      DaqJob dj1 = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());
      dj1.start();
      jobs.add(dj1);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    try
    {
      // backup table building at end of shot

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:FILE"));
      // This job reads both C:FILE and C:CASE. The callback remembers the file alias from one
      // reading and acts on a later case reading.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:CASE"));
      AcceleratorSource ac = new AcceleratorSource();

      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        // Both fields keep their values between readings. -1 means no alias has been seen since
        // the last build.
        int fileAlias = -1;
        boolean startBuilding = false;

        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {

          boolean abortCase = false;

          // A C:FILE reading only stores the alias and runs no query.
          if (device.getDeviceName().equalsIgnoreCase("C:FILE"))
          {
            fileAlias = (int) reading;
          }
          else if (device.getDeviceName().equalsIgnoreCase("C:CASE") && reading == 29.)
          {
            // Only a C:CASE reading of exactly 29 starts the lookup, and it uses whatever alias
            // C:FILE last delivered.
            ResultSet rs = null;
            try
            {
              rs = DbServer.Constants.BDBS.executeQuery(
                      "SELECT pbar_file_alias, recycler_file_alias FROM shotdb.shot_mapping " +
                      "WHERE collider_file_alias=" + fileAlias);
              startBuilding = rs.next();
              if (startBuilding)
              {
                // check for validity of the file
                try
                {
                  if (rs != null)
                  {
                    // The first result set is closed before the variable is reused for the second
                    // query; the finally block then closes only the second one.
                    rs.close();
                  }
                }
                catch (Exception igbore)
                {
                }

                // Building needs a save_header row for this alias whose owner starts with
                // ColliderShot and whose title does not contain the listed digit pattern;
                // startBuilding takes the result of this second query.
                rs = DbServer.Constants.BDBS.executeQuery(
                        "SELECT title FROM shotdb.save_header WHERE owner like 'ColliderShot%' " +
                        "AND file_alias=" + fileAlias + " AND NOT title like '%8901234%'");
                startBuilding = rs.next();
                // abortCase is set once the mapping row is found, whatever the save_header query
                // returns. It decides later whether the tables are posted.
                abortCase = true;
              }
            }
            catch (Exception ignore)
            {
            }
            finally
            {
              try
              {
                if (rs != null)
                {
                  rs.close();
                }
                rs = null;
              }
              catch (Exception ignore)
              {
                rs = null;
              }
            }

          }

          // The field is copied into a final local because the thread reads it after the callback
          // may have reset fileAlias.
          final int fa = fileAlias;

          // fa > 0 blocks a build when no C:FILE reading has arrived since the last reset, as -1
          // never passes.
          if (startBuilding && fa > 0)
          {
            final boolean _abortCase = abortCase;
            Thread th = new Thread()
            {
              @Override
              public void run()
              {
                EmittancesTableBuilder etb = EmittancesTableBuilder.startBuildingWholeTable(fa, dir);

                pln("Backup Start building whole for " + fa + " at " + new Date());

                etb.run();

                // The whole table is posted only when this reading ran the case 29 lookups itself.
                if (_abortCase)
                {
                  TableBuilder.sendFileToScrapbook(dir + fa + ".html", false);
                }

                pln("Backup Emittances Export 2 log book done");

                FBIIntensitiesTableBuilder itb = FBIIntensitiesTableBuilder.startBuildingTable(fa,
                                                                                               dir1);

                pln("Backup Start building intensities for " + fa + " at " + new Date());

                itb.run();

                if (_abortCase)
                {
                  TableBuilder.sendFileToScrapbook(dir1 + "intensity_" + fa + ".html", false);
                }

                pln("Backup Intensities Export 2 log book done");

                // The beam2 table is built after the emittance and intensity steps in the same
                // thread, as in the first job.
                Beam2IntensitiesTableBuilder btb = Beam2IntensitiesTableBuilder.startBuildingTable(
                        fa, dir2);

                pln("Backup Start building beam2 based intensities for " + fa + " at " + new Date());
                btb.run();

              }
            };

            th.start();
            // Both fields are reset once a build starts. A repeated C:CASE 29 therefore sees
            // fileAlias -1 and does nothing until C:FILE is read again.
            startBuilding = false;
            fileAlias = -1;

          }
        }
      });

      // This job is driven by clock event 206 with the arguments given here, not by a state event.
      DataEvent de = new gov.velvetro.controls.daq.events.ClockEvent(206, false, 3000L, true);

      DaqJob dj2 = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());

      dj2.start();
      jobs.add(dj2);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    try
    {
      // acc->rec transfer monitor

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("A:FILE"));
      // A:FILE gives the shot alias and V:APSMOD the mode. The callback reacts to a mode change
      // and checks it against the last alias.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("V:APSMOD"));
      AcceleratorSource ac = new AcceleratorSource();

      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {

        // _fa keeps the last A:FILE alias, apsmod the last mode, theTs the time of the previous
        // reading of either device, and was12to7 whether the last mode change went from 12 to 7.
        int _fa = -1;

        int apsmod = -1;
        long theTs;
        boolean was12to7 = false;
        
        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {

          boolean startBuilding = false;

          // The previous mode is saved before a V:APSMOD reading overwrites apsmod; the 12 to 7
          // test needs both values.
          int prevMode = apsmod;
          boolean fileAliasCallback = false;

          int fa = 0, ra = 0;

          // The previous timestamp is saved before theTs is updated, so the gap is measured
          // between consecutive readings of either device.
          long prevTs = theTs;
          theTs = timestamp.getTime();
          
          System.out.printf("Acc->rec monitor, %s=%g", device.getDeviceName(), reading);

          if (device.getDeviceName().equalsIgnoreCase("A:FILE"))
          {
            _fa = fa = (int) reading;
            fileAliasCallback = true;
          }
          else if (device.getDeviceName().equalsIgnoreCase("V:APSMOD"))
          {
            apsmod = (int) reading;
            fileAliasCallback = false;

            // Set true only for a change from 12 to 7. An A:FILE reading leaves the flag as it
            // was, so a 12 to 7 change followed by an A:FILE reading can still pass the checks
            // below.
            was12to7 = (prevMode == 12) && (apsmod == 7);

            System.out.printf("Acc->rec monitor RRMOD, %d => %d", prevMode, apsmod);
          }

          // With no pending 12 to 7 change, the reading ends here without any database access.
          if (!was12to7)
            return;
          
          // only act when the previous callback came shortly before this one
          if (!(was12to7 && (timestamp.getTime() - prevTs < 10000L)))
            return;

          // By now the flag is set and the previous reading came less than 10000 ms earlier. For
          // example, a gap of 4000 ms passes and a gap of 12000 ms returns above.
          ResultSet rs = null;

          try
          {

            // Takes the highest pbar alias whose mapping has no collider alias yet, and building
            // goes ahead only if it equals the last A:FILE alias.
            rs = DbServer.Constants.BDBS.executeQuery(
                    "SELECT MAX(pbar_file_alias) FROM shotdb.shot_mapping " +
                    "WHERE collider_file_alias=0");

            if (rs.next())
            {
              // fa is assigned inside the print statement; that value is what the comparison on
              // the next line uses.
              System.out.println("From table " + (fa = rs.getInt(1)) + " from job " + reading);
              startBuilding = (_fa == fa);
            }
            else
            {
              startBuilding = false;
            }

            if (startBuilding)
            {
              // now get recycler file

              rs.close();

              // The recycler alias for this pbar alias is fetched; it stays 0 when no row matches.
              rs = DbServer.Constants.BDBS.executeQuery(
                      "SELECT recycler_file_alias FROM shotdb.shot_mapping WHERE pbar_file_alias=" +
                      fa);

              if (rs.next())
              {
                ra = rs.getInt(1);
              }
              else
              {
                ra = 0;
              }
            }
          }
          catch (Exception ignore)
          {
          }
          finally
          {
            try
            {
              if (rs != null)
                rs.close();
              rs = null;
            }
            catch (Exception ignore)
            {
              rs = null;
            }
          }

          if (startBuilding)
          {
            // The aliases are copied into finals so the thread keeps them even if the callback
            // fields change meanwhile.
            final int FA = fa;
            final int RA = ra;
            Thread th = new Thread()
            {
              @Override
              public void run()
              {
                
                try
                {
                  // Waits 300000 ms (five minutes) before building; an interrupt just ends the
                  // wait early.
                  Thread.sleep(300000);
                }
                catch (Exception exc)
                {
                }

                  
                // do that only for transfer shots
                RecIntEffTableBuilder builder =
                        RecIntEffTableBuilder.startBuildingTable("PbarTransferShot", FA,
                                                                 "/export/users/html_write/acc2rec");

                // All builders below run one after another in this thread: the transfer shot table
                // with a scrapbook post, the recycler shot table for RA even when RA is 0, the
                // emittance table with a post, and finally the joined Acc2Rec build with AIDA
                // export.
                pln("Start building acc->rec for " + reading + " at " + new Date());

                builder.run();

                TableBuilder.sendFileToScrapbook(
                        "/export/users/html_write/acc2rec/acc2rec_PbarTransferShot_" + FA + ".html",
                        "rscrap07");

                builder = RecIntEffTableBuilder.startBuildingTable("RecyclerShot", RA,
                                                                   "/export/users/html_write/acc2rec_2");

                pln("Start building acc->rec for " + reading + " at " + new Date());

                builder.run();

                RecEmittancesTableBuilder b1 = RecEmittancesTableBuilder.startBuildingTable(
                        "PbarTransferShot", FA, "/export/users/html_write/acc2rec_emitt");

                pln("Start building acc->rec emittances for " + FA + " at " + new Date());

                b1.run();

                TableBuilder.sendFileToScrapbook(
                        "/export/users/html_write/acc2rec_emitt/emitt_acc2rec_PbarTransferShot_" +
                        FA + ".html", "rscrap07");

                Acc2RecTableBuilder a2r = Acc2RecTableBuilder.getBuilder("PbarTransferShot", FA);
                a2r.setJoin(true);
                a2r.setAidaExport(true);
                a2r.run();

              }
            };

            th.start();
            // The flag is cleared only when a build starts; when the alias check fails it stays
            // set for the next reading.
            was12to7 = false;
          }
        }
      });

        // Triggered by a state event on V:APSMOD with value 4.
        DataEvent de = new gov.velvetro.controls.daq.events.StateEvent("V:APSMOD", (byte)4);
      
      DaqJob dj3 = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());

      dj3.start();
      jobs.add(dj3);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    try
    {
      // ECool rates monitor

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("R:FILE"));
      // R:FILE gives the recycler alias, and an R:CASE reading of 7 asks for an ECool rate
      // computation for it.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("R:CASE"));
      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        // Starts at 0, so case readings are ignored until a positive R:FILE alias has arrived.
        int rFileAlias = 0;

        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {
          if (device.getDeviceName().equalsIgnoreCase("R:FILE"))
          {
            rFileAlias = (int) reading;
          }
          else if ((rFileAlias > 0) && (device.getDeviceName().equalsIgnoreCase("R:CASE")) &&
                   (reading == 7.))
          {
            // The .aida file for this alias is the only thing that stops a repeat start; until it
            // exists, every R:CASE 7 reading with a positive alias starts another ECoolRate
            // thread.
            java.io.File shotf = new java.io.File("/export/users/html_write/JasPlots/ECoolRates/" +
                                                  rFileAlias + ".aida");
            if (!shotf.exists())
            {
              pln("Before staring ECool rates computation");
              ECoolRate ecr = new ECoolRate(rFileAlias);
              pln("Now staring ECool rates computation");
              // The computation runs on its own thread so the callback returns at once.
              new Thread(ecr).start();
            }
          }
        }
      });

      // This job reads its devices on a delta-time event of 60000 ms.
      DataEvent de = new gov.velvetro.controls.daq.events.DeltaTimeEvent(60000);

      DaqJob dj4 = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());

      dj4.start();

      jobs.add(dj4);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }

    try
    {
      // fit correction

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:FILE"));
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:CASE"));
      // C:FILE and C:CASE are remembered, and a qualifying C:SET reading triggers the fitting
      // requests during a store.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("C:SET"));
      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        // All three start at 0. setAlias keeps the last set that triggered a request, so the same
        // set is not sent twice in a row.
        int fileAlias = 0;
        int caseAlias = 0;
        int setAlias = 0;

        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {
          if (device.getDeviceName().equalsIgnoreCase("C:FILE"))
          {
            fileAlias = (int) reading;
          }
          else if (device.getDeviceName().equalsIgnoreCase("C:CASE"))
          {
            caseAlias = (int) reading;
          }
          else if ((fileAlias > 0) && (caseAlias == 14) &&
                   (device.getDeviceName().equalsIgnoreCase("C:SET")) && (reading != setAlias) &&
                   (reading > 0.) && ((int) reading % 6 == 0))
          {
            // A C:SET reading triggers only with a positive file alias, case 14, and a positive
            // set that is a multiple of 6 and differs from the last one sent. For example,
            // readings 6, 6, 12 send for 6, skip the repeat, then send for 12; 9 never sends.
            setAlias = (int) reading;

            try
            {
              java.net.URL fitting =
                      new URL("http://fits-b.example/tevatronDecayFits/duringAStore.php?store=" +
                              fileAlias + "&set=" + setAlias);
              // As at store end, only the request matters and the content is discarded. The two
              // endpoints are tried in the reverse order of the end-of-store requests, each in its
              // own try.
              fitting.getContent();
              pln("signal-1 for decay fitting - during store!");

            }
            catch (Exception exc)
            {
              pln("Exception during fitting URL request!");
              exc.printStackTrace();
            }

            try
            {
              java.net.URL fitting =
                      new URL("http://fits-a.example/tevatronDecayFits/duringAStore.php?store=" +
                              fileAlias + "&set=" + setAlias);
              fitting.getContent();
              pln("signal-2 for decay fitting - during store!");

            }
            catch (Exception exc)
            {
              pln("Exception during fitting URL request!");
              exc.printStackTrace();
            }

          }
        }
      });

      // Readings arrive on a delta-time event of 300000 ms.
      DataEvent de = new gov.velvetro.controls.daq.events.DeltaTimeEvent(300000);

      DaqJob dj5 = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());

      dj5.start();

      jobs.add(dj5);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }



    try
    {
      // acc->rec efficiencies

      AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("A:FILE"));
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("R:FILE"));
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("A:CASE"));
      // A:FILE, A:CASE and R:FILE are remembered, and a qualifying A:SET reading schedules the
      // intermediate acc->rec tables.
      adi.addDevice(new gov.velvetro.controls.daq.items.AcceleratorDevice("A:SET"));

      AcceleratorSource ac = new AcceleratorSource();
      DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(new ReadingCallback()
      {
        int fileAlias = 0;
        int caseAlias = 0;
        int setAlias = 0;
        int recFile = 0;

        @Override
        public void reading(WhatDaq device, int element, int error, Date timestamp,
                            CollectionContext context, final double reading)
        {
          if (device.getDeviceName().equalsIgnoreCase("A:FILE"))
          {
            // A new A:FILE alias sets recFile to -1, so a recycler alias seen for the previous
            // shot is not used for the new one.
            if (fileAlias != reading)
            {
              recFile = -1;
            }
            fileAlias = (int) reading;
          }
          else if (device.getDeviceName().equalsIgnoreCase("A:CASE"))
          {
            caseAlias = (int) reading;
          }
          else if (device.getDeviceName().equalsIgnoreCase("R:FILE"))
          {
            recFile = (int) reading;
          }
          else if ((fileAlias > 0) && (caseAlias == 7) &&
                   (device.getDeviceName().equalsIgnoreCase("A:SET")) && (reading != setAlias) &&
                   (reading > 0.) && ((int) reading % 6 == 0))
          {
            // Same set filter as the fit correction job, but on A:SET with case 7; for example
            // sets 6, 12, 18 each trigger once.
            setAlias = (int) reading;

            // The thread reads the callback fields fileAlias, setAlias and recFile when it uses
            // them, not when it is created, so a reading that arrives during the wait changes what
            // gets built.
            Thread th = new Thread()
            {
              @Override
              public void run()
              {

                pln("waiting before building intermediate tables for shot " + fileAlias +
                    " for transfer " + setAlias);
                try
                {
                  // Waits 120000 ms (two minutes). If interrupted it returns and builds nothing.
                  sleep(120000);
                }
                catch (Exception exc)
                {
                  return;
                }

                pln("trying to build intermediate tables for shot " + fileAlias + " for transfer " +
                    setAlias);

                RecIntEffTableBuilder builder =
                        RecIntEffTableBuilder.startBuildingTable("PbarTransferShot", fileAlias,
                                                                 "/export/users/html_write/acc2rec");

                // The builders here are launched with start() rather than the run() used by the
                // transfer monitor.
                builder.start();

                // The recycler shot table is built only when an R:FILE reading has arrived since
                // the last change of A:FILE.
                if (recFile > 0)
                {
                  RecIntEffTableBuilder b2 =
                          RecIntEffTableBuilder.startBuildingTable("RecyclerShot", recFile,
                                                                   "/export/users/html_write/acc2rec_2");
                  b2.start();
                }

                RecEmittancesTableBuilder b1 = RecEmittancesTableBuilder.startBuildingTable(
                        "PbarTransferShot", fileAlias, "/export/users/html_write/acc2rec_emitt");

                b1.start();

                Acc2RecTableBuilder a2r = Acc2RecTableBuilder.getBuilder("PbarTransferShot",
                                                                         fileAlias);
                // Unlike the transfer monitor, this Acc2Rec build calls setNoDataLogger and does
                // not call setAidaExport.
                a2r.setNoDataLogger();
                a2r.setJoin(true);
                a2r.start();

              }
            };

            th.start();

          }
        }
      });

      // Readings arrive on a delta-time event of 10000 ms.
      DataEvent de = new gov.velvetro.controls.daq.events.DeltaTimeEvent(10000);

      DaqJob dj = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());

      dj.start();

      jobs.add(dj);

    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }


  }

  /**
   * Builds the PbarTransferShot acc->rec table for shot 5541 into a home directory and posts that
   * file, with no monitor jobs started.
   */
  public static void main(String[] argv)
  {
    RecIntEffTableBuilder builder =
            RecIntEffTableBuilder.startBuildingTable("PbarTransferShot", 5541, "/home/user/acc2rec");

    pln("Start building acc->rec for 5541" + " at " + new Date());

    builder.run();

    TableBuilder.sendFileToScrapbook("/home/user/acc2rec/acc2rec_PbarTransferShot_5541.html", "rscrap07");

  }
}
