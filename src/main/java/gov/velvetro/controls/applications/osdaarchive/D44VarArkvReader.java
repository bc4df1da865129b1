/*
 * Loads the time-stamped readings of one device over a start–stop window and serves them through
 * the accessor methods inherited from D44Variable. The readings come from the superclass's online
 * fetch, from a local repository of text files, or from a socket server. The flag dataIsD44 picks
 * what each accessor reads: when it is set, calls go to the superclass; otherwise they read the
 * dScalar list or the dVector array of per-element lists of TimedValue. A local fetch runs
 * prologFetch, which parses the device name and fixes the window and directory, then
 * buildListReqFiles, which picks the files that overlap the window, then loadArraysScalar or
 * loadArraysVector, which parse, filter, sort and de-duplicate the rows. These steps share their
 * state through instance fields, so within one fetch they must run in that order.
 */
package gov.velvetro.controls.applications.osdaarchive;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Every accessor override first checks dataIsD44 or isScalar, so a caller must run one of the
 * fetch methods before reading values; on a fresh object isEmptyNow is true, so isEmpty reports
 * true until a fetch loads something.
 */
public class D44VarArkvReader extends D44Variable {

    /**
     * Root of the local repository; stays null in the no-argument constructor, which leaves only
     * the online and server paths usable.
     */
    private String filePathTop = null;
    /**
     * Cleared only by a fetch that loaded at least one point; read by isEmpty when dataIsD44 is
     * false, and by the count accessors in every case.
     */
    private boolean isEmptyNow = true;  // superclass d44Array may contain data already.. 
    /**
     * Device string exactly as given to prologFetch, including any "[first:last]" suffix;
     * D44Thread sends it unchanged in the request line.
     */
    private String theVarACNet;
    private boolean isScalar = true;
    /**
     * Device directory: the root, then the classification from D44DevClassification, then the name
     * before its first blank. prologFetch sets it only when a repository exists, and
     * buildListReqFiles and the loaders read it.
     */
    private String filePathCurrentDir;
    /**
     * Window bounds in milliseconds since 1970, as taken from the Dates; stored points carry
     * seconds, so relative times divide lTimeStart by 1000.
     */
    private long lTimeStart = 0, lTimeStop = 0;
    /**
     * Requested element range parsed from "[first:last]"; a scalar device leaves it as it was.
     * Local lists are indexed by varIndex minus indexVarFirst, so for a request [5:7] element 6
     * lives in dVector[1].
     */
    private int indexVarFirst = -1, indexVarLast = -1;
    /**
     * Element range held in the repository files, read from the first listed file name;
     * loadArraysVector uses it to map file columns to requested slots.
     */
    private int indexVarFirstInFile = -1, indexVarLastInFile = -1;
    /**
     * Full paths of the files to read, without the ".txt" or ".zip" ending, except the in-progress
     * file whose name ends in "illing", which is kept whole.
     */
    private List listOfReqFiles = null;
    /**
     * Points of a scalar device, one TimedValue each, with its time in seconds.
     */
    private List dScalar = null;
    /**
     * One list per requested element, indexVarLast - indexVarFirst + 1 lists in all.
     */
    private List[] dVector = null;
    /**
     * When true, every accessor delegates to the superclass, which holds the online data; it is
     * set before an online fetch and cleared when that fetch comes back empty.
     */
    private boolean dataIsD44 = false;
    /**
     * Server target used by fetchDataFromServer; the two-argument constructor can replace the
     * name.
     */
    private String serverName = "archive-server.example";
    private int theServerPort = 8091;
    /**
     * Set by fetchDataFromServer on a null server name or a failed exchange and cleared after a
     * completed exchange; hasError reports it.
     */
    private boolean hasServerError = false;
    /**
     * Set when a local fetch cannot list or unpack its files, and cleared once all listed files
     * are present.
     */
    private boolean hasLocalError = false;
    /**
     * True only from the no-argument constructor; the local fetch methods then refuse to run and
     * prologFetch skips the directory step.
     */
    private boolean fromServersOnly = false;

    // April 15th 2003  8AM
    protected static final long April158AM = new Long("1050411600000").longValue();

    /**
     * Keeps the path even when the directory is missing, so a later local fetch fails only when it
     * tries to open the file listing.
     */
    public D44VarArkvReader(String topPath) {
        filePathTop = topPath;
        File fTop = new File(filePathTop);
        if (!fTop.exists()) {
            System.out.println(" D44VarArkvReader: Error :  Top Directory does not exist");
            return;
        }
    }

    /**
     * The early return on a missing root also skips storing sName, so in that case the default
     * server stays in place.
     */
    public D44VarArkvReader(String topPath, String sName) {
        filePathTop = topPath;
        File fTop = new File(filePathTop);
        if (!fTop.exists()) {
            System.out.println(" D44VarArkvReader: Error :  Top Directory does not exist");
            return;
        }
        serverName = sName;
    }

    /**
     * Builds a reader with no repository: fromServersOnly makes fetchDataLocal and
     * fetchDataLumberOrLocal return false at once.
     */
    public D44VarArkvReader() {
        filePathTop = null;
        fromServersOnly = true;
    }

    /**
     * Picks the source by the age of the start time. A start more than 2 * 86400 * 1000 =
     * 172,800,000 ms before now goes straight to the repository: a start three days back is
     * 259,200,000 ms old and is read locally. Otherwise the online fetch is tried first, and the
     * repository is used only when it returns nothing. Without a repository the method returns
     * false and changes no state.
     */
    public boolean fetchDataLumberOrLocal(Date start, Date stop,
            String ACNETDevice, String node) throws Exception {

        if (fromServersOnly) {
            System.out.println(" D44VariableArkv :fetchDataLumberOrLocal error, no local repository ");
            return false;
        }
        Date dNow = new Date();
        if ((dNow.getTime() - start.getTime()) > (2 * 86400 * 1000)) {
            return fetchDataLocal(start, stop, ACNETDevice);
        }
        // Must be set before fetchOnLineData so that isEmpty below asks the superclass whether the
        // online fetch found anything.
        dataIsD44 = true; // from superclass
        isEmptyNow = true;
        fetchOnLineData(start, stop, ACNETDevice, node);
        // This path does not run prologFetch, so only the vector case is recorded here: a name
        // such as "C:B0ILUM[5:5]" has '[' at index 8. A '[' at index 0 or 1 does not count.
        if (ACNETDevice.indexOf("[") > 1) {
            isScalar = false;
        }
        if (!isEmpty()) {
            isEmptyNow = false;
            return true;
        }
        // Cleared so that the results of fetchDataLocal, not the empty online ones, feed the
        // accessors.
        dataIsD44 = false; // no data
        dataIsD44 = false;
        return fetchDataLocal(start, stop, ACNETDevice);
    }

    /**
     * Fetch data either from the D44 online data or the archive server.
     * Use the server if longer than 2 days ago, or if the online data is empty.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @param node Tcl node 
     * @return true if data was fetched, otherwise false.
     */
    public boolean fetchDataLumberOrServer(Date start, Date stop,
            String ACNETDevice, String node) throws Exception {
        // Date to query server

        Date dNow = new Date();
        // Same two-day rule as fetchDataLumberOrLocal, with the socket server as the fallback
        // instead of the repository.
        if ((dNow.getTime() - start.getTime()) > (2 * 86400 * 1000)) {
            return fetchDataFromServer(start, stop, ACNETDevice);
        }
        dataIsD44 = true; // from superclass
        isEmptyNow = true;
        fetchOnLineData(start, stop, ACNETDevice, node);
        if (ACNETDevice.indexOf("[") > 1) {
            isScalar = false;
        }
        if (!isEmpty()) {
            isEmptyNow = false;
            return true;
        }
        dataIsD44 = false; // no data
        dataIsD44 = false;
        // fetchDataFromServer may itself go back to the online fetch, on node "Backup", when the
        // start lies after its threshold.
        return (fetchDataFromServer(start, stop, ACNETDevice));
    }

