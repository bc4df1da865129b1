package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.proto.KrbCipher;
import gov.velvetro.controls.kerberos.proto.KrbPriv;
import gov.velvetro.controls.kerberos.proto.KrbUtil;

import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionBindingEvent;
import javax.net.ssl.SSLSessionBindingListener;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

/**
 * <tt>SSLSession</tt> implementation capable of not only holding SSL session data, but also of precise resource
 * disposal.<br /><br /> When the session reaches the point that its resources are no longer needed (i.e. the session is
 * removed from the session context), the associated local and peer principals are automatically destroyed. This
 * ensures that sensitive data are immediately purged from memory when they become obsolete.<br /><br /> The engine
 * (instance of <tt>SSLEngine</tt> or its subclass) must register itself with the session, by calling {@link
 * #registerOwner(KerberosEngine)}, and unregister upon closing, by calling {@link #unregisterOwner(KerberosEngine)}.
 */
public class KerberosSession implements SSLSession {

	/**Predefined protocol string for Kerberized channels.
	 *
	 */
	private static final String PROTOCOL_NAME = "KRB5";

	/* Session property map.
	 */
	private final Map<String, Object> props = new HashMap<String, Object>();
	/* Associated engines (instances of KerberosEngine).
	 */
	private final Set<KerberosEngine> owners = new HashSet<KerberosEngine>();
	/* Session's ID. For session lookup, the ID is treated as 64-bit unsigned integer
	 * rather than byte array.
	 */
	private final Long id;
	/* Session context.
	 */
	private final KerberosSessionContext context;
	/* Session defining parameters.
	 */
	private final long creationTime = System.currentTimeMillis();
	private final String orgLocalPrinc;
	private final String orgPeerPrinc;
	private final String peerHost;
	private final int peerPort;
	private final int etype;
	/* Session's dynamic properties.
	 */
	private long accessTime = creationTime;
	private boolean valid = true;
	private Principal localPrinc;
	private Principal peerPrinc;

	/**Initializes inner fields from parameters.
	 * 
	 * @param context		session context
	 * @param id			session ID
	 * @param orgLocalPrinc original local principal
	 * @param localPrinc	local principal
	 * @param orgPeerPrinc	original peer principal (as specified in user's credentials)
	 * @param peerPrinc		peer principal
	 * @param peerHost		peer's host name/IP
	 * @param peerPort		peer's port
	 * @param etype			encryption type
	 */
	public KerberosSession(KerberosSessionContext context, Long id,
			String orgLocalPrinc, Principal localPrinc, String orgPeerPrinc, Principal peerPrinc,
			String peerHost, int peerPort, int etype) {
		this.context = context;
		this.id = id;
		this.orgLocalPrinc = orgLocalPrinc;
		this.localPrinc = localPrinc;
		this.orgPeerPrinc = orgPeerPrinc;
		this.peerPrinc = peerPrinc;
		this.peerHost = peerHost;
		this.peerPort = peerPort;
		this.etype = etype;
	}

	/**Creates new session by taking peer's host name and port. Session key and principals remain
	 * <b>null</b>, session is in invalid state.
	 * 
	 * @param context
	 * @param peerHost
	 * @param peerPort
	 */
	KerberosSession(KerberosSessionContext context, String peerHost, int peerPort) {
		this(context, null, null, null, null, null, peerHost, peerPort, 0);
		invalidate();
	}

	void updateAccessTime() {
		accessTime = System.currentTimeMillis();
	}

	void registerOwner(KerberosEngine owner) {
		owners.add(owner);
		updateAccessTime();
	}

	void unregisterOwner(KerberosEngine owner) {
		owners.remove(owner);
		if (!isInUse() && !valid) {
			context.removeSession(this);
		}
		updateAccessTime();
	}

	/**Returns <b>true</b> if this session is associated with at least one engine, which is considered to be
	 * active.
	 * 
	 * @return    <b>true</b> if session is active
	 */
	public boolean isInUse() {
		return !owners.isEmpty();
	}

	/**Returns local principal used to construct the session. May differ from the current local principal,
	 * because the latter can be updated.
	 * 
	 * @return    original local principal
	 */
	String getOriginalLocalPrincipal() {
		return orgLocalPrinc;
	}

	/**Returns peer principal used to construct the session. May differ from the current peer principal, because
	 * the latter can be updated.
	 * 
	 * @return    original peer principal
	 */
	String getOriginalPeerPrincipal() {
		return orgPeerPrinc;
	}

	/**Sets new local principal.
	 * 
	 * @param localPrinc    new local principal.
	 */
	void updateLocalPrincipal(Principal localPrinc) {
		this.localPrinc = localPrinc;
	}

	/**Sets new peer principal.
	 * 
	 * @param peerPrinc    new peer principal.
	 */
	void updatePeerPrincipal(Principal peerPrinc) {
		this.peerPrinc = peerPrinc;
	}

	/**Returns session ID is in byte array format. THe conversion is performed by {@link
	 * KerberosSessionContext#keyToId(Long)}.
	 * 
	 * @return  session ID
	 */
	@Override
	public byte[] getId() {
		return id == null ? null : KerberosSessionContext.keyToId(id);
	}

	/**Returns session's numeric ID.
	 * 
	 * @return	session's ID
	 */
	public long getNumericId() {
		return id;
	}

