package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Application {
    public static final String version = "v5.5";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public static final long DAY = 24 * 60 * 60 * 1000;
    //a week of milliseconds
    public static final long WEEK = DAY * 7;
    private String[] stores;
    private List<String> storeList = new ArrayList();
    private Vector<String> links = new Vector();
    private Vector<Object> errors = new Vector();
    public String dir = "C:/export/users/html_write/tables/";
    //this is the diectory we will link to
    public String htmlDir = "C:/export/users/html_write/tables/";
    private Document doc;
    private Utilities utils = new Utilities();
    //this is a list of table files we already know don't
    //have the data for.
    private String problemFile = "";
    //this array is used for the GUI so we can print out the selected date
    private Date[] mondays;
    private String errorMessage = "";
    //this is the array of stores that are in the newest snapshot and thus available to compute
    private String[] currentStores = utils.getCurrentStores("ColliderShot");

    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String m) {
        errorMessage = m;
    }

    public Date[] getMondays() {
        return mondays;
    }

    public String[] getCurrentStores() {
        return currentStores;
    }

    public Vector<String> getLinks() {
        return links;
    }

    public Vector<Object> getErrors() {
        return errors;
    }

    public String getDir() {
        return dir;
    }

    public String getHtmlDir() {
        return htmlDir;
    }

    public String getDir(String storeNumber) {

        // Stores are grouped by their first two digits times 100, so store "4567" goes to dir +
        // "4500/". The number needs at least two leading digits. mkdir creates only the last
        // level, so dir must already exist and end with a separator.
        int subDir = Integer.parseInt(storeNumber.substring(0, 2)) * 100;
        String theDirectory = dir + subDir + "/";
        File file = new File(theDirectory);
        if (!file.exists()) {
            file.mkdir();
        }
        return theDirectory;
    }

    public String getHtmlDir(String storeNumber) {
        // Same grouping as getDir(String) but under htmlDir, so "4567" gives htmlDir + "/4500/".
        int subDir = Integer.parseInt(storeNumber.substring(0, 2)) * 100;
        String theDirectory = htmlDir + "/" + subDir + "/";
        File file = new File(theDirectory);
        if (!file.exists()) {
            file.mkdir();
        }
        return theDirectory;
    }

    public void setDir(String d) {
        dir = TableMaker.replaceFileSeparator(d);
        // problemFile is set only here, so setDir must run before any problem-file lookup or
        // update.
        problemFile = dir + "InvalidStores.xml";
    }

    public void setHtmlDir(String d) {
        htmlDir = TableMaker.replaceFileSeparator(d);
    }


    public Date[] setMondaysForMonths(int numMonths) {
        // Counts five weeks per month, so 3 months gives 15 Mondays.
        return setMondays(numMonths * 5);
    }

    /**
     * Must run before buildIntegratedLuminositgy(boolean, String[]), whose indices point into the
     * array made here.
     */
    public Date[] setMondays(int numWeeks) {
        mondays = new Date[numWeeks];
        Date today = new Date();
        Date monday;
        Calendar start = new GregorianCalendar();
        start.setTime(today);
        long msSinceMonday = 0;



        //first make sure the most recent Monday
        //is the first day returned in our list.
        monday = today;
        int dow = start.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY=1 and MONDAY=2 up to SATURDAY=7. Thursday (5) steps back 3
        // days, and Sunday (1) takes the inner branch and steps back 6 days. On a Monday, today is
        // kept as is.
        if (dow > Calendar.MONDAY) {
            msSinceMonday = (dow - Calendar.MONDAY) * DAY;
            monday = new Date(today.getTime() - msSinceMonday);
            start.setTime(monday);
        } else {
            if (dow < Calendar.MONDAY) {
                msSinceMonday = (7 - dow) * DAY;
                monday = new Date(today.getTime() - msSinceMonday);
                start.setTime(monday);
            }
        }
        Date date = start.getTime();
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        //now finish getting the list of mondays
        for (int i = 0; i < numWeeks; i++) {
            // The entry is stored before stepping back, so index 0 is the current week's Monday
            // and index i lies i weeks earlier. Each entry has hours, minutes and seconds set to
            // zero.
            mondays[i] = cal.getTime();
            // date keeps the original time of day; only the copy in cal is cut back to midnight,
            // and the stored entry is taken from cal.
            long aWeekLater = date.getTime() - WEEK;
            date = new Date(aWeekLater);
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

        }
        return mondays;

    }

    /**
     * Resets the per-run state. storeList gets a new list instead of being cleared, because
     * addCheckedStores keeps the caller's own list and clearing it would empty that list.
     */
    public void clear() {
        links.clear();
        errors.clear();
        stores = null;
        storeList = new ArrayList();
    }

    /**
     * Overwrites the problem file with the whole document.
     */
    private void writeProblemFile(Document doc) throws IOException, FileNotFoundException {
        File f = new File(problemFile);
        PrintStream out = new PrintStream(new FileOutputStream(f));
        XMLOutputter xmlout = utils.allocateXMLBuffer();
        xmlout.output(doc, out);
    }

    /**
     * Re-reads the problem file on every call. Any failure to read it counts as the name not being
     * listed.
     */
    public boolean inProblemFile(String fileName) {
        try {
            doc = utils.readXML(problemFile, false);
            Element aTable;
            List l = doc.getRootElement().getChildren("table");
            Iterator j = l.iterator();
            while (j.hasNext()) {
                aTable = (Element) j.next();
                if (fileName.equals(aTable.getAttributeValue("name"))) {
                    return true;
                }
            }
        } catch (Exception ex) {
            System.out.println("Could not write to " + problemFile);
            return false;
        }
        return false;
    }

    /**
     * Returns an empty string when the text is a Monday in MMM-dd-yyyy form, otherwise a message.
     * SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
     * next month instead of failing.
     */
    public String checkMondaySyntax(String mondayText) {
        Date maybeMonday;
        final String message = "";
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
        Calendar c = new GregorianCalendar();
        try {
            maybeMonday = sdf.parse(mondayText);
        } catch (ParseException p) {
            return "The syntax for the date is incorrect, please try again MMM-dd-yyy";
        }
        c.setTime(maybeMonday);
        if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            return mondayText + " is not a Monday. Try again.";
        }
        return message;
    }

    /**
     * Returns an empty string when both texts parse and the start is not after the end, so equal
     * times pass.
     */
    public String checkStartAndEndDates(String start, String end) {

        Date startDate;
        Date endDate;
        String message = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
        Calendar c = new GregorianCalendar();
        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (ParseException p) {
            return "The syntax for the date is incorrect, please try again MMM-dd-yyy HH:mm";
        }
        if (startDate.after(endDate)) {
            return "The end date is before the start date, please try again";
        }
        return message;
    }


    /**
     * this method adds this file name to the xml file
     * that keeps track of tables we will <b>never</b>
     * have the data to fill.
     */
    private void addToProblemFile(String fileName) {
        try {
            // Appends without checking for an existing entry, then rewrites the whole file.
            doc = utils.readXML(problemFile, true);
            Element table = new Element("table");
            table.setAttribute("name", fileName);
            doc.getRootElement().addContent(table);
            writeProblemFile(doc);
        } catch (Exception ex) {
            System.out.println("Could not write to " + problemFile);
        }
    }

    /**
     * this method removes the file name from the xml of table names we don't have the data
     * to fill.
     */
    private void removeFromProblemFile(String fileName) {
        try {
            doc = utils.readXML(problemFile, false);
            Element aTable;
            List l = doc.getRootElement().getChildren("table");
            Iterator j = l.iterator();
            while (j.hasNext()) {
                aTable = (Element) j.next();
                if (fileName.equals(aTable.getAttributeValue("name"))) {
                    // Returning right after the removal keeps the iterator from stepping over a
                    // list that was just changed. Only the first matching entry is removed, and
                    // the file is rewritten only when a match is found.
                    doc.getRootElement().removeContent(aTable);
                    writeProblemFile(doc);
                    return;
                }
            }
        } catch (Exception ex) {
            System.out.println("Could not write to " + problemFile);
        }
    }

    /**
     * This method will manage  multiple tables of ProtonIntensity, and caches the motherlode but if the store
     * is not complete it gets rebuilt if necessary.
     *
     * @param rebuild
     */
    public void buildProtonIntensity(boolean rebuild) {
        String msg = "";
        File f = null;
        String linkName ="";
        boolean rebuildAll = rebuild;

        for (int i = 0; i < storeList.size(); i++) {
            String store = storeList.get(i);
            String shortFileName = "ProtInt-" + store + ".html";
            String fileName = getDir(store) + shortFileName;
            linkName = getHtmlDir(store) + shortFileName;

            if (rebuildAll) {
                rebuild = true;
            } else {
                // An incomplete store may still gain data, so its table is recomputed instead of
                // taken from the cache.
                if (!(new Store(store).isComplete())) {
                    rebuild = true;
                }
            }
            f = new File(fileName);
            if (rebuild) {
                if (f.exists()) {
                    f.delete();
                }
                removeFromProblemFile(shortFileName);
                if (!links.contains(linkName)) {
                    links.remove(linkName);
                }
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }
            }
            //check the problem file first, before trying to build
            if (inProblemFile(shortFileName)) {
                msg = "There is no data to compute the Proton Intesity in store: " + store;
                errors.add(msg);
                if (links.contains(linkName)) {
                    links.remove(linkName);
                }

            } else {
                // An existing file is the cached table and is linked as is.
                if (f.exists()) {
                    if (!links.contains(linkName)) {
                        links.add(linkName);
                    }

                } else {
                    ProtonIntensity table = new ProtonIntensity(getDir(store), getHtmlDir(store), store);
                    if (table.isEmpty()) {
                        msg = "There is no data to compute the Proton Intesity in store: " + store;
                        errors.add(msg);
                        //There was not data, save this file name in a file
                        //so we know it is not worth building again.
                        addToProblemFile(shortFileName);
                        if (links.contains(linkName)) {
                            links.remove(linkName);
                        }
                        // The empty table's file is removed so that a later call does not take it
                        // for a cached table.
                        f.delete();
                    } else {
                        if (errors.contains(msg)) {
                            errors.remove(msg);
                        }
                        if (!links.contains(linkName)) {
                            links.add(linkName);
                        }
                    }
                }
            }
        }
        ProtonIntensity table = null;
    }

    /**
     * This method will manage  multiple tables of Proton/Antiproton emittance, and caches the motherlode but if the store
     * is not complete it gets rebuilt if necessary.
     *
     * @param rebuild
     */
    public void buildEmittance(int toBuild, boolean rebuild) {
        String shortFileName = "";
        String linkName;
        String msg = "";
        File f;
        boolean rebuildAll = rebuild;
        for (int i = 0; i < storeList.size(); i++) {
            String store = storeList.get(i);

            //pick the file name for the requested emittance type
            if ((toBuild & 1) > 0) {
                shortFileName = "EmittanceHorizontalProton-" + store + ".html";
            } else if ((toBuild & 2) > 0) {
                shortFileName = "EmittanceVerticalProton-" + store + ".html";
            } else if ((toBuild & 8) > 0) {
                shortFileName = "EmittanceHorizontalAntiProton-" + store + ".html";
            } else if ((toBuild & 0x10) > 0) {
                shortFileName = "EmittanceVerticalAntiproton-" + store + ".html";
            } else if ((toBuild & 0x80) > 0) {
                shortFileName = "EmittanceAverageAntiproton-" + store + ".html";
            } else if ((toBuild & 0x40) > 0) {
                shortFileName = "EmittanceAverageProton-" + store + ".html";
            } else if ((toBuild & 4) > 0) {
                shortFileName = "EmittanceLongitudinalProton-" + store + ".html";
            } else if ((toBuild & 0x20) > 0) {
                shortFileName = "EmittanceLongitudinalAntiproton-" + store + ".html";
            }
            String fileName = getDir(store) + shortFileName;
            linkName = getHtmlDir(store) + shortFileName;
            if (rebuildAll) {
                rebuild = true;
            } else {
                if (!(new Store(store).isComplete())) {
                    rebuild = true;
                }
            }
            f = new File(fileName);
            if (rebuild) {
                if (f.exists()) {
                    f.delete();
                }
                removeFromProblemFile(shortFileName);
                if (!links.contains(linkName)) {
                    links.remove(linkName);
                }
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }
            }
            //check the problem file first, before trying to build
            if (inProblemFile(shortFileName)) {
                msg = "There is no data to compute the Emittance in store: " + store;
                errors.add(msg);
                if (links.contains(linkName)) {
                    links.remove(linkName);
                }
            } else {
                if (f.exists()) {
                    if (!links.contains(linkName)) {
                        links.add(linkName);
                    }
                } else {
                    EmittanceTable table=null;
                    try {
                        // This table gets the full file path, while the intensity tables get only
                        // the directory.
                        table = new EmittanceTable(fileName, store, toBuild);
                    }
                    catch (Exception ex) {
                        errors.add("Could not compute the emittance in store: " + store);
                        // The file the constructor had begun is removed, as for an empty table.
                        links.remove(linkName);
                        f.delete();
                        continue;
                    }
                        if (table.isEmpty()) {
                            msg = "There is no data to compute the emittance in store: " + store;
                             errors.add(msg);
                           //There was not data, save this file name in a file
                            //so we know it is not worth building again.
                            addToProblemFile(shortFileName);
                        if (links.contains(linkName)) {
                            links.remove(linkName);
                        }
                        f.delete();
                    } else {
                        if (errors.contains(msg)) {
                            errors.remove(msg);
                        }
                        if (!links.contains(linkName)) {
                            links.add(linkName);
                        }
                    }
                }
            }
        }
        EmittanceTable table = null;
    }

    /**
     * This method will manage  multiple tables of Antiproton Intensity, and caches the motherlode but if the store is not complete it gets rebuilt if necessary.
     *
     * @param rebuild
     */
    public void buildAntiProtonIntensity(boolean rebuild) {
        String msg = "";
        File f = null;
        String linkName = null;
        boolean rebuildAll = rebuild;

        for (int i = 0; i < storeList.size(); i++) {
            String store = storeList.get(i);
            String shortFileName = "AntiProtInt-" + store + ".html";
            String fileName = getDir(store) + shortFileName;
            linkName = getHtmlDir(store) + shortFileName;

            if (rebuildAll) {
                rebuild = true;
            } else {
                if (!(new Store(store).isComplete())) {
                    rebuild = true;
                }
            }
            f = new File(fileName);
            if (rebuild) {
                if (f.exists()) {
                    f.delete();
                }
                removeFromProblemFile(shortFileName);
                if (!links.contains(fileName)) {
                    links.remove(linkName);
                }
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }
            }
            //check the problem file first, before trying to build
            if (inProblemFile(shortFileName)) {
                msg = "There is no data to compute the Antiproton Intesity in store: " + store;
                errors.add(msg);
                if (links.contains(linkName)) {
                    links.remove(linkName);
                }
            } else {
                if (f.exists()) {
                    if (!links.contains(linkName)) {
                        links.add(linkName);
                    }
                } else {
                    AntiProtonIntensity table = new AntiProtonIntensity(getDir(store), store);
                    if (table.isEmpty()) {
                        msg = "There is no data to compute the Antiproton Intesity in store: " + store;
                        errors.add(msg);
                        //There was not data, save this file name in a file
                        //so we know it is not worth building again.
                        addToProblemFile(shortFileName);
                        if (links.contains(linkName)) {
                            links.remove(linkName);
                        }
                        f.delete();
                    } else {
                        if (errors.contains(msg)) {
                            errors.remove(msg);
                        }
                        if (!links.contains(linkName)) {
                            links.add(linkName);
                        }
                    }
                }
            }
        }

        AntiProtonIntensity table = null;
        msg = null;
        String store = null;
        String shortFileName = null;
        String fileName = null;
        f = null;
        linkName = null;
    }

    /**
     *
     * @param rebuild
     * @param selectedMondays the array of dates we will build since user can select multiple dates. index into Application's mondays
     */
    public void buildIntegratedLuminositgy(boolean rebuild, String[] selectedMondays) {
        for (int i = 0; i < selectedMondays.length && selectedMondays[i] != null; i++) {
            // Each entry is an index into mondays, given as text. The loop stops at the first
            // null, so the array may be only partly filled.
            int index = Integer.parseInt(selectedMondays[i]);
            Date startDate = getMondays()[index];
            //this is the current week
            if (index == 0) {
                //the current week is still ongoing, so it is always rebuilt
                weeklyLuminosity(true, startDate);

            } else {
                weeklyLuminosity(rebuild, startDate);
            }
        }
    }

    /**
     * This method will manage  multiple tables of Integrated Luminosigty for a specified time range, and caches the motherlode but rebuilds if complete is not set.
     *
     * @param rebuild
     * @param startDate the date to start filling the table
     */
    public void buildIntegratedLuminositgy(boolean rebuild, Date startDate, Date endDate) {
        weeklyLuminosity(rebuild, startDate, endDate);
    }

    /**
     * This method will manage  multiple tables of Integrated Luminosigty, and caches the motherlode but rebuilds if complete is not set.
     *
     * @param rebuild
     * @param startDate the date to start filling the table
     */
    public void buildIntegratedLuminositgy(boolean rebuild, Date startDate) {

        weeklyLuminosity(rebuild, startDate);
    }

    public void weeklyLuminosity(boolean rebuild, Date startDate, Date endDate) {
        IntegratedLuminosity table = new IntegratedLuminosity(dir, startDate, endDate);
        String fileName = table.getTableFile();
        // The link keeps the path from "Integ" onward. A table file path without "Integ" makes
        // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String linkName = htmlDir + fileName.substring(fileName.indexOf("Integ"));

        File f = new File(fileName);
        //a table written before the end date may be missing data
        if (f.exists() && f.lastModified() < endDate.getTime()) {
            rebuild = true;
        }

        String msg = "";

        //the user want to force the table to be rebuilt
        if (rebuild) {
            if (f.exists()) {
                f.delete();
            }
            if (!links.contains(linkName)) {
                links.remove(linkName);
            }

            if (errors.contains(msg)) {
                errors.remove(msg);
            }
        }
        //the user doesn't want to rebuild it, and there is a table file already built
        if (f.exists()) {
            if (!links.contains(fileName)) {
                links.add(linkName);
            }
        } else {
            // Unlike the per-store tables, an empty week is never added to the problem file, so it
            // is tried again on every call.
            table.buildLuminosity();
            if (table.isEmpty()) {
                msg = "There is no data to compute the Integrated Luminosity for " + startDate.toString() + " to " + endDate.toString();
                errors.add(msg);
                if (links.contains(linkName)) {
                    links.remove(linkName);
                }
                //delete this file, so it can be rebuilt later when there
                //is enough data
                f.delete();

            } else {
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }
                if (!links.contains(linkName)) {
                    links.add(linkName);
                }
            }
        }
        table = null;
    }

    public void weeklyLuminosity(boolean rebuild, Date startDate) {
        IntegratedLuminosity table = new IntegratedLuminosity(dir, startDate);
        String fileName = table.getTableFile();
        String linkName = htmlDir + fileName.substring(fileName.indexOf("Integ"));
        File f = new File(fileName);
        String msg = "";
        //the user want to force the table to be rebuilt
        if (rebuild) {
            if (f.exists()) {
                f.delete();
            }
            if (!links.contains(linkName)) {
                links.remove(linkName);
            }
            if (errors.contains(msg)) {
                errors.remove(msg);
            }

        }
        //the user doesn't want to rebuild it, and there is a table file already built
        if (f.exists()) {
            if (!links.contains(linkName)) {
                links.add(linkName);
            }
        } else {
            table.buildLuminosity();
            if (table.isEmpty()) {
                msg = "There is no data to compute the Integrated Luminosity for the week starting on " + startDate.toString();
                errors.add(msg);
                if (links.contains(linkName)) {
                    links.remove(linkName);
                }
                //delete this file, so it can be rebuilt later when there
                //is enough data
                f.delete();
            } else {
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }
                if (!links.contains(linkName)) {
                    links.add(linkName);
                }
            }
        }
        table = null;
    }


    /**
     * This method will manage  multiple tables of Tevatron Lifetimes, and caches the motherlode but if the store is not complete it gets rebuilt if necessary.
     * Tables that are not built yet and need no rebuild are only reported, not built here.
     *
     * @param rebuild
     */
    public void buildTevatronLifetimes(boolean rebuild) {
        String msg = "";
        File f = null;
        boolean rebuildAll = rebuild;

        for (int i = 0; i < storeList.size(); i++) {
            String store = storeList.get(i);
            String shortFileName = "TevLifetimes-" + store + ".html";
            String fileName = getDir(store) + shortFileName;
            String linkName = getHtmlDir(store) + shortFileName;

            if (rebuildAll) {
                rebuild = true;
            } else {
                if (!(new Store(store).isComplete())) {
                    rebuild = true;
                }
            }
            f = new File(fileName);
            if (rebuild) {
                if (f.exists()) {
                    f.delete();
                }
                removeFromProblemFile(shortFileName);
                if (!links.contains(linkName)) {
                    links.remove(linkName);
                }
                if (errors.contains(msg)) {
                    errors.remove(msg);
                }

                TevatronLifetimes table = new TevatronLifetimes(getDir(store), store);
                if (table.isEmpty()) {
                    msg = "There is no data to compute the Tevatron Lifetimes in store: " + store;
                    errors.add(msg);
                    //There was not data, save this file name in a file
                    //so we know it is not worth building again.
                    addToProblemFile(shortFileName);
                    if (links.contains(linkName)) {
                        links.remove(linkName);
                    }
                    f.delete();
                } else {
                    if (errors.contains(msg)) {
                        errors.remove(msg);
                    }
                    if (!links.contains(linkName)) {
                        links.add(linkName);
                    }
                }

            } else {
                if (f.exists()) {
                    if (!links.contains(linkName)) {
                        links.add(linkName);
                    }
                } else {
                    String aMessage = "The Tevatron Lifetime for store " + store + " is not built yet. <br>"
                            + "Since it takes up to 40 min to build it, we no longer build it interactivly. <br>" +
                            "It is automatically built when the store ends.";
                    errors.add(aMessage);
                    if (links.contains(fileName)) {
                        links.remove(linkName);
                    }
                }
            }
        }
        TevatronLifetimes table = null;

    }

    /**
     * Accepts exactly four characters that parse as an int. A sign counts as one of the four, so
     * "-123" passes.
     */
    private boolean isValidNumber(String s) {
        if (s.length() != 4) {
            return false;
        }
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }


    /**
     * Keeps the caller's list itself, not a copy, so stores added later by checkStoreText land in
     * it too.
     */
    public void addCheckedStores(List<String> checkedStores) {
        storeList = checkedStores;
    }

    /**
     * Validates user input store
     *
     * @return an error message, or an empty string if all numbers were valid
     */
    public String checkStoreText(String storeText) {
        String message = "";
        int numStores = 0;
        int first;
        int last;
        storeText = storeText.trim();
        // Whitespace splitting is tested first, so a range needs spaces around the dash. "4000 -
        // 4003" reaches the range branch and yields 4 stores, while "4000-4003" is one token and
        // fails the four-character check.
        StringTokenizer single = new StringTokenizer(storeText);
        StringTokenizer collection = new StringTokenizer(storeText, ",");
        StringTokenizer range = new StringTokenizer(storeText, "-");

        if (single.countTokens() == 1) {
            stores = new String[1];
            String aStore = single.nextToken();
            if (isValidNumber(aStore) && (new Store(aStore)).isValid()) {
                storeList.add(aStore);
                stores[0] = aStore;
            } else {
                message = aStore + " is not a valid store number.";
            }
        } else if (storeText.indexOf(",") != -1) {
            numStores = collection.countTokens();
            stores = new String[numStores];
            for (int i = 0; i < numStores; i++) {
                String aStore = collection.nextToken().trim();
                if (isValidNumber(aStore) && (new Store(aStore)).isValid()) {
                    stores[i] = aStore;
                    storeList.add(aStore);
                }
                else {
                    message = aStore + " is not a valid store number.";
                }
            }
        }
        else if (range.countTokens() == 2) {
            // Non-numeric range ends throw NumberFormatException out of this method rather than
            // returning a message.
            first = Integer.parseInt(range.nextToken().trim());
            last = Integer.parseInt(range.nextToken().trim());
            numStores = last - first + 1;
            if (numStores >= 1) {
                stores = new String[numStores];
                int j = first;
                for (int i = 0; i < numStores; i++) {
                    // The loop stops at the first number that is not four digits. Numbers that
                    // fail Store.isValid stay in stores but are not added to storeList.
                    if (isValidNumber("" + j)) {
                        stores[i] = ("" + j);
                        if ((new Store(stores[i])).isValid()) {
                            storeList.add("" + j);
                        }
                        j += 1;
                    }
                    else {
                        message = j + " is not a valid store number.";
                        break;
                    }
                }
                if (storeList.isEmpty()) {
                    message = "The range you selected " + first + " to " + last + "has no valid stores.";
                }
            }
            else {
                message = storeText + " is not a valid range.";
            }
        }
        else {
            message = storeText + " is not a valid store";
        }
        // Any message drops the whole selection, so a partly valid entry selects no stores at all.
        if (!message.equals("")) {
            clear();
        }
        return message;
    }

    /**
     * Returns true only when f parses as XML, so a table page has to be well-formed to pass.
     */
    public static boolean verify(String f) {
        SAXBuilder builder = new SAXBuilder();
        builder.setValidation(false);  //to avoid complaining about DTD use
        //do not resolve external general entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        try {
            builder.build(f);
            return true;
        } catch (JDOMException jex) {
            System.out.println("\nERROR: The html: " + f + " is not readable.");
            System.out.println(jex.getCause().getMessage());
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void main(String[] args) {
        Application app = new Application();
        // Bit 1 selects the horizontal proton emittance table.
        app.buildEmittance(1, true);
    }
}
