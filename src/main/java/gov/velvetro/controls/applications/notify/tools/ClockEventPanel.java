package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.MainApplet;
import gov.velvetro.controls.applications.notify.MessageDisplayFrame;
import gov.velvetro.controls.applications.notify.TempDevice;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.tools.ticker.ListenToThis;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Shows each configured row of clock events as hex numbers placed along the x axis by their time
 * in the supercycle. The newest value in a row is drawn inverted, and a click pops up the details
 * of the values under the pointer.
 */
public class ClockEventPanel extends JPanel implements DataEventObserver {
    /**
     * This panel displays clock events in rows, placed by their time in the supercycle
     */
    ClockEvent scClockEvent;
    private ArrayList<Object> clockEventNames;
    private ArrayList<Object> clockRowInfo;
    private Hashtable<String, Integer> clockNamesToRow;
    private int yspan;
    private Double scyclelength;
    private Font font = new Font("Helvetica", Font.BOLD, 12);
    private int curDisplayHeight = 0;
    private int curDisplayWidth = 0;
    private boolean waitForSuperCycle = true;
    private int numSuperCyclesRunning = 0;
    private final Double SCLEN = new Double(80.0);
    private final int BOTTOMROWOFFSET = 5;
    private MessageDisplayFrame messageDisplay;
    private EventDataItem edi = new EventDataItem();

    boolean newSuperCycleLength = false;

    String ext = null;

    AcceleratorDevicesItem devicesItem = null;
    WatchClockEventDevice wd = null;

    int frameHeight = 0;
    private static final long serialVersionUID = 1L;
    Color bg = Color.lightGray;
    Color fg = Color.black;
    Color titleColor = Color.blue;
    Color inversebg = Color.black;
    Color inversefg = Color.white;


    ClockEventMainPanel parentpanel = null;


