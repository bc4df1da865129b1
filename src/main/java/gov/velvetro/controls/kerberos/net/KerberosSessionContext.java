package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.login.UserLog;
import gov.velvetro.controls.kerberos.login.UserLookup;
import gov.velvetro.controls.kerberos.login.UserPrincipal;
import gov.velvetro.controls.kerberos.proto.KerberosException;
import gov.velvetro.controls.kerberos.proto.KrbCipher;
import gov.velvetro.controls.kerberos.proto.KrbUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;

/**<tt>SSLSessionContext</tt> implementation for Kerberized channels.<br /><br /> The context keeps track of all
 * sessions of authenticated peers. Peer principals are resolved through a <tt>UserLookup</tt> instance, and
 * sign-ins and sign-outs are reported to a <tt>UserLog</tt> instance.<br /><br /> Peer principals matching the
 * pattern <tt>default/<i>IP-or-HostName</i>@<i>realm</i></tt> are treated as anonymous: the user is looked up by
 * the host address taken from the name.<br /><br /> Sessions which are not in use and can no longer be reused are
 * removed periodically by a timer task.
 */
public class KerberosSessionContext implements SSLSessionContext {

	/**Default context to be used by all instances of default Kerberized socket factories
	 * in the virtual machine.
	 */
	private static KerberosSessionContext defaultContext = new KerberosSessionContext();

	/**Sets factory provided context as the new default for the virtual machine.
	 * 
	 * @param ctx  new default context
	 */
	public static void setDefaultContext(KerberosSessionContext ctx) {
		if (ctx == null) {
			throw new NullPointerException();
		}
		defaultContext = ctx;
	}

	/**Returns current default context. Initially returns new, empty context. Can be changed
	 * by calling {@link #setDefaultContext(KerberosSessionContext)}.
	 * 
	 * @return default context
	 */
	public static KerberosSessionContext getDefaultContext() {
		return defaultContext;
	}

	/**Default encryption type.
	 */
	private static final int DEFAULT_ETYPE = 1;

	/**Session checking interval, measured in milliseconds. Every check, the subsystem walks over the list
	 * of sessions and removes those that pass timeout.
	 */
	private static final int POLL_TIME = 15 * 1000;
	/**Default session timeout, measured in milliseconds. The value is set for new contexts, which aren't
	 * explicitly initialized.
	 */
	private static final int DEFAULT_SESSION_TIMEOUT = 5 * 60 * 1000;

	/**Name pattern for anonymous authentication.
	 */
	private static final Pattern DEFAULT_NAME_PATTERN = Pattern.compile("^default/([^@]+)@.*$");

	/**Global random number generator.
	 */
	private static final Random random = KrbUtil.getRandom();

	/**Converts byte array ID to 64-bit primitive integer. Array values are unpacked in
	 * big-endian order.
	 * 
	 * @param id    session ID as array (maximum length = 8)
	 * @return      session ID as number
	 */
	static Long idToKey(byte[] id) {
		if (id == null) {
			return null;
		}

		long key = 0;
		for (byte b: id) {
			key <<= 8;
			key |= (long) b & 0xFF;
		}
		return new Long(key);
	}

	/**Converts 64-bit integer to an 8-byte big-endian array (see {@link #idToKey(byte[])}).
	 * 
	 * @param ikey    session ID as number
	 * @return       session ID as array
	 */
	static byte[] keyToId(Long ikey) {
		long key = ikey.longValue();

		byte[] id = new byte[8];
		for (int i = 0; i < 8; ++i) {
			if (key == 0) break;
			id[7 - i] = (byte) (key & 0xFF);
			key >>>= 8;
		}

		return id;
	}

	/* Map of sessions, key is session ID cast to 64-bit integer.
	 */
	private final Map<Long, KerberosSession> cache = new HashMap<Long, KerberosSession>();
	/* What form of encryption is used by the contexxt.
	 */
	private final int etype;
	/* User lookup interface.
	 */
	private final UserLookup lookup;
	/* User access logging interface.
	 */
	private final UserLog accessLog;
	/* Logging interface for warnings and errors.
	 */
	private final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.net");
	/* Session properties.
	 */
	private int timeout = DEFAULT_SESSION_TIMEOUT;
	private int cacheSize = 0;
	/* Session checking facilities.
	 */
	private final Timer checkTimer = new Timer(true);
	private TimerTask checkTask = null;

	/**Creates new context with encryption type taken as {@link KerberosSessionContext#DEFAULT_ETYPE}.
	 */
	public KerberosSessionContext() {
		this(DEFAULT_ETYPE);
	}

	/**Creates new context with encryption type taken from <i>etype</i>.
	 * 
	 * @param etype    encryption type
	 */
	public KerberosSessionContext(int etype) {
		this(etype, new NullUserLookup(), new NullUserLog());
	}

	/**Creates new context with user lookup instance provided by <i>lookup</i>.
	 * 
	 * @param lookup    user lookup instance
	 * @param accessLog    user access log
	 */
	public KerberosSessionContext(UserLookup lookup, UserLog accessLog) {
		this(DEFAULT_ETYPE, lookup, accessLog);
	}