	@Override
	public SSLSessionContext getSessionContext() {
		return context;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	/**Returns time of last update by one of associated engines, measured in milliseconds, elapsed from 1970-01-01 00:00.
	 * 
	 * @return    access time
	 */
	@Override
	public long getLastAccessedTime() {
		return accessTime;
	}

	@Override
	public void invalidate() {
		valid = false;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	/**Binds object to this session. If there is another object, bound under the same name, that object
	 * is replaced by this one. After that every <tt>SSLSessionBindingListener</tt>, which is bound to
	 * this session, is notified.
	 * 
	 * @param name    attribute name
	 * @param value    attribute value
	 */
	@Override
	public void putValue(String name, Object value) {
		if ((name == null) || (value == null)) {
			throw new IllegalArgumentException();
		}
		synchronized (props) {
			props.put(name, value);

			SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, name);
			for (Object obj: props.values()) {
				if (obj instanceof SSLSessionBindingListener) {
					((SSLSessionBindingListener) obj).valueBound(event);
				}
			}
		}
	}

	/**Returns value, bound to this object under the given <i>name</i>.
	 * 
	 * @param name    attribute name
	 * @return    attribute value
	 */
	@Override
	public Object getValue(String name) {
		return props.get(name);
	}

	/**Removes an attribute with the given <i>name</i>. After that, if there was an object, bound
	 * under the name, and the object is <tt>SSLSessionBindingListener</tt>, this object is
	 * notified. Then all <tt>SSLSessionBindingListener</tt>\'s in the session are notified in
	 * an unspecified order (the order, in which attributes are kept in the inner map).
	 * 
	 * @param name    attribute name
	 */
	@Override
	public void removeValue(String name) {
		if (name == null) {
			throw new IllegalArgumentException();
		}
		synchronized (props) {
			Object obj = props.remove(name);
			if (obj != null) {
				SSLSessionBindingEvent event = new SSLSessionBindingEvent(this, name);
				if (obj instanceof SSLSessionBindingListener) {
					((SSLSessionBindingListener) obj).valueUnbound(event);
				}
				for (Object o: props.values()) {
					if (o instanceof SSLSessionBindingListener) {
						((SSLSessionBindingListener) o).valueBound(event);
					}
				}
			}
		}
	}

	@Override
	public String[] getValueNames() {
		return props.keySet().toArray(new String[0]);
	}

	@Override
	public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
		throw new SSLPeerUnverifiedException("Not certificate-based cipher suite");
	}

	@Override
	public Certificate[] getLocalCertificates() {
		return null;
	}

	@Override
	public javax.security.cert.X509Certificate[] getPeerCertificateChain() throws SSLPeerUnverifiedException {
		throw new SSLPeerUnverifiedException("Not certificate-based cipher suite");
	}

	/**Returns local principal, associated with this session. The principal can be replaced by
	 * calling {@link #updateLocalPrincipal(Principal)}.
	 * 
	 * @return    local principal.
	 */
	@Override
	public Principal getLocalPrincipal() {
		return localPrinc;
	}

	/**Returns peer's Kerberos principal, associated with this session. The principal can be replaced by
	 * calling {@link #updatePeerPrincipal(Principal)}.
	 * 
	 * @throws SSLPeerUnverifiedException    if peer hasn't yet authenticated (the principal isn't set)
	 */
	@Override
	public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
		if (peerPrinc == null) {
			throw new SSLPeerUnverifiedException("Peer is not yet autenticated");
		}
		return peerPrinc;
	}

	/**Returns Kerberos encryption type, associted with the channel.
	 * 
	 * @return    Kerberos encryption type
	 */
	public int getEncryptionType() {
		return etype;
	}

	/**Returns short name (identifier) of this session's cipher suite.
	 */
	@Override
	public String getCipherSuite() {
		return KrbCipher.getName(etype);
	}

	/**Returns name for the channel protocol, in this case "KRB5".
	 * 
	 * @see KerberosSession#PROTOCOL_NAME
	 */
	@Override
	public String getProtocol() {
		return PROTOCOL_NAME;
	}

	/**Returns the host name or IP address of the peer, as given when the session was created. Does not
	 * make an additional reverse name resolution.
	 * 
	 * @return peer's host name/IP address
	 */
	@Override
	public String getPeerHost() {
		return peerHost;
	}

	/**Returns peer's port, as given when the session was created.
	 * 
	 * @return peer's TCP port number
	 */
	@Override
	public int getPeerPort() {
		return peerPort;
	}

	@Override
	public int getPacketBufferSize() {
		return KrbPriv.getPacketBufferSize();
	}

	@Override
	public int getApplicationBufferSize() {
		return KrbPriv.getApplicationBufferSize();
	}

	/**Returns a string containing some of the session data. Useful for logging (not recommended
	 * for anything else).
	 */
	@Override
	public String toString() {
		return String.format(
			"KerberosSession[id=%x;etype=%d(%s);peer=%s:%d;peer-princ=%s;local-princ=%s;created=%s;accessed=%s,valid=%s]",
			id, etype, getCipherSuite(), peerHost, peerPort, peerPrinc, localPrinc,
			KrbUtil.dump(new Date(creationTime)), KrbUtil.dump(new Date(accessTime)), valid
		);
	}
}