    public ClockEventPanel(AcceleratorDevicesItem adi,
			   ClockEventMainPanel parentpanel) {
	super();

	devicesItem = adi;
	this.parentpanel = parentpanel;
	clockRowInfo = new ArrayList<Object>();
	clockEventNames = new ArrayList<Object>();
	clockNamesToRow = new Hashtable<String, Integer>();
	setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.blue,
		Color.blue.brighter()));
	setOpaque(false);


	// Set background and foreground color
	bg = Utilities.readPanelColor("ClockEventBGColor");
	fg = Utilities.readPanelColor("ClockEventFGColor");

	titleColor = Utilities.readPanelColor("ClockEventTitleColor");

	setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, titleColor,
						  titleColor.brighter()));
	font = Utilities.appFont;
	setFont(Utilities.appFont);
	// Runs after fg and bg are read, since the inverse colors copy them.
	setInverseColors();
	if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
	    setOpaque(false);
	    setBackground(new Color(192, 192, 192, 0));
	    setForeground(Color.black);
	}
	else {
	    setBackground(bg);
	    setForeground(fg);
	    setOpaque(true);
	}


	// Must run before setInitialPlacement and createClockEvents, which size the rows and
	// subscriptions from clockEventNames; getSuperCycle must run before the watch device is built
	// because that device takes scyclelength.
	readInfo();
	getSuperCycle();
        wd = new WatchClockEventDevice(scyclelength, this);
        devicesItem.addDevice(wd);


	setPreferredSize(new Dimension(600, 120));
	ListenToThis ltt = new ListenToThis();

	addMouseListener(ltt);

	ltt.setParent(this);
	messageDisplay = new MessageDisplayFrame();
	messageDisplay.setFont(font);
    }


    public void createClockEvents() {

	scClockEvent = new ClockEvent(0);

	edi.add(scClockEvent, this);

	// now add the supercycle count event
	edi.add(new ClockEvent(2), this);

	// now add the events in the file



	int numRows = clockEventNames.size();

	for (int i = 0; i < numRows; i++) {
	    ArrayList<Object> clockNumbers = new ArrayList<Object>();
	    ArrayList<Object> numbersInThisRow = (ArrayList<Object>) clockEventNames.get(i);

	    for (int j = 0; j < numbersInThisRow.size(); j++) {
		// Pref file entries are parsed as decimal; a non-numeric entry throws
		// NumberFormatException here.
		ClockEvent ce = new ClockEvent(Integer.parseInt(numbersInThisRow.get(j).toString()));

		clockNumbers.add(ce);
		edi.add(ce, this);
	    }
	}
	// now add the state event (when they toggle the supercycle length)
        StateEvent state = new StateEvent("V:TLGSEQ", (byte) 4);
        edi.add(state, this);

    }


    public void destroy() {

	messageDisplay.destroy();
	messageDisplay = null;

	// messageDisplay is null after this, so updateFont and mouse releases must not be called
	// afterwards.
	edi.stopObserving();

    }


    public void doMouseReleased(MouseEvent e, int xloc, int yloc) {
	ArrayList<ValueObject> values = findValueObjects(xloc, yloc);
	StringBuffer buf = new StringBuffer();
	int size = values.size();

	if (size != 0) {
	    for (int i = 0; i < size; i++) {
		buf.append(values.get(i).toString());

	    }
	    // The popup opens at the click point in screen coordinates, 40 pixels lower; nothing opens
	    // when no value is hit.
	    Point loc = e.getComponent().getLocationOnScreen();
	    int xoffset = xloc + (int) loc.getX();
	    int yoffset = yloc + (int) loc.getY();

	    messageDisplay.setLocation(new Point(xoffset, yoffset + 40));
	    messageDisplay.setText(buf.toString());

	}
    }


    public void doStateEvent() {
	// a state event has been received. Re-read the supercycle length and
	// reset the displayed positions if it has changed

        Double oldsclen = scyclelength;
        System.out.println("In doStateEvent get the new super cycle value");
        getSuperCycle();
        System.out.println("After get new super cycle length - is it new? cur " + oldsclen + " and new "
                + scyclelength);
        // Double.equals compares values, so an unchanged length read back as a new object does not
        // trigger a reset.
        if (!oldsclen.equals(scyclelength)) {
            System.out.println("Got a new Supercyclelength in clockeventpanel");
            gotNewSuperCycleLength(scyclelength);
        }
    }


    // given a x,y location, return the corresponding value objects
    private ArrayList<ValueObject> findValueObjects(int x, int y) {
	ArrayList<ValueObject> retval = new ArrayList<ValueObject>();
	String longestString = "D9";
	int wid = getFontMetrics(getFont()).stringWidth(longestString);
	int hi = getFontMetrics(getFont()).getHeight();
	for (int i = 0; i < clockRowInfo.size(); i++) {
	    RowInfo ri = (RowInfo) clockRowInfo.get(i);


	    // A value is hit from one font height above the row baseline down to BOTTOMROWOFFSET below
	    // it, and from 5 pixels left of its x to the width of "D9" past it.
	    if ((y >= ri.yloc - hi) && (y <= ri.yloc + BOTTOMROWOFFSET)) {
		// in the y range
		Set<Long> keys = ri.valueMap.keySet();

		// wait until here to synchronize on map

		synchronized (ri.valueMap) {
		    // A synchronizedMap must be locked by hand while iterating its key set.
		    Iterator<Long> it = keys.iterator();

		    while (it.hasNext()) {
			Long key = Long.valueOf(it.next().toString());
			int xtmp = ri.valueMap.get(key).xlocation;

			if ((x >= xtmp - 5) && (x < xtmp + wid)) {
			    retval.add(ri.valueMap.get(key));
			}
		    }
		}    // synchronize

	    }    // y in range
	}    // for done

	return retval;
    }


    /**
     * Returns the last bounds height capped by setBoundsHeight, not the component's real height.
     */
    public int getHeight() {
	return setBoundsHeight(frameHeight);
    }


    // read the supercycle length, falling back to the default on error
    private void getSuperCycle() {

        TempDevice ds = Utilities.readDevice("G:SCTIME",
                                                          (byte)13);

	// Any nonzero status falls back to SCLEN (80 seconds).
	if (ds.status != 0) {
	    System.out.println("return on G:SCTIME setting is in error.  Setting to default of " +
		SCLEN);
	    scyclelength = SCLEN;

	}
	else {    // success
	    scyclelength = ds.val;
	}
    }

    // Reset the panel to new length
    public void gotNewSuperCycleLength(double slen) {
	scyclelength = new Double(slen);


	synchronized (clockRowInfo) {
	    for (int i = 0; i < clockRowInfo.size(); i++) {
		RowInfo ri = (RowInfo) clockRowInfo.get(i);

		// Stored values keep their time keys, so only their x positions are recomputed for the new
		// length.
		ri.updateXLocation(curDisplayWidth, scyclelength);
	    }
	}

	Utilities.newSuperCycleLength(slen, true);


	// the next supercycle event passes the new length on to the main applet
	newSuperCycleLength = true;
    }


    public synchronized void paint(Graphics g) {
	Graphics2D g2 = (Graphics2D) g;


	super.paint(g2);

	// still need to draw the inverse values
	HashMap<Integer,Object> flashingValues = new HashMap<Integer,Object>();

	// need to find the clock events
	if (waitForSuperCycle) {
	    g2.drawString("Waiting for SuperCycle", 25, 25);
	}
	else {

	    for (int i = 0; i < clockRowInfo.size(); i++) {
		RowInfo ri = (RowInfo) clockRowInfo.get(i);

		Set<Long> keys = ri.valueMap.keySet();

		synchronized (ri.valueMap) {
		    Iterator<Long> it = keys.iterator();

		    while (it.hasNext()) {
			Long key = Long.valueOf(it.next().toString());
			ValueObject vo = ri.valueMap.get(key);
			String val = vo.value;

			// currentIndex is the newest value's time key; it is drawn last so its inverse box
			// lands on top. Flashing values are keyed by yloc, so rows sharing a yloc keep only
			// one.
			if (ri.currentIndex == key.longValue()) {

			    // don't draw it just yet. Wait until all
			    // other stuff is drawn

			    flashingValues.put(Integer.valueOf(ri.yloc), vo);
			} else {
			    g2.setColor(fg);
			    g2.drawString(val, vo.xlocation, ri.yloc);
			}
		    }    // while loop

		}    // synchronized

	    }    // for i

	    // draw the inverse values
	    Set<Integer> keys = flashingValues.keySet();

	    synchronized (flashingValues) {
		Iterator<Integer> it = keys.iterator();

		while (it.hasNext()) {
		    Integer key = Integer.valueOf(it.next().toString());
		    ValueObject vo = (ValueObject) flashingValues.get(key);
		    String val = vo.value;

		    // draw inverse rectangle
		    g2.setColor(inversebg);
		    // drawString's y is the baseline, so the box starts one font size above it.
		    g2.fillRect(vo.xlocation - 1, key.intValue() - vo.height, vo.width + 3,
				vo.height + 2);
		    g2.setColor(inversefg);
		    g2.drawString(val, vo.xlocation, key.intValue());
		    g2.drawRect(vo.xlocation - 1, key.intValue() - vo.height, vo.width + 3,
				vo.height + 2);
		}
	    }
	}

    }


    // read in the info from the pref file. Each line holds one row; the
    // clock event numbers follow an 11 character prefix, separated by ';'

    private void readInfo() {
	ArrayList<?> a = Utilities.readPanelInfo("ClockEvent");

	for (int i = 0; i < a.size(); i++) {
	    String s = ((String) a.get(i)).toString();
	    // Lines shorter than 11 characters throw StringIndexOutOfBoundsException.
	    ArrayList<String> l = Utilities.splitString(s.substring(11), ";");

	    clockEventNames.add(l);

	    int row = clockEventNames.size() - 1;

	    for (int e = 0; e < l.size(); e++) {

		// put the name in  the map that points to the correct row
		clockNamesToRow.put(l.get(e).toString(), new Integer(row));
	    }
	}
    }


    public void setInitialPlacement() {
	Dimension d = getSize(new Dimension());
	int wid = 0;

	if (d.width <= 0) {
	    wid = 600;
	}
	else {
	    wid = d.width;
	}

	int hi = 0;

	if (d.height <= 0) {
	    hi = 150;
	}
	else {
	    hi = d.height;
	}

	hi -= BOTTOMROWOFFSET;    // allow room on the bottom

	int numvalues = clockEventNames.size();

	// With no configured rows, one empty row is still created at half height.
	if (numvalues <= 0) {
	    numvalues = 1;
	    yspan = hi / 2;
	}
	else if (numvalues == 1) {
	    yspan = hi / 2;
	}
	else {
	    yspan = hi / numvalues;
	}

	int halffont = getFont().getSize() / 2;


	for (int i = 0; i < numvalues; i++) {
	    // Example: height 150 less 5 leaves 145; with 3 rows yspan is 48 and a 12-point font gives
	    // y of 42, 90 and 138.
	    int yloc = ((i + 1) * yspan) - halffont;
	    RowInfo ri = new RowInfo(yloc, "");

	    clockRowInfo.add(ri);

	}

	// Caps the height at what the rows need, e.g. 3 rows of 12 points need 45.
	frameHeight = setBoundsHeight(1000);    // up to a 1000 pixels high

    }


    private void resetPlacement(int xloc, int yloc, int wid, int hi) {
	int numvalues = clockRowInfo.size();


	// distribute them equally through out the line
	if (numvalues > 0) {
	    if (numvalues == 1) {
	        yspan = hi / 2;
	    }


	    // Example: h 120 with 2 rows gives yspan 57, so rows sit at 57 and 114.
	    yspan = (hi - BOTTOMROWOFFSET) / numvalues;

	    for (int i = 0; i < numvalues; i++) {
		int yloc2 = (i + 1) * yspan;

		((RowInfo) clockRowInfo.get(i)).updateLocation(yloc2, wid, scyclelength);
	    }
	}
    }


    public void setBounds(int xloc, int yloc, int w, int h) {
	frameHeight = h;

	super.setBounds(xloc, yloc, w, h);

	String longest = "D9";
	int wid = getFontMetrics(getFont()).stringWidth(longest);

	curDisplayWidth = w;
	curDisplayHeight = h;

	resetPlacement(xloc, yloc, curDisplayWidth, h);
    }


    public int setBoundsHeight(int hi) {

	// given a proposed height. See if the height is greater than what we
	// need given the font size.  IF it is, return our calculated size,
	// otherwise return hi
	int numvalues = clockRowInfo.size();
	// Each row needs its font size plus 3 pixels.
	int needed = (numvalues * font.getSize()) + (3 * numvalues);

	if (hi > needed) {
	    hi = needed;
	}


	return hi;
    }


    private void setInverseColors() {
	inversebg = fg;
	// This is a reference comparison, so only the Color.white constant itself matches.
	if (inversebg == Color.white) {
	    inversebg = new Color(238,238,238);
	}
	inversefg = bg;

    }


    public void startEDI() {
	edi.startObserving(new AcceleratorSource(), 0);
    }


    public void stopEDI() {
	edi.stopObserving();
	Object o = null;
	for (int i = 0; i < clockRowInfo.size(); i++) {
	    o = clockRowInfo.get(i);
	    ((RowInfo) o).clearValues();
	}
	// Painting shows the waiting text again until the next event 0 arrives.
	waitForSuperCycle = true;
    }



    public synchronized void update(DataEvent o1, DataEvent data) {
	long secondsinsupercycle = 0;
	String value = "";



        if (data instanceof StateEvent) {
            // Check to see if this is a new supercycle length
            new OnceImmediateEvent().addObserver(new CheckSuperCycle());

            return;
        }

        // data is a clock event
        secondsinsupercycle = ((ClockEvent) data).timeInSuperCycle();


	if (((ClockEvent)data).getClockEventNumber()  == 0){
	    // superCycle ticked by
	    // If this is the first one, then unmask the repaint loop

	    if (waitForSuperCycle) {
		waitForSuperCycle = false;
		repaint();
	    }

	    waitForSuperCycle = false;
	    numSuperCyclesRunning++;
	    System.out.println("**************** Got a supercycle event - "+numSuperCyclesRunning);

	    if (newSuperCycleLength) {
		if (Utilities.debug) {
		    System.out.println("Have a new supercycle and the flag is true");
		}
		newSuperCycleLength = false;

		if(MainApplet.sharedInstance() != null) {
		    MainApplet.sharedInstance().newSuperCycleLength(0.0,false);
		}
	    }
	} else if (((ClockEvent)data).getClockEventNumber()  == 2) {
	    // clear rows whose values are left over from an earlier supercycle

            int loc = (int) (curDisplayWidth / scyclelength * (secondsinsupercycle / 1000000));
            synchronized (clockRowInfo) {
                for (int i = 0; i < clockRowInfo.size(); i++) {
                    RowInfo ri = (RowInfo) clockRowInfo.get(i);

                    // Rows with no value yet this supercycle are cleared once the sweep passes
                    // their last x.
                    if (ri.checkForOld(numSuperCyclesRunning, loc)) {
                        repaint();
                    }

                }
            }
        }
        else if (!waitForSuperCycle) {
            // got a clock event. see which row it corresponds to
            waitForSuperCycle = false;
            // Times are microseconds, cut to whole seconds by integer division. Example: width
            // 600, length 80.0 and 40,500,000 µs give 40 s, so x is 300.
            int loc = (int) (curDisplayWidth / scyclelength *  (secondsinsupercycle / 1000000));
            value = Integer.toHexString(((ClockEvent)data).getClockEventNumber()).toUpperCase();
            if (Utilities.singleClockDigit) {
                // Keeps the second hex digit, e.g. 2A gives A; event numbers below 0x10 have only
                // one digit and keep it.
                if (value.length() > 1) {
                    value = value.substring(1, 2);
                }
            }
            String numberAsString = String.valueOf(((ClockEvent)data).getClockEventNumber());
            // Numbers are matched as decimal strings from the pref file; an event with no row
            // gives a NullPointerException.
            int rownum = Integer.parseInt(clockNamesToRow.get(numberAsString).toString());
            ((RowInfo) clockRowInfo.get(rownum)).setValue(loc, value, secondsinsupercycle, numSuperCyclesRunning,(ClockEvent)data);
            repaint();
        }
    }


    /**
     * Method to allow font update
     *
     * @param f
     */
    public void updateFont(Font f) {
	setFont(f);
	font = f;
	messageDisplay.setFont(f);
	messageDisplay.validate();
    }



    /**
     * objects to hold row location and row values. There can be multiple
     * values for this row on the screen/
     */
    class RowInfo {
	int yloc;
        /**
         * 999 keeps checkForOld from clearing a fresh row until the sweep passes x 999.
         */
        int lastXLoc = 999;
        long lastIndex = -1; // start with an invalid index
        long currentIndex = -1;
        int lastSC = 1;
        int currentSC = 1;
        int lastSecsInCycle = 0;



        boolean supercycle;

        // values of the row, keyed by the time in the supercycle
        Map<Long, ValueObject> valueMap;


        RowInfo(int ypos, String value) {
	    yloc = ypos;
            valueMap = Collections.synchronizedMap(new TreeMap<Long, ValueObject>());
	}

        /**
         * Clears only when this row's last value is from an earlier supercycle and the sweep
         * position newx has moved past it.
         */
        public boolean checkForOld(int current, int newx) {

            boolean retval = false;
            // see if the row info can be cleared
            if (currentSC < current) {
                if (newx > lastXLoc) {
                    valueMap.clear();
                    retval = true;
                }
            }
            return retval;
        }

        public void clearValues() {
            valueMap.clear();
        }

        /**
         * Keeps keys from end through start inclusive and drops the rest. Removal happens on a
         * copy because removing from the map while iterating its key set would throw
         * ConcurrentModificationException. Example: start 70 s, end 10 s keeps keys from 10 s to
         * 70 s.
         */
        public synchronized void removeLater(Long start, Long end) {


            int retval1 = 0;
            int retval2 = 0;
            int retval3 = 0;
            Set<Long> keys = valueMap.keySet();

            Map<Long, ValueObject> valueMapCopy = Collections.synchronizedMap(new TreeMap<Long, ValueObject>());

            valueMapCopy.putAll(valueMap);


	    // wait until here to synchronize on map

            synchronized (valueMap) {
                Iterator<Long> it = keys.iterator();
                while (it.hasNext()) {

                    // keep only keys from end up to start, remove the rest
                    Long key = Long.valueOf(it.next().toString());
                    retval1 = key.compareTo(start);
                    retval3 = key.compareTo(end);

                    if ((retval1 <= 0) && (retval3 >= 0)) {
                        // do nothing cause they're okay;
                    } else {
                        valueMapCopy.remove(key);
                    }
                }
            }

            // all keys have been checked - update
            valueMap.clear();
            valueMap.putAll(valueMapCopy);

        }

        /**
         * Stores the value under its time in the supercycle, then drops older values the sweep has
         * passed between the previous and the new time.
         */
        public synchronized void setValue(int x, String value, long secs, int sccount, ClockEvent ce) {
            // set the current x, index and sc values
            lastXLoc = x;
            lastIndex = currentIndex;
            currentIndex = secs;
            lastSC = currentSC;
            currentSC = sccount;

            Long l;
            // This shouldn't really happen anymore (since using micros)
            if (lastIndex == currentIndex) {
                if (lastSC == currentSC) {
                    System.out.println("Have a matching index! time in SC is '" + currentIndex + "' and prevous value is '" + valueMap.get(new Long(lastIndex)).value + "' in sc '" + valueMap.get(new Long(lastIndex)).sccount + "' and current is '" + value + "' at '" + currentSC + "'");
                    Utilities.setErrorMessage("Have a matching index! - This shouldn't happen now - using micros");
                }
            }
            l = new Long(currentIndex);
            valueMap.put(l, new ValueObject(value, x, currentIndex, currentSC, getFont()));

            // The time went backwards in a new supercycle, so it wrapped. Keeping only keys from
            // the new time through the old one, plus lastIndex of -1, makes the pass below drop
            // everything before the new value.
            if (((lastIndex + 1) > currentIndex) && (lastIndex != currentIndex) && (lastSC != currentSC)) {
                // new SC and the start is after the end
                removeLater(new Long(lastIndex), new Long(currentIndex));
                lastIndex = -1;
            }
            // Within one supercycle a time that went backwards leaves currentIndex at the later
            // time, so the range below is empty.
            if (((lastIndex + 1) > currentIndex) && (lastIndex != currentIndex) && (lastSC == currentSC)) {
                currentIndex = lastIndex;
            }
            // Remove if two events are between this one and the lastIndex
            l = new Long(lastIndex);
            ValueObject vo = valueMap.get(l);

	    // only worry about getting rid of stuff that is in the current
	    // supercycle


            if (vo == null  || (lastIndex == -1) || vo.sccount == numSuperCyclesRunning)  {
		// Example: keys at 1 s, 5 s and 9 s with last 3 s and new 7 s remove only 5 s.
		Map<Long, ValueObject> valueMap2 = Collections.synchronizedMap(new TreeMap<Long, ValueObject>());

		valueMap2.putAll(valueMap);

                Set<Long> keys = valueMap.keySet();


	    // wait until here to synchronize on map

                synchronized (valueMap) {
                    Iterator<Long> it = keys.iterator();
                    while (it.hasNext()) {

                        // Remove everything that is between lastIndex and currentIndex
                        Long key = Long.valueOf(it.next().toString());
	                // TreeMap keys iterate in ascending order, so nothing after this point is in
	                // range.
	                if (key >= currentIndex) {
	                    break;
	                }
	                if (key > lastIndex && key < currentIndex) {
	                    valueMap2.remove(key);
	                }
                    }

                    // all keys have been checked - update
                    valueMap.clear();
                    valueMap.putAll(valueMap2);

                }
            }
	}


	// when new superyle length is determined, reset the controlpanel
	// size
	public synchronized void updateLocation(int newyloc, int width,
						    double superCycleLength) {
	    yloc = newyloc;
	    updateXLocation(width, superCycleLength);
	}


	// recalc the postion of x for the new width
	public synchronized void updateXLocation(int width,
						    double superCycleLength) {
	    int x = width;
	    double factor = x / superCycleLength;

	    // now recalc the x values for each value in the row
	    Set<Long> keys = valueMap.keySet();

	    synchronized (valueMap) {
		Iterator<Long> it = keys.iterator();

		while (it.hasNext()) {
		    Long key = Long.valueOf(it.next().toString());
		    ValueObject vo = valueMap.get(key);
		    // Keys are microseconds divided as doubles, so fractional seconds are kept here.
		    int newx = (int) (factor *
			((key.longValue()) / 1E06));

		    vo.setXLoc(newx);
		}
	    }
	}


	public String toString() {
	    String s = "yloc:" + yloc + " values: '" + valueMap + "'";

	    return s;
	}
    }


    /**
     * Object to hold the value and the x location of the drawn string. This
     * is the value put into the row's value map
     */
    class ValueObject {

	String value = new String();
	int xlocation = 0;
	int width;
	long actuallSecsInThisCycle;
	int sccount;    // superCycle count for this instance of Notify
	Font font;
	int height;

	ValueObject(String value, int wid, long secs, int sccount, Font f) {
	    font = f;
	    this.value = value;
	    xlocation = wid;
	    actuallSecsInThisCycle = secs;
	    this.sccount = sccount;
	    width = getFontMetrics(font).stringWidth(value);
	    height = font.getSize();
	}


	public void setVal(String value) {
	    this.value = value;
	}


	public void setXLoc(int xloc) {
	    xlocation = xloc;
	}


	public String toString() {
		return value + " at " + (actuallSecsInThisCycle / 1E06) + " seconds into the supercycle ("+sccount+" - SC count for this instance of Notify)\n";
	}
    }


    class CheckSuperCycle implements DataEventObserver {
        public void update(DataEvent o1, DataEvent ce) {

            doStateEvent();
        }
    }


    /**
     * Standalone test run with no parent panel.
     */
    public static void main(String[] args) {
	JFrame t = new JFrame();
	DaqUser user = DaqUser.get();

	if (user == null) {
	    user = new DaqUser("Notify", "dse03");
	}
	AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	DeltaTimeEvent ote = new DeltaTimeEvent(1000);
	AcceleratorSource cs = new AcceleratorSource();
	MonitorChangeDisposition disp = new MonitorChangeDisposition();
	DaqJobControl djc = new DaqJobControl(null, null, null, true);

	Utilities.createErrorFrame();

	ClockEventPanel cep = new ClockEventPanel(adi, null);

	t.getContentPane().add(cep);
        t.setBounds(10,10,800,200);

	t.setVisible(true);

	// Rows must exist before events arrive, because update indexes clockRowInfo by row number.
	cep.setInitialPlacement();

	cep.createClockEvents();
	Object o = null;
	DaqJob dj = new DaqJob(cs, disp, adi, ote, user, djc);

	try {
	    dj.start();
	} catch (Exception e) {
	    System.out.println("job.start failed " + e.getMessage());
	}
    }


}
