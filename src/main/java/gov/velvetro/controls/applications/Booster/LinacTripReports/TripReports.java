/*
 * Loads Linac trip counts for five report types and serves them from memory. The counts come
 * either from a database query or from daily text reports and zip archives in one report
 * directory, and they are stored in reportMap as report name → bit number → (system name → TreeMap
 * of date → count, plus "Description" → text). The builders fill a report type only while its map
 * is empty. File reading runs scanFiles or scanZipFiles, then getDate on the header line,
 * addTreeEntry on each bit line, and putTripCount for each system. reportBits, reportSystems,
 * reportsExist and makeReport only read the stored data, so a report must be built before
 * makeReport is called. Several methods reuse bitMap, systemMap and tripMap as scratch fields, so
 * their values after a call depend on which method ran last.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.framework.logging.MessageViewerHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Holds every loaded report for the life of the instance. Nothing here removes entries, so once a
 * report type is filled the builders never reload it.
 */
public class TripReports
{
    // Trip Types
    final String KlyReport = "KlyReport";
    /**
     * These names, together with KlyReport, are the keys of reportMap. They are also the
     * substrings that file names and zip-entry names must contain to be read as that report type.
     */
    final String PFNReport = "PFNReport";
    final String LEReport = "LEReport";
    final String LESkidReport = "LESkidReport";
    final String PreAccReport = "PreAccReport";
    
    // Klystron Trip Section
    final String[] KlySystems =
    {
        "K0",
        "KV",
        "K1",
        "K2",
        "K3",
        "K4",
        "K5",
        "K6",
        "K7",
        "KD"
    };
    
    /**
     * Has one slot per KlySystems entry, in the same order. addTreeEntry overwrites each slot with
     * the column it just parsed, so the array holds only the last line read, not running totals.
     * Its length must be at least that of KlySystems, because the parse loop indexes it by the
     * systems index.
     */
    int[] KlyTrips =
    {
        0, 0, 0, 0, 0,
        0, 0, 0, 0, 0
    };
    
    // PFN Trip Section
    final String[] PFNSystems =
    {
        "K1",
        "K2",
        "K3",
        "K4",
        "K5",
        "K6",
        "K7"
    };
    
    /**
     * Holds the last parsed PFN column per PFNSystems entry. It must be at least as long as that
     * array.
     */
    int[] PFNTrips =
    {
        0, 0, 0, 0, 0,
        0, 0
    };
    
    // Low Energy Trip Section
    final String[] LESystems =
    {
        "RF1",
        "RF2",
        "RF3",
        "RF4",
        "RF5",
        "RF7"
    };
    
    /**
     * Holds the last parsed LE column per LESystems entry. It must be at least as long as that
     * array.
     */
    int[] LETrips =
    {
        0, 0, 0, 0, 0,
        0
    };
    
    // Low Energy Skid Trip Section
    final String[] LESkidSystems =
    {
        "PRE",
        "NTF",
        "RF1",
        "RF2",
        "RF3",
        "RF4",
        "RF5",
        "RF7",
        "HE"
    };
    
    /**
     * Holds the last parsed LESkid column per LESkidSystems entry. It must be at least as long as
     * that array.
     */
    int[] LESkidTrips =
    {
        0, 0, 0, 0, 0,
        0, 0, 0, 0
    };
    
    // PreAccelerator Trip Section
    final String[] PreAccSystems =
    {
        "node610"
    };
    
    /**
     * Holds the single PreAcc column parsed from each data line.
     */
    int[] PreAccTrips =
    {
        0
    };
    
    /**
     * Directory holding the daily report files and zip archives. When it does not exist, each
     * file-based builder logs dirError with its absolute path and returns without loading
     * anything.
     */
    static final String Path =  "//reports.example/protonsource.bd/Linac/DailyTripReport/";
    static final String dirError = "Directory not found: ";
    
