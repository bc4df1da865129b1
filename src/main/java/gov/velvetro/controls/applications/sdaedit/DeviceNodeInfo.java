/*
 * Base tree node for one device entry, labelled with the device name and property extension joined
 * by a dot. It holds sizes, indices, case and usage numbers, added and modified fields, and a
 * start event string. Scalar, snapshot and fast time plot subclasses extend it. The last two call
 * getSpecificationSnapshot or getSpecificationFTP while they are being built, to turn a
 * specification string into duration, rate and start event text; each of those passes its trigger
 * through getEventText. getReadableStartEventText turns a stored event string into the short form
 * shown to users.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.FastTimePlotSpecificationEvent;
import gov.velvetro.controls.daq.events.MonitorChangeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SnapShotSpecificationEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.StateTransitionTrigger;
import gov.velvetro.controls.daq.snap.Trigger;

import java.text.ParseException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceNodeInfo extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;
	public int atom_index;
    String deviceName;
    String deviceDescription;
    String extension;
    int deviceIndex;
    int propertyIndex;
    int size;
    int atomicSize;
    int defaultSize;
    public int case_no;
    public int usage_no;
    /**
     * Holds the event in parseable string form; subclasses set it from a parsed specification or
     * directly.
     */
    public String startEvent;
    public String readableEvent = null;
    public String added;
    public String addedDate;
    public String modified;
    public String modifiedDate;
    int selIndex = 0;
    boolean notifiedUserEvent = false;


    /**
     * Leaves every field at its default, and the node has no user object.
     */
    public DeviceNodeInfo() {
    }

    public DeviceNodeInfo(int atom_i,
                          String dn,
                          String dd,
                          String ext,
                          int dind,
                          int pind,
                          int s,
                          int asize,
                          int dsize,
                          int c_n, int u_n, String add, String addDate, String mod, String modDate) {
        // The node's user object, and so its tree label, is name.extension: dn "X" with ext "Y"
        // gives "X.Y".
        super(dn + "." + ext);

        atom_index = atom_i;
        case_no = c_n;
        usage_no = u_n;
        deviceName = dn;
        deviceDescription = dd;
        extension = ext;
        deviceIndex = dind;
        propertyIndex = pind;
        size = s;
        atomicSize = asize;
        defaultSize = dsize;
        added = add;
        addedDate = addDate;
        modified= mod;
        modifiedDate = modDate;
    }

    public String getDescription() {
        return deviceDescription;
    }

    public String getFullNameTrim() {
        return deviceName;
    }

    public int getLengthAtomic() {
        return atomicSize;
    }

    public int getLengthDefault() {
        return defaultSize;
    }

    public int getLengthMax() {
        return size;
    }

    public String getName() {
        return deviceName;
    }

    public String getNameProperty() {
        return extension;
    }

    public String getReadableStartEventText() {
        return getReadableStartEventText(startEvent);
    }

    /**
     * Returns null when the string cannot be parsed or when the event is of a kind not handled
     * below; the stored text itself is left unchanged.
     */
    public static String getReadableStartEventText(String eventText) {
        DataEvent de = null;
        try {
            de = DataEventFactory.stringToEvent(eventText);
        } catch (ParseException e) {
            System.out.println("Caught in getReadableStartEventText: " + e + "on '" + eventText + "'");
            return null;
        } catch (ClassCastException e) {
            System.out.println("Caught in getReadableStartEventText: " + e + "on '" + eventText + "'");
            return null;
        }

        try {
            if (de instanceof ClockEvent) {
                ClockEvent ce = null;
                String numString = "";
                ce = (ClockEvent) de;

                // This is the lowercase hex of the clock event number, with one zero added when it
                // is not two characters long, so 15 gives "f" and then "0f", while 42 gives "2a"
                // unchanged.
                numString = Integer.toHexString(ce.getClockEventNumber());
                if(numString.length() != 2) {
                    numString = "0" +  numString;    // add on leading 0 to right justify the string
                }

                return numString + " - " + ce.getClockEventDescription();
            } else if (de instanceof StateEvent) {
                return ((StateEvent) de).deviceName() + " - " + ((StateEvent) de).description();
            } else if (de instanceof MonitorChangeEvent) {
                return ((MonitorChangeEvent) de).toString();
            } else if (de instanceof OnceImmediateEvent) {
                return ((OnceImmediateEvent) de).toString();
            } else {
                // Any other parsed kind is reported to the user as an error and yields null.
                Utilities.errorMsg("Don't know what type of event this is");
                return null;
            }

        } catch (Exception e) {
            Utilities.informationMsg("Caught " + e);
            if(Utilities.debug) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Reduces a trigger to start event text. A clock trigger gives its first arming event. A state
     * transition trigger gives its text without the first six characters. Any other trigger, or a
     * clock trigger with an empty arming list, gives a fixed placeholder.
     */
    private String getEventText(Trigger trig) {
        String e = null;
        if (trig instanceof ClockTrigger) {
            List l = ((ClockTrigger) trig).getArmingEvents();
            if (l.size() > 0) {
                e = ((ClockEvent) l.get(0)).toString();

            } else {
                e = "don't have an event";
            }
        } else if (trig instanceof StateTransitionTrigger) {
            e = ((StateTransitionTrigger) trig).toString().substring(6);
        } else {
            e = "don'tknow";
        }
        return e;
    }

    /**
     * Returns null when parsing fails or the string is not a snapshot specification; otherwise it
     * packs the scope's duration, its integer rate and the trigger text into a SnapshotInfo.
     */
    public SnapshotInfo getSpecificationSnapshot(String spec) {
        DataEvent de = null;
        try {
            de = DataEventFactory.stringToEvent(spec);
        } catch (ParseException e) {
            System.out.println("Caught in getSpecificationSnapshot: " + e.toString());
            if(Utilities.debug) {
                e.printStackTrace();
            }
            return null;
        }

        if (!(de instanceof SnapShotSpecificationEvent)) {
            return null;
        }

        int rate = ((SnapShotSpecificationEvent) de).getSnapScope().getRate();
        double dur = ((SnapShotSpecificationEvent) de).getSnapScope().getDuration();

        String e = null;

        Trigger trig = ((SnapShotSpecificationEvent) de).getTrigger();
               e  =  getEventText(trig);

        return new SnapshotInfo(dur, rate, e);
    }



    /**
     * Follows the same steps as getSpecificationSnapshot but for fast time plot specifications,
     * whose rate is a double; FTPInfo converts the duration to milliseconds.
     */
    public FTPInfo getSpecificationFTP(String spec) {
        DataEvent de = null;

        try {
            de = DataEventFactory.stringToEvent(spec);
        } catch (ParseException e) {
            System.out.println("Caught in getSpecificationFTP: " + e.toString());
            if(Utilities.debug) {
                e.printStackTrace();
            }
            return null;
        }

        if (!(de instanceof FastTimePlotSpecificationEvent)) {
            return null;
        }

        double rate = ((FastTimePlotSpecificationEvent) de).getFTPScope().getRate();
        double dur = ((FastTimePlotSpecificationEvent) de).getFTPScope().getDuration();
        String e = null;

        Trigger trig = ((FastTimePlotSpecificationEvent) de).getTrigger();

        e = getEventText(trig);

        return new FTPInfo(dur, rate, e);
    }


    /**
     * Returns the unparsed start event string, the counterpart of getReadableStartEventText.
     */
    public String getVerboseStartEventText() {
        return startEvent;
    }

}
