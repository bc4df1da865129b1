/*
 * Represents one store, identified by a numeric name, and fetches variable data for it while
 * keeping timing, request and error counts in static fields shared by every instance. Variable
 * requests take one of three routes: handed to FunctorEngine when consolidation is on, sent
 * through FastData when Utilities reports being inside the firewall, or else fetched as XML (from
 * a file or over HTTP) and parsed by Utilities. The store's start time and duration come either
 * from that reply or from a shot list document, where the name is matched against each shot's
 * file_alias attribute. The valid and complete flags cache what that lookup found.
 */
package gov.velvetro.controls.applications.osda;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class Store implements Cloneable {

    /**
     * These read and reset FunctorEngine.acc, the same counter Statistics reports as consolidator
     * time, not Store's own acc.
     */
    static public long getTimeSpentInFunctorEngine() {
        return FunctorEngine.acc;
    }

    static public void resetTimeSpentInFunctorEngine() {
        FunctorEngine.acc = 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws NumberFormatException when the name is not an integer, e.g. a store built by
     * Store(String) from "A1".
     */
    public int getNumber() {
        return Integer.parseInt(name);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setTimer(boolean b) {
        timeIt = b;
    }

    /**
     * Zero means not yet fetched, so a store whose lookup fails, or whose duration really is 0,
     * reads the shot list again on every call.
     */
    public double getDuration() {
        // only fetched if needed
        if (duration == 0) {
            fetchStartAndDuration();
        }
        return duration;
    }

    public double getStartTime() {
        // only fetched if needed
        if (startTime == 0) {
            fetchStartAndDuration();
        }
        return startTime;
    }

    /**
     * If no start is found, startTime stays 0 and the returned Date is the epoch.
     */
    public Date getStart() {
        // only fetched if needed
        if (startTime == 0) {
            fetchStartAndDuration();
        }
        return new Date((long) startTime);
    }

    /**
     * Asks Utilities for a related store number derived from this store's name and wraps it in a
     * new Store whose times are not yet fetched.
     */
    public Store getPbarTransferShot() {
        Utilities utils = new Utilities();
        int TStore = utils.getPbarTransferShotNumber(getName());
        Store ashot = new Store(TStore);
        return ashot;
    }
    // Attributes -----------------------------------------------------------------------------------------------------------
    public boolean doOffLine = false;
    public boolean debug = false;
    /**
     * testDir receives the reply dumped when debug is set; offLineFile is read in place of a
     * fetched reply when doOffLine is set.
     */
    public String testDir = "C:/SDA/test/Test1/";
    public String offLineFile = "C:/SDA/test/Test1/Reply.xml";
    /**
     * startTime is in epoch milliseconds and duration in milliseconds; 0 in either means unknown
     * to the lazy getters.
     */
    public double startTime = 0;
    private double duration = 0;
    private boolean timeIt = false;
    private String name;
    private boolean empty;
    private Utilities utils = new Utilities();
    private boolean printTimingStatements = false;
    private boolean valid = false;
    private boolean complete = false;
    /**
     * These counters are shared by every Store and only go back to 0 through the reset methods,
     * which Statistics.clear calls; acc grows only on the non-consolidated paths of
     * getValueOfVariable.
     */
    private static long acc = 0;
    private static int nReq = 0;
    private static int errorsCount = 0;
    /**
     * Defaults to true and is static, so setConsolidated changes the routing for every Store at
     * once.
     */
    private static boolean useConsolidation = true;

    static public boolean isConsolidated() {
        return useConsolidation;
    }

    public void setTimingStatements(boolean flag) {
        printTimingStatements = flag;
    }

    public void setDebug(boolean flag) {
        debug = flag;
    }

    static public void setConsolidated(boolean flag) {
        useConsolidation = flag;
    }

    static public void resetAccumulatedTime() {
        acc = 0;
    }

    static public long getAccumulatedTime() {
        return acc;
    }

    static public int getNumberOfReqeusts() {
        return nReq;
    }

    static public void resetNumberOfReqeustse() {
        nReq = 0;
    }

    static public void resetErrorCount() {
        errorsCount = 0;
    }

    static public int getErrorCount() {
        return errorsCount;
    }

    /**
     * A store starts not empty; empty becomes true only when a non-consolidated fetch gets no
     * usable reply.
     */
    public Store(String name) {
        this.name = name;
        empty = false;
    }

    public Store(int name) {
        this("" + name);
    }
    
    /**
     * A cached true returns at once without a lookup; otherwise the shot list is read on each
     * call, and a false result is never cached.
     */
    public boolean isValid() {
        if (valid) {
            return valid;
        }
        Utilities utils = new Utilities();
        Document doc = utils.readXML("http://sda-viewers.example/SDAViewersServlets/shotList?show_not_completed=true", false);
        if (doc == null) {
            return false;
        }
        if (doc.getRootElement().getChild("shot") == null) {
            return false;
        }
        int count = 0;
        for (Element shotElement : (List<Element>) doc.getRootElement().getChildren("shot")) {
            // Names are compared as integers, so a name of "0123" matches a file_alias of "123"; a
            // non-numeric alias or name throws NumberFormatException.
            if (Integer.parseInt(shotElement.getAttributeValue("file_alias")) == Integer.parseInt(getName())) {
                fetchStartAndDuration(shotElement);
                valid = true;
                if (duration > 0) {
                    complete = true;
                }
                return true;
            }
        }
        return false;
    }

    // Returns the last valid store from the servlet.
    static public int lastStore() {
        // Only the first shot element is read, because the loop returns on its first pass; 0 means
        // the list was unreadable or had no shot.
        Utilities utils = new Utilities();
        Document doc = utils.readXML("http://sda-viewers.example/SDAViewersServlets/shotList?show_not_completed=true", false);
        if (doc == null) {
            return 0;
        }
        if (doc.getRootElement().getChild("shot") == null) {
            return 0;
        }
        int count = 0;
        for (Element shotElement : (List<Element>) doc.getRootElement().getChildren("shot")) {
            return Integer.parseInt(shotElement.getAttributeValue("file_alias"));
        }
        return 0;
    }

    /**
     * A shot counts as complete once its element carries a stop attribute; a shot still without
     * one gives false, which is not cached, so later calls read the list again.
     */
    public boolean isComplete() {
        if (complete) {
            return complete;
        }
        Utilities utils = new Utilities();
        Document doc = utils.readXML("http://sda-viewers.example/SDAViewersServlets/shotList?show_not_completed=true", false);
        if (doc == null) {
            return false;
        }
        if (doc.getRootElement().getChild("shot") == null) {
            return false;
        }
        int count = 0;
        String line = "";
        for (Element shotElement : (List<Element>) doc.getRootElement().getChildren("shot")) {
            if (Integer.parseInt(shotElement.getAttributeValue("file_alias")) == Integer.parseInt(getName())) {
                if (shotElement.getAttributeValue("stop") == null) {
                    return false;
                }
                fetchStartAndDuration(shotElement);
                complete = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches data from SDA, initializes Variable object and returns it.
     * @param var - Variable object describing what to fetch.
     * @param selection - what surrogate names to select.
     * @param options - SurrogateOptions value.
     * @return - the Variable holding the fetched data.
     */
    public Variable getValueOfVariable(Variable var, String selection, String options) {
        // The request is counted before routing, so nReq also includes consolidated and pass-case
        // requests that never add to acc.
        nReq++;
        long t0 = System.currentTimeMillis();
        // With consolidation, the data window is filled first when still unknown, then
        // FunctorEngine.registerRequest supplies the result; no time or error is counted here.
        if(useConsolidation) {
            if(startTime==0) {
                fetchStartAndDuration(); // get data window now
            }
            return FunctorEngine.registerRequest(this, var, selection, options);
        }
        if (!var.getCase().isDefined) {
            return var;  // for pass case return original variable.
        }
        // Inside the firewall, FastData is tried first; any exception it throws is dropped and the
        // XML path below runs instead, so the caller still gets a Variable.
        if (Utilities.isInsideFireWall()) {
            try {
                Variable ret = new FastData().getDataAndParseReply(new ValidStores(name), var, selection, options);
                acc += System.currentTimeMillis() - t0;
                if (ret.hasError()) {
                    errorsCount++;
                }
                return ret;
            } catch (Exception e) {
            }
        }
        String name = this.name;
        ValidStores s = new ValidStores(this.name);
        Document doc = null;
        if (doOffLine) // does xml come from disk or http?
        {
            doc = utils.readXML(offLineFile, true); // true = namespace suppressed
        } else {
            Date t1 = new Date();
            doc = utils.getData(s, var, selection, options);
            if (printTimingStatements) {
                System.out.println("Store: Time to fetch XML: " + (new Date().getTime() - t1.getTime()) + " ms.");
            }
        }

        // A reply counts only when it exists and its root has at least one child; otherwise the
        // code at the end records the error and marks the store empty.
        if ((doc != null) && doc.getRootElement().hasChildren()) {
            if (debug) {
                utils.printDebugInfo(testDir, true, "reply", doc.getRootElement(), utils.allocateXMLBuffer());
            }
            Element error = doc.getRootElement().getChild("error");
            // An error element in the reply gives the variable a NO VALUE error, marks it empty
            // and skips parsing.
            if (error != null) {
                var.putErrorInVar(name, 0, "NO VALUE");
                var.setEmpty(true);
                acc += System.currentTimeMillis() - t0;
                errorsCount++;
                return var;
            }
            // Start and stop come from shot_info in a format with milliseconds in brackets; e.g.
            // 10:00:00 (000) to 10:00:05 (250) on the same day gives a duration of 5250 ms. A
            // missing stop measures up to now, and a parse failure is only logged, so the data
            // below is still parsed.
            try {
                Element shot = doc.getRootElement().getChild("shot_info");
                String start = shot.getAttributeValue("start_time");
                String stop = shot.getAttributeValue("stop_time");
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
                startTime = myFormat.parse(start).getTime();
                double stopTime = (stop == null) ? (new Date()).getTime() : myFormat.parse(stop).getTime();
                duration = stopTime - startTime;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception in parsing store time in reply, in class Store");
            }
            // Errors inside the parsed variable are counted, but the variable is returned as it
            // is.
            Variable ret = utils.parseReply(doc, var);
            acc += System.currentTimeMillis() - t0;
            if (ret.hasError()) {
                errorsCount++;
            }
            return ret;
        }
        System.out.println("no data for " + var.name);
        var.putErrorInVar(name, 0, "NO VALUE");
        // Here empty is set on the Store, not on the variable, unlike the error-element case
        // above.
        empty = true;
        acc += System.currentTimeMillis() - t0;
        errorsCount++;
        return var;
    }

    /**
     * Same as <code>Store.getValueOfVariable(var, Variable.ALL, Variable.ALL)</code>
     * @see Store.getValueOfVariable
     */
    public Variable getValueOfVariable(Variable var) {
        // Mirrors the three-argument version step for step, using Variable.ALL for selection and
        // options and calling Utilities.getData without them.
        nReq++;
        long t0 = System.currentTimeMillis();
        if(useConsolidation) {
            if(startTime==0) {
                fetchStartAndDuration(); // get data window now
            }
            return FunctorEngine.registerRequest(this, var, Variable.ALL, Variable.ALL);
        }
        if (!var.getCase().isDefined) {
            return var;  // for pass case return original variable.
        }
        if (Utilities.isInsideFireWall()) {
            try {
                Variable ret = new FastData().getDataAndParseReply(new ValidStores(name), var, Variable.ALL, Variable.ALL);
                acc += System.currentTimeMillis() - t0;
                if (ret.hasError()) {
                    errorsCount++;
                }
                return ret;
            } catch (Exception e) {
            }
        }
        String name = this.name;
        ValidStores s = new ValidStores(this.name);
        Document doc = null;
        if (doOffLine) // does xml come from disk or http?
        {
            doc = utils.readXML(offLineFile, true); // true = namespace suppressed
        } else {
            Date t1 = new Date();
            doc = utils.getData(s, var);
            if (printTimingStatements) {
                System.out.println("Store: Time to fetch XML: " + (new Date().getTime() - t1.getTime()) + " ms.");
            }
        }

        if ((doc != null) && doc.getRootElement().hasChildren()) {
            if (debug) {
                utils.printDebugInfo(testDir, true, "reply", doc.getRootElement(), utils.allocateXMLBuffer());
            }
            Element error = doc.getRootElement().getChild("error");
            if (error != null) {
                var.putErrorInVar(name, 0, "NO VALUE");
                var.setEmpty(true);
                acc += System.currentTimeMillis() - t0;
                errorsCount++;
                return var;
            }
            try {
                Element shot = doc.getRootElement().getChild("shot_info");
                String start = shot.getAttributeValue("start_time");
                String stop = shot.getAttributeValue("stop_time");
                SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");
                startTime = myFormat.parse(start).getTime();
                double stopTime = (stop == null) ? (new Date()).getTime() : myFormat.parse(stop).getTime();
                duration = stopTime - startTime;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception in parsing store time in reply, in class Store");
            }
            Variable ret = utils.parseReply(doc, var);
            acc += System.currentTimeMillis() - t0;
            if (ret.hasError()) {
                errorsCount++;
            }
            return ret;
        }
        System.out.println("no data for " + var.name);
        var.putErrorInVar(name, 0, "NO VALUE");
        empty = true;
        acc += System.currentTimeMillis() - t0;
        errorsCount++;
        return var;
    }

    /**
     * Reads the shot list's start and stop attributes, whose format has no milliseconds; a missing
     * start leaves every field unchanged.
     */
    private void fetchStartAndDuration(Element shotElement) {
        String start = shotElement.getAttributeValue("start");
        if (start == null) {
            return;
        }
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            startTime = myFormat.parse(start).getTime();
            // A missing or unparseable stop throws here after startTime is already set, and the
            // empty catch leaves duration and both flags as they were.
            duration = myFormat.parse(shotElement.getAttributeValue("stop")).getTime() - startTime;
            if (duration > 0) {
                valid = true;
            }
            // complete is set even when duration is not positive, while valid needs a positive
            // duration.
            complete = true;
        } catch (Exception e) {
        }
    }

    private void fetchStartAndDuration() {
        // startTime is cleared first, so if the list cannot be read or holds no matching shot it
        // stays 0 and the lazy getters retry on their next call.
        startTime = 0;
        Document doc = utils.readXML("http://sda-viewers.example/SDAViewersServlets/shotList?show_not_completed=true", false);
        if (doc == null) {
            return;
        }
        if (doc.getRootElement().getChild("shot") == null) {
            return;
        }
        int count = 0;
        for (Element shotElement : (List<Element>) doc.getRootElement().getChildren("shot")) {
            if (Integer.parseInt(shotElement.getAttributeValue("file_alias")) == Integer.parseInt(getName())) {
                fetchStartAndDuration(shotElement);
                return;
            }
        }
    }

    /**
     * Calls <code>getValueOfVariable(Variable)</code> on all elements in the Variable array.
     * updates the Variable array with new data.
     */
    public boolean getValueOfVariables(Variable[] vars) {
        // Each slot is replaced by the returned variable, which may be a different object from the
        // one passed in; the result is true whatever the fetches did.
        for (int i = 0; i < vars.length; i++) {
            vars[i] = getValueOfVariable(vars[i]);
        }
        return true;
    }
   

}