    /**
     * Splits a bit line into tokens on a colon, on runs that mix spaces and tabs, on tabs, or on
     * two or more spaces. A single space is not a delimiter, so a description whose words are
     * separated by single spaces stays one token.
     */
    final Pattern FileDelimiters = Pattern.compile(":| {1,}\t{1,}|\t{1,} {1,}|\t{1,}| {2,}");
    /**
     * findInLine searches the whole line, so any line that contains letters or digits immediately
     * followed by a colon counts as a data line.
     */
    final Pattern HexBitNumber = Pattern.compile("[a-zA-Z0-9]+:");
    /**
     * Six digits in month-day-year order, with the first digit 0–1 and the third 0–3. getDate
     * takes the first such run on the header line.
     */
    final Pattern DatePattern = Pattern.compile("[0-1][0-9][0-3][0-9][0-9][0-9]");
    /**
     * The field shares the name of its type, so DateFormat.parse in getDate calls this instance.
     * SimpleDateFormat is lenient by default, so out-of-range month or day values roll over
     * instead of failing.
     */
    final DateFormat DateFormat = new SimpleDateFormat("MMddyy");
        
    File reportsDir = null;

    /**
     * Outer keys are the five report names. Middle keys are bit-number strings exactly as read.
     * The inner map mixes system names, each mapped to a TreeMap of date → count, with one
     * "Description" entry.
     */
    Map<String, Map<String, Map<String, Object>>> reportMap;
    /**
     * bitMap, systemMap and tripMap are scratch fields. reportBits, putTripCount and makeReport
     * overwrite them, so they hold only the most recent lookup.
     */
    Map<String, Map<String, Object>> bitMap;
    Map<String, Object> systemMap;
    TreeMap<Date, Integer> tripMap;

    private final Logger logger;
    private final MessageViewerHandler handler;
    /**
     * Selects the source used by buildReport and buildAllReport. The constructor creates the
     * database object only when this is true.
     */
    private boolean useDatabase = true;
    private LTRDatabase database = null;
    /**
     * Holds the most recent query result from buildReportFromDatabase.
     */
    private CachedResultSet querySet;
    
    /**
     * Constructor:  Creates the report maps for all Trip Types and sets up
     * the report directory, logging and database.
     */
    public TripReports()
    {
        // Puts an empty inner map under each of the five names, so reportMap.get returns non-null
        // for them. The builders, reportBits and makeReport call methods on that result without a
        // null check, so any other name throws NullPointerException.
        reportMap = new HashMap<>();
        reportMap.put(KlyReport, new HashMap<String, Map<String, Object>>());
        reportMap.put(PFNReport, new HashMap<String, Map<String, Object>>());
        reportMap.put(LEReport, new HashMap<String, Map<String, Object>>());
        reportMap.put(LESkidReport, new HashMap<String, Map<String, Object>>());
        reportMap.put(PreAccReport, new HashMap<String, Map<String, Object>>());
        
        // Creating the File does not touch the disk. Each file-based builder checks whether the
        // directory exists at the moment it runs.
        reportsDir = new File(Path);
        
        // Logger.getLogger returns the same logger for this name, so each TripReports constructed
        // attaches one more MessageViewerHandler to it. The SEVERE messages logged in the
        // builders' catch blocks go through this same logger.
        logger = Logger.getLogger(TripReports.class.getName());     
        handler = new MessageViewerHandler();
        logger.addHandler(handler);

        if (useDatabase)
        {
            database = new LTRDatabase();
        }
        
    }
    
    /**
     * Returns a list of System names used for the specified ReportName.
     * @param reportName Name of the Report (K, PFN, LE, LESkid, PreAcc)
     * @return An array of System names (K0, K1,..., K7, KV...) that are used 
     * in the Report.
     */
    public String[] reportSystems(String reportName)
    {
        // Matching is exact and case-sensitive against the five report-name constants.
        if (reportName.equals(KlyReport))
        {
            return KlySystems;
        }
        else if (reportName.equals(PFNReport))
        {
            return PFNSystems;
        }
        else if (reportName.equals(LEReport))
        {
            return LESystems;
        }
        else if (reportName.equals(LESkidReport))
        {
            return LESkidSystems;
        }
        else if (reportName.equals(PreAccReport))
        {
            return PreAccSystems;
        }
        
        // Any other name, including a differently cased one, returns null.
        return null;
    }