	/**Creates new context with user lookup instance provided by <i>lookup</i>
	 * and encryption type set up via <i>etype</i>.
	 * 
	 * @param etype    encryption type
	 * @param lookup    user lookup instance
	 * @param accessLog    user access log
	 */
	public KerberosSessionContext(int etype, UserLookup lookup, UserLog accessLog) {
		if ((lookup == null) || (accessLog == null)) {
			throw new NullPointerException();
		}
		KrbCipher.getName(etype);	// Call getName() to test the provided etype
		this.etype = etype;
		this.lookup = lookup;
		this.accessLog = accessLog;
	}

	/**Returns default encryption type, which is used by all subsequently
	 * created sessions.
	 * @return encryption type
	 */
	public int getEncryptionType() {
		return etype;
	}

	/**Returns a session, having the same ID.
	 * 
	 * @param id    session ID
	 * @return    session if found, else <b>null</b>
	 */
	@Override
	public SSLSession getSession(byte[] id) {
		return cache.get(idToKey(id));
	}
	
	/**Returns a copy of sessions set.
	 * 
	 * @return  copy of all sessions in this context
	 */
	synchronized public Collection<SSLSession> getSessions() {
		return new HashSet<SSLSession>(cache.values());
	}

	/**Creates and returns an enumeration of the IDs of the sessions, which are contained
	 * in this context.
	 */
	@Override
	synchronized public Enumeration<byte[]> getIds() {
		Vector<byte[]> vec = new Vector<byte[]>(cache.size());
		for (KerberosSession session: cache.values()) {
			vec.add(session.getId());
		}
		return vec.elements();
	}

	/**Updates session timeout. Negative values are invalid and cause exception. Value should be taken
	 * in seconds. The argument is translated into milliseconds, which are used by the timer.
	 * Zero means no timeout.
	 */
	@Override public void setSessionTimeout(int seconds) {
		if (seconds < 0) {
			throw new IllegalArgumentException();
		}
		timeout = seconds * 1000;
	}

	@Override public int getSessionTimeout() {
		return timeout / 1000;
	}

