/*
 * Offers a drop-down of clock event numbers 0 to 255, each shown as two-digit hex with optional
 * name and description text appended, plus an optional "None" entry. The constructor builds every
 * entry with itemString and records it in items, so eventFromItem can turn a chosen string back
 * into its number; the name and description lookups go through that same table.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.util.Hashtable;

import javax.swing.JComboBox;

public class ClockEventJComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;
	public static int NONE_ITEM_NUMBER = 256;
	/**
	 * Maps each entry's exact display text to its event number; the hex prefix keeps every key
	 * distinct.
	 */
	private Hashtable<String, Integer> items;
	private boolean displayNone;
	private boolean includeEventName;
	private boolean includeEventDescription;

	public ClockEventJComboBox( boolean displayNone, boolean includeEventName, boolean includeEventDescription) {
		this.displayNone = displayNone;
		this.includeEventName = includeEventName;
		this.includeEventDescription = includeEventDescription;
		int maxEvents = 256;
		if ( displayNone) {
			// One extra pass makes entry 256, which itemString renders as "None".
			maxEvents++;
		}
		items = new Hashtable<String, Integer>( maxEvents);
		// the "None" item (index 256) is only added when displayNone is set
		for ( int eventNum=0; eventNum < maxEvents; eventNum++) {
			String itemString = itemString(eventNum);
			addItem( itemString);
			items.put( itemString, new Integer( eventNum));
		}
		if ( displayNone) {
			setSelectedIndex( 256);
		} else {
			setSelectedIndex( 0);
		}
	}

	public String itemString( int eventNum) {
		// Numbers outside 0 to 255, such as the 256 used for the extra entry, render as "None".
		if ( eventNum < 0 || eventNum > 255) {
			return "None";
		}
		String hexNum = Integer.toHexString( eventNum);
		// Pads to two digits: 10 gives "a", then "0a"; 171 gives "ab" unchanged.
		if ( eventNum < 0x10) {
			hexNum = "0" + hexNum;
		}
		String result = hexNum;
		// event names
		if ( includeEventName) {
			result = result + "   " + ClockEvent.clockEventNumberToName( eventNum);
		}
		// event description
		if ( includeEventDescription) {
			result = result + "   " + ClockEvent.clockEventNumberToDescription( eventNum);
		}
		return result;
	}
	
	public int eventFromItem(String itemString) {
		Integer eventObj = items.get( itemString);
		if ( eventObj == null) {
			return -1;
		}
		return eventObj.intValue(); 
	}
	
	public String eventStringFromItem( String itemString) {
		int event = eventFromItem(itemString); 
		// Covers unknown text (-1) and the "None" entry (256).
		if ( event < 0 || event > 255) {
			return "";
		}
		return ClockEvent.clockEventNumberToName( event);
	}

	public String eventDescriptionFromItem( String itemString) {
		int event = eventFromItem(itemString); 
		if ( event < 0 || event > 255) {
			return "";
		}
		return ClockEvent.clockEventNumberToDescription( event);
	}
}