    /**
     * Returns a list of Bits Numbers and corresponding descriptions used 
     * in the specified Report Name.
     * @param reportName Name of the Report (K, PFN, LE, LESkid, PreAcc)
     * @return A TreeMap of bit numbers and corresponding descriptions
     */
    public TreeMap<Integer, String> reportBits(String reportName)
    {
        // Bit keys are stored as hexadecimal text. Parsing them base 16 lets the TreeMap sort
        // numerically: "A" becomes 10 and sorts after "9", and "1F" becomes 31. Keys that differ
        // only in surrounding whitespace collapse to one entry, and the later one wins. A non-hex
        // key throws NumberFormatException.
        Integer bitNumber = null;
        String description = null;
        TreeMap<Integer, String> bits = new TreeMap<>();
        // Overwrites the shared bitMap field. An unknown report name gives null here, and the loop
        // below then throws.
        bitMap = reportMap.get(reportName);
        
        for (Map.Entry<String, Map<String, Object>> bit : bitMap.entrySet())
        {
            bitNumber = Integer.parseInt(bit.getKey().trim(), 16);
            systemMap = bit.getValue();
            // The description sits in the same inner map as the per-system trip maps, under the
            // fixed key "Description".
            description = (String) systemMap.get("Description");
            bits.put(bitNumber, description);
        }
        
        return bits;
    }
    
    /**
     * Check if any reports are loaded in memory.
     * @return true if ANY report type has data in memory.
     */
    public boolean reportsExist()
    {
        // Starts false, so the method returns false when all five report maps are empty.
        boolean exists = false;
        Map<String, Map<String, Object>> map;

        for (Map.Entry<String, Map<String, Map<String, Object>>> reports : reportMap.entrySet())
        {
            map = reports.getValue();
            // Each report map is OR-ed in, so one non-empty type is enough to make the result
            // true.
            exists |= !map.isEmpty();
        }

        return exists;
    }
    
    /**
     * Load the specified report type, including archived reports, into memory
     * if it doesn't already exist in memory.
     * @param reportName 
     */
    public void buildAllReport(String reportName)
    {
        // In database mode this does the same as buildReport. The archive scan only applies in
        // file mode.
        if (useDatabase)
        {
            buildReportFromDatabase(reportName);
        }
        else
        {
            buildAllReportFromFile(reportName);
        }
    }

    /**
     * Build specified report type (K, PFN, LE, LESkid, PreAcc).  Important Note:
     * This places the report into this application's memory, but only if that
     * report type isn't already in memory.
     * @param reportName 
     */
    public void buildReport(String reportName)
    {
        // Dispatches on useDatabase. Both paths do nothing when the report type already holds
        // data.
        if (useDatabase)
        {
            buildReportFromDatabase(reportName);
        }
        else
        {
            buildReportFromFile(reportName);
        }
    }
    
    /**
     * Read trip records from database if not already in memory and put 
     * into memory for the specified report name.
     * @param reportName 
     */
    private void buildReportFromDatabase(String reportName)
    {
        String systemName = null;

        // Queries only when nothing is loaded for this type, so repeated calls after the first
        // successful load do not touch the database.
        if (reportMap.get(reportName).isEmpty())
        {
            // If the selection comes back null, the loop below is skipped and the report stays
            // empty, so a later call will query again.
            querySet = database.getReportSelection(reportName);

            while (querySet != null && querySet.next()) 
            {
                // Each row supplies one bit, one system, one date and one count. putTripCount
                // merges it into reportMap under the same rules used for file data.
                systemName = querySet.getString("System");
                
                putTripCount(reportName, querySet.getString("BitNumber"), 
                    querySet.getString("BitDescription"), querySet.getDate("TripDate"), 
                    systemName, querySet.getInt("TripCount"));
            }
        }
    }
    
