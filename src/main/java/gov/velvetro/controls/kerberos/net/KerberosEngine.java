package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.proto.ApReply;
import gov.velvetro.controls.kerberos.proto.ApRequest;
import gov.velvetro.controls.kerberos.proto.Authenticator;
import gov.velvetro.controls.kerberos.proto.Enigma;
import gov.velvetro.controls.kerberos.proto.KdcTransport;
import gov.velvetro.controls.kerberos.proto.KerberosException;
import gov.velvetro.controls.kerberos.proto.KrbCipher;
import gov.velvetro.controls.kerberos.proto.KrbPriv;
import gov.velvetro.controls.kerberos.proto.KrbUtil;
import gov.velvetro.controls.kerberos.proto.Ticket;
import gov.velvetro.controls.kerberos.proto.TypedData;
import gov.velvetro.controls.tools.asn.AsnEntry;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.security.auth.DestroyFailedException;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosKey;

/**
 * KerberosEngine is a Kerberos V5 implementation of {@link SSLEngine}.
 * <p>
 * The handshake is an AP-REQ / AP-REP exchange: the client sends an AP-REQ
 * built from its service ticket, the server answers with an AP-REP (or with
 * a KRB-ERROR if the request is rejected). Both sides exchange subkeys
 * and initial sequence numbers in the handshake; after it application data
 * is sent as KRB-PRIV messages encrypted with those subkeys.
 * <p>
 * Cipher suites and protocols are not used: the corresponding getters
 * return {@code null} and the setters throw
 * {@link UnsupportedOperationException}.
 */
public class KerberosEngine extends SSLEngine {
  
  
  
  /**
   * Creates a Kerberos engine with a specific destination {@code host:port},
   * a specific {@code serviceName}, and a default context.
   * 
   * @param host  peer host name
   * @param port  peer port
   * @param serviceName  Kerberos service name
   * @throws GeneralSecurityException if the initial session can't be created
   */
  public KerberosEngine(String host, int port, String serviceName) 
    throws GeneralSecurityException 
  {
    this(host,port,serviceName,null);
  }
  
  
  
  /**
   * Creates a Kerberos engine with a specific destination {@code host:port},
   * a specific {@code serviceName}, and a specific session context.
   * 
   * @param host  peer host name
   * @param port  peer port
   * @param serviceName  Kerberos service name
   * @param context  KerberosSession cache, {@code null} for the default one
   * @throws GeneralSecurityException if the initial session can't be created
   */
  public KerberosEngine(String host, int port, String serviceName, 
                        KerberosSessionContext context) 
    throws GeneralSecurityException
  {
    this(host,port,serviceName,context,null);
  }
  


  /**
   * Creates a Kerberos engine with a specific destination {@code host:port} and
   * {@code serviceName}, specific cache, and a specific subject.
   * 
   * @param host  peer host name
   * @param port  peer port
   * @param serviceName  Kerberos service name
   * @param context  KerberosSession cache, {@code null} for the default one
   * @param subject  the authenticated client information; {@code null} for default
   * @throws GeneralSecurityException if the initial session can't be created
   */
  public KerberosEngine(String host, int port, String serviceName, 
                        KerberosSessionContext context, Subject subject) 
    throws GeneralSecurityException 
  {
    super(host,port);
    
    if(host == null) throw new IllegalArgumentException("Peer host is null");
    if(serviceName == null) 
      throw new IllegalArgumentException("Service name is null");

    this.serviceName = serviceName;
    this.context = (context != null) ? context : 
                      KerberosSessionContext.getDefaultContext();
    this.subject = (subject != null) ? subject : KrbUtil.getSubject();
    
    // placeholder session until a handshake is complete
    this.initSession = new KerberosSession(context,host,port); 
    this.session = initSession;
  }
  
  
  private enum State { VIRGIN,      SEND_REQ,
                       RECV_REQ,    SEND_REP, RECV_REP,
                       SEND_ERR,    READY };
  
  private static final Random random = KrbUtil.getRandom();
  
  // Kerberos ticket lifetime in ms, used when we obtain a new ticket
  private static final int TICKET_LIFETIME =
    Integer.parseInt(System.getProperty(
      "gov.velvetro.controls.kerberos.net.ticket-lifetime","3600000")); 
  
