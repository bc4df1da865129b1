/*
 * Rebuilds the HTML intensity, emittance, lifetime and integrated-luminosity tables for
 * colliding-beam stores, either once for one store, for a range of stores, or forever on a
 * background thread. main parses the command line and chooses one of these modes. The continuous
 * mode in run wakes every fifteen minutes, finds the newest store, and builds its tables once a
 * pause variable reports the ready value. It also rebuilds the luminosity pages once during the
 * midnight hour. previousStore is shared between main, run and the store checks: it seeds a
 * catch-up start and then records the last store built. Every mode first points app at the output
 * directory and truncates log.txt there.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>Description: AutoTables.java</p>
 * <p>This is the class that holds the application specific table
 * builders together and periodically rebuilds the tables on the web page.</p>
 * <p>It should be run from the Command Line
 * by using main(String[]).</p>
 */
public class AutoTables implements Runnable {
    /**
     * Utility times in milliseconds
     */
    public static final long DAY = 24*60*60*1000;
    /**
     * 7 × 86,400,000 ms = 604,800,000 ms; build7DayLuminosity uses it to step back one week from
     * its end time.
     */
    public static final long WEEK = 7 * DAY;
    private static final int SECOND = 1000;
    private static final int MIDNIGHT = 0;
    private Application app;
    private Utilities utils;
    /**
     * 0 means no store has been built yet. A nonzero value set before run starts becomes the store
     * to catch up from, and run then reuses the field to remember the last store it built.
     */
    public int previousStore;

    public AutoTables() {
        super();
        previousStore = 0;
        utils = new Utilities();
        app = new Application();
    }

    /**
     * prints out the usage instructions when used from the command line
     */
    public static void printUsage(){
       // Every path that prints this ends the JVM with status -10, so main's later argument checks
       // never run after an invalid command line.
       System.out.println("Usage: >> AutoTables [-s StoreNumber, -o StoreNumber] resultsDirectory");
       System.out.println("\t where resultsDirectory is the path to the directory");
       System.out.println("\t of the resulting tables. ");
       System.out.println("\t options:  ");
       System.out.println("\t -s StoreNumber: start with StoreNumber.");
       System.out.println("\t -o StoreNumber: build the tables for one store only.");
       System.exit(-10);
    }