    /**
     * Reads the plain daily report files for the type first, then the matching entries inside
     * every zip archive in the directory. Both go into the same report map.
     */
    private void buildAllReportFromFile(String reportName)
    {
        // Each filter accepts any name that contains its marker anywhere. "LEReport" is not a
        // substring of "LESkidReport", so those two types select different files.
        FilenameFilter klyFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("KlyReport");
            }
        };

        FilenameFilter pfnFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("PFNReport");
            }
        };

        FilenameFilter leFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("LEReport");
            }
        };

        FilenameFilter leSkidFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("LESkidReport");
            }
        };

        FilenameFilter preAccFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("PreAccReport");
            }
        };
        
        // Accepts any name containing ".zip", not only names that end with it.
        FilenameFilter zipFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains(".zip");
            }
        };
        
        String[] klyList = null;
        String[] pfnList = null;
        String[] leList = null;
        String[] leSkidList = null;
        String[] preAccList = null; 
        String[] zipList = null;
        
        // Emptiness is taken once, before any scanning. A type that already has data is therefore
        // skipped entirely, even if new files have appeared since.
        boolean isEmpty = reportMap.get(reportName).isEmpty();
        boolean exists = reportsDir.exists();
            
        if (!exists)
        {
            ControlsApplication.ApplicationLog(dirError + reportsDir.getAbsolutePath());
            return;
        }

        // The integers passed to scanFiles and scanZipFiles (0–4) must match the case order in
        // addTreeEntry's switch.
        if (reportName.equals(KlyReport))
        {
            if (isEmpty && exists)
            {
                klyList = null;
                zipList = null;
                
                try
                {
                    klyList = reportsDir.list(klyFilter);
                    // Plain files are read before archives. putTripCount replaces an existing
                    // count only with a positive one, so a positive count from an archive for the
                    // same bit, system and date overrides the plain file, while a zero from an
                    // archive does not.
                    scanFiles(0, reportsDir, klyList);
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(0, reportsDir, zipList, "KlyReport");
                }
                catch (Exception ex)
                {
                    // An exception from any file stops the rest of this type's scan. Entries
                    // already added stay, and because the map is no longer empty, later build
                    // calls will not retry it.
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PFNReport))
        {
            if (isEmpty && exists)
            {
                pfnList = null;
                zipList = null;
                try
                {
                    pfnList = reportsDir.list(pfnFilter);
                    scanFiles(1, reportsDir, pfnList);
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(1, reportsDir, zipList, "PFNReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LEReport))
        {
            if (isEmpty && exists)
            {
                leList = null;
                zipList = null;
                try
                {
                    leList = reportsDir.list(leFilter);
                    scanFiles(2, reportsDir, leList);
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(2, reportsDir, zipList, "LEReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LESkidReport))
        {
            if (isEmpty && exists)
            {
                leSkidList = null;
                zipList = null;
                try
                {
                    leSkidList = reportsDir.list(leSkidFilter);
                    scanFiles(3, reportsDir, leSkidList);
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(3, reportsDir, zipList, "LESkidReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PreAccReport))
        {
            if (isEmpty && exists)
            {
                preAccList = null;
                zipList = null;
                try
                {
                    preAccList = reportsDir.list(preAccFilter);
                    scanFiles(4, reportsDir, preAccList);
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(4, reportsDir, zipList, "PreAccReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Same flow as buildAllReportFromFile, but it reads only the plain report files and never the
     * archives.
     */
    private void buildReportFromFile(String reportName)
    {
        FilenameFilter klyFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("KlyReport");
            }
        };

        FilenameFilter pfnFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("PFNReport");
            }
        };

        FilenameFilter leFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("LEReport");
            }
        };

        FilenameFilter leSkidFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("LESkidReport");
            }
        };

        FilenameFilter preAccFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains("PreAccReport");
            }
        };
        
        String[] klyList = null;
        String[] pfnList = null;
        String[] leList = null;
        String[] leSkidList = null;
        String[] preAccList = null; 
        
        boolean isEmpty = reportMap.get(reportName).isEmpty();
        boolean exists = reportsDir.exists();
            
        if (!exists)
        {
            ControlsApplication.ApplicationLog(dirError + reportsDir.getAbsolutePath());
            return;
        }
            
        if (reportName.equals(KlyReport))
        {
            // isEmpty is taken before scanning, so a non-empty Klystron report is left as it is.
            if (isEmpty && exists)
            {
                klyList = null;
                try
                {
                    klyList = reportsDir.list(klyFilter);
                    scanFiles(0, reportsDir, klyList);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PFNReport))
        {
            if (isEmpty && exists)
            {
                pfnList = null;
                try
                {
                    pfnList = reportsDir.list(pfnFilter);
                    scanFiles(1, reportsDir, pfnList);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LEReport))
        {
            if (isEmpty && exists)
            {
                leList = null;
                try
                {
                    leList = reportsDir.list(leFilter);
                    scanFiles(2, reportsDir, leList);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LESkidReport))
        {
            if (isEmpty && exists)
            {
                leSkidList = null;
                try
                {
                    leSkidList = reportsDir.list(leSkidFilter);
                    scanFiles(3, reportsDir, leSkidList);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PreAccReport))
        {
            if (isEmpty && exists)
            {
                preAccList = null;
                try
                {
                    preAccList = reportsDir.list(preAccFilter);
                    scanFiles(4, reportsDir, preAccList);
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Reads in files specified by fileList for the specified report type 
     * into this application's memory.
     * @param reportType specifying Report Type 0-4 = (K, PFN, LE, LESkid, PreAcc).
     * @param dir directory where the report is held.
     * @param fileList Names of the files of the specified report type.
     * @throws FileNotFoundException
     * @throws ParseException 
     */
    private void scanFiles(int reportType, File dir, String[] fileList) 
                   throws FileNotFoundException, ParseException
    {
        // Each named file is read with a fresh Scanner. The first line gives the date, and the
        // data lines after it become tree entries.
        BufferedInputStream input = null;
        Scanner scanner = null;
        File fileToScan = null;
        Date date = null;
        
        // File.list returns null when the directory cannot be listed, and in that case nothing is
        // read.
        if (fileList == null)
        {
            ControlsApplication.ApplicationLog("No files found in: " + dir.getAbsolutePath());
            return;
        }
        
        // File.list gives no guaranteed order. When two files carry the same date, the count kept
        // depends on the listing order and on the positive-only overwrite rule in putTripCount.
        for (String file : fileList)
        {
            fileToScan = new File(dir, file);
            // A missing or unreadable file throws FileNotFoundException out of this method and
            // ends the whole scan.
            input = new BufferedInputStream(new FileInputStream(fileToScan));
            scanner = new Scanner(input);

            if (scanner != null)
            {
                if (scanner.hasNextLine())
                {
                    // The first line is treated as the header carrying the report date. Every data
                    // line in the file is stamped with that date.
                    date = getDate(scanner.nextLine());
                }
                              
                // Lines before the first data line are skipped. Once a data line has been seen,
                // the first non-matching line ends this file. For example, a header, a blank line,
                // "01: …", "02: …" and then a totals line yield only 01 and 02.
                boolean line2reached = false;
                Scanner seekerScanner;
                
                while (scanner.hasNextLine())
                {
                    //get next line in file
                    String line1 = scanner.nextLine();
                    
                    seekerScanner = new Scanner(line1);
                    
                    // HexBitNumber may match anywhere in the line, so a stray "word:" later in the
                    // text also counts as a data line.
                    if (seekerScanner.findInLine(HexBitNumber) != null)
                    {
                        line2reached = true;
                        addTreeEntry(reportType, date, line1);
                    }
                    else if (line2reached)
                    {
                        break;
                    }
                    
                seekerScanner.close();
                }
                scanner.close();
            }
        }
    }
    
    /**
     * Load the specified report type from the zip archives in the report
     * directory if it doesn't already exist in memory.
     * @param reportName 
     */
    public void buildZipReport(String reportName)
    {
        // Like buildAllReportFromFile, but it scans only the zip archives, and only while this
        // report type is empty.
        FilenameFilter zipFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.contains(".zip");
            }
        };
        
        String[] zipList = null;
        
        boolean isEmpty = reportMap.get(reportName).isEmpty();
        boolean exists = reportsDir.exists();
            
        if (!exists)
        {
            ControlsApplication.ApplicationLog(dirError + reportsDir.getAbsolutePath());
            return;
        }
            
        if (reportName.equals(KlyReport))
        {
            if (isEmpty && exists)
            {
                zipList = null;
                try
                {
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(0, reportsDir, zipList, "KlyReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PFNReport))
        {
            if (isEmpty && exists)
            {
                zipList = null;
                try
                {
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(1, reportsDir, zipList, "PFNReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LEReport))
        {
            if (isEmpty && exists)
            {
                zipList = null;
                try
                {
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(2, reportsDir, zipList, "LEReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(LESkidReport))
        {
            if (isEmpty && exists)
            {
                zipList = null;
                try
                {
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(3, reportsDir, zipList, "LESkidReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else if (reportName.equals(PreAccReport))
        {
            if (isEmpty && exists)
            {
                zipList = null;
                try
                {
                    zipList = reportsDir.list(zipFilter);
                    scanZipFiles(4, reportsDir, zipList, "PreAccReport");
                }
                catch (Exception ex)
                {
                    Logger.getLogger(TripReports.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    /**
     * Reads the entries whose names contain entryMarker from the specified
     * zip archives into this application's memory.
     */
    private void scanZipFiles(int reportType, File dir, String[] fileList, String entryMarker) 
                   throws ZipException, IOException, ParseException
    {
        // Opens each archive and reads every entry whose name contains entryMarker, using the same
        // header-then-data-block rules as scanFiles.
        ZipFile fileToScan = null;
        Enumeration entries;
        BufferedInputStream input = null;
        Scanner scanner = null;
        Date date = null;
        
        if (fileList == null)
        {
            ControlsApplication.ApplicationLog("No archive files found in: " + dir.getAbsolutePath());
            return;
        }
        
        for (String file : fileList)
        {
            // A corrupt or unreadable archive throws ZipException or IOException out of this
            // method, which stops the scan of the remaining archives.
            fileToScan = new ZipFile(new File(dir, file));
            
            entries = fileToScan.entries();
            while(entries.hasMoreElements()) 
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                
                // A substring test, so an entry is accepted wherever the marker appears in its
                // path within the archive.
                if (entry.getName().contains(entryMarker))
                {
                    input = new BufferedInputStream(fileToScan.getInputStream(entry));
                    scanner = new Scanner(input);

                    if (scanner != null)
                    {
                        if (scanner.hasNextLine())
                        {
                            // Each matching entry has its own header line, so the date is taken
                            // again for every entry.
                            date = getDate(scanner.nextLine());
                        }

                        boolean line2reached = false;
                        Scanner seekerScanner;

                        while (scanner.hasNextLine())
                        {
                            //get next line in entry
                            String line1 = scanner.nextLine();

                            seekerScanner = new Scanner(line1);

                            // The first contiguous run of data lines in the entry is read. The
                            // first non-matching line after it stops this entry.
                            if (seekerScanner.findInLine(HexBitNumber) != null)
                            {
                                line2reached = true;
                                addTreeEntry(reportType, date, line1);
                            }
                            else if (line2reached)
                            {
                                break;
                            }

                        seekerScanner.close();
                        }
                        scanner.close();
                    }
                    
                    // Closes the entry's stream before the next entry is opened. The archive
                    // itself stays open until the entry loop ends.
                    input.close();
                }
            }
            fileToScan.close();
        }
    }
    
    /**
     * Simple scanner to extract date from first line of the report.
     * @param dateString First line of report file being scanned.
     * @return Date format version of the date string.
     * @throws ParseException if date parsing error.
     */
    private Date getDate(String dateString) throws ParseException
    {
        // Finds the first MMddyy-shaped run anywhere in the header line and parses it with the
        // shared DateFormat.
        Date LTRdate = null;
        Scanner dateScan = null;
        
        dateScan = new Scanner(dateString);
                        try
                        {
                            // A ParseException propagates through the scan method to the builder's
                            // catch, which stops that report type's load.
                            LTRdate = DateFormat.parse(dateScan.findInLine(DatePattern));
                        }
                        catch (ParseException pe)
                        {
                            throw pe;
                        }
        dateScan.close();
        
        return LTRdate;
    }

    /**
     * Put scan results into Tree, build it if required.
     * @param reportType file/report type (K, PFN, LE, LESkid, PreAcc)
     * @param date Date of the scanned report.
     * @param dataLine Current line of scan results.
     */
    private void addTreeEntry(int reportType, Date date, String dataLine)
    {
        // Turns one data line into per-system trip counts for the report type given by its 0–4
        // index.
        String bitNumber = null; 
        String description = null;
        Scanner lineScanner = null;
        
        lineScanner = new Scanner(dataLine);
        lineScanner.useDelimiter(FileDelimiters);
        
        // The colon is a delimiter, so the first token is the bit number without its colon. The
        // second token is the description, and each token after that is one system's count, in the
        // order of the systems array.
        bitNumber = lineScanner.next();
        description = lineScanner.next();
        
            // An index outside 0–4 matches no case, so the line is parsed but nothing is stored.
            switch(reportType)
            {
                case 0:     //KlyReport
                    for (int i=0; i<KlySystems.length; i++)
                    {
                        String newTrip;

                        //Handle current counter clears "-" or counter values
                        if  ((newTrip = lineScanner.next()).equals("-"))
                        {    
                            KlyTrips[i] = 0;
                        }
                        else
                        {
                            KlyTrips[i] = Integer.parseInt(newTrip);
                        }
                        // Called once per system even when the count is 0, so a system's date map
                        // is created the first time that bit appears.
                        putTripCount(KlyReport, bitNumber, description, date, 
                                     KlySystems[i], KlyTrips[i]);
                    }
                    break;
                case 1:     //PFNReport
                    for (int i=0; i<PFNSystems.length; i++)
                    {
                        String newTrip;

                        //Handle current counter clears "-" or counter values
                        if  ((newTrip = lineScanner.next()).equals("-"))
                        {    
                            PFNTrips[i] = 0;
                        }
                        else
                        {
                            PFNTrips[i] = Integer.parseInt(newTrip);
                        }
                        putTripCount(PFNReport, bitNumber, description, date, 
                                     PFNSystems[i], PFNTrips[i]);
                    }
                    break;
                case 2:     //LEReport
                    for (int i=0; i<LESystems.length; i++)
                    {
                        String newTrip;

                        //Handle current counter clears "-" or counter values
                        if  ((newTrip = lineScanner.next()).equals("-"))
                        {    
                            LETrips[i] = 0;
                        }
                        else
                        {
                            LETrips[i] = Integer.parseInt(newTrip);
                        }
                        putTripCount(LEReport, bitNumber, description, date, 
                                     LESystems[i], LETrips[i]);
                    }
                    break;
                case 3:     //LESkidReport
                    for (int i=0; i<LESkidSystems.length; i++)
                    {
                        String newTrip;

                        //Handle current counter clears "-" or counter values
                        if  ((newTrip = lineScanner.next()).equals("-"))
                        {    
                            LESkidTrips[i] = 0;
                        }
                        else
                        {
                            LESkidTrips[i] = Integer.parseInt(newTrip);
                        }
                        putTripCount(LESkidReport, bitNumber, description, date, 
                                     LESkidSystems[i], LESkidTrips[i]);
                    }
                    break;
                case 4:     //PreAccReport
                    for (int i=0; i<PreAccSystems.length; i++)
                    {
                        String newTrip;

                        //Handle current counter clears "-" or counter values
                        if  ((newTrip = lineScanner.next()).equals("-"))
                        {    
                            PreAccTrips[i] = 0;
                        }
                        else
                        {
                            PreAccTrips[i] = Integer.parseInt(newTrip);
                        }
                        putTripCount(PreAccReport, bitNumber, description, date, 
                                     PreAccSystems[i], PreAccTrips[i]);
                    }
                    break;
            }
        lineScanner.close();
    }

    /**
     * Place bit number extracted from report data into the bit number map, then 
     * place trip count into the system map for the specific date indexer.
     * @param reportType Name of the report the trip belongs to
     * @param bitNumber Bit number of the trip
     * @param description Description text of the bit number
     * @param date Date of the trip count
     * @param system System name
     * @param tripCount Number of trips
     */
    private void putTripCount(String reportType, String bitNumber, String description, 
                              Date date, String system, int tripCount)
    {
        // Merges one count into reportMap, creating the bit entry and the system's date map on
        // first sight.
        bitMap = reportMap.get(reportType);
        systemMap = bitMap.get(bitNumber);
        
        // The first time a bit is seen, its count is stored even when it is 0, and its description
        // is recorded. Later lines with a different description for the same bit leave the first
        // one in place.
        if (systemMap == null)
        {
            tripMap = new TreeMap<>();
            tripMap.put(date, tripCount);
            systemMap = new HashMap<>();
            systemMap.put(system, tripMap);
            systemMap.put("Description", description);
            bitMap.put(bitNumber, systemMap);
        }
        else
        {
            // System entries share this map with the "Description" string, so the cast holds only
            // for real system names.
            tripMap = (TreeMap) systemMap.get(system);
            // A system appearing for the first time under an existing bit stores its count even
            // when it is 0.
            if (tripMap == null)
            {
                tripMap = new TreeMap<>();
                tripMap.put(date, tripCount);
                systemMap.put(system, tripMap);
            }
            else if (tripCount > 0)
            {
                tripMap.put(date, tripCount);
            }
        }
    }
    
    /**
     * This method assumes that all data exists in memory.
     * @param reportName The type of report to compile (Klystron, PFN...)
     * @param whichBits The bit numbers to use in the report.
     * @param whichSystems The system names to search for and extract from the specified bit numbers.
     * @param fromDate The beginning date to start the report.
     * @param toDate The end date to stop the report on.
     * @return Map of a report object that can be used by a table or written to file.
     */
    public TreeMap<String, Map> makeReport(String reportName, List<String> whichBits, 
                                  List<String> whichSystems, Date fromDate, Date toDate)
    {
        // Builds a filtered copy of one loaded report, limited to the chosen bits and systems and
        // to dates from fromDate up to but not including toDate.
        TreeMap<Date, Integer> selectedTrips = null;
        TreeMap<String, Map> reportData = null;
        
        // The report must already be built. An unknown name gives null here, and the bit lookup
        // below then throws.
        bitMap = reportMap.get(reportName);
        reportData = new TreeMap<>();
        
        for (String bitNumber : whichBits)
        {
            // Requested bits that are not loaded are skipped, so the result can hold fewer bits
            // than whichBits.
            if (bitMap.containsKey(bitNumber))
            {
                systemMap = bitMap.get(bitNumber);
                Map<String, Object> filteredMap = new HashMap<>();
                
                for (String systemName : whichSystems)
                {
                    // Each requested system is expected to have a date map under every requested
                    // bit that is present.
                    selectedTrips = (TreeMap<Date, Integer>) systemMap.get(systemName);
                    // subMap includes fromDate and excludes toDate. Copying it into a new TreeMap
                    // detaches the result from the stored map, so later loads do not change a
                    // finished report.
                    filteredMap.put(systemName, 
                        new TreeMap<>(selectedTrips.subMap(fromDate, toDate)));
                }
                // Each bit's entry in the result carries its description alongside the filtered
                // system maps, in the same shape as the stored data.
                filteredMap.put("Description", 
                    systemMap.get("Description"));
                // The result is keyed by the bit-number string and sorted as text, so "10" comes
                // before "9", unlike reportBits, which sorts numerically.
                reportData.put(bitNumber, filteredMap);
            }
        }
        return reportData;
    }
}
