/*
 * Loads a criteria XML file and turns each check element under its root into a Check held in the
 * checks array. The constructor reads the document through Utilities. When the document is not
 * null, parseCriteria sizes the array to the total number of check elements and fills it kind by
 * kind, handing device, compare, set and total parsing to their own classes and attaching triggers
 * through parseTriggers. A web_page child of the root switches on buildWebPage. verify stands
 * apart from this path and only tests whether a file validates against its DTD.
 */
package gov.velvetro.controls.applications.storechecker;

import gov.velvetro.controls.applications.osda.Utilities;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Criteria {

    /**
     * Check type names. This class assigns only NOTIFICATION, RATIO, AMPLITUDE and TIMING itself;
     * missing_device, device, device_error, set and total checks copy their type from the
     * element's type attribute.
     */
    public static final String DEVICE_RANGE = "device range", DEVICE_ERROR = "device_error",
                        NUMBER_OF_SETS = "number of sets", TOTALS = "totals", DEVICE_TOTAL = "device_total",
                        MISSING_DEVICE = "missing_device", TIMING = "timing", AMPLITUDE = "amplitude",
                        NOTIFICATION = "notification", RATIO = "ratio";

    /**
     * Filled by parseCriteria in a fixed order of element kinds; stays null if the file could not
     * be read.
     */
    public Check checks[];

    public String fileName;
    /**
     * Set by parseCriteria to whether the root has a web_page child; false when no document was
     * parsed.
     */
    private boolean buildWebPage = false;
    private Utilities utils = new Utilities();

    public boolean buildWebPage(){
        return buildWebPage;
    }

    public Criteria(String f){
        // When readXMLwithDtd returns null nothing is parsed, so checks remains null and callers
        // must handle that.
        Document doc = utils.readXMLwithDtd(f, true);

        if (doc != null)
            parseCriteria(doc);

        // fileName is recorded even when reading failed.
        fileName = f;
    }

    /**
     * Parses f with a validating SAXBuilder only to see whether that succeeds; the built document
     * is discarded. A JDOMException prints the message of its cause, any other exception prints
     * its stack trace, and both return false.
     */
    public static boolean verify(String f){
        SAXBuilder  builder = new SAXBuilder();
        builder.setValidation(true);
        try{
            builder.build(f);
        } catch(JDOMException jex){
            System.out.println("\nERROR: The criteria: " + f + " is not readable.");
            System.out.println(jex.getCause().getMessage());
            return false;
        } catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }


   /**
     *   Method: addNotification
     *
     *   Description:  For a notification element... will add the devices (scalars)
     *                 who are to be included in the notification
     *
     *   Inputs: checkIndex - index into the Criteria.checks array
     *           check - Jdom element <notification>
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */
    private void addNotification(int checkIndex, Element check){
        // The caller has already placed a new Check at checkIndex; this method only fills it.
        checks[checkIndex].type = NOTIFICATION;
        checks[checkIndex].name = check.getAttributeValue("name");
        List devices = check.getChildren("device");
        int deviceIndex = 0;
        // The array is sized to the number of device children, so a notification without devices
        // gets an empty array rather than null.
        checks[checkIndex].devices = new Device[devices.size()];
        Iterator d = devices.iterator();
        while(d.hasNext()){
                Element device = (Element)d.next();
                checks[checkIndex].devices[deviceIndex++] = new Device(device);
        }
        parseTriggers(check, checks[checkIndex]);
    }


  /**
     *   Method: addRatioCheck
     *
     *   Description:  Used by the parseCriteria to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: checkIndex - index into the Criteria.checks array
     *           check - Jdom element <ratio_check>
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */
    private void addRatioCheck(int checkIndex, Element check){
        // Same pattern as addAmplitudeCheck and addTimingCheck, differing only in the type
        // constant; each compare child becomes a Compare, which needs at least two device
        // children.
        checks[checkIndex].type = RATIO;
        checks[checkIndex].name = check.getAttributeValue("name");
        List compares = check.getChildren("compare");
        int compareIndex = 0;
        checks[checkIndex].compares = new Compare[compares.size()];
        Iterator d = compares.iterator();
        while(d.hasNext()){
                Element compare = (Element)d.next();
                checks[checkIndex].compares[compareIndex++] = new Compare(compare);
        }
        parseTriggers(check, checks[checkIndex]);
    }

    /**
     *   Method: addAmplitudeCheck
     *
     *   Description:  Used by the parseCriteria to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: checkIndex - index into the Criteria.checks array
     *           check - Jdom element <amplitude_check>
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */
    private void addAmplitudeCheck(int checkIndex, Element check){
        checks[checkIndex].type = AMPLITUDE;
        checks[checkIndex].name = check.getAttributeValue("name");
        List compares = check.getChildren("compare");
        int compareIndex = 0;
        checks[checkIndex].compares = new Compare[compares.size()];
        Iterator d = compares.iterator();
        while(d.hasNext()){
                Element compare = (Element)d.next();
                checks[checkIndex].compares[compareIndex++] = new Compare(compare);
        }
        parseTriggers(check, checks[checkIndex]);
    }

    /**
     *   Method: addTimingCheck
     *
     *   Description:  Used by the parseCriteria to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: checkIndex - index into the Criteria.checks array
     *           check - Jdom element <timing_check>
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */
    private void addTimingCheck(int checkIndex, Element check){
        checks[checkIndex].type = TIMING;
        checks[checkIndex].name = check.getAttributeValue("name");
        List compares = check.getChildren("compare");
        int compareIndex = 0;
        checks[checkIndex].compares = new Compare[compares.size()];
        Iterator d = compares.iterator();
        while(d.hasNext()){
                Element compare = (Element)d.next();
                checks[checkIndex].compares[compareIndex++] = new Compare(compare);
        }
        parseTriggers(check, checks[checkIndex]);
    }

     /**
     *   Method: addDeviceCheck
     *
     *   Description:  Used by the parseCriteria to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: checkIndex - index into the Criteria.checks array
     *           check - Jdom element <device_check> or <device_error>
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */
    private void addDeviceCheck(int checkIndex, Element check){
        // Unlike the other add methods, this one creates the Check itself, which is why the
        // device_check and device_error loops in parseCriteria do not.
        checks[checkIndex] = new Check();
        // The type comes from the element's type attribute, so device_check and device_error
        // elements share this parser and differ only in that value.
        checks[checkIndex].type = check.getAttributeValue("type");
        checks[checkIndex].name = check.getAttributeValue("name");
        List devices = check.getChildren("device");
        int deviceIndex = 0;
        checks[checkIndex].devices = new Device[devices.size()];
        Iterator d = devices.iterator();
        while(d.hasNext()){
                Element device = (Element)d.next();
                checks[checkIndex].devices[deviceIndex++] = new Device(device);
        }
        parseTriggers(check, checks[checkIndex]);
    }


   /**
     *   Method: parseCriteria
     *
     *   Description:  used by the constructor to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: doc - Jdom document of criteria file
     *
     *   Outputs:
     *
     *   Errors: none
     *
     */

    public void parseCriteria(Document doc){

        // getChildren returns only direct children of the root with the given name, so check
        // elements nested deeper are ignored.
        List deviceChecks = doc.getRootElement().getChildren("device_check");
        List setChecks = doc.getRootElement().getChildren("set_check");
        List totalsChecks = doc.getRootElement().getChildren("total_check");
        List deviceErrors = doc.getRootElement().getChildren("device_error");

        List missingDevices = doc.getRootElement().getChildren("missing_device");

        List timingChecks = doc.getRootElement().getChildren("timing_check");
        List amplitudeChecks = doc.getRootElement().getChildren("amplitude_check");
        List ratioChecks = doc.getRootElement().getChildren("ratio_check");
        List notifications = doc.getRootElement().getChildren("notification");
        buildWebPage = doc.getRootElement().getChild("web_page") != null;



        // The length is the sum of all nine list sizes, and each loop below fills exactly one slot
        // per element. For example, two notifications and three device checks give a length of 5,
        // with the notifications at indexes 0 and 1 and the device checks at 2 to 4.
        checks = new Check[missingDevices.size() + deviceChecks.size() + setChecks.size() + totalsChecks.size()
                    + deviceErrors.size() + timingChecks.size() + amplitudeChecks.size() + notifications.size()
                + ratioChecks.size()];

        // Starts at -1 because every loop increments before storing, so the first check lands at
        // index 0.
        int checkIndex = -1;

        // notification
        Iterator iter = notifications.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                addNotification(checkIndex, check);
                // parseTriggers already ran inside addNotification; this call builds a fresh
                // Trigger array from the same trigger children, and this later array is the one
                // kept.
                parseTriggers(check, checks[checkIndex]);
        }


        //ratio_checks
        iter = ratioChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                addRatioCheck(checkIndex, check);
                parseTriggers(check, checks[checkIndex]);
        }

        //amplitude_checks
        iter = amplitudeChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                addAmplitudeCheck(checkIndex, check);
                parseTriggers(check, checks[checkIndex]);
        }

        //timing_check
        iter = timingChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                addTimingCheck(checkIndex, check);
                parseTriggers(check, checks[checkIndex]);
        }

        // missing_device
        iter = missingDevices.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                // missing_device checks carry only a type, a name and triggers; their devices,
                // sets, totals and compares stay null.
                checks[checkIndex].type = check.getAttributeValue("type");
                checks[checkIndex].name = check.getAttributeValue("name");
                parseTriggers(check, checks[checkIndex]);
        }

        // device check
        iter = deviceChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                addDeviceCheck(checkIndex, check);

        }

        // device_error check
        iter = deviceErrors.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                addDeviceCheck(checkIndex, check);

        }

        // set check
        iter = setChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                checks[checkIndex].type = check.getAttributeValue("type");
                checks[checkIndex].name = check.getAttributeValue("name");
                List sets = check.getChildren("set");
                int setIndex = 0;
                // Set here is this package's type, built from each set element; java.util.Set is
                // not imported.
                checks[checkIndex].sets = new Set[sets.size()];
                Iterator s = sets.iterator();
                while(s.hasNext()){
                        Element set = (Element)s.next();
                        checks[checkIndex].sets[setIndex++] = new Set(set);
                }

                parseTriggers(check, checks[checkIndex]);

        }

        // total check
        iter = totalsChecks.iterator();
        while(iter.hasNext()){
                checkIndex ++;
                Element check = (Element)iter.next();
                checks[checkIndex] = new Check();
                checks[checkIndex].name = check.getAttributeValue("name");
                checks[checkIndex].type = check.getAttributeValue("type");
                List totals = check.getChildren("total");
                int totalIndex = 0;
                // Each total child becomes a Total, in document order.
                checks[checkIndex].totals = new Total[totals.size()];
                Iterator t = totals.iterator();
                while(t.hasNext()){
                        Element total = (Element)t.next();
                        checks[checkIndex].totals[totalIndex++] = new Total(total);
                }
                parseTriggers(check, checks[checkIndex]);
        }
    }


   /**
     *   Method: parseTriggers
     *
     *   Description:  used by the parseCriteria to parse XML
     *                 for setupcheck.dtd compliant
     *
     *   Inputs: checkElement = an Element of a Jdom Tree
     *           check = a Check object
     *
     *   Outputs:  check = a check object
     *
     *   Errors: none
     *
     */
    private Check parseTriggers(Element checkElement, Check check){
        // Builds the Trigger array in the document order of the trigger children and returns the
        // same Check it was given; every caller ignores the return value.
        List triggers = checkElement.getChildren("trigger");
        // With no trigger children the array is empty. Check.isTriggered then counts zero
        // completed triggers against a length of zero, so on its first call for any store it marks
        // that store complete.
        check.triggers = new Trigger[triggers.size()];
        int triggerIndex = 0;
        Iterator t = triggers.iterator();
        while(t.hasNext()){
                Element trigger = (Element)t.next();
                check.triggers[triggerIndex++] = new Trigger(trigger);
        }
        return check;
    }


}