    /**
     * Fetch data from the local repository (hard or cd).
     * The data may be all or in part compressed; zipped files are unzipped as needed.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @return true if the data was loaded, otherwise false.
     */
    public boolean fetchDataLocal(Date start, Date stop, String ACNETDevice) {

        // Without a repository there is nothing to list; the message names the combined method
        // because that method also calls here.
        if (fromServersOnly) {
            System.out.println(" D44VariableArkv :fetchDataLumberOrLocal error, no local repository ");
            return false;
        }

        // prologFetch must run first: it sets isScalar, the index range, the window and the device
        // directory that the listing and the loaders read.
        if (!prologFetch(start, stop, ACNETDevice)) {
            return false;
        }

        isEmptyNow = true;
        // Fills listOfReqFiles; false means the listing could not be opened or read, the index
        // range did not fit, or no file overlapped the window.
        if (!buildListReqFiles()) {
            System.out.println(" D44VarArkvReader: fetchDataLocal: Error :  No matches files found in repository ");
            hasLocalError = true;
            return false;
        }

        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileN = (String) it.next();
            // The in-progress file is stored with its full name and read as is, so the extension
            // checks below do not apply to it.
            if (fileN.endsWith("illing")) {
                continue;
            }
            // Listing entries carry no ending; a plain ".txt" file needs no work.
            fileN += ".txt";
            File ffn = new File(fileN);
            if (ffn.exists()) {
                continue; // OK Simple to find, no delay..
            }
            // See if it is zipped..
            int iee = fileN.indexOf(".txt");
            String fileN2 = fileN.substring(0, iee) + ".zip";

            File ffn2 = new File(fileN2);
            if (ffn2.exists()) { // Not loaded now...
                // Any archived file that cannot be unpacked stops the whole fetch, so the loaders
                // never see a partial set of files.
                if (!unZipIt(fileN2) == true) {
                    System.out.println(" D44VarArkvReader: fetchDataLocal: Error :  file  " + fileN2 + " can not be unzipped");
                    hasLocalError = true;
                    return false;
                }
            } else {
                System.out.println(" D44VarArkvReader: fetchDataLocal: Error :  file  " + fileN2 + " not in Directory");
                hasLocalError = true;
                return false;
            }
        }
        // Every listed file is present as text at this point; the loaders open each one again and
        // return false if any cannot be opened.
        hasLocalError = false;
        if (isScalar) {
            // isScalar was set by prologFetch from the device name.
            return loadArraysScalar();
        } else {
            return loadArraysVector();
        }
    }

    /**
     * Fetch data from  the D44 D2 servlet.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @return true if data was fetched, otherwise false.
     */
    public boolean fetchDataFromServer(Date start, Date stop, String ACNETDevice) throws Exception {

        isEmptyNow = true;
        // A start after April158AM never reaches the socket: it uses the online fetch on node
        // "Backup" and succeeds only if that fetch returned data. hasServerError keeps its old
        // value in this branch.
        if (start.getTime() > April158AM) {
            dataIsD44 = true; // from superclass
            isEmptyNow = true;
            fetchOnLineData(start, stop, ACNETDevice, "Backup");
            if (ACNETDevice.indexOf("[") > 1) {
                isScalar = false;
            }
            if (!isEmpty()) {
                isEmptyNow = false;
                return true;
            }
            return false;
        }

        // The default name is non-null, so this triggers only when the two-argument constructor
        // was given null.
        if (serverName == null) {
            System.out.println(" No server declared.. Use the constructor with 3 args ");
            hasServerError = true;
            return false;
        }
        // Sets theVarACNet, the window and the index range that D44Thread uses to build its
        // request and size its lists, and drops any earlier local lists.
        if (!prologFetch(start, stop, ACNETDevice)) {
            return false;
        }

        try {
            Socket client = new Socket(serverName, theServerPort);
            D44Thread t = new D44Thread(client);
            // run is called directly rather than through start, so the exchange happens on this
            // thread and the lists are filled before the method returns. Any runtime exception
            // from parsing the reply also lands in the catch below and sets hasServerError.
            t.run();
        } catch (Exception e) {
            System.out.println(" Error connecting to server " + e.getMessage());
            hasServerError = true;
            return false;
        }
        // True means the exchange finished, not that data arrived; callers check isEmpty.
        hasServerError = false;
        return true;
    }

    /**
     * temporary Fetch data before Enstore is fixed for servers.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @return true if the data was loaded, otherwise false.
     */
    public boolean fetchData(Date start, Date stop, String ACNETDevice) {

        // Unlike fetchDataLocal, this version ignores the unpack result, asks fetchFromEnstore for
        // missing files and waits for them, and leaves the error flags untouched.
        isEmptyNow = true;
        if (!prologFetch(start, stop, ACNETDevice)) {
            return false;
        }

        if (!buildListReqFiles()) {
            System.out.println(" D44VarArkvReader: fetchData: Error :  No matches files found in repository ");
            return false;
        }

        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileKey = (String) it.next();
            if (fileKey.endsWith("illing")) {
                continue;
            }
            String fileN = fileKey;
            fileN += ".txt";
            File ffn = new File(fileN);
            if (ffn.exists()) {
                continue; // OK Simple to find, no delay..
            }

            String fileN2 = fileKey;
            fileN2 += ".zip";
            File ffn2 = new File(fileN2);
            if (ffn2.exists()) { // Not loaded now...
                // The result is not checked; if no text file appears, the loader's open fails and
                // the fetch returns false.
                unZipIt(fileN2);
                continue;
            }

            System.out.println(" D44VarArkvReader: fetchData: Warning :  file  " + fileKey + " not in Directory");
            // The second argument asks fetchFromEnstore to wait for the file, so loading can
            // follow right after.
            if (!fetchFromEnstore(fileKey, true)) {
                System.out.println(" D44VarArkvReader: fetchData: error  :  file  " + fileKey + " not found in Enstore, give up!");
                return false;
            }
        }
        if (isScalar) {
            return loadArraysScalar();
        } else {
            return loadArraysVector();
        }
    }

    /**
     * Temporary Method
     * Pre fetch data from the Enstore.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @return true if all required files are present or fetched, otherwise false.
     */
    private boolean preFetchData(Date start, Date stop, String ACNETDevice) {

        // Same listing and file checks as fetchData, but missing files are requested without
        // waiting and nothing is loaded.
        if (!prologFetch(start, stop, ACNETDevice)) {
            return false;
        }

        if (!buildListReqFiles()) {
            System.out.println(" D44VarArkvReader: fetchData: Error :  No matches files found in repository ");
            return false;
        }

        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileKey = (String) it.next();
            if (fileKey.endsWith("illing")) {
                continue;
            }
            String fileN = fileKey;
            fileN += ".txt";
            File ffn = new File(fileN);
            if (ffn.exists()) {
                continue; // OK Simple to find, no delay..
            }

            String fileN2 = fileKey;
            fileN2 += ".zip";
            File ffn2 = new File(fileN2);
            if (ffn2.exists()) { // Not loaded now...
                unZipIt(fileN2);
                continue;
            }

            System.out.println(" D44VarArkvReader: fetchData: Warning :  file  " + fileKey + " not in Directory, fetching... ");
            // false here means the call does not wait for the file to arrive.
            if (!fetchFromEnstore(fileKey, false)) {
                System.out.println(" D44VarArkvReader: fetchData: error  :  file  " + fileKey + " not found in Enstore, give up!");
                return false;
            }
        }
        return true;
    }

    /**
     * Ascertain that all requested data has been fetched locally.
     * Consistency checks are made. 
     * @param start Date/Time of start of requested data.
     * @param stop Date/Time of end of requested data.
     * @param ACNETDevice name of ACNet device
     * @return true if all the required files are present locally, otherwise false.
     */
    public boolean isAllDataLocal(Date start, Date stop, String ACNETDevice) {

        // Counts a ".zip" file as present without unpacking it. It keeps scanning after a miss, so
        // every missing file is printed before false is returned.
        if (!prologFetch(start, stop, ACNETDevice)) {
            return false;
        }
        if (!buildListReqFiles()) {
            System.out.println(" D44VarArkvReader: isAllDataLocal: Error :  No matches files found in repository ");
            return false;
        }
        boolean ok = true;

        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileKey = (String) it.next();
            if (fileKey.endsWith("illing")) {
                continue;
            }
            String fileN = fileKey;
            fileN += ".txt";
            File ffn = new File(fileN);
            if (ffn.exists()) {
                continue; // OK Simple to find, no delay..
            }

            String fileN2 = fileKey;
            fileN2 += ".zip";
            File ffn2 = new File(fileN2);
            if (ffn2.exists()) { // Not loaded now...
                continue;
            }

            System.out.println(" D44VarArkvReader: fetchData: Warning :  file  " + fileKey + " still missing ");
            ok = false;
        }
        return ok;
    }

    @Override
    public boolean isEmpty() {
        // The superclass owns the online data, so its emptiness applies only while dataIsD44 is
        // set.
        if (dataIsD44) {
            return super.isEmpty();
        }
        return isEmptyNow;
    }

    @Override
    public boolean hasError() {
        if (dataIsD44) {
            return super.hasError();
        }
        // A local or a server failure counts as an error; each flag persists until the next
        // success of its own path clears it.
        return hasLocalError || hasServerError;
    }

    /**
     * Get number of elements fetched for this device.
     * @return number of Virtual Array Index, e.g. bunch number.
     */
    public int getNumberOfElement() {
        // Counts elements, not points: 0 for empty or scalar data, otherwise last - first + 1, so
        // a request [5:7] gives 3. The superclass counts online data.
        if (dataIsD44) {
            return super.getNumberOfElements();
        }
        if (isEmptyNow) {
            return 0;
        }
        if (isScalar) {
            return 0;
        }
        return (indexVarLast - indexVarFirst + 1);
    }

    /**
     * Get number of values of this device (first element if it has multiple values - e.g. Bunches).
     * @return number of data points, or 0 if nothing..
     */
    @Override
    public int getNumberOfValues() {
        // isEmptyNow is tested before dataIsD44, so this relies on the online paths clearing it
        // when they found data. For a vector the count is that of the first requested element, in
        // slot 0.
        if (isEmptyNow) {
            return 0;
        }

        if (isScalar) {
            if (dataIsD44) {
                return super.getNumberOfValues();
            }
            return (dScalar.size());
        }
        if (dataIsD44) {
            return super.getNumberOfValues(0);
        }
        return (dVector[0].size());
    }

    /**
     * Get number of values of one element of this device's data array (if it has multiple values - e.g. Bunches).
     * @return number of data points, or 0 if nothing..
     */
    @Override
    public int getNumberOfValues(int varIndex) {
        // A scalar device ignores varIndex. For local vector data varIndex is the device's own
        // element number, mapped to slot varIndex - indexVarFirst; a number outside the requested
        // range throws ArrayIndexOutOfBoundsException.
        if (isEmptyNow) {
            return 0;
        }
        if (isScalar) {
            if (dataIsD44) {
                return super.getNumberOfValues();
            }
            return (dScalar.size());
        }
        if (dataIsD44) {
            return super.getNumberOfValues(varIndex);
        }
        return (dVector[varIndex - indexVarFirst].size());
    }

    /**
     * Returns -1 until a vector device has been parsed; a later scalar fetch leaves the old value.
     */
    public int getFirstVarIndex() {
        return indexVarFirst;
    }
    
    public int getLastVarIndex() {
        return indexVarLast;
    }

    /**
     * Get time of one requested data point.
     * @param timeIndex sequence number of time corresponding to point
     * @return time in sec in 1970 scale.
     */
    @Override
    public long getTime(int timeIndex) {

        // For a vector the first element stands in: the superclass is asked for element 1, local
        // data for indexVarFirst.
        if (!isScalar) {
            System.out.println(" D44ArkvReader, getOneTime : Warning: this contains a vector, take first Variable Index");
            if (dataIsD44) {
                return super.getTime(1, timeIndex);
            } else {
                return getTime(indexVarFirst, timeIndex);
            }
        }
        if (dataIsD44) {
            return super.getTime(timeIndex);
        }
        // An empty list gives 0; otherwise a timeIndex outside the list throws
        // IndexOutOfBoundsException.
        if (dScalar.size() < 1) {
            return 0L;
        }
        // Times are stored in seconds: the loaders convert them, and server times are kept as
        // sent.
        return ((TimedValue) dScalar.get(timeIndex)).getTime();
    }

    /**
     * Get time of one requested data point.
     * @param timeIndex sequence number of time corresponding to point
     * @return time in sec in 1970 scale.
     */
    @Override
    public long getTime(int varIndex, int timeIndex) {

        // Only meaningful for a vector; a scalar device prints an error and returns 0.
        if (isScalar) {
            System.out.println(" D44ArkvReader, getOneTime : Error this contains a scalar ACNET device");
            return 0l;
        }
        if (dataIsD44) {
            return super.getTime(varIndex, timeIndex);
        }
        if (dVector[varIndex - indexVarFirst].size() < 1) {
            return 0L;
        }
        return ((TimedValue) dVector[varIndex - indexVarFirst].get(timeIndex)).getTime();
    }

    /**
     * Get relative time (to start of plot) of one requested data point.
     * @param timeIndex sequence number of time corresponding to point
     * @return time in sec in relative time to start.
     */
    @Override
    public long getRelativeTime(int timeIndex) {

        // As in getTime, the first element stands in for a vector; the online scalar case below
        // passes element 0 to the superclass.
        if (!isScalar) {
            System.out.println(" D44ArkvReader, getOneRelativeTime : Warning: this contains a vector, take first Variable Index");
            if (dataIsD44) {
                return super.getRelativeTime(1, timeIndex);
            } else {
                return getRelativeTime(indexVarFirst, timeIndex);
            }
        }
        if (dataIsD44) {
            return super.getRelativeTime(0, timeIndex);
        }
        if (dScalar.size() < 1) {
            return 0l;
        }
        // Subtracts the window start in seconds from the stored seconds; integer division drops
        // the millisecond part of lTimeStart. Example: lTimeStart 1,000,000,500 ms is 1,000,000 s,
        // so a point at 1,000,900 s gives 900.
        long tt = ((TimedValue) dScalar.get(timeIndex)).getTime();
        return tt - (lTimeStart / 1000);
    }

    /**
     * Get relative time (to start of plot) of one requested data point. Version for vectors
     * @param timeIndex sequence number of time corresponding to point
     * @return time in sec in relative time to start.
     */
    @Override
    public long getRelativeTime(int varIndex, int timeIndex) {

        if (isScalar) {
            System.out.println(" D44ArkvReader, getOneRelativeTime : Error this contains a scalar ACNET device");
            return 0l;
        }
        if (dataIsD44) {
            return super.getRelativeTime(varIndex, timeIndex);
        }
        if (dVector[varIndex - indexVarFirst].size() < 1) {
            return 0L;
        }
        // Same conversion as the scalar version, applied to the point in slot varIndex -
        // indexVarFirst.
        long tt = ((TimedValue) dVector[varIndex - indexVarFirst].get(timeIndex)).getTime();
        return tt - (lTimeStart / 1000);
    }

    /**
     * Get value of one point.
     * @param timeIndex sequence number of time corresponding to point
     * @return value.
     */
    @Override
    public double getOneValue(int timeIndex) {
        // For a vector the first element stands in, as in getTime.
        if (!isScalar) {
            System.out.println(" D44ArkvReader, getOneValue : Warning: this contains a vector, take first Variable Index");
            if (dataIsD44) {
                return super.getOneValue(1, timeIndex);
            } else {
                return getOneValue(indexVarFirst, timeIndex);
            }
        }
        if (dataIsD44) {
            return super.getOneValue(0, timeIndex);
        }
        if (dScalar.size() < 1) {
            return 0d;
        }
        return ((TimedValue) dScalar.get(timeIndex)).getVal();
    }

    /**
     * Get value of one point: Array item version.
     * @param timeIndex sequence number of time corresponding to point
     * @return value.
     */
    @Override
    public double getOneValue(int varIndex, int timeIndex) {

        // Only meaningful for a vector; a scalar device prints an error and returns 0.
        if (isScalar) {
            System.out.println(" D44ArkvReader, getOneTime : Error this contains a scalar ACNETDevice");
            return 0d;
        }
        if (dataIsD44) {
            return super.getOneValue(varIndex, timeIndex);
        }
        if (dVector[varIndex - indexVarFirst].size() < 1) {
            return 0d;
        }
        return ((TimedValue) dVector[varIndex - indexVarFirst].get(timeIndex)).getVal();
    }

    /**
     * Get the time closest to requested time.
     * @param timeReqInSec requested time in seconds in 1970 scale.
     * @return Time found.
     */
    @Override
    public long getTimeNearTime(long timeReqInSec) {

        // Works only for scalars. A linear scan keeps the point with the smallest distance;
        // because a point is skipped only when strictly farther, a later point at equal distance
        // replaces the earlier one. Example: a request for 100 with points at 98 and 102 first
        // takes 98, then 102, also 2 away, replaces it, so 102 is returned. An empty list gives 0.
        if (!isScalar) {
            System.out.println(" D44ArkvReader, getOneValueAtNearestTime : Error: this contains a array device");
            return 0l;
        }
        if (dataIsD44) {
            return super.getTimeNearTime(0, timeReqInSec);
        }
        // The starting limit is 1.0E12 seconds, so any stored time is accepted on the first step.
        double dtMax = 1.0E12d;
        int its = 0;
        long ttmpSel = 0l;
        Iterator it = dScalar.iterator();
        while (it.hasNext()) {
            long ttmp = ((TimedValue) it.next()).getTime();
            double dtt = (double) (ttmp - timeReqInSec);
            if (Math.abs(dtt) > dtMax) {
                its++;
                continue;
            }
            ttmpSel = ttmp;
            dtMax = Math.abs(dtt);
            its++;
        }
        return ttmpSel;
    }

    /**
     * Get the value closest to requested time.
     * @param timeReqInSec requested time in seconds in 1970 scale.
     * @return Value found.
     */
    @Override
    public double getValueNearTime(long timeReqInSec) {

        // Same scan as getTimeNearTime(long), but it remembers the position itSel and reads the
        // value there; the empty check comes after the scan, while itSel is still 0.
        if (!isScalar) {
            System.out.println(" D44ArkvReader, getOneValueAtNearestTime : Erorr: this contains a array device");
            return 0d;
        }
        if (dataIsD44) {
            return super.getValueNearTime(0, timeReqInSec);
        }
        double dtMax = 1.0E12d;
        int its = 0, itSel = 0;
        Iterator it = dScalar.iterator();
        while (it.hasNext()) {
            long ttmp = ((TimedValue) it.next()).getTime();
            double dtt = (double) (ttmp - timeReqInSec);
            if (Math.abs(dtt) > dtMax) {
                its++;
                continue;
            }
            itSel = its;
            dtMax = Math.abs(dtt);
            its++;
        }
        if (dScalar.size() < 1) {
            return 0d;
        }
        return ((TimedValue) dScalar.get(itSel)).getVal();
    }

    /**
     * Get the time closest to requested time, for array items.
     * @param indexVar sequence number of Variable desired.
     * @param timeReqInSec requested time in seconds in 1970 scale..
     * @return Time found.
     */
    @Override
    public long getTimeNearTime(int indexVar, long timeReqInSec) {

        // A scalar device is redirected to the one-argument version. Vector data scans slot
        // indexVar - indexVarFirst with the same tie rule, and an empty slot gives 0.
        if (isScalar) {
            System.out.println(" D44ArkvReader, getOneTimeAtNearestTime : Warning: this contains a scalar ignore first argument");
            return getTimeNearTime(timeReqInSec);
        }
        if (dataIsD44) {
            return super.getTimeNearTime(indexVar, timeReqInSec);
        }
        double dtMax = 1.0E12d;
        TimedValue vSel = null;
        Iterator it = dVector[indexVar - indexVarFirst].iterator();
        while (it.hasNext()) {
            TimedValue vTmp = (TimedValue) it.next();
            double dtt = (double) (vTmp.getTime() - timeReqInSec);
            if (Math.abs(dtt) > dtMax) {
                continue;
            }
            vSel = vTmp;
            dtMax = Math.abs(dtt);
        }
        if (vSel == null) {
            return 0l;
        }
        return vSel.getTime();
    }

    /**
     * Get the value closest to requested time.
     * @param varIndex sequence number of Variable desired.
     * @param timeReqInSec requested time in seconds in 1970 scale..
     * @return Value found.
     */
    @Override
    public double getValueNearTime(int varIndex, long timeReqInSec) {

        // Unlike getTimeNearTime(int, long), a scalar device is not redirected here: the method
        // returns 0.
        if (isScalar) {
            System.out.println(" D44ArkvReader, getOneValueAtNearestTime : Error this contains a scalar device, ignore first argument");
            return 0d;
        }
        if (dataIsD44) {
            return super.getValueNearTime(varIndex, timeReqInSec);
        }
        int vvarI = varIndex - indexVarFirst;
        double dtMax = 1.0E12d;
        TimedValue vSel = null;
        Iterator it = dVector[vvarI].iterator();
        while (it.hasNext()) {
            TimedValue vTmp = (TimedValue) it.next();
            double dtt = (double) (vTmp.getTime() - timeReqInSec);
            if (Math.abs(dtt) > dtMax) {
                continue;
            }
            vSel = vTmp;
            dtMax = Math.abs(dtt);
        }
        if (vSel == null) {
            return 0d;
        }
        return vSel.getVal();
    }

    /**
     * Get all times.
     * @return Time found.
     */
    @Override
    public long[][] getAllTimes() {

        // For local vector data, rows follow point position and columns follow the requested slot.
        // The row count is that of the longest element, so shorter elements leave trailing zeros:
        // elements with 3 and 5 points give a 5-by-2 array whose first column holds 0 in rows 3
        // and 4. Scalar data gives an n-by-1 array.
        if (dataIsD44) {
            return super.getAllTimes();
        }
        if (!isScalar) {
            int nMax = -1;
            for (int iv = 0; iv < dVector.length; iv++) {
                if (dVector[iv].size() > nMax) {
                    nMax = dVector[iv].size();
                }
            }
            long[][] times = new long[nMax][dVector.length];
            for (int iv = 0; iv < dVector.length; iv++) {
                int its = 0;
                Iterator it = dVector[iv].iterator();
                while (it.hasNext()) {
                    times[its][iv] = ((TimedValue) it.next()).getTime();
                    its++;
                }
            }
            return times;
        }
        long[][] times = new long[dScalar.size()][1];
        int its = 0;
        Iterator it = dScalar.iterator();
        while (it.hasNext()) {
            times[its][0] = ((TimedValue) it.next()).getTime();
            its++;
        }
        return times;
    }

    /**
     * Get all values.
     * @return Value found.
     */
    @Override
    public double[][] getAllValues() {

        // Same layout as getAllTimes, with values in place of times and zeros where an element has
        // fewer points.
        if (dataIsD44) {
            return super.getAllValues();
        }
        if (!isScalar) {
            int nMax = -1;
            for (int iv = 0; iv < dVector.length; iv++) {
                if (dVector[iv].size() > nMax) {
                    nMax = dVector[iv].size();
                }
            }
            double[][] vals = new double[nMax][dVector.length];
            for (int iv = 0; iv < dVector.length; iv++) {
                int its = 0;
                Iterator it = dVector[iv].iterator();
                while (it.hasNext()) {
                    vals[its][iv] = ((TimedValue) it.next()).getVal();
                    its++;
                }
            }
            return vals;
        }
        double[][] vals = new double[dScalar.size()][1];
        int its = 0;
        Iterator it = dScalar.iterator();
        while (it.hasNext()) {
            vals[its][0] = ((TimedValue) it.next()).getVal();
            its++;
        }
        return vals;
    }

    /**
     * Get all times for one of array items.
     * @param varIndex sequence number of Var desired.
     * @return Times found.
     */
    @Override
    public long[] getAllTimes(int varIndex) {

        // dataIsD44 is checked before the scalar test, so online data passes any index to the
        // superclass; local scalar data returns null.
        if (dataIsD44) {
            return super.getAllTimes(varIndex);
        }
        if (isScalar) {
            System.out.println(" D44ArkvReader, getAllTimes : Error this contains a scalar device, should not have an arrary Index");
            return null;
        }
        long[] times = new long[dVector[varIndex - indexVarFirst].size()];
        int its = 0;
        Iterator it = dVector[varIndex - indexVarFirst].iterator();
        while (it.hasNext()) {
            times[its] = ((TimedValue) it.next()).getTime();
            its++;
        }
        return times;
    }

    /**
     * Get all items for one of array items.
     * @param varIndex sequence number of Var desired.
     * @return values found.
     */
    @Override
    public double[] getAllValues(int varIndex) {
        // As in getAllTimes(int), online data goes to the superclass first, and local scalar data
        // returns null.
        if (dataIsD44) {
            return super.getAllValues(varIndex);
        }
        if (isScalar) {
            System.out.println(" D44ArkvReader, getAllValues : Error this contains a array device, should not have an arrary Index");
            return null;
        }
        int iv = varIndex - indexVarFirst;
        if (dataIsD44) {
            return super.getAllValues(varIndex);
        }
        double[] vals = new double[dVector[iv].size()];
        int its = 0;
        Iterator it = dVector[iv].iterator();
        while (it.hasNext()) {
            vals[its] = ((TimedValue) it.next()).getVal();
            its++;
        }
        return vals;
    }

    /**
     * Get last recorded time.
     *@param fNameFull Complete(physical)  file name.
     * @return 0 or last recorded time as milliseconds in System_time scale.        
     */
    public long getLastRecordedTime(String fNameFull) {

        // Takes the time of the file's last line: the text between the first character and the
        // first ';' is a whole-second offset, added to the start time parsed from the file name.
        // Example: a file start of 1,000,000,000,000 ms and a last line " 3600;..." give
        // 1,000,003,600,000. Returns 0 when the file is missing or cannot be opened, or when the
        // last line has no ';'.
        File ff = new File(fNameFull);
        if (!ff.exists()) {
            System.out.println(" D44VarArkvReader: Error : getLastRecordedTime :  file " + fNameFull + " does not exist");
            return 0;
        }
        if ((fNameFull.endsWith(".zip"))) {
            if (!unZipIt(fNameFull)) {
                return 0;
            }
        }
        FileReader fr;
        try {
            fr = new FileReader(ff);
        } catch (IOException ieop) {
            System.out.println(" D44VarArkvReader: getLastRecordedTime is unable to open file " + ieop.toString());
            return 0l;
        }

        // The start time is parsed from the bare file name, without its directory.
        String sep = File.separator;
        int iLastSep = fNameFull.lastIndexOf(sep);
        String fName = fNameFull.substring(iLastSep + 1);

        // The name layout depends on isScalar, so the result holds only for the device of the last
        // prologFetch.
        long tStart = getStartTimeFromFileName(fName);

        try {
            BufferedReader in = new BufferedReader(fr);
            // Starts as a blank so that an empty file leaves a line with no ';', and the method
            // returns 0.
            String lastLine = " ", line;
            while ((line = in.readLine()) != null) {
                lastLine = line;
            }
            in.close();
            int i1 = lastLine.indexOf(";");
            if (i1 < 0) {
                return 0;  // last line  is empty or does not have proper format...
            }
            String lTime = lastLine.substring(1, i1);
            // A non-numeric offset throws NumberFormatException, which the IOException handler
            // does not catch.
            int iTime = Integer.parseInt(lTime);
            // Multiplying by 1000L makes the product a long, so large offsets do not wrap around
            // in int arithmetic.
            return (tStart + (iTime * 1000L));
        } catch (IOException e) {
            System.out.println(" D44VarArkvReader: Error : getLastRecordedTime :" + e.toString());
            return 0l;
        }
    }

    // **********************
    // Private methods
    // **********************

    private long getStartTimeFromFileName(String fName) {  // Get the  start time of file.
        // For scalar names the start time is the text between the first '_' at or after index 1
        // and the next '_', so "A_1000_2000" gives "1000". For vector names it is the text after
        // the third '_' up to the fourth, so "NAME_V_5_9_1000_2000" gives "1000". Any extra '_' in
        // a name shifts the fields, so parseLong then fails or reads the wrong field.
        String subTime;
        if (isScalar) {
            int i1 = fName.indexOf("_", 1) + 1;
            int i2 = fName.indexOf('_', i1);
            subTime = fName.substring(i1, i2);
        } else {
            int i1 = 0;
            for (int k = 0; k < 3; k++) {
                i1 = fName.indexOf("_", i1) + 1;
            }
            int i2 = fName.indexOf('_', i1);
            subTime = fName.substring(i1, i2);
        }
        return Long.parseLong(subTime);
    }

    /**
     * The end time follows the second '_' of a scalar name, found by searching from index 3, or
     * the fourth '_' of a vector name. It runs to the first '.' after that point, or to the end.
     * "A_1000_2000.txt" gives "2000", and "NAME_V_5_9_1000_2000" has no '.' and also gives "2000".
     * The scalar search from index 3 assumes the first '_' sits at index 1 or 2.
     */
    private long getEndTimeFromFileName(String fName) {  // Get the  end time of file.

        int i1, i2;
        if (isScalar) {
            i1 = fName.indexOf("_", 3) + 1;
            i2 = fName.indexOf('.', i1);
        } else {
            i1 = 0;
            for (int k = 0; k < 4; k++) {
                i1 = fName.indexOf("_", i1) + 1;
            }
            i2 = fName.indexOf('.', i1);
        }
        String subTime;
        if (i2 > 0) {
            subTime = fName.substring(i1, i2);
        } else {
            subTime = fName.substring(i1);
        }
        return Long.parseLong(subTime);
    }

    /**
     * Keeps the text before the first blank, so "IBEAM " becomes "IBEAM"; a name without a blank,
     * or one starting with a blank, is returned whole.
     */
    private String getSubDir(String name) {
        int iblank = name.indexOf(" ");
        if (iblank < 1) {
            return name;
        }
        return name.substring(0, iblank);
    }

    // Prologue to fetch data from file.
    private boolean prologFetch(Date start, Date stop, String ACNETDevice) {

        theVarACNet = ACNETDevice;
        int posBr = ACNETDevice.indexOf('[');
        // Drops the two-character prefix, so "T:IBEAM" becomes "IBEAM".
        String ACNETName = ACNETDevice.substring(2);
        isScalar = true;
        // "C:B0ILUM[5:7]" has '[' at 8, the ':' searched from 9 at 10, and ']' at 12, giving the
        // range 5 to 7 and the name "B0ILUM". The search starts past '[' so the prefix colon is
        // skipped; a missing ':' or ']' makes substring throw.
        if (posBr > 0) {
            isScalar = false;
            ACNETName = ACNETDevice.substring(2, posBr);
            int icc = ACNETDevice.indexOf(':', posBr + 1);
            indexVarFirst = Integer.parseInt(ACNETDevice.substring(posBr + 1, icc));
            int posBr2 = ACNETDevice.indexOf(']', icc + 1);
            indexVarLast = Integer.parseInt(ACNETDevice.substring(icc + 1, posBr2));
        }
        // The lists are dropped so that the loaders allocate new ones sized for this window and
        // element count.
        if (dScalar != null) {
            dScalar = null;
        }
        if (dVector != null) {
            dVector = null;
        }

        if (!fromServersOnly) {  // Local tasks only needed with a repository
            D44DevClassification dCl = new D44DevClassification();
            String dType = dCl.assignClassification(ACNETDevice);

            File fTop = new File(filePathTop);

            filePathCurrentDir = filePathTop + File.separator + dType + File.separator + getSubDir(ACNETName);
            File fDevCurr = new File(filePathCurrentDir);
            if (!fDevCurr.exists()) {
                // mkdir creates only the last level. A failure is printed but not fatal; opening
                // the listing in that directory then fails.
                if (!fDevCurr.mkdir()) {
                    System.out.println("D44VarArkvReader: fetchData: Error, Can not create the directory " + filePathCurrentDir);
                }
            }
        }
        lTimeStart = start.getTime();
        lTimeStop = stop.getTime();
        // Equal start and stop times pass this check.
        if (lTimeStop < lTimeStart) {
            System.out.println(" D44VarArkvReader: fetchData: Error, Stop time occurs earlier than start");
            return false;
        }
        return true;
    }

    private boolean buildListReqFiles() {

        File fTop = new File(filePathTop);

        FileReader fr;
        try {
            // Each device directory keeps its own listing, one file per line.
            fr = new FileReader(filePathCurrentDir + File.separator + "FileRepository.lis");
        } catch (IOException ieop) {
            System.out.println(" D44ArkvReader: buildListReqFile: Can not open FileRepository ");
            return false;
        }
        // A fresh list on each call, so entries from an earlier fetch never carry over.
        listOfReqFiles = new ArrayList(5);  // Packing lists are small
        indexVarFirstInFile = -1;
        String line;
        try {
            BufferedReader in = new BufferedReader(fr);
            boolean adding = false;
            while ((line = in.readLine()) != null) {
                //  First parse the name for time
                int iEndReal = line.indexOf(" -at");
                // Falls back to '/' when the platform separator is absent, so a listing written
                // with forward slashes still yields the bare name. A line without " -at" gives -1
                // as the end, and substring throws.
                int iLastSep = line.lastIndexOf(File.separator) + 1;
                if (iLastSep < 1) {
                    iLastSep = line.lastIndexOf("/") + 1;
                }
                String fNameShort = line.substring(iLastSep, iEndReal);
                String fileNReal = filePathCurrentDir + File.separator + fNameShort;
                // Check Array index range spanned in file, if Arrayed device
                if (!isScalar) {
                    // indexVarFirstInFile is reset to -1 for each listing and set only here, so the
                    // element range is read from the first listed file of each fetch.
                    if (indexVarFirstInFile == -1) { // Check it
                        // Array index range spanned in file
                        int iff = fNameShort.indexOf("V_") + 2;
                        // With "NAME_V_5_9_1000_2000", the text after "V_" gives 5 and 9 as the
                        // file range.
                        int iff2 = fNameShort.indexOf("_", iff) + 1;
                        int iff3 = fNameShort.indexOf("_", iff2);
                        String num1 = fNameShort.substring(iff, iff2 - 1);
                        String num2 = fNameShort.substring(iff2, iff3);
                        indexVarFirstInFile = Integer.parseInt(num1);
                        indexVarLastInFile = Integer.parseInt(num2);
                        // The requested range must sit inside the file range: [5:7] fits in 5 to
                        // 9, but [3:7] fails and aborts the listing.
                        if (indexVarFirst < indexVarFirstInFile
                                || indexVarLast > indexVarLastInFile) {
                            System.out.println(" D44VarArkvReader: fetchData: Error, Wrong Index ranges : InFile"
                                    + indexVarFirstInFile + " - " + indexVarLastInFile + " Requested " + indexVarFirst + " _" + indexVarLast);
                            return false;
                        }
                    }
                }
                // Parse Start time in file name
                long tSt = getStartTimeFromFileName(fNameShort);
                long tStEnd = getEndTimeFromFileName(fNameShort);
                // The range opens at the first file that overlaps the window: its start is not
                // after lTimeStop and its end is after lTimeStart.
                // Once open, every later listed file is added until one ends at or after
                // lTimeStop.
                if (tSt <= lTimeStop) {
                    if (tStEnd > lTimeStart) {
                        adding = true;  // first hit
                    }
                }
                // Example, with times in the unit of lTimeStart: a window from 1000 to 2000 and
                // files covering 0–900, 900–1500 and 1500–2500. The first file ends before the
                // start and is skipped. The second overlaps and opens the range. The third is
                // added and, since it ends at 2500, stops the read.
                if (adding) {
                    listOfReqFiles.add(fileNReal);
                }
                // A file ending at or after the stop ends the read even when nothing was added
                // yet, so the listing must be in time order.
                if (tStEnd >= lTimeStop) {
                    break;
                }
            }
            in.close();
            File localDir = new File(filePathCurrentDir);
            // The in-progress file, whose name ends in "illing", is not in the listing. It is
            // appended whatever the window, but only when exactly one such file exists, and the
            // loaders filter its rows by time.
            String[] filesFil = localDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File d, String name) {
                    return name.endsWith("illing");
                }
            });
            if (filesFil != null) {
                if (filesFil.length == 1) {
                    listOfReqFiles.add(filePathCurrentDir + File.separator + filesFil[0]);
                }
            }
            // An empty list makes every caller report that no matching files were found.
            if (listOfReqFiles.isEmpty()) {
                return false;
            }
            return true;
        } catch (IOException e1) {
            System.out.println(" D44VarArkvReader: fetchData, buildListReqFile: Io Error" + e1.toString());
            return false;
        }
    }
    // ****************************** LOAD ARRAYS *********************************

    private boolean loadArraysScalar() {

        // The capacity is half the window in seconds: a two-hour window of 7,200 s gives 3,600.
        if (dScalar == null) {
            int numExpected = (int) ((lTimeStop - lTimeStart) / 1000);
            dScalar = new ArrayList(numExpected / 2);
        }
        if (!dScalar.isEmpty()) {
            dScalar.clear();
        }
        File fTop = new File(filePathTop);

        // first parse the name for time
        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileKey = (String) it.next();
            String fileN = " ";
            if (fileKey.endsWith("illing")) {
                fileN = fileKey;
            } else {
                fileN = fileKey + ".txt";
            }
            FileReader fr;
            try {
                fr = new FileReader(fileN);
            } catch (IOException ieop) {
                System.out.println(" D44VarArkvReader: loadArrayScalar is unable to open file " + ieop.toString());
                return false;
            }

            // Strips the directory and separator to get the bare name that
            // getStartTimeFromFileName expects.
            int i0 = fileN.indexOf(filePathCurrentDir) + (filePathCurrentDir + File.separator).length();
            String fileNS = fileN.substring(i0);  // Short name Dir
            long tFileTimeStart = getStartTimeFromFileName(fileNS);

            BufferedReader in = new BufferedReader(fr);
            try {

                String line;
                while ((line = in.readLine()) != null) {
                    // Each row is one leading character, a second offset from the file start, ';',
                    // then the value. " 30;1,234.5" in a file starting at 1,000,000,000,000 ms
                    // gives 1,000,000,030,000 ms, kept as 1,000,000,030 s with the value 1234.5.
                    int ic = line.indexOf(';');
                    long tt = Long.parseLong(line.substring(1, ic));
                    // Convert to System Time (L)
                    long ttr = tt * 1000L + tFileTimeStart;
                    if (ttr < lTimeStart) {
                        continue;
                    }
                    // A row past the stop ends this file only, which assumes its rows are in time
                    // order; the next file is still read.
                    if (ttr > lTimeStop) {
                        break;
                    }
                    // Truncates to whole seconds, so rows from overlapping files, or from the same
                    // second, end up with equal times that the duplicate removal below collapses.
                    long ttrL = ttr / 1000L;

                    String sdVal2 = removeAllCommas(line.substring(ic + 1));
                    double val = Double.valueOf(sdVal2).doubleValue();
                    dScalar.add(new TimedValue(ttrL, val));
                }
            } catch (IOException ieR) {
                System.out.println(" D44ArvReader: LoadArrayScalar, io exception " + ieR.toString());
            } finally {
                try {
                    in.close();
                } catch (IOException ieC) {
                }
            }
        }
        if (dScalar.size() > 0) {
            isEmptyNow = false;
        }
        // The duplicate scan below finds only equal times that sit side by side after this sort.
        Collections.sort(dScalar, new compareTimes());
        // Now remove double time points

        boolean allDone = false;
        // Each pass removes one member of the first equal-time pair and starts over, because
        // changing the list makes the open iterator unusable. The loop ends when a full pass finds
        // no pair, or when fewer than two points remain.
        while (!allDone) {
            allDone = true;    // assume no dups
            if (dScalar.size() < 2) {
                break;
            }
            Iterator itd = dScalar.iterator();
            TimedValue prev = (TimedValue) itd.next();   // get first one now
            while (itd.hasNext()) {
                TimedValue curr = (TimedValue) itd.next();
                if (prev.getTime() == curr.getTime()) {
                    allDone = false;  // It was not
                    dScalar.remove(prev);
                    break;
                }
                prev = curr;
            }
        }
        return true;
    }

    private boolean loadArraysVector() {

        // vds is the requested element count and vdsInFile the count held in the files; the second
        // comes from buildListReqFiles, so the listing must have run first.
        int vds = indexVarLast - indexVarFirst + 1;
        int vdsInFile = indexVarLastInFile - indexVarFirstInFile + 1;  // from file
        if (dVector == null) {
            // At least 4, so each list starts with a capacity of 2 or more.
            int numExpected = (int) (lTimeStop - lTimeStart) / 1000;
            if (numExpected < 4) {
                numExpected = 4;
            }
            dVector = new ArrayList[vds];  // list arrays
            for (int ii = 0; ii < vds; ii++) {
                dVector[ii] = new ArrayList(numExpected / 2);
            }
        }
        // Empty all Vars
        for (int ii = 0; ii < vds; ii++) {
            if (dVector[ii].isEmpty() == false) {
                dVector[ii].clear();
            }
        }
        File fTop = new File(filePathTop);

        // first parse the name for time
        Iterator it = listOfReqFiles.iterator();
        while (it.hasNext()) {
            String fileKey = (String) it.next();
            String fileN = " ";
            if (fileKey.endsWith("illing")) {
                fileN = fileKey;
            } else {
                fileN = fileKey + ".txt";
            }
            FileReader fr;
            try {
                fr = new FileReader(fileN);
            } catch (IOException ieop) {
                System.out.println(" D44VarArkvReader: loadArrayScalar is unable to open file " + ieop.toString());
                return false;
            }

            int i0 = fileN.indexOf(filePathCurrentDir) + (filePathCurrentDir + File.separator).length();
            String fileNS = fileN.substring(i0);  // Short name Dir
            long tFileTimeStart = getStartTimeFromFileName(fileNS);

            // Up to five rows past the stop are skipped before the file is abandoned, so a few
            // late rows out of order do not end the read early; the sixth such row ends it.
            int nBeyond = 0;
            BufferedReader in = new BufferedReader(fr);
            try {

                String line;
                while ((line = in.readLine()) != null) {
                    // decode time & items
                    int ic = line.indexOf(';');
                    long tt = Long.parseLong(line.substring(1, ic));
                    // Convert to System Time (L)
                    long ttr = tt * 1000L + tFileTimeStart;
                    if (ttr < lTimeStart) {
                        continue;
                    }
                    if (ttr > lTimeStop) {
                        if (++nBeyond > 5) {
                            break;
                        }
                        continue;
                    }
                    // Restarting at 0 makes the first field parsed below the row's own offset
                    // again, so element 0 takes the row time. The rest of the row alternates value
                    // and time, with each later element carrying its own time offset.
                    ic = 0;

                    // Example: file start 1,000,000,000 ms, file range 0 to 1, request [0:1], row
                    // " 30;1.5;31;2.5". Element 0 gets time 1,000,030 s and value 1.5, and element
                    // 1 gets 1,000,031 s and 2.5. The last value has no ';' after it, so it runs
                    // to the end of the line.
                    for (int ii = 0; ii < vdsInFile; ii++) {    // See Later if ich +- necessary
                        // Maps a file column to a requested slot. With a file range of 0 to 9 and
                        // a request of [5:7], columns 0–4 map to negative slots and are parsed but
                        // skipped, columns 5–7 fill slots 0–2, and column 8, slot 3, stops the
                        // row.
                        int iii = indexVarFirstInFile - indexVarFirst + ii;
                        int icc = line.indexOf(';', ic + 1);
                        // Element times add the file start in seconds, so they are stored in
                        // seconds like the scalar ones.
                        long tti = Long.parseLong(line.substring(ic + 1, icc)) + (tFileTimeStart / 1000);
                        ic = icc;
                        icc = line.indexOf(';', ic + 1);
                        String sdVal;
                        if (icc > 0) {
                            sdVal = line.substring(ic + 1, icc);
                        } else {
                            sdVal = line.substring(ic + 1);
                        }
                        String sdVal2 = removeAllCommas(sdVal);
                        double vvi = Double.valueOf(sdVal2).doubleValue();
                        if (iii >= 0 && iii < vds) {
                            dVector[iii].add(new TimedValue(tti, vvi));
                        }
                        if (iii >= vds) {
                            break;
                        } else {
                            ic = icc;
                        }
                    }
                }
            } catch (IOException ieR) {
                System.out.println(" D44ArvReader: LoadArrayVector, io exception " + ieR.toString());
            } finally {
                try {
                    in.close();
                } catch (IOException ieC) {
                }
            }
        }

        // Each element is checked for data, sorted and de-duplicated exactly as in
        // loadArraysScalar.
        for (int ii = 0; ii < vds; ii++) {
            if (dVector[ii].size() > 0) {
                isEmptyNow = false;
            }
            Collections.sort(dVector[ii], new compareTimes());

            boolean allDone = false;
            while (!allDone) {
                allDone = true;    // assume not dups
                if (dVector[ii].size() < 2) {
                    break;
                }
                Iterator itd = dVector[ii].iterator();
                TimedValue prev = (TimedValue) itd.next();   // get first one now
                while (itd.hasNext()) {
                    TimedValue curr = (TimedValue) itd.next();
                    if (prev.getTime() == curr.getTime()) {
                        allDone = false;  // It was not
                        dVector[ii].remove(prev);
                        break;
                    }
                    prev = curr;
                }
            }
        }
        return true;
    }

    private boolean unZipIt(String fnameFull) {
        System.out.println("D44varArkvWriter: unzipIt:  Not Implemented yet");
        return false;
    }

    private boolean fetchFromEnstore(String fnameFull, boolean waitForIt) {
        System.out.println("D44varArkvWriter: fetchFromEnstore:  Not Implemented yet");
        return false;
    }

    /**
     * Performs one request and reply over an already connected socket, writing straight into the
     * reader's fields.
     */
    class D44Thread extends Thread {

        Socket client;

        D44Thread(Socket client) {
            this.client = client;
        }

        @Override
        public void run() {
            try {

                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));

                // The request is one line: start and stop in milliseconds, then the device string,
                // separated by blanks.
                String lineReq = Long.toString(lTimeStart) + " " + Long.toString(lTimeStop) + " " + theVarACNet;
                out.write(lineReq);
                out.newLine();
                out.flush();

                NumberFormat nf4 = NumberFormat.getNumberInstance();
                nf4.setMaximumFractionDigits(5);

                // For a vector, the reply holds, per element from first to last, a line with a
                // count followed by that many "time value" lines; a scalar reply is a single such
                // block.
                if (!isScalar) {
                    int vds = indexVarLast - indexVarFirst + 1;
                    // A new array replaces any old one, sized by the range prologFetch parsed.
                    dVector = new ArrayList[vds];
                    for (int iv = indexVarFirst; iv <= indexVarLast; iv++) {
                        String l1 = in.readLine();
                        int nVals = Integer.parseInt(l1);
                        if (nVals > 0) {
                            isEmptyNow = false;
                        }
                        dVector[iv - indexVarFirst] = new ArrayList(nVals);
                        for (int i = 0; i < nVals; i++) {
                            String aLine = in.readLine();
                            // An empty line ends the current element early; the next readLine is
                            // then taken as the following element's count.
                            if (aLine.length() < 1) {
                                System.out.println(" Unexpected end of data buffer at iv, i = " + iv + " - " + i);
                                break;
                            }
                            StringTokenizer st = new StringTokenizer(aLine);
                            long tt = Long.parseLong(st.nextToken());
                            double vv = Double.parseDouble(st.nextToken());
                            dVector[iv - indexVarFirst].add(
                                    new TimedValue(tt, vv));
                        }
                    }
                } else {
                    String l1 = in.readLine();
                    int nVals = Integer.parseInt(l1);
                    if (nVals > 0) {
                        isEmptyNow = false;
                    }
                    dScalar = new ArrayList(nVals);
                    for (int i = 0; i < nVals; i++) {
                        StringTokenizer st = new StringTokenizer(in.readLine());
                        long tt = Long.parseLong(st.nextToken());
                        double vv = Double.parseDouble(st.nextToken());
                        // Times are stored as received, with no unit conversion.
                        dScalar.add(new TimedValue(tt, vv));
                    }
                }
                out.close();
                in.close();
            } catch (IOException e) {
                System.out.println(" I/O exception receiving data.. ");
            }
            // Closes in a separate try so the socket is closed even after an I/O error while
            // reading.
            try {
                client.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Concatenates the pieces between commas so grouped numbers parse: "1,234,567.5" builds "1",
     * then "1234", then "1234567.5". Empty pieces between adjacent commas add nothing, so "1,,2"
     * gives "12"; a string with no comma returns unchanged.
     */
    private String removeAllCommas(String tt) {
        int ifc1 = tt.indexOf(",");
        if (ifc1 < 0) {
            return tt;
        }
        String res = tt.substring(0, ifc1);
        while (true) {
            int ifc2 = tt.indexOf(",", ifc1 + 1);
            // ifc2 always lies past ifc1, so it falls below 1 only when no comma remains.
            if (ifc2 < 1) {
                res += tt.substring(ifc1 + 1);
                break;
            }
            if ((ifc2 - ifc1) > 1) {
                res += tt.substring(ifc1 + 1, ifc2);
            }
            ifc1 = ifc2;
        }
        return res;
    }

    // Minimal Testing (Black box) is done from this main method

    public static void main(String[] args) {
        // Built without a repository, so only the server and online paths can serve this test.
        D44VarArkvReader d44V1 = new D44VarArkvReader();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS) aa");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");  // Note that 12 hr clock does not accept aM/Pm as input

        Date startTest = new Date(), stopTest = new Date();
        try {
            startTest = sdf2.parse("12/20/2003 04:12:00 (036)");
        } catch (Exception exc1) {
            System.out.println(" Bad Start date.. ");
            System.exit(2);
        }
        try {
            stopTest = sdf2.parse("12/20/2003 06:12:00 (096)");
        } catch (Exception exc2) {
            System.out.println(" Bad Stop date.. ");
            System.exit(2);
        }

        try {
            // A scalar read through the server path, printed with times relative to the window
            // start.
            d44V1.fetchDataFromServer(startTest, stopTest, "T:IBEAM ");
            long ttst = (startTest.getTime() / 1000) + 900l;

            if (d44V1.isEmpty()) {
                System.out.println(" Nothing there.. for T:IBEAM ");
                System.exit(2);
            }
            int nDat = d44V1.getNumberOfValues();
            long[] tt = new long[nDat];
            double[] vv = new double[nDat];
            for (int k = 0; k < nDat; k++) {
                tt[k] = d44V1.getRelativeTime(k);
                vv[k] = d44V1.getOneValue(k);
                System.out.println(" at tt = " + tt[k] + " val " + vv[k]);
            }

        } catch (Exception ee) {
            System.out.println(" boink ");
        }

        int jbMin = 5, jbMax = 5;
        // Builds a range of one element, "C:B0ILUM[5:5]", for which getNumberOfElement reports 1
        // once local data is loaded.
        String varName = "C:B0ILUM[" + jbMin + ":" + jbMax + "]";

        Date timingExecStart = new Date();

        try {
            d44V1.fetchDataLumberOrServer(startTest, stopTest, varName, "Backup");
        } catch (Exception eAll) {
            System.out.println(" Exception for D44 Variable, stop here");
            return;
        }
        if (d44V1.servletProblem()) {
            System.out.println("Servlet problem");
            return;
        }

        if (d44V1.hasError()) {
            System.out.println(" Error encountered.... ");
            return;
        }
        if (d44V1.isEmpty()) {
            System.out.println(" No data !!! Empty.. ");
            return;
        }

        Date timingExecStop = new Date();
        System.out.println(" Performance for fetch : " + (double) (timingExecStop.getTime() - timingExecStart.getTime()) / 1000.0 + " seconds ");
        NumberFormat nf4 = NumberFormat.getNumberInstance();
        nf4.setMaximumFractionDigits(5);
        DecimalFormat df = (DecimalFormat) nf4;
        // Writes values with up to four fraction digits and no grouping.
        df.applyPattern("#############.####");

        int jbSel = jbMin;
        while (jbSel < jbMax + 1) {
            long[] tvvall;
            double[] vvvall;
            // A '[' past index 1 marks a vector name, the same test the fetch methods use.
            if (varName.indexOf("[") > 1) {
                int ntt = d44V1.getNumberOfValues(jbSel);
                System.out.println(" Number of values for Variable " + varName + " bunch " + jbSel + " is " + ntt);
                tvvall = d44V1.getAllTimes(jbSel);
                vvvall = d44V1.getAllValues(jbSel);
            } else {
                int ntt = d44V1.getNumberOfValues();
                System.out.println(" Number of values for SLV, bunch  is " + ntt);
                tvvall = new long[ntt];
                vvvall = new double[ntt];
                for (int it = 0; it < tvvall.length; it++) {
                    vvvall[it] = d44V1.getOneValue(it);
                    tvvall[it] = d44V1.getTime(it);
                }
            }

            // write to File
            int iParent = varName.indexOf("[");
            String fileOutName;
            if (iParent < 1) {
                // The output name is the device name without its prefix, plus the element number
                // for a vector, plus the first point's time.
                fileOutName = varName.substring(2) + "_" + tvvall[0] + ".txt";
            } else {
                fileOutName = varName.substring(2, iParent) + "_" + jbSel + "_" + tvvall[0] + ".txt";
            }
            String dirPath = "C:\\SDA\\data7\\D44Tmp\\";
            File ftmp = new File(dirPath, fileOutName);
            if (ftmp.exists()) {
                ftmp.delete();
            }
            try {
                FileWriter fOut = new FileWriter(dirPath + fileOutName);

                for (int it = 0; it < tvvall.length; it++) {
                    // Each line holds the time relative to the first point, a tab, and the
                    // formatted value.
                    fOut.write(" " + (tvvall[it] - tvvall[0]) + "\t" + df.format(vvvall[it]) + " \n");
                }
                fOut.close();
                // Advances only after a successful write; a write error returns from main instead.
                jbSel++;

            } catch (Exception exc) {
                System.out.println(" Could not open output  File, check directory path name ");
                return;
            }
        }

    }
}
