/*
 * Lends out connectors from a pool split into three groups: free, busy (with checkout time) and
 * broken (with the time each failed), all changed under one lock object. get takes a free
 * connector, attaches the caller's listener and connects it. On failure it moves that connector to
 * broken and tries another, throwing once none is free. release disconnects a busy connector and
 * returns it to free. A daemon timer calls repair every minute; repair runs an external restart
 * command for ProxyConnectors held in broken longer than five minutes and puts them back in free
 * on exit code 0.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.net.DataListener;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ConnectorPool {

    /**
     * Minimum time in broken, in milliseconds (5 × 60 × 1000 = 300000), before repair tries a
     * restart.
     */
    private static final long QUARANTINE = 5 * 60 * 1000L;
	private static final Logger log = Logger.getLogger( ConnectorPool.class.getName() );
    private static final String RESTART_CMD = "/usr/local/dash/remote_restart.sh";

	private final Set<Connector> free = new HashSet<Connector>();
	private final Map<Connector, Date> busy = new HashMap<Connector, Date>();
	private final Map<Connector, Date> broken = new HashMap<Connector, Date>();
	/**
	 * Separate from the instance monitor that get and reset hold, so release, add and repair only
	 * wait for the short sections of get that hold this lock, not for a connect in progress.
	 */
	private final Object lock = new Object();
	
	/**
	 * numConnected counts successful gets; numBroken and numBusy count gets refused for lack of a
	 * free connector, split by whether busy was empty; numRestarted counts successful repairs.
	 */
	private int numConnected = 0;
	private int numBroken = 0;
	private int numBusy = 0;
    private int numRestarted = 0;

    private final Timer timer;

    ConnectorPool() {
        // The daemon timer does not keep the JVM alive; repair first runs after 60 s and then
        // every 60 s.
        timer = new Timer( true );
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                repair();
            }
        }, 60 * 1000L, 60 * 1000L);
    }

    /**
     * A SharedConnector goes in as its three entries from getEntry(0..2), not as itself; because
     * free is a set, adding a connector already free changes nothing.
     */
    void add( final ProxyConnector con) {
        synchronized (lock) {
            if (con instanceof SharedConnector)
                for (int i = 0; i < 3; i++)
                    free.add( ((SharedConnector) con).getEntry( i ) );
            else
                free.add( con );
        }
	}
	
	/**
	 * Loops until one connector connects, moving each one that fails to broken; the monitor on
	 * this lets only one caller pick at a time.
	 */
	synchronized Connector get( final String cfgName, final String console, final DataListener rcv) throws Exception {
		Connector con = null;
		
		do {
			synchronized (lock) {
				// With nothing free, an empty busy map means every known connector is broken (or
				// none was ever added), so the refusal counts as broken rather than busy.
				if (free.isEmpty()) {
	                if (busy.isEmpty()) {
	                    ++numBroken;
	                    throw new Exception( "All slots are broken" );
	                }
	                else {
	                    ++numBusy;
	                    throw new Exception( "All slots are busy" );
	                }
				}
				// free is a HashSet, so which free connector is picked is unspecified.
				Iterator<Connector> it = free.iterator();
				con = it.next();
				free.remove( con );
			}
			try {
				con.setDataReceiver( rcv );
				con.connect();
				synchronized (lock) {
			        busy.put( con, new Date() );
				}
				log.fine("Using " + con.toString());
			}
			catch (Exception e) {
                // Clearing the receiver drops the caller's listener from the connector that
                // failed.
                con.setDataReceiver( null );
                // A failing multiplexed entry takes its whole parent out: all three sibling
                // entries leave free and busy, and the parent goes to broken. For example, if
                // entry 1 fails while entry 0 is lent out, entry 0 leaves busy, so its later
                // release does not put it back in free.
                if (con instanceof Multiplexed) {
                    con = ((Multiplexed) con).getParent();
                    synchronized (lock) {
                        for (int i = 0; i < 3; i++) {
                            Connector con_ = ((SharedConnector) con).getEntry( i );
                            free.remove( con_ );
                            busy.remove( con_ );
                        }
                    }
                }
				log.log(Level.INFO, "Broken " + con.toString(), e);
				synchronized (lock) {
				    broken.put( con, new Date() );
                    // Mail goes out only when this failure leaves nothing free or busy.
                    if (free.isEmpty() && busy.isEmpty())
                        notifyAdmin( "All slots are broken!" );
				    // A null con keeps the loop going to the next free connector.
				    con = null;
				}
			}
			log.fine("Pool status: free=" + free.size() + ", busy=" + busy.size() + ", broken=" + broken.size());
		} while (con == null);
		
		++numConnected;
		return con;
	}
	
	/**
	 * Only a connector still in busy goes back to free. One removed by a multiplexed failure or by
	 * reset stays out, and a second release adds nothing.
	 */
	void release( final Connector con ) {
		log.fine( "Returning " + con.toString() );
        con.disconnect();
		con.setDataReceiver( null );
		synchronized (lock) {
			if (busy.remove( con ) != null)
			    free.add( con );
		}
		log.fine( "Pool status: free=" + free.size() + ", busy=" + busy.size() + ", broken=" + broken.size() );
	}
	
	/**
	 * Only busy connectors are disconnected; free and broken ones are simply dropped, so the pool
	 * stays empty until add is called again.
	 */
	synchronized void reset() {
        synchronized (lock) {
            for (Connector con : busy.keySet())
                con.disconnect();
            busy.clear();
            free.clear();
            broken.clear();
            numConnected = 0;
            numBroken = 0;
            numBusy = 0;
            numRestarted = 0;
        }
	}

	/**
	 * Counters become attributes, followed by one child per group in the order free, busy, broken;
	 * holding the lock keeps all of them from one moment.
	 */
	public Element reportStatistics( final Document doc ) {
		final Element el = doc.createElement( "connections" );

		synchronized (lock) {
		el.setAttribute( "connected", Integer.toString( numConnected ) );
		el.setAttribute( "broken", Integer.toString( numBroken ) );
		el.setAttribute( "busy", Integer.toString( numBusy ) );
        el.setAttribute( "restarted", Integer.toString( numRestarted ) );

		el.appendChild( reportStatistics( doc, "free", free ) );
		el.appendChild( reportStatistics( doc, "busy", busy ) );
		el.appendChild( reportStatistics( doc, "broken", broken ) );
		}

		return el;
	}
	
    private Element reportStatistics( final Document doc, final String name, final Set<Connector> set ) {
        final Element el = doc.createElement( name );
        
        el.setAttribute( "size", Integer.toString( set.size() ) );
        for (Connector con : set) {
            final Element el_ = doc.createElement( "connection" );
            el_.appendChild( doc.createTextNode( con.toString() ) );
            el.appendChild( el_ );
        }
        return el;
    }

    /**
     * The when attribute is Date.toString of the checkout time for busy and of the failure time
     * for broken.
     */
    private Element reportStatistics( final Document doc, final String name, final Map<Connector, Date> map ) {
        final Element el = doc.createElement( name );
        
        el.setAttribute( "size", Integer.toString( map.size() ) );
        for (Entry<Connector, Date> entry : map.entrySet()) {
            final Element el_ = doc.createElement( "connection" );
            el_.setAttribute( "when", String.valueOf( entry.getValue() ) );
            el_.appendChild( doc.createTextNode( entry.getKey().toString() ) );
            el.appendChild( el_ );
        }
        return el;
    }

    /**
     * The mail session is built from the system properties, and the recipients come from the
     * console.admin property. A send failure is only logged, so get goes on trying connectors.
     */
    private void notifyAdmin( final String text ) {
        try {
            final Session sess = Session.getInstance( System.getProperties() );
            final MimeMessage msg = new MimeMessage( sess );
            msg.addRecipients( Message.RecipientType.TO, System.getProperty( "console.admin" ) );
            msg.setSentDate( new Date() );
            msg.setSubject( "ACNET Console Message" );
            msg.setText( text, "UTF-8" );
            Transport.send( msg );
        }
        catch (MessagingException e) {
            log.log( Level.WARNING, "Can not send message", e);
        }
    }

    /**
     * Holds the lock for the whole pass, including each wait for the restart process, so get and
     * release wait meanwhile.
     */
    private void repair() {
        synchronized (lock) {
            final long now = System.currentTimeMillis();
            final Set<Connector> toTry = new HashSet<Connector>();
            // Example: a connector broken at time t is tried on a pass at t+6 min, but skipped at
            // t+4 min.
            for (Entry<Connector, Date> entry : broken.entrySet())
                if (entry.getValue().getTime() < now - QUARANTINE)
                    toTry.add( entry.getKey() );

            final Runtime rt = Runtime.getRuntime();
            for (Connector con : toTry) {
                // Broken connectors that are not ProxyConnectors are never restarted here; they
                // stay in broken until reset.
                if (con instanceof ProxyConnector) {
                    ProxyConnector cnt = (ProxyConnector) con;
                    log.info( "TRYING TO RESTART " + con );

                    try {
                        String host = cnt.getHost();
                        // Only the first label of the host name is passed, e.g. "abc.def" becomes
                        // "abc".
                        int i = host.indexOf( "." );
                        if (i >= 0) host = host.substring( 0, i );
                        Process p = rt.exec( new String[] { RESTART_CMD, host, String.valueOf( cnt.getInstanceId() ) } );
                        int rc = p.waitFor();
                        if (rc == 0) {
                            log.info( con + " IS RESTARTED NOW AND REMOVED FROM QUARANTINE" );
                            ++numRestarted;
                            // add takes the lock again, which Java monitors allow on the same
                            // thread; for a SharedConnector it puts its three entries back in
                            // free.
                            broken.remove( con );
                            add( cnt );
                        }
                        else
                            log.info( "RESTART FAILED (CODE=" + rc + ")" );
                    }
                    catch (Exception e) {
                        log.log( Level.INFO, "RESTART FAILED", e );
                    }
                }
            }
        }
    }

}