	@Override public void setSessionCacheSize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException();
		}
		cacheSize = size;
	}

	@Override public int getSessionCacheSize() {
		return cacheSize;
	}

	/**Removes <i>session</i> from the inner map and automatically destroys those associated principals
	 * which implement <tt>Destroyable</tt>. The associated peer principal is also reported to the
	 * access logger, provided by <tt>accessLog</tt>. <b>Note:</b> The session isn't invalidated, so
	 * appropriate methods from <tt>KerberosSession</tt> should be called by the client
	 * if further invalidation is necessary.
	 * 
	 * @param session
	 */
	synchronized void removeSession(KerberosSession session) {
		if (!cache.values().remove(session)) {
			return;
		}
		log.fine("Disposed session " + Long.toHexString(session.getNumericId()));
		try {
			Principal perr = session.getPeerPrincipal();
			accessLog.signOut(perr);
			if (perr instanceof Destroyable) {
				((Destroyable) perr).destroy();
			}
		} catch (SSLPeerUnverifiedException ex) {
			/* Peer principal isn't set, nothing to sign out or destroy.
			 */
		} catch (DestroyFailedException ex) {
			log.log(Level.WARNING, "Can't destroy peer principal", ex);
		}
		try {
			Principal princ = session.getLocalPrincipal();
			if ((princ != null) && (princ instanceof Destroyable)) {
				((Destroyable) princ).destroy();
			}
		} catch (DestroyFailedException ex) {
			log.log(Level.WARNING, "Can't destroy local principal", ex);
		}
		if (cache.isEmpty() && (checkTask != null)) {
			checkTask.cancel();
			checkTask = null;
			checkTimer.purge();
		}
	}

	/**Tests if the session is in valid (non-timed out) state, i.e. it can be reused by
	 * subsequent handshakes. The test also involves {@link SSLSession#isValid()}.
	 * 
	 * @param session    session to test
	 * @return    <b>true</b> if session is valid and is not timed out
	 */
	boolean canReuse(KerberosSession session) {
		return session.isValid() &&
			((timeout == 0) || ((session.getLastAccessedTime() + timeout) > System.currentTimeMillis()));
	}

	/**Searches the context for a reusable session with the given peer host, port, local principal and
	 * (if <i>sessionId</i> is set) session ID, or creates a new one with appropriate parameters.<br/><br/>
	 * A found session must have the expected peer principal and encryption type, otherwise an exception
	 * is thrown. If no session is found and <i>create</i> is not set, or the cache size limit is reached,
	 * an exception is thrown as well. A new session gets <i>sessionId</i> as its ID if given, otherwise a
	 * random ID not used by another session in this context.
	 * 
	 * @param localPrincipal	local principal name
	 * @param principal	peer principal name
	 * @param host	peer host
	 * @param port	peer port
	 * @param sessionId	known session ID, or <b>null</b>
	 * @param etype	encryption type
	 * @param create    create new session if not found
	 * @return	session, matching the descrption or a newly created valid session
	 */
	synchronized KerberosSession getSession(String localPrincipal, String principal,
			String host, int port, byte[] sessionId, int etype, boolean create)
		throws KerberosException, SSLHandshakeException
	{
		assert localPrincipal != null;
		assert principal != null;
		assert host != null;

		try {
			try {
				KrbCipher.getName(etype);	// Call getName() to test the provided etype
			} catch (IllegalArgumentException ex) {
				throw new KerberosException("Encryption type " + etype + " not supported");
			}
			if ((sessionId != null) && (sessionId.length > 8)) {
				throw new SSLHandshakeException("Invalid client's session ID");
			}

			/* First try to obtain session for the given principal and host if possible.
			 */
			String badLocPrinc = null;
			for (KerberosSession session: cache.values()) {
				if (!canReuse(session)) continue;
				if (!host.equals(session.getPeerHost())) continue;
				if (port != session.getPeerPort()) continue;
				if ((sessionId != null) && !Arrays.equals(sessionId, session.getId())) continue;

				if (!session.getOriginalLocalPrincipal().equals(localPrincipal)) {
					badLocPrinc = session.getOriginalLocalPrincipal();
					continue;
				}

				if (!session.getOriginalPeerPrincipal().equals(principal)) {
					log.severe(String.format(
							"Bad peer principal in shared session: found %s, expected %s.",
							session.getOriginalPeerPrincipal(), principal));
					throw new SSLHandshakeException("Bad peer principal in shared session");
				}

				if (etype != session.getEncryptionType()) {
					throw new SSLHandshakeException("Different encryption type in the shared session");
				}

				return session;
			}
			if (badLocPrinc != null){
				log.info(String.format(
					"*Bad local principal in shared session: found %s, expected %s.",
					badLocPrinc, localPrincipal));
			}


			if (!create) {
				throw new SSLHandshakeException("No shared sessions available");
			}

			if ((cacheSize > 0) && (cache.size() >= cacheSize)) {
				throw new SSLHandshakeException("Too many sessions");
			}

			/* It is appropriate to create brand new session now.
			 */
			Long key;
			if (sessionId == null) {
				do {
					key = new Long(random.nextLong());
				} while (cache.containsKey(key));
			} else {
				key = idToKey(sessionId);
				if (cache.containsKey(key)) {
					throw new SSLHandshakeException("Duplicated session ID");
				}
			}

			/* First of all check whether the requested principal is default.
			 */
			Principal princ;
			Matcher match = DEFAULT_NAME_PATTERN.matcher(principal);
			if (match.matches()) {
				/* Anonymous authentication, look the user up by host address.
				 */
				String hostName = match.group(1);
				try {
					princ = lookup.lookup(InetAddress.getByName(hostName));
				} catch (UnknownHostException ex) {
					throw new KerberosException("Unknown host '" + hostName + "'");
				}
				if (princ == null) {
					throw new KerberosException("Anonymous access denied from '" + hostName + "'");
				}
			} else {
				InetAddress ipaddr = null;
				try {
					ipaddr = InetAddress.getByName(host);
				} catch (UnknownHostException ex) {
					log.throwing("KerberosSessionContext", "getSession", ex);
				}
				princ = lookup.lookup(principal, ipaddr);
				if (princ == null) {
					throw new KerberosException("Access denied for the user '" + principal + "'");
				}
			}

			KerberosSession session = new KerberosSession(
					this, key,
					localPrincipal, new UserPrincipal(localPrincipal),
					principal, princ,
					host, port, etype);

			cache.put(key, session);
			log.fine("Created session " + Long.toHexString(key.longValue()));

			try {
				accessLog.signIn(session.getPeerPrincipal());
			} catch (SSLPeerUnverifiedException ex) {
				// Can't happen here
			}

			if (checkTask == null) {
				checkTask = new CheckTask();
				checkTimer.schedule(checkTask, POLL_TIME, POLL_TIME);
			}
			return session;
		} catch (SSLHandshakeException ex) {
			throw ex;
		}
	}

	/**A timer task for calling removeSession() when the session isn't in
	 * use and expires (timed out).
	 */
	class CheckTask extends TimerTask {
		@Override
		public void run() {
			synchronized (KerberosSessionContext.this) {
				Set<KerberosSession> expired = new HashSet<KerberosSession>();
				for (KerberosSession session: cache.values()) {
					if (!session.isInUse() && !canReuse(session)) {
						expired.add(session);
					}
				}
				for (KerberosSession session: expired) {
					removeSession(session);
				}
			}
		}
	}

	static class NullUserLookup extends UserLookup {
		@Override public Principal lookup(String principal) {
			return new UserPrincipal(principal);
		}
		@Override public Principal lookup(InetAddress address) {
			return null;
		}
	}

	static class NullUserLog extends UserLog {
		@Override public void signIn(Principal principal) {}
		@Override public void signOut(Principal principal) {}
	}
}