  // engine logger
  private final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.net");
  
  // engine keys
  private final Enigma encryptor = new Enigma(Cipher.ENCRYPT_MODE);
  private final Enigma decryptor = new Enigma(Cipher.DECRYPT_MODE);
  
  // Kerberos service name
  private final String serviceName;
  
  // local client subject (keys)
  private final Subject subject;
  
  // session context
  private final KerberosSessionContext context;
  
  // an "abstract" session until a handshake is complete, or after disposal
  private final KerberosSession initSession;
  
  // can a new session be created if context cache doesn't have one?
  private boolean canCreateSession = true;
  
  // current session object: kerberized, or initSession
  private KerberosSession session = null;
  

  private State state = State.VIRGIN;
  
  // Kerberos ticket and AP-REQ starting and finishing mutual authentication
  private Ticket ticket = null;
  private ApRequest apRequest = null;
  private ApReply apReply = null;
  
  // server: error to be sent to the client
  private KerberosException krbError = null;
  
  // handy Kerberos engine state
  private boolean inboundDone = false;
  private boolean outboundDone = false;
  
  // sequence numbers
  private long recvSeq = 0L;
  private long sendSeq = 0L;
  
  // usage attributes
  private boolean clientMode = true;
  private boolean wantAuth = false;     // for SSLEngine API compatibility
  private boolean needAuth = false;
  
  
  @Override
  public void setUseClientMode(boolean clientMode) {
    if(this.clientMode == clientMode) return;
    if(state != State.VIRGIN)
      throw new IllegalStateException("Can't change client mode "+
                                      "after a handshake has been made");
    this.clientMode = clientMode;
  }
  