    /**
     * This method continuesly builds the tables by starting
     * a thread that runs this object.
     * @param dir String name of the diretory to place the tables in.
     */
    public void buildContineously(String dir){
        // Both directories are set to the same path; the log and the luminosity copies are read
        // back through getHtmlDir, so dir needs its trailing separator, which main adds.
        app.setDir(dir);
        app.setHtmlDir(dir);
        // run executes on this new non-daemon thread, so the JVM stays alive after main returns
        // until run exits the process itself.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Builds all intensity, emittance and lifetime tables for a store.
     * @param store int
     * @param pos java.io.printStream the log stream
     */
    private void buildTables(int store, PrintStream pos){
        Date now;
        try {
            // The time is captured once, so every log line for this store carries the same start
            // timestamp rather than the time each step finished.
            now = new Date();
            System.out.println(app.checkStoreText(""+store));
            System.out.println(now.toString()+" Building tables for: "+store );
            pos.println(now.toString()+" Building tables for: "+store );
            // The builds run in a fixed order, and the first one to throw skips all the rest for
            // this store; the exception is printed and the caller simply moves on to its next
            // store.
            app.buildAntiProtonIntensity(true);
            System.out.println("Completed AntiProtonIntesity");
            pos.println(now.toString()+" Completed AntiProtonIntesity: "+store );
            app.buildProtonIntensity(true);
            System.out.println("Completed Proton Intesity");
            pos.println(now.toString()+" Completed Proton Intesity: "+store );
            // Each emittance table is chosen by a distinct power-of-two code, paired here with the
            // message printed after it (8 antiproton horizontal, 1 proton horizontal, and so on).
            app.buildEmittance(8,true);
            System.out.println("Completed Antiproton Horizontal Emittance");
            pos.println(now.toString()+"Completed Antiproton Horizontal Emittance: "+store );
            app.buildEmittance(1,true);
            System.out.println("Completed Proton Horizontal Emittance");
            pos.println(now.toString()+"Completed Proton Horizontal Emittance: "+
                            store );
            app.buildEmittance(16,true);
            System.out.println("Completed Antiproton Vertical Emittance");
            pos.println(now.toString()+"Completed Antiproton Vertical Emittance: "+
                            store );
            app.buildEmittance(2,true);
            System.out.println("Completed Proton Vertical Emittance");
            pos.println(now.toString()+"Completed Proton Vertical Emittance: "+
                            store );
            app.buildEmittance(128,true);
            System.out.println("Completed Antiproton Average Emittance");
            pos.println(now.toString()+"Completed Antiproton Average Emittance: "+
                            store );
            app.buildEmittance(64,true);
            System.out.println("Completed Proton Average Emittance");
            pos.println(now.toString()+"Completed Proton Average Emittance: "+
                            store );
            app.buildEmittance(32,true);
            System.out.println("Completed Antiproton Longitudinal Emittance");
            pos.println(now.toString()+"Completed Antiproton Longitudinal Emittance: "+
                            store );
            app.buildEmittance(4,true);
            System.out.println("Completed Proton Longitudinal Emittance");
            pos.println(now.toString()+"Completed Proton Longitudinal Emittance: "+
                        store );
            app.buildTevatronLifetimes(true);
            System.out.println("Completed Tevatron Lifetime");
            pos.println(now.toString()+"Completed Tevatron Lifetime: "+
                            store );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param dir String the main tables directory
     * @param startStore String the first store to do.
     * @param endStore String the last store to do
     */
    public void buildTablesForRange(String dir, String startStore, String endStore){
        // Both store numbers are parsed here, so a non-numeric argument throws
        // NumberFormatException before any directory or log file is touched.
        buildTablesForRange(dir, Integer.parseInt(startStore), Integer.parseInt(endStore));
    }
    /**
     *
     * @param dir String the main tables directory
     * @param start int the first store to do.
     * @param end int the last store to do
     */
    public void buildTablesForRange(String dir, int start, int end){
        app.setDir(dir);
        app.setHtmlDir(dir);
        // The path is a plain concatenation, so the directory must end in a separator; opening a
        // FileOutputStream truncates any earlier log.
        File file = new File(app.getHtmlDir() + "log.txt");
        try{
        PrintStream pos = new PrintStream(new FileOutputStream(file));

        // The upper bound is exclusive: start 100, end 103 builds stores 100, 101 and 102 only,
        // and stores whose Store reports not valid are skipped without a log line.
        for(int i = start; i< end; i++){
            Store s = new Store(i);
            if(s.isValid()){
                buildTables(i, pos);
            }
        }
        }catch(Exception ex){
            System.out.println("AutoTables::Exception in buildTablesForRange");
        }
    }

    /**
     * Builds the tables for store
     * @param dir String the main tables output directory
     * @param store int the store to build.
     */
    public void buildTablesForOneStore(String dir, int store){
        app.setDir(dir);
        app.setHtmlDir(dir);
        File file = new File(app.getHtmlDir() + "log.txt");
        try{
        // The log is truncated just as in the range build, so a one-store run leaves only its own
        // entries in log.txt.
        PrintStream pos = new PrintStream(new FileOutputStream(file));
        buildTables(store, pos);
        }catch(Exception ex){
            System.out.println("AutoTables::Exception in buildTablesForOneStore");
        }
    }
/**
 * Builds a table for the integrated luminosity from the
 * most recent October 1 until now.
 * @return boolean true if success.
 */
    private boolean buildOct1Luminosity(){
            // With HH and 00:00 in the text, the parsed start is local midnight at the start of
            // October 1.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
            Date endDate = new Date();
            Calendar today = new GregorianCalendar();
            int month;
            int year;
             month = today.get(Calendar.MONTH);
             // Calendar.MONTH counts from 0, so 9 is October; in any month before October the most
             // recent October 1 lies in the previous year, while from October through December it
             // is in the current year.
             if(month < 9)
                 year = today.get(Calendar.YEAR)-1;
             else
                 year = today.get(Calendar.YEAR);
             String dateText = "OCT-01-"+year+" 00:00";
             Date startDate;
             try{
                 startDate = sdf.parse(dateText);
             } catch(Exception ex){
                 ex.printStackTrace();
                 return false;
             }
             String fileName = "IntegratedLumOct.html";
             File file = new File(fileName);
             // Any earlier file of this name is deleted before the table is built, so a failed
             // build leaves no stale page behind under this relative path.
             if(file.exists()){
                 file.delete();
             }
            IntegratedLuminosity table = new IntegratedLuminosity(
                app.dir, fileName , startDate, endDate);
            // A construction error and a failed build both give false, which run logs as an Oct 1
            // error instead of stopping the loop.
            if( table.hasEror() )
              return false;
              if( table.buildLuminosity() )
                return true;
            else
                return false;

    }
    /**
     * Builds the integrated luminosity for the 7 days
     * ending at the start of the current hour.
     */
    private void build7DayLuminosity(){

        Date now = new Date();
        Calendar today = new GregorianCalendar();
        today.setTime(now);
        // MINUTE is the minute within the hour, so only minutes are removed: at 14:37:20.500 the
        // end becomes 14:00:20.499, one millisecond less than 14:00:20.500.
        int minutesPastMidnight = today.get(Calendar.MINUTE);
        long midNightMillSeconds = today.getTimeInMillis() - minutesPastMidnight*60*1000 - 1;
        Date endDate = new Date(midNightMillSeconds);
        // The start is exactly one WEEK before the end, so the window is always 604,800,000 ms
        // wide.
        Date startDate = new Date(endDate.getTime() - WEEK);
        String fileName = "IntegratedLuminosity.html";
        File file = new File(fileName);
        if(file.exists()){
            file.delete();
        }
       IntegratedLuminosity table = new IntegratedLuminosity(
               app.dir, fileName , startDate, endDate);
               // The result is discarded; run always logs this build as done whether or not it
               // succeeded.
               if( table.buildLuminosity() ){
               };
        table = null;
        file = null;
        fileName = null;
        endDate = null;
        startDate = null;
        now = null;
        today = null;
    }
    /**
     * Copies a jpg file byte for byte, or copies an html file from the
     * input paremeter from to the output html to changing the name of
     * the image as it does so.
     * @param from String the file to copy from.
     * @param to the file to copy to.
     */
    public void copyFile(String from, String to){
        try{
            // Any path containing .jpg is copied as raw bytes; every other file is treated as HTML
            // text and copied line by line.
            boolean isImage = false;
            if (from.indexOf(".jpg") > -1)
                isImage = true;
            if(isImage){
              byte[] bytes = null;
              File inputFile = new File(from);
               if(inputFile.exists()){
                   FileInputStream inputStream = new FileInputStream(new File(from));
                   // The whole file is read into one array sized from its length, so the size must
                   // fit in an int.
                   int sizeOfFile = (int) inputFile.length();
                   bytes = new byte[sizeOfFile];
                   int len = 0;
                   int cnt;
                   // read may return fewer bytes than asked for, so the loop keeps reading at
                   // offset len until the array is full or read returns 0 or -1.
                   while ((cnt = inputStream.read(bytes, len, sizeOfFile - len)) > 0) {
                       len += cnt;
                   }
                   inputStream.close();
                   inputStream = null;
               }
               FileOutputStream outputStream = new FileOutputStream(new File(to) );
               outputStream.write(bytes);
               outputStream.flush();
               outputStream.close();
           }
            else {

              File inputFile = new File(from);
              File outputFile = new File(to);
              BufferedReader in  = new BufferedReader(new FileReader(inputFile));
              BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
              String jpg = "";
              String line = "";
              line = in.readLine();
              while(line != null){
                // Each line containing <img src is replaced by one tag whose image name comes from
                // the target file, so other text on that line is dropped.
                if( line.indexOf("<img src") > -1 ){
                    String sep = TableMaker.fileSeparator;
                    // For a target ending in /IntegLumWeek2.html this yields IntegLumWeek2.jpg, so
                    // a copied page points at the image copied beside it rather than its source's
                    // image.
                    jpg = to.substring(to.lastIndexOf(sep)+1, to.indexOf(".html"))+".jpg";
                    line = "<img src=\""+ jpg + "\" />";
                }
                out.write(line + "\n");
                line = in.readLine();
              }
              in.close();
              out.close();
           }
      } catch (Exception ex) {
              ex.printStackTrace();
              System.out.println("Unable to copy file "+from+" to "+to);
      }
    }
    /**
     * Shifts the weekly integrated luminosity html and jpg files
     * one week back and copies the current one to week 1.
     */
    public void copyWeeklyLuminosity(){
       String from = "";
       String to = "";
       // Counting down copies week 3 to 4 before week 2 overwrites week 3, and so on; counting up
       // would push one week's files into every slot. The old week 4 is lost.
       for(int i = 3; i>0; i--){
           from = app.getHtmlDir() + "IntegLumWeek"+i+".html";
           to = app.getHtmlDir() + "IntegLumWeek"+(i+1)+".html";
           copyFile(from, to);

           from = app.getHtmlDir() + "IntegLumWeek"+i+".jpg";
           to = app.getHtmlDir() + "IntegLumWeek"+(i+1)+".jpg";
           copyFile(from, to);

       }
       // Only after the shift is the freshly built seven-day page and image stored as week 1, and
       // the image tag inside it is rewritten to IntegLumWeek1.jpg.
       from = app.getHtmlDir()+"IntegratedLuminosity.html";
       to = app.getHtmlDir()+"IntegLumWeek1.html";
       copyFile(from, to);
       from = app.getHtmlDir()+"IntegratedLuminosity.jpg";
       to = app.getHtmlDir()+"IntegLumWeek1.jpg";
       copyFile(from, to);

    }
    /**
     * Builds the tables for the most recent store.
     * As it looks for store data it also looks to the
     * HEP pause variables to see if the calculations
     * should continue. If the store is not ready it is
     * skipped and checked again after sleeping.
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
       // Any exception escaping the loop ends the whole process with status -999, after the stack
       // trace goes to the log if it was opened.
       PrintStream pos = null;
       try{
        File file = new File(app.getHtmlDir() + "log.txt");
        pos = new PrintStream(new FileOutputStream(file));
        System.out.println((new Date()).toString()+" Started autobuild");
        pos.println((new Date()).toString()+" Started autobuild");
       // The same variable handle is reused on every pass; its value is read per store below to
       // decide whether the store is ready.
       Case pauseHEP = new Case("ColliderShot", "Pause HEP");
       Variable caseOfPauseHEP = new Variable(pauseHEP, "C:CASE");
       int startWithStore = 0;
       Date now;
       boolean midnightLuminositiesBuilt = false;
       // A store seeded from the command line starts catch-up mode and is cleared at once, so
       // previousStore can now track the last built store.
       if( previousStore != 0){
           startWithStore = previousStore;
           previousStore = 0;
       }
       // The loop never ends normally; it stops only when an exception reaches the outer catch.
       while (true) {
          now = new Date();
          Calendar today = new GregorianCalendar();
          today.setTime(now);
          int recentStore = utils.findStoreForDate(now);
          int i;
          int HOUR_OF_DAY = today.get(Calendar.HOUR_OF_DAY);
          // Because the loop sleeps 15 minutes, the midnight hour is seen about four times; the
          // flag makes the luminosity pages build only on the first of them.
          if ( HOUR_OF_DAY == MIDNIGHT && !midnightLuminositiesBuilt) {
              build7DayLuminosity();
              pos.println(now.toString()+" built 7 day integrated luminosity.");
              boolean written = buildOct1Luminosity();
              if(written) pos.println(now.toString()+" built October 1 integrated luminosity.");
              else pos.println(now.toString()+" error: Oct 1 integrated luminosity was not built.");
              // The weekly shift runs only on Monday's midnight pass, after the new seven-day page
              // exists to become week 1.
              if(today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
                  copyWeeklyLuminosity();
              }
              midnightLuminositiesBuilt = true;
          }
          // The flag is re-armed during hour 1, ready for the next midnight.
          if(HOUR_OF_DAY == 1)
              midnightLuminositiesBuilt = false;
          // With no catch-up pending, only the most recent store is considered on each pass.
          if(startWithStore == 0)
            i = recentStore;
          else{
            i = startWithStore;
            // skip to the next valid, complete store
            while ( !new Store(i).isValid() && i < recentStore) {
                i++;
            }
            while ( !new Store(i).isComplete() && i < recentStore){
                i++;
            }
            // If stores remain before the newest, the next pass continues from i + 1 and skips the
            // sleep, so catch-up runs store after store without pausing; reaching the newest
            // returns to normal mode.
            if(i < recentStore)
                startWithStore = i + 1;
            else
                startWithStore = 0;
          }
          Store s = null;
          Variable avar = null;
          double val = 0.0;
          // The same store found again since its last build is only logged, which keeps a store
          // from being rebuilt on every 15-minute pass.
          if(previousStore == i){
              System.out.println(now.toString()+" No new store for tables");
              pos.println(now.toString()+" No new store for tables");
          }
          else{
              s = new Store(i);
              s.setTimingStatements(false);
              avar = s.getValueOfVariable(caseOfPauseHEP);
              val = avar.getVal();
              // Only an exact 15.0 counts as ready; any other value logs the store as not ready
              // and, since previousStore is unchanged, it is checked again on the next pass.
              if ( val != 15.0) {
                System.out.println(now.toString()+" Store is not ready: " + i);
                pos.println(now.toString()+" Store is not ready: " + i);
              }
              else{
                  // Recorded before building, so a build that throws partway is still not retried
                  // on later passes.
                  previousStore = i;
                  System.out.println(app.checkStoreText(""+i));
                  System.out.println(now.toString()+" Building tables for: "+i );
                  pos.println(now.toString()+" Building tables for: "+i );
                  buildTables(i, pos);
              }
          }
          s = null;
          avar = null;
          if (startWithStore == 0) {
            System.gc();
            System.out.println("Going to sleep");
            // Sleeps 900,000 ms, that is 15 minutes, between passes, but only outside catch-up
            // mode.
            Thread.sleep(900000);
          }
      }
    }
    catch(Exception ex){
        if( pos != null)
            ex.printStackTrace(pos);
        ex.printStackTrace();
        System.exit(-999);
    }
    }

    /**
     *
     * @param start Date the starting date...the time now.
     */
    public void timeItTook(Date start){
        Date finis = new Date();
        // Integer division truncates to whole minutes: 150,000 ms becomes 150 s and then 2 min.
        System.out.println("Time it took = "+
        ((finis.getTime() - start.getTime())/1000)/60+" min.");
    }


    /**
     * The main entry into the class from
     * the command line
     * @param args String[]
     */
    public static void main(String[] args) {
        String dir = "";
        AutoTables auto = new AutoTables();
        // The no-argument main overload passes null, which takes the same default-directory
        // continuous build as an empty argument list.
        if(args == null){
            dir = "/export/users/html_write/tables/";
            auto.buildContineously(dir);
        }
        else if(args.length == 0){
            dir = "/export/users/html_write/tables/";
            auto.buildContineously(dir);
        }
        else if(args.length > 5){
            AutoTables.printUsage();
        }
        else if(args.length == 1){
            System.out.println("Starting autbuild with the most recent store");
            // A trailing / is added when neither separator ends the path, because later file names
            // are joined to it by plain concatenation.
            if(args[0].endsWith("/") || args[0].endsWith("\\"))
                dir = args[0];
            else
                dir = args[0]+"/";
            auto.buildContineously(dir);
        }
        else{
            String storeNum = "", endStore = "";
            boolean contineousBuild = false;
            boolean onceOnlyBuild = false;
            boolean autoBuildFromStore = false;
            // The directory sits at index 2 unless -s is followed by -e and an end store, which
            // moves it to index 4.
            int i = 2;
            if(args[0].equals("-s")){
                storeNum = args[1];
                contineousBuild = true;
                if(args[2].equals("-e")){
                    //there is an end store specified;
                    endStore = args[3];
                    i = 4;
                    autoBuildFromStore = true;
                }
                if(args[i].endsWith("/") || args[i].endsWith("\\"))
                    dir = args[i];
                else
                    dir = args[i]+"/";
            }
            else if(args[0].equals("-o")){
                storeNum = args[1];
                onceOnlyBuild = true;
                if(args[2].endsWith("/") || args[2].endsWith("\\"))
                    dir = args[2];
                else
                    dir = args[2]+"/";
            }
            else
                AutoTables.printUsage();
            // These checks only run when an option was recognised, since printUsage has already
            // exited the JVM otherwise.
            if(dir.equals(""))
                AutoTables.printUsage();
            if(storeNum.equals("") && contineousBuild)
                AutoTables.printUsage();
            if(storeNum.equals("") && onceOnlyBuild)
                AutoTables.printUsage();
            if(contineousBuild){
                if(autoBuildFromStore){
                    System.out.println("Build all tables starting with store "+
                                        storeNum+" and ending with store "+endStore);
                    // A range build stops before endStore, because buildTablesForRange treats its
                    // end as exclusive.
                    auto.buildTablesForRange(dir, storeNum, endStore);
                }
                else{
                    System.out.println("Contineous build starting with store "+storeNum);
                    // The store is handed to run through previousStore, where it becomes the
                    // catch-up starting point.
                    auto.previousStore = Integer.parseInt(storeNum);
                    auto.buildContineously(dir);
                }
            }
            if(onceOnlyBuild){
                System.out.println("Once only build for store "+storeNum);
               Date start = new Date();
               auto.buildTablesForOneStore(dir, Integer.parseInt(storeNum));
               auto.timeItTook(start);
            }
        }
    }

    /**
     * Entry point that calls the continueous build method.
     */
    public static void main() {
        try{
          // Exceptions thrown synchronously by main are caught here; failures inside the build
          // thread are handled by run itself.
          AutoTables.main(null); // build continueously from the current store
        }
        catch(Exception e){
            System.out.println("Caught calling main");
            e.printStackTrace();
        }
    }
}
