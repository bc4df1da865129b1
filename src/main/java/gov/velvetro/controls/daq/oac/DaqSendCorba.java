package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.pool.Completable;
import gov.velvetro.controls.daq.pool.DaqSendInterface;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Implementation of <code>pool.DaqSendInterface</code>, provides a DAQ updator
 * over Corba. The code is not yet written; this implementation is void of
 * function and only fulfills the <code>pool.DaqSendInterface</code> contract.
 *
 *@see <code>gov.velvetro.controls.daq.pool.DaqSendInterface</code>
 *
 */

public class DaqSendCorba implements DaqSendInterface {
	/// <SUMMARY>
	///		Not yet implemented; always throws.
	///		<P>
	/// <THROW><CODE>AcnetException</CODE> always, not yet implemented</THROW>
	///	</SUMMARY>
	DaqSendCorba(FrontEndStatus reqfes,DataEvent reqevt, boolean reqsetting, Completable reqcomplete) throws Exception {
		// The constructor always throws, so no instance can exist; callers must expect the
		// exception.
		throw new AcnetException("DaqSendCorba, not yet implemented");
	}
	/// <SUMMARY>
	///		Controls messages that are logged.
	///		The implementation does nothing.
	///		<P>
	/// <PARAM>s When true messages are not logged.</PARAM>
	///		</SUMMARY>
	public void quiet(boolean s) {
	}
	/// <SUMMARY>
	///		Controls pinging device on exception.
	///		The implementation does nothing.
	///		<P>
	/// <PARAM>s When true pings device.</PARAM>
	///		</SUMMARY>
	public void setPingMode(boolean s) {
	}
	/// <SUMMARY>
	///		Presents instruction to change out the consolidating daq data pool.
	///		The implementation does not apply the directive.
	///		<P>
	///		<RETURN><CODE>false</CODE></RETURN>
	///		</SUMMARY>
	public boolean changeConsolidator(Iterator<Serializable> items) {
		// False tells the caller the consolidator was not changed; the iterator is never advanced.
		return false;
	}
	/// <SUMMARY>
	///		Forward requests to connected consolidator.
	///		The implementation does not forward the requests which it
	///		simply passes by.  No applied statistics or notifications.
	///		<P>
	///		<PARAM>items Collection of requests</PARAM>
	///		<PARAM>numberDeleted Number of requests removed from table installed in this proxy.</PARAM>
	///		<PARAM>numberAdded Number of requests appended to the table installed in this proxy.</PARAM>
	///		</SUMMARY>
	public void send(Iterator<Serializable> items, int numberDeleted, int numberAdded) {
	}
	/// <SUMMARY>
	///		Forward requests to connected consolidator.
	///		The implementation does not forward the requests which it
	///		simply passes by.
	///		<P>
	///		<PARAM>forceResend directive to force send event regardless if items merit being sent or not.</PARAM>
	///		</SUMMARY>
	public void send(boolean forceResend) {
	}
	/// <SUMMARY>
	///		Forward event.
	///		The implementation does not forward the requests which it
	///		simply passes by.
	///		<P>
	///		</SUMMARY>
	public void send() {
	}
	/// <SUMMARY>
	///		Initiate send conversation with consolidator.
	///		The implementation does none of this, not yet.
	///		<P>
	///		</SUMMARY>
	public void begin() {
	}
	/// <SUMMARY>
	///		Initiate send conversation with consolidator.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<PARAM>retryManager receive callback.</PARAM>
	///		</SUMMARY>
	public void begin(ReceiveData retryManager) {
	}
	/// <SUMMARY>
	///		Return <CODE>ReceiveData</CODE>.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<RETURN><CODE>null</CODE> object.</RETURN>
	///		</SUMMARY>
	public ReceiveData getRetryManager() {
		// Callers get null here and must check for it before using the retry manager.
		return null;
	}
	/// <SUMMARY>
	///		Set <CODE>ReceiveData</CODE>.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<PARAM>cb receive callback.</PARAM>
	///		</SUMMARY>
	public void setReceivedata(ReceiveData cb) {
	}
	/// <SUMMARY>
	///		Adds request to the table.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<PARAM>req Request.</PARAM>
	///		</SUMMARY>
	/// <RETURN>false</RETURN>
	public boolean add(Object req) {
		// False reports the request as not taken; nothing is stored, so getTotal stays 0.
		return false;
	}
	/// <SUMMARY>
	///		Terminates send conversation with consolidator.
	///		The implementation does none of this, not yet.
	///		<P>
	///		</SUMMARY>
	public void cancel() {
	}
	/// <SUMMARY>
	///		Provides the current size of the consolidator table.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<RETURN>0</RETURN>
	///		</SUMMARY>
	public int getTotal() {
		// Always 0, because add never stores a request.
		return 0;
	}
	/// <SUMMARY>
	///		Dump of the table.
	///		The implementation does none of this, not yet.
	///		<P>
	///		<RETURN>small message.</RETURN>
	///		</SUMMARY>
	public String dump(boolean entries, boolean stats, boolean details) {
		// The three flags are ignored; every call returns this same fixed text.
		return "DaqSendRMI, implement dump()";
	}
}