  @Override
  public boolean getUseClientMode() {
    return clientMode;
  }
  
  
  @Override
  public void setNeedClientAuth(boolean needAuth) {
    this.needAuth = needAuth;
    wantAuth = false;
  }
  
  
  @Override
  public boolean getNeedClientAuth() {
    return needAuth;
  }

  
  @Override
  public void setWantClientAuth(boolean wantAuth) {
    this.wantAuth = wantAuth;
    needAuth = false;
  }

  
  @Override
  public boolean getWantClientAuth() {
    return wantAuth;
  }

  
  @Override
  public void setEnableSessionCreation(boolean canCreateSession) {
    this.canCreateSession = canCreateSession;
  }

  
  @Override
  public boolean getEnableSessionCreation() {
    return canCreateSession;
  }

  
  @Override
  public void beginHandshake() throws SSLException {
    if(state != State.VIRGIN) throw new IllegalStateException("Handshake already done");
    
    state = clientMode ? State.SEND_REQ : State.RECV_REQ;
  }

  
  @Override
  public HandshakeStatus getHandshakeStatus() {
    switch(state) {
      case SEND_REQ:
      case SEND_REP:
      case SEND_ERR:
        return HandshakeStatus.NEED_WRAP;
        
      case RECV_REQ:
      case RECV_REP:
        return HandshakeStatus.NEED_UNWRAP;
      
      case READY:
        return HandshakeStatus.FINISHED;
        
      default:
        return HandshakeStatus.NOT_HANDSHAKING;
    }
  }

  
  /**
   * Produces the next outbound message: KRB_AP_REQ, KRB_AP_REP or KRB_ERROR
   * during the handshake, or a KRB_PRIV message made from application data
   * once the handshake is complete.
   * <p>
   * A KRB_PRIV message is made from the first source buffer that has
   * remaining data.
   * 
   * @param srcs  application data buffers 
   * @param offset  the offset within the buffer array of the first buffer 
   *                from which bytes are to be retrieved
   * @param length  maximum number of buffers to be accessed
   * @param dst  destination buffer for the encoded message
   * @return SSL engine result
   * @throws SSLException  if the message can't be produced
   */
  @Override
  public SSLEngineResult wrap(ByteBuffer[] srcs, int offset, int length,
                              ByteBuffer dst)
      throws SSLException 
  {
    if(outboundDone)
      return new SSLEngineResult(SSLEngineResult.Status.CLOSED,
                                 HandshakeStatus.NOT_HANDSHAKING,
                                 0, 0);
    
    if(state == State.VIRGIN) beginHandshake();
    
    try {
      try {
        switch(state) {
          case SEND_REQ:
            return sendApRequest(dst);
            
          case SEND_REP:
            return sendApReply(dst);
            
          case SEND_ERR:
            return sendKrbError(dst);
            
          case RECV_REQ:
          case RECV_REP:
            return new SSLEngineResult(SSLEngineResult.Status.OK,
                                       HandshakeStatus.NEED_UNWRAP,
                                       0, 0);
            
          case READY:
            return sendApMessage(srcs,offset,length,dst);
            
          default:
            throw new IllegalStateException(String.valueOf(state));
        }
      }
      catch(SSLException e) {
        throw e;
      }
      catch(IOException e) {
        throw new SSLException(e);
      }
      catch(KerberosException e) {
        throw new SSLException(e);
      }
      catch(BufferUnderflowException e) {
        return new SSLEngineResult(SSLEngineResult.Status.BUFFER_UNDERFLOW,
                                   getHandshakeStatus(),
                                   0, 0);
      }
      catch(BufferOverflowException e) {
        return new SSLEngineResult(SSLEngineResult.Status.BUFFER_OVERFLOW,
                                   getHandshakeStatus(),
                                   0, 0);
      }
    }
    catch(SSLException e) {
      closeOutbound();
      throw e;
    }
  }
  

  
  private SSLEngineResult sendApRequest(ByteBuffer dst)
      throws SSLException, KerberosException, IOException 
  {
    assert clientMode;
    
    boolean gotTicket = false;
    
    // obtain Kerberos ticket for the service
    
    if(subject != null) {
      try {
        ticket = KdcTransport.obtainTicket(serviceName, 
                                           0,
                                           TICKET_LIFETIME,
                                           subject);        
        gotTicket = true;
      }
      catch(Exception e) {
        log.log(Level.FINEST, "Can not obtain Kerberos ticket", e);
      }
    }
    
    if(ticket == null) {
      log.config("KERBEROS TICKET NOT FOUND ON THE LOCAL HOST");
      ticket = new FakeTicket(serviceName, TICKET_LIFETIME);
    }
    
    // obtain a client session corresponding to our new credentials
    session = context.getSession(ticket.getClientName(),ticket.getServerName(),
                                 getPeerHost(), getPeerPort(), // use this constant host:port info
                                 null,
                                 gotTicket ? context.getEncryptionType() : 0,
                                 canCreateSession);
    // we have to register for session invalidations
    session.registerOwner(this);
    
    // don't forget about sequence number in client authenticator
    sendSeq = random.nextInt() & 0xffffffffL;
    
    // create new authenticator and ap-request
    apRequest = new ApRequest(4,
         new Authenticator(ticket.getClientName(),
                           new TypedData(-1,session.getId()), 
                           createKey(), sendSeq),
         ticket);
    
    encryptor.addKey(apRequest.getAuthenticator().getSubkey());
    
    log.finer(String.format("Sending %s to %s:%d", apRequest, getPeerHost(),getPeerPort()));
    int produced = apRequest.toAsn(ticket.getSessionKey()).derEncode(dst);
    
    state = State.RECV_REP; 
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NEED_UNWRAP,
                               0, produced);
  }
  

  
  private SSLEngineResult receiveApRequest(ByteBuffer src)
      throws SSLException, KerberosException, IOException 
  {
    assert !clientMode;
    
    int pos = src.position();
    
    Set credentials;
    if(subject != null) credentials = subject.getPrivateCredentials(KerberosKey.class);
    else credentials = new HashSet();
    
    // without required client authentication an empty key is accepted too
    if(!needAuth) credentials.add(new KerberosKey(null,new byte[0],0,0));
    
    try {
      apRequest = ApRequest.newInstance(AsnEntry.derParse(src), credentials);
    }
    finally {
      credentials.clear();
    }
    
    int consumed = src.position() - pos;
    
    log.finer(String.format("Received %s from %s:%d", apRequest, getPeerHost(),getPeerPort()));
    
    this.ticket = apRequest.getTicket();
    
    InetAddress[] addr = ticket.getClientAddresses();
    if(addr != null && addr.length > 0 ) {
      
      // if there are addresses, one of them (usually one) has to be 
      // the same as the peer's one
      boolean good = false;
      for(InetAddress ip : addr) {
        if(ip.equals(InetAddress.getByName(getPeerHost()))) {
          good = true;
          break;
        }
      }
      if(!good) 
        throw new KerberosException(38,
                                    "Incorrect ticket address");
    }
    
    if(!serviceName.equals(ticket.getServerName()))
      throw new KerberosException(35,
                                  "Incorrect service name");

    // the authenticator checksum, if present, carries the session id
    
    byte[]kab = null;
    
    TypedData checksum = apRequest.getAuthenticator().getChecksum();
    
    if(checksum != null) {
      if(checksum.getType() != -1)
        throw new SSLHandshakeException("Unrecognized checksum in AP-REQ");
      kab = checksum.getData(); 
    }
              
    KerberosKey kerberosKey = apRequest.getAuthenticator().getSubkey();
    if(kerberosKey == null) {
      log.warning("Peer did no provide subkey");
      kerberosKey = ticket.getSessionKey();
    }
    
    decryptor.addKey(kerberosKey);
    
    // now when everything is validated - get the session,
    // and make sure we'll be notified on the session invalidation
    session = context.getSession(ticket.getServerName(),ticket.getClientName(),
            getPeerHost(), getPeerPort(),
            kab, kerberosKey.getKeyType(), 
            canCreateSession);
    session.registerOwner(this);
    
    // sequence number expected in the first message from the client
    recvSeq = apRequest.getAuthenticator().getSequenceNumber();
    
    state = State.SEND_REP;
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NEED_WRAP,
                               consumed, 0);
  }
  
  
  
  private SSLEngineResult sendApReply(ByteBuffer dst)
      throws KerberosException, IOException 
  {
    assert !clientMode;
    sendSeq = random.nextInt() & 0xffffffffL;
    apReply = new ApReply(apRequest.getAuthenticator().getClientTime(),
                          createKey(), sendSeq);
    
    encryptor.addKey(apReply.getSubkey());
    
    log.finer(String.format("Sending %s to %s:%d", apReply, getPeerHost(),getPeerPort()));
    int produced = apReply.toAsn(ticket.getSessionKey()).derEncode(dst);
    
    state = State.READY;
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NEED_WRAP,
                               0, produced);
  }
  
  
  private SSLEngineResult receiveApReply(ByteBuffer src)
      throws KerberosException, IOException 
  {
    assert clientMode;
    
    int pos = src.position();
    
    apReply = ApReply.newInstance(AsnEntry.derParse(src), ticket.getSessionKey());
    
    int consumed = src.position() - pos;

    log.finer(String.format("Received %s from %s:%d", apReply, getPeerHost(),getPeerPort()));    
    
    // check the reply against ours
    if(!apReply.getClientTime().equals(apRequest.getAuthenticator().getClientTime()))
      throw new KerberosException(46, 
                                  "Mutual authentication failed");
    
    // save server sequence
    recvSeq = apReply.getSequenceNumber();
    
    // get server subkey (or use our session key)
    KerberosKey kerberosKey = apReply.getSubkey();
    if(kerberosKey == null) {
      log.warning("Peer did no provide subkey");
      kerberosKey = ticket.getSessionKey();
    }
    
    decryptor.addKey(kerberosKey);

    state = State.READY;
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NEED_UNWRAP,
                               consumed, 0);
  }
  
  
  
  private SSLEngineResult sendKrbError(ByteBuffer dst) throws IOException {
    
    log.finer(String.format("Sending KRB-ERROR \"%s\" to %s:%d", krbError.getMessage(),
                            getPeerHost(),getPeerPort()));
    int produced = krbError.toAsn(serviceName).derEncode(dst);
        
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NOT_HANDSHAKING,
                               0, produced);
  }
  
  
  
  private boolean debug(String msg) { log.finest(msg); return true; }
  
  
  
  private SSLEngineResult sendApMessage(ByteBuffer[] srcs,int offset,int length,
                                        ByteBuffer dst)
    throws KerberosException, IOException 
  {
    if(offset < 0 || length < 0 || (offset+length) > srcs.length) 
      throw new ArrayIndexOutOfBoundsException();

    int consumed = 0;
    int produced = 0;
    
    // only the first buffer with remaining data is sent
    for(int i = offset,endBuf = offset + length; i < endBuf; ++i) {
      ByteBuffer src = srcs[i];
      if(!src.hasRemaining()) continue;
      
      int pos = src.position();
      
      // create a KRB_PRIV message
      KrbPriv krbPriv = new KrbPriv(src,sendSeq,clientMode);
      
      consumed = (src.position() - pos);
      
      
      assert debug(String.format("Sending %s",krbPriv));
    
      try {
        produced = krbPriv.toAsn(encryptor).derEncode(dst);
      }
      catch(BufferOverflowException e) {
        src.position(pos); // nothing is sent, so nothing is consumed
        throw e;
      }
      
      // bump up sequence
      sendSeq = (sendSeq + 1L) & 0xffffffffL;
      
      break;
    }
    
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NOT_HANDSHAKING,
                               consumed, produced);
  }
  
  
  
  private SSLEngineResult receiveApMessage(ByteBuffer src,
                                           ByteBuffer[] dsts,int offset,int length)
    throws KerberosException, IOException 
  {
    if(offset < 0 || length < 0 || (offset+length) > dsts.length) 
      throw new ArrayIndexOutOfBoundsException();
    
    int pos = src.position();
    
    int consumed = 0;
    int produced = 0; 
    
    if(src.hasRemaining()) {
      
      KrbPriv krbPriv = KrbPriv.newInstance(AsnEntry.derParse(src), decryptor);
      
      assert debug(String.format("Received %s",krbPriv));
      
      // a client should receive messages only from a server, and vice versa
      if(krbPriv.isFromClient() == clientMode)
        throw new KerberosException(38,
                                    "Incorrect sender address");
      if(krbPriv.getSequenceNumber() != recvSeq)
        throw new KerberosException(42,
                                    "Message out of order");
    
      ByteBuffer data = krbPriv.getUserData();
      
      int room = 0;
      for(int i = offset, endArr = offset + length; i < endArr; ++i)
        room += dsts[i].remaining();
      if(room < data.remaining()) { // destination buffers are too small
        src.position(pos);
        throw new BufferOverflowException();
      }
      
      recvSeq = (recvSeq + 1L) & 0xffffffffL; // unsigned int
    
      // copy the KrbPriv data into the destination buffers in order
      for(int i = offset, endArr = offset + length; 
              i < endArr && data.hasRemaining(); ++i) {
        
        ByteBuffer dst = dsts[i];
      
        int len = Math.min(dst.remaining(), data.remaining());
      
        ByteBuffer tmp = data.slice();
        tmp.limit(len);
        dst.put(tmp);
        data.position(data.position()+len);
      
        produced += len;
      }
      consumed = src.position() - pos;
    }
    
    session.updateAccessTime();
    
    return new SSLEngineResult(SSLEngineResult.Status.OK,
                               HandshakeStatus.NOT_HANDSHAKING,
                               consumed, 
                               produced);
  }
  
  
  /**
   * Consumes the next inbound message: KRB_AP_REQ or KRB_AP_REP during
   * the handshake, or a KRB_PRIV message once the handshake is complete,
   * whose data are copied into the application buffers.
   * 
   * @see KerberosSocket
   * @param src  inbound messages from a peer
   * @param dsts  application buffers for decrypted messages
   * @param offset  the offset within the buffer array of the first destination buffer
   * @param length  maximum number of buffers to be accessed
   * @return SSL engine result
   * @throws SSLException  if the message can't be processed
   */
  @Override
  public SSLEngineResult unwrap(ByteBuffer src,ByteBuffer[] dsts,
                                int offset, int length)
      throws SSLException {
    
    if(inboundDone)
      return new SSLEngineResult(SSLEngineResult.Status.CLOSED,
                                 HandshakeStatus.NOT_HANDSHAKING,
                                 0, 0);
    
    if(state == State.VIRGIN) beginHandshake();
    
    try {
      try {
        switch(state) {
          case SEND_REQ:
          case SEND_REP:
            return new SSLEngineResult(SSLEngineResult.Status.OK,
                                       HandshakeStatus.NEED_WRAP,
                                       0, 0);
            
          case RECV_REQ:
            return receiveApRequest(src);
            
          case RECV_REP:
            return receiveApReply(src);
            
          case READY:
            return receiveApMessage(src,dsts,offset,length);
            
          default:
            throw new IllegalStateException(String.valueOf(state));
        }
      }
      catch(SSLException e) {
        throw e;
      }
      catch(IOException e) {
        throw new SSLException(e);
      }
      catch(KerberosException e) {
        // server: report the error to the client
        if(e.getServerName() == null && !clientMode) {
          krbError = e;
          state = State.SEND_ERR;
        }
        throw new SSLException(e);
      }
      catch(BufferUnderflowException e) {
        return new SSLEngineResult(SSLEngineResult.Status.BUFFER_UNDERFLOW,
                                   getHandshakeStatus(),
                                   0, 0);
      }
      catch(BufferOverflowException e) {
        return new SSLEngineResult(SSLEngineResult.Status.BUFFER_OVERFLOW,
                                   getHandshakeStatus(),
                                   0, 0);
      }
    }
    catch(SSLException e) {
      closeInbound();
      throw e;
    }
  }

  
  @Override
  public Runnable getDelegatedTask() {
    // no tasks in Kerberos
    return null;
  }

  @Override
  public String[] getSupportedCipherSuites() {
    // not using cipher suites in Kerberos
    return null;
  }

  @Override
  public String[] getEnabledCipherSuites() {
    // not using cipher suites in Kerberos
    return null;
  }

  @Override
  public void setEnabledCipherSuites(String[] suites) {
    // not using cipher suites in Kerberos
    throw new UnsupportedOperationException();
  }

  @Override
  public String[] getSupportedProtocols() {
    // not using protocols in Kerberos
    return null;
  }

  @Override
  public String[] getEnabledProtocols() {
    // not using protocols in Kerberos
    return null;
  }

  @Override
  public void setEnabledProtocols(String[] protocols) {
    // not using protocols in Kerberos
    throw new UnsupportedOperationException();
  }

  @Override
  public SSLSession getSession() {
    return session;
  }
  
  
  private void releaseSession() {
    if(ticket != null) {
      if(!clientMode) {
        try { ticket.destroy(); }
        catch(DestroyFailedException e) {
          log.log(Level.WARNING, "Can not destroy Authenticator in AP-REQUEST", e);
        }
      }
      ticket = null;
    }
    
    if(session != initSession) {
      session.unregisterOwner(this);
      session = initSession;
    }
  }
  
  private void releaseApRequest() {
    if(apRequest != null) {
      try {
        apRequest.getAuthenticator().destroy();
      }
      catch(DestroyFailedException e) {
        log.log(Level.WARNING, "Can not destroy Authenticator in AP-REQUEST", e);
      }
      apRequest = null;
    }
  }
  
  
  private void releaseApReply() {
    if(apReply != null) {
      try { apReply.destroy(); }
      catch(DestroyFailedException e) {
        log.log(Level.WARNING, "Can not destroy AP-REPLY", e);
      }
      apReply = null;
    }
  }
  
  
  @Override
  public void closeInbound() {
    if(inboundDone) return; // once enough, twice will be too much
    inboundDone = true;
    
    decryptor.destroy();
    if(clientMode) releaseApReply();
    else releaseApRequest();
    
    if(isOutboundDone()) releaseSession();
  }
  
  

  @Override
  public boolean isInboundDone() {
    return inboundDone;
  }
  
  

  @Override
  public void closeOutbound() {
    if(outboundDone) return; // once enough, twice will be too much
    outboundDone = true;
    
    encryptor.destroy();
    if(clientMode) releaseApRequest();
    else releaseApReply();
    
    if(isInboundDone()) releaseSession();
  }

  

  @Override
  public boolean isOutboundDone() {
    return outboundDone;
  }
  
  
  private KerberosKey createKey() {
    int keyType = session.getEncryptionType();
    byte[] key = new byte[KrbCipher.getKeySize(keyType)];
    random.nextBytes(key);
    KerberosKey kerberosKey = new KerberosKey(null,key,keyType,0);
    Arrays.fill(key,(byte)0);
    return kerberosKey;
  }
}
