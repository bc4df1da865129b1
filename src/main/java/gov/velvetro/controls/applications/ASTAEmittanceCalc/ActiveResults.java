/*
 * Holds the latest emittance results and status message and tells observers when they change: set
 * replaces both values, then calls each attached observer in attach order, passing itself so
 * observers read the new state through get and getMessage. Before any set, get returns null and
 * the message is empty.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.util.ArrayList;
import java.util.Iterator;

public class ActiveResults {

	private String _msg;
	private ArrayList<IActiveResultsObserver> _observers;
	private EmittanceCalculatorResults _results;
	
	public ActiveResults() {
		_msg = "";
		_observers = new ArrayList<IActiveResultsObserver>();
		_results = null;
	}
	
	public void attach(IActiveResultsObserver o) {
		_observers.add(o);
	}
	
	public EmittanceCalculatorResults get() {
		return _results;
	}
	
	public String getMessage() {
		return _msg;
	}
	
	public void set(EmittanceCalculatorResults results, String msg) {
		_results = results;
		_msg     = msg;
		// Observers run after both fields are assigned, so each one sees the pair that was just
		// set.
		for(Iterator<IActiveResultsObserver> it = _observers.iterator(); it.hasNext(); ) {
			IActiveResultsObserver o = it.next();
			o.activeResultsUpdate(this);
		}
	}
	
}
