/*
 * Global notification point for changes to stored atoms: any code registers a Listener in one
 * static list, and code that adds, deletes or modifies an atom calls the matching fire method.
 * Each fire call builds one Event, whose source is the atom's class, and hands it to every
 * registered listener in turn on the calling thread, starting with the one registered last.
 * Adapter lets a listener override only the callbacks it needs.
 */
package gov.velvetro.controls.base.fermiatom;

import gov.velvetro.controls.base.FermiName;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

public class FermiAtomDBModel {
	/**
	 * Shared by the whole program, so a registration lasts until it is removed.
	 */
	private final static EventListenerList listenerList = new EventListenerList();

	//
	//  prevent instantiation of this class
	//

	private FermiAtomDBModel () {
	}

	//
	//  static methods
	//

	public static void addListener(FermiAtomDBModel.Listener l) {
		listenerList.add(Listener.class, l);
	}

	public static void removeListener(FermiAtomDBModel.Listener l) {
		listenerList.remove(Listener.class, l);
	}

	public static void fireAtomAdded(Class cl, FermiName name) {
		// Returning early means no Event is built when nobody listens.
		if (listenerList.getListenerCount(Listener.class) == 0) {
			return;
		}

		final Event evt = new Event(cl, name);
		// The array holds (class, listener) pairs, so with two listeners it has four entries, i
		// takes 2 and then 0, and list[i+1] is the listener.
		final Object[] list = listenerList.getListenerList();

		// process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == Listener.class) {
				((Listener)list[i+1]).fermiAtomAdded(evt);
			}
		}
	}

	public static void fireAtomDeleted(Class cl, FermiName name) {
		if (listenerList.getListenerCount(Listener.class) == 0) {
			return;
		}

		final Event evt = new Event(cl, name);
		final Object[] list = listenerList.getListenerList();

		// process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == Listener.class) {
				((Listener)list[i+1]).fermiAtomDeleted(evt);
			}
		}
	}

	public static void fireAtomModified(Class cl, FermiName name) {
		if (listenerList.getListenerCount(Listener.class) == 0) {
			return;
		}

		final Event evt = new Event(cl, name);
		final Object[] list = listenerList.getListenerList();

		// process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == Listener.class) {
				((Listener)list[i+1]).fermiAtomModified(evt);
			}
		}
	}

	//
	//  inner class(es)
	//

	public static interface Listener extends EventListener {
		public void fermiAtomAdded(Event evt);
		public void fermiAtomDeleted(Event evt);
		public void fermiAtomModified(Event evt);
	}

	public static class Event extends EventObject {
		static final long serialVersionUID = -9209495964047390644L;
		private final FermiName name;

		/**
		 * The source is the atom's Class, so a listener can call getSource to tell which kind of
		 * atom changed.
		 */
		public Event(Class cl, FermiName name) {
			super(cl);
			this.name = name;
		}

		public FermiName getFermiName() {
			return name;
		}
	}

	public static abstract class Adapter implements FermiAtomDBModel.Listener {
		public Adapter () {
		}

		public void fermiAtomAdded(Event evt) {
		}

		public void fermiAtomDeleted(Event evt) {
		}

		public void fermiAtomModified(Event evt) {
		}
	}
}
