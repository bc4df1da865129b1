/*
 * Starts three acquisition jobs that read accelerator devices and, when the readings show certain
 * state changes, schedule one-shot table-building, plotting and web-signal tasks on a shared
 * scheduled pool. Each job's callback keeps the latest value of every device it watches in its own
 * fields and acts only on particular combinations or transitions. Last-handled file numbers, held
 * in callback fields or in the static lastFile/lastSet/lastCase, stop the same work from being
 * scheduled twice. startMonitorJobs records every started job in jobs so that stopMonitorJobs can
 * stop them and shut the pool down.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.DAESDADataGetter;

import java.io.File;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrameworkTableMonitor {
  static void pln(Object o) {
    System.out.println(o);
  }

  /**
   * One pool shared by all three callbacks; each task is scheduled with a delay and runs once, and
   * up to ten tasks can run at the same time.
   */
  private static ScheduledExecutorService es = Executors
      .newScheduledThreadPool(10);
  /**
   * Every job that startMonitorJobs started, kept so that stopMonitorJobs can stop and await each
   * one.
   */
  private static List<DaqJob> jobs = new LinkedList<DaqJob>();

  public FrameworkTableMonitor() {
  }

  public static void checkMissingTables() {
  }

  /**
   * Stops and waits for each job; exceptions are ignored so one failing job does not stop the
   * rest. Afterwards jobs is an empty list, so a second stop does nothing, and the pool is shut
   * down, so the work a later startMonitorJobs schedules is refused in this JVM.
   */
  public static void stopMonitorJobs() {
    for (DaqJob dj : jobs) {
      if (dj != null) {
        try {
          dj.stop();
          dj.waitForCompletion();
        } catch (Exception ignore) {
        }
      }
    }
    jobs.clear();
    jobs = new LinkedList<DaqJob>();
    es.shutdownNow();
  }

  /**
   * Last C:FILE, C:SET and C:CASE values seen by the first job; a reading that leaves all three
   * unchanged is ignored. Being static, they keep their values when the jobs are stopped and
   * started again.
   */
  public static int lastFile = -1;
  public static int lastSet = 15;
  public static int lastCase = 0;

  /**
   * Sets the DAQ user suffix, then builds and starts three independent jobs in separate blocks; a
   * failure while creating one job is printed, and the following block still runs.
   */
  public static void startMonitorJobs() {
    DAESDADataGetter.setUserSuffix("framework_table_monitor");
    DaqUser du = DAESDADataGetter.getDaqUser();
    {
      pln("\r\n startMonitorJobs() begin");
      // Column indexes passed to ST5Builder.compute when C:SET is 3; every other set passes null
      // instead.
      final Set<Integer> set3Columns = new TreeSet<Integer>();
      for (int i : new int[] { 0, 5, 6, 10, 11, 12 }) {
       set3Columns.add(i);
      }
      try {
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        adi.addDevice(new AcceleratorDevice("C:SET"));
        adi.addDevice(new AcceleratorDevice("C:CASE"));
        adi.addDevice(new AcceleratorDevice("C:FILE"));
        
        AcceleratorSource ac = new AcceleratorSource();
        DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(
            new ReadingCallback() {
              // The aliases start at -1, so no task is built until C:FILE has been read at least
              // once.
              int fileAlias = -1;
              int caseAlias = -1;
              int setAlias = -1;
              // Last file numbers for which the intensity send, emittance send, burnout plots and
              // end-of-store signal were triggered; each is compared with the current file so that
              // the same action does not repeat for that file.
              int lastInFile = 9158;
              int lastEmFile = 9158;
              int lastBuFile = 9158;
              int lastEndFile = 9158;

              // Each call updates only the alias of the device that was read, so every decision
              // below uses the newest value of all three, and a change in any one of them can
              // trigger work.
              public void reading(WhatDaq device, int element, int error,
                  Date timestamp, CollectionContext context, double reading) {
                if (device.getDeviceName().equalsIgnoreCase("C:FILE"))
                  fileAlias = (int) reading;
                else if (device
                    .getDeviceName().equalsIgnoreCase(
                        "C:CASE"))
                  caseAlias = (int) reading;
                else if (device.getDeviceName().equalsIgnoreCase(
                    "C:SET"))
                  setAlias = (int) reading;
                // Example: with 500/1/14 already recorded, another FILE=500 SET=1 CASE=14 reading
                // returns here, while a SET=2 reading records 500/2/14 and goes on.
                if (lastFile == fileAlias && lastSet == setAlias && lastCase == caseAlias) {
                  pln("\r\n\r\n no change on reading, do nothing !");
                  return;
                } else {
                  lastFile = fileAlias;
                  lastSet = setAlias;
                  lastCase = caseAlias;
                
                  // lastFile was just set to fileAlias, so this stops all work until a C:FILE
                  // reading has arrived.
                  if (lastFile == -1 || fileAlias == -1)
                    return;
                }

                Runnable rSupertable = null;
                Runnable rIntensity = null;
                Runnable rEmittance = null;
                Runnable rElliott = null;
                Runnable rBunchByBunch = null;
                Runnable rBurnOutPlots = null;
                Runnable rMinitable = null;
                
                // Final copies let the scheduled runnables use the values seen at decision time,
                // because the callback fields keep changing as readings arrive.
                final int fa = fileAlias;
                final int sa = setAlias;
                boolean abortCase = false;
                boolean abortCaseAndHep = false;
                boolean emittancesAreNotBuild = true;
                // For case 29, abortCase ends up true when a shot_mapping row exists and a
                // save_header row whose title lacks the marker string also exists; abortCaseAndHep
                // is true when the mapping exists but no such row does. An error in the first
                // query leaves both false; an error in the second leaves abortCase true from the
                // first query.
                if (caseAlias == 29) {
                  ResultSet rs = null;
                  // Example: for file 500 this checks <directory><prefix>500.html. Outside case
                  // 29, emittancesAreNotBuild stays true.
                  File test4BuiltEmittances = new File(EBuilder
                      .getInstance().getDirectory()
                      + EBuilder.getInstance().
                      getPrefix() + fileAlias + ".html");
                  emittancesAreNotBuild = !test4BuiltEmittances.exists();
                  try {
                    rs = DbServer.Constants.BDBS
                    .executeQuery(
                        "SELECT pbar_file_alias, recycler_file_alias FROM shotdb.shot_mapping WHERE collider_file_alias="+fileAlias);
                    abortCase = rs.next();
                    if (abortCase) {
                      try {
                        rs.close();
                      } catch (Exception ignore) {
                      }
                      // check for abort hep
                      rs = DbServer.Constants.BDBS
                              .executeQuery(
                                  "SELECT title FROM shotdb.save_header WHERE owner like 'ColliderShot%' AND file_alias="
                                      + fileAlias + " AND NOT title like '%8901234%'");
                      abortCase = rs.next();
                      abortCaseAndHep = !abortCase;
                    }
                  } catch (Exception ignore) {
                  } finally {
                    // rs may hold either query's result set by this point, so whichever one is
                    // open gets closed here.
                    try {
                      if (rs != null)
                        rs.close();
                    } catch (Exception ignore) {
                    }
                    rs = null;
                  }
                } // end abort check

                // sequential HEP check
                boolean hasHEP = (caseAlias == 14);
                if ((caseAlias == 15) && (setAlias == 0)) {
                  ResultSet rs = null;
                  try {
                    rs = DbServer.Constants.BDBS
                            .executeQuery(
                                "SELECT title FROM shotdb.save_header WHERE owner like 'ColliderShot%' AND file_alias="
                                    + fa + " AND title like '%8901234%'");
                    hasHEP = rs.next();
                  } catch (Exception ignore) {
                  } finally {
                    try {
                      if (rs != null)
                        rs.close();
                    } catch (Exception ignore) {
                    }
                    rs = null;
                  }
                }
                // Case 14 with set 15 builds the burnout plot sends. isSameBu is fixed when the
                // runnable is constructed, before lastBuFile is updated just after, so it compares
                // with the previous burnout file: the first trigger for a new file sends both
                // plots, and a repeat for the same file sends nothing.
                if ((caseAlias == 14) && (setAlias == 15)) {
                  rBurnOutPlots = new Runnable() {
                    final boolean isSameBu = lastBuFile == fileAlias;
                    public void run() {
                      pln("about to send burnout, lastBuFile = "+lastBuFile+
                              " fileAlias = "+fileAlias+" fa="+fa);
                      if (isSameBu) {
                        return;
                      }
                      lastBuFile = fa;
                      // Sends two image links to the scrapbook, each captioned with the file
                      // number.
                      CommonFunctors.sendPlotToScrapbook("http://bd-web.example/fitimages/currentStore/BunchSummary_PBURN.png",
                        fa + " Proton burnout rate");
                      CommonFunctors.sendPlotToScrapbook("http://bd-web.example/fitimages/currentStore/BunchSummary_ABURN.png",
                          fa + " Pbar burnout rate");
                    }
                  };
                  lastBuFile = fileAlias;
                }


                // Supertable, minitable and bunch-by-bunch work is considered only for case 14
                // with set 1, 19 or 3, and for case 15 with set 0.
                if (((caseAlias == 14) && ((setAlias == 1) || (setAlias == 19) || (setAlias == 3))) ||
                        ((caseAlias == 15) && (setAlias == 0))) {
                  // In the end-of-store HEP case, this callback sleeps 180 seconds before any task
                  // is built or scheduled.
                  if (((caseAlias == 15) && (setAlias == 0) && hasHEP)||abortCaseAndHep) {
                    try {
                      pln("pause HEP , sleep 3 minutes for store end ... "+
                              fileAlias);
                      Thread.currentThread().sleep(180000);
                      pln("wake up . ");

                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }
                  pln("create supertable rebuilder: case=" +
                          caseAlias+" set="+setAlias+ " abortCaseAndHep=" +abortCaseAndHep+
                          " hasHep=" +hasHEP);
                  // A supertable task is built only with HEP: always for case 14, and for case 15
                  // with set 0 only when the title query found a row.
                  if  (hasHEP) {
                    rSupertable = new Runnable() {
                      public void run() {
                        ST5Builder b = ST5Builder.getInstance();
                        // Set 3 passes the fixed column set and any other set passes null; the
                        // result array is then saved to the named table.
                        String[] results = sa != 3 ? b.compute(fa, null) : b
                                .compute(fa, set3Columns);
                                pln("ST5 Buider job is not finished yet - save is not completed!"+sa);
                        if (sa == 3) {
                          pln(Arrays.toString(results));
                         }
                        b.save("sdaowner1.new_sda_supertable_IV", results);
                        pln("Saved!");                  }
                    };
                  }
                  // The minitable is built only for set 19.
                  if (setAlias == 19) {
                    rMinitable = new Runnable() {
                      public void run() {
                        MiniBuilder mn = MiniBuilder.getInstance();
                        String []results = mn.compute(fa, null);
                        mn.save("sdaowner2.minitable", results);
                        pln("Minitable Saved!");
                      }
                    };
                  }
               
                  // Bunch-by-bunch tables are built for every qualifying trigger except set 3.
                  if (sa != 3) {
                  rBunchByBunch = new Runnable() {

                    @Override
                    public void run() {
                      try {
                        PEBBuilder[] pebs = new PEBBuilder[] { PEBBuilder.getProtonHorizontal(),
                                PEBBuilder.getProtonVertical(), PEBBuilder.getProtonLongitudinal(),
                                PEBBuilder.getProtonIntensity(), PEBBuilder.getPbarHorizontal(),
                                PEBBuilder.getPbarVertical(), PEBBuilder.getPbarLongitudinal(),
                                PEBBuilder.getPbarIntensity()};
                        int i = 0;
                        // For each of the eight views, the HTML is computed first, the xls is
                        // extracted from the HTML and the svg from the xls, and all three are
                        // saved under the builder's directory and prefix; an exception stops the
                        // remaining views.
                        for (PEBBuilder peb : pebs) {
                          String html = peb.computeHtml(fa);
                          String xls = PEBBuilder.extractXls(html);
                          String svg = peb.extractSvg(xls);

                          pln("Saving BunchByBunch into "+peb.getDirectory());
                          PEBBuilder.save(peb.getDirectory(), peb.getPrefix(),fa, xls, null, "xls");
                          PEBBuilder.save(peb.getDirectory(), peb.getPrefix(),fa, svg, null, "svg");
                          PEBBuilder.save(peb.getDirectory(), peb.getPrefix(),fa, html, peb.getHtmlStructure(fa));
                          System.out.println("BunchByBunch saved into "+peb.getDirectory());
                        }
                      } catch (Exception exc) {
                        exc.printStackTrace();
                      }
                    }
                  };
                  }
                }
                
                // Intensity and emittance tables are rebuilt on an abort, on case 14 with set 1,
                // or on case 15 with set 0.
                if (abortCase || ((caseAlias == 14) && (setAlias == 1)) ||
                        ((caseAlias == 15) && (setAlias == 0))) {
                  
                  // Pages go to the scrapbook only when no emittance page existed yet and the
                  // trigger was an abort or case 14 with set 1; case 15 with set 0 rebuilds
                  // without sending.
                  final boolean send2scrapbook = emittancesAreNotBuild &&
                          (abortCase || ((caseAlias == 14) && (setAlias == 1)));
                  pln("1.send2scrapbook = "+send2scrapbook+" lastInFile = "+lastInFile+
                          " lastEmFile = "+ lastEmFile + " fileAlias = "+fileAlias+
                          " device = " + device.getDeviceName() + " reading=" + reading+" fa="+fa);
                  pln("abortCase = " + abortCase + " caseAlias = " + caseAlias + " setAlias = " + setAlias);
                  rIntensity = new Runnable() {
                    // Evaluated at construction, against lastInFile before it is updated just
                    // below, so only the first trigger for a new file sends the page.
                    final boolean isReadyInsend = lastInFile != fileAlias;
                    public void run() {
                      IBuilder ib = IBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { fa });
                        if (send2scrapbook && isReadyInsend){
                          lastInFile = fa;
                          CommonFunctors.sendFileToScrapbook(ib.getDirectory() + "/"
                              + ib.getPrefix() + "_" + fa + ".html", false);
                        }
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  // Updated at once, not when the task runs 60 seconds later, so that a second
                  // trigger for the same file already counts as sent.
                  lastInFile = fileAlias;
                  rEmittance = new Runnable() {
                    final boolean isReadyEmsend = lastEmFile != fileAlias;
                    public void run() {
                      EBuilder eb = EBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(eb, new int[] { fa });
                        if (send2scrapbook && isReadyEmsend) {
                          lastEmFile = fa;
                          CommonFunctors.sendFileToScrapbook(eb.getDirectory() + "/"
                              + fa + ".html", false);
                        }
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  // Same pattern as lastInFile: recorded now so that the runnable built for the
                  // next trigger of this file does not send again.
                  lastEmFile = fileAlias;
                }                 
               

                // Case 14 with a set that is a multiple of 6 (0, 6, 12, …) requests the fit URLs
                // for this file. Example: set 6 fetches only the first URL, because the lumifit
                // URL is skipped below 10; set 12 fetches both.
                if ((caseAlias == 14) && (setAlias % 6 == 0)) {
                  rElliott = new Runnable() {
                    public void run() {
                      for (String url : new String[] {
                          "http://bd-web.example/tevatronDecayFits/duringAStore.php?store="+fa+"&set="+sa,
                          "http://bd-web.example/LuminosityAnalysis/lumifit_sa_rebuild2.jsp?shot="+fa}) {
                        try {
                          if ((url.indexOf("lumifit") >= 0) && (sa < 10)) {
                            continue;
                          }
                          URL fitting = new URL(url);
                          // Fetching the content is what triggers the remote work; the returned
                          // object is not used, and a failure is printed before the next URL is
                          // tried.
                          fitting.getContent();
                          pln("HEP set Signal to "+url);
                        } catch (Exception exc) {
                          exc.printStackTrace();
                        }
                      }
                    }
                  };
                }

                // The end-of-store signal is sent for case 15 with set 0 or for an abort with HEP,
                // at most once per file, through lastEndFile.
                if (((caseAlias == 15) && (setAlias == 0)) || abortCaseAndHep) {
                  if (lastEndFile != fa) {
                    pln("send runastore Signal: case="+caseAlias+" set="+setAlias+
                            " abortCaseAndHep=" + abortCaseAndHep + " fa="+fa);
                    lastEndFile = fa;
                    rElliott = new Runnable() {
                      public void run() {
                        for (String url : new String[] {
                            "http://bd-web.example/tevatronDecayFits/runAStore.php?store="+fa,
                            "http://bd-web.example/LuminosityAnalysis/lumifit_sa_rebuild2.jsp?shot="+fa}) {
                        try {
                            URL fitting = new URL(url);
                            fitting.getContent();
                            pln("1.End of store Signal to "+url);
                        } catch (Exception exc) {
                            pln("Connection exception - end of store Signal to "+url);
                            exc.printStackTrace();
                        }
                        }
                      }
                    };
                  }
                }
                // Delays in seconds: burnout plots and web signals 1, intensity 60, emittance 180,
                // supertable 300, bunch-by-bunch 600, minitable 1800.
                if (rBurnOutPlots != null) {
                  es.schedule(rBurnOutPlots, 1, TimeUnit.SECONDS);
                }
                if (rSupertable != null) {
                  es.schedule(rSupertable, 300, TimeUnit.SECONDS);
                }
                if (rIntensity != null) {
                  es.schedule(rIntensity, 60, TimeUnit.SECONDS);
                }
                if (rEmittance != null) {
                  es.schedule(rEmittance, 180, TimeUnit.SECONDS);
                }
                if (rElliott != null) {
                  es.schedule(rElliott, 1, TimeUnit.SECONDS);
                }
                if (rBunchByBunch != null) {
                  es.schedule(rBunchByBunch, 600, TimeUnit.SECONDS);
                }
                if (rMinitable != null) {
                  es.schedule(rMinitable, 30*60, TimeUnit.SECONDS);
                }                
              }
            }, true);
        DataEvent de = new DeltaTimeEvent(60000l);
        // The job ties the device list, the callback and the periodic event together; once started
        // it is added to jobs.
        DaqJob dj = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());
        dj.start();
        jobs.add(dj);
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }

    {
      // The second job watches A:FILE and V:APSMOD; when V:APSMOD changes from 12 or 19 to 7, it
      // arms a build for the latest A:FILE value.
      try {
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        adi.addDevice(new AcceleratorDevice("A:FILE"));
        adi.addDevice(new AcceleratorDevice("V:APSMOD"));
        AcceleratorSource ac = new AcceleratorSource();
        DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(
            new ReadingCallback() {
              // _fa is the latest A:FILE value, apsmod the latest mode, theTs the timestamp of the
              // previous reading of either device; was12to7 stays set until a build is scheduled.
              int _fa = -1;
              int apsmod = -1;
              long theTs;
              boolean was12to7 = false;
              public void reading(WhatDaq device, int element, int error,
                  Date timestamp, CollectionContext context, double reading) {
                boolean startBuilding = false;
                boolean fileAliasCallback = false;
                final int prevMode = apsmod;
                int fa = 0;
                int ra = 0;
                // prevTs is the time of the reading before this one, whichever device it came
                // from.
                final long prevTs = theTs;
                theTs = timestamp.getTime();
                System.out.printf("Acc->rec monitor, %s=%g\n", device.getDeviceName(), reading);
                {
                  if (device.getDeviceName().equalsIgnoreCase("A:FILE")) {
                    _fa = fa = (int) reading;
                    fileAliasCallback=true;
                  }
                  else if (device.getDeviceName().equalsIgnoreCase("V:APSMOD")){
                    apsmod = (int) reading;
                    fileAliasCallback = false;
                    // building is triggered by a mode switch from 12 or 19 to 7
                    was12to7 = (prevMode == 12) && apsmod == 7 || 
                            (prevMode == 19) && apsmod == 7;
                    System.out.printf("Acc->rec monitor APSMOD, %d => %d\n",
                            prevMode,
                            apsmod);
                  }
                }
                if (!was12to7) return;
                // Acts only when this reading arrived within 90 000 ms of the previous one.
                if (was12to7 && timestamp.getTime() - prevTs < 90*1000) {                  
                ResultSet rs = null;
                try {
                  // Takes the highest pbar file alias that has no collider mapping yet, and builds
                  // only when it equals the latest A:FILE reading. Example: A:FILE 700 with MAX
                  // 700 builds; MAX 701 does nothing. If a query fails, startBuilding stays false.
                  rs = DbServer.Constants.BDBS.executeQuery(
                      "SELECT MAX(pbar_file_alias) FROM shotdb.shot_mapping WHERE collider_file_alias=0");
                  if (rs.next()) {
                    System.out.println("From table "+(fa = rs.getInt(1))+" from job "+reading);
                    startBuilding = _fa == fa;
                    if (startBuilding) {
                      rs.close();
                      rs = DbServer.Constants.BDBS.executeQuery(
                      "SELECT recycler_file_alias FROM shotdb.shot_mapping WHERE pbar_file_alias="+fa);
                      if (rs.next()) {
                        ra = rs.getInt(1);
                      } else{ 
                        // ra falls back to 0 when no recycler mapping row exists.
                        ra = 0;
                      }
                    }
                  }
                } catch (Exception ignore) {
                } finally {
                  try {
                    if (rs != null)
                      rs.close();
                  } catch (Exception ignore) {
                  }
                  rs = null;
                }
                 // The three X builders run 300 seconds later, and the intensity and emittance
                 // pages go to the "rscrap11" scrapbook. If the build did not start, was12to7
                 // stays set, so a later reading within 90 seconds of the one before it retries
                 // the query.
                 if (startBuilding) {
                  final int FA = fa;
                  final int RA = ra;
                  Runnable rIntensity = new Runnable() {
                    public void run() {
                      XIBuilder ib = XIBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { FA });
                        CommonFunctors.sendFileToScrapbook(ib.getDirectory() + "/"
                                  + ib.getPrefix() + "_" + FA + ".html", "rscrap11");                        
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  Runnable rEmittance = new Runnable() {
                    public void run() {
                      XEBuilder ib = XEBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { FA });
                        CommonFunctors.sendFileToScrapbook(ib.getDirectory() + "/"
                              + ib.getPrefix() + "_" + FA + ".html", "rscrap11");                        
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  Runnable rSupertable = new Runnable() {
                    public void run() {
                      XSTBuilder b = XSTBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(b, new int[] { FA });
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  es.schedule(rIntensity, 300, TimeUnit.SECONDS);
                  es.schedule(rEmittance, 300, TimeUnit.SECONDS);
                  es.schedule(rSupertable, 300, TimeUnit.SECONDS);
                  // Cleared so that the same transition does not schedule the build again on later
                  // readings.
                  was12to7 = false;
                }                 
                 
              }
            }
            }, true);
        DataEvent de = new DeltaTimeEvent(300l);
        DaqJob dj = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());
        dj.start();
        jobs.add(dj);
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
    {
      // The third job rebuilds the X tables whenever A:SET reaches a new positive multiple of 6
      // while A:CASE is 7.
      try {
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        adi.addDevice(new AcceleratorDevice("A:FILE"));
        adi.addDevice(new AcceleratorDevice("R:FILE"));
        adi.addDevice(new AcceleratorDevice("A:CASE"));
        adi.addDevice(new AcceleratorDevice("A:SET"));
        AcceleratorSource ac = new AcceleratorSource();
        DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(
            new ReadingCallback() {
              // Starting at 0 keeps the trigger below inactive until A:FILE has reported a
              // positive value.
              int fileAlias = 0;
              int caseAlias = 0;
              int setAlias = 0;
              int recFile = 0;

              public void reading(WhatDaq device, int element, int error,
                  Date timestamp, CollectionContext context, double reading) {
                if (device.getDeviceName().equalsIgnoreCase("A:FILE")) {
                  // A new A:FILE value resets recFile to -1 until R:FILE is read again.
                  if (fileAlias != reading)
                    recFile = -1;
                  fileAlias = (int) reading;
                } else if (device.getDeviceName().equalsIgnoreCase(
                    "A:CASE"))
                  caseAlias = (int) reading;
                else if (device.getDeviceName().equalsIgnoreCase("R:FILE"))
                  recFile = (int) reading;
                else if (((fileAlias > 0) && (caseAlias == 7))
                    && (device.getDeviceName().equalsIgnoreCase("A:SET"))
                    && (reading != setAlias) && (reading > 0)
                    && ((int) reading % 6 == 0)) {
                  setAlias = (int) reading;

                  final int FA = fileAlias;
                  final int RA = recFile;
                  Runnable rIntensity = new Runnable() {
                    public void run() {
                      XIBuilder ib = XIBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { FA });
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  Runnable rEmittance = new Runnable() {
                    public void run() {
                      XEBuilder ib = XEBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { FA });
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  Runnable rSupertable = new Runnable() {
                    public void run() {
                      XSTBuilder ib = XSTBuilder.getInstance();
                      try {
                        FrameworkHtmlTableBuilder
                            .processShots(ib, new int[] { FA });
                      } catch (Exception ignore) {
                        ignore.printStackTrace();
                      }
                    }
                  };
                  // All three builders run for the file one second later, with no scrapbook send.
                  es.schedule(rIntensity, 1, TimeUnit.SECONDS);
                  es.schedule(rEmittance, 1, TimeUnit.SECONDS);
                  es.schedule(rSupertable, 1, TimeUnit.SECONDS);
                }
              }
            });
        DataEvent de = new DeltaTimeEvent(10000l);
        DaqJob dj = new DaqJob(ac, dcd, adi, de, du, new DaqJobControl());
        dj.start();
        jobs.add(dj);
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }
}
