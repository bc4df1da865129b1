/*
 * Accepts connections as Kerberos sockets: each accepted connection becomes a KerberosSocket that
 * gets this server's service name, subject, client mode and (if set) session context, and has its
 * handshake run before it is returned. An IOException during setup or handshake closes that
 * socket. Other exceptions are logged and rethrown as an IOException naming the peer address.
 */
package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.proto.KrbUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

public class KerberosServerSocket extends ServerSocket {
  
  
  /**
   * This constructor leaves the socket unbound, so bind must be called before accept, which
   * otherwise throws a SocketException.
   */
  public KerberosServerSocket(String serviceName) throws IOException {
    if(serviceName == null) throw new NullPointerException();
    this.serviceName = serviceName;
  }
  
  public KerberosServerSocket(String serviceName,int port) throws IOException {
    super(port);
    if(serviceName == null) throw new NullPointerException();
    this.serviceName = serviceName;
  }
  
  public KerberosServerSocket(String serviceName, int port, int backlog) 
    throws IOException {
    super(port,backlog);
    if(serviceName == null) throw new NullPointerException();
    this.serviceName = serviceName;
  }
  
  public KerberosServerSocket(String serviceName, int port, int backlog,
                              InetAddress bindAddress) 
    throws IOException {
    super(port,backlog,bindAddress);
    if(serviceName == null) throw new NullPointerException();
    this.serviceName = serviceName;
  }
  
  
  
  public void setUseClientMode(boolean clientMode) {
    this.clientMode = clientMode;
  }
  
  public boolean getUseClientMode() {
    return clientMode;
  }

  
  
  public void setSessionContext(KerberosSessionContext context) {
    if(context == null) throw new NullPointerException();
    this.context = context;
  }
  

  
  private final String serviceName;
  
  /**
   * Read once at construction; every accepted socket shares this subject.
   */
  private final Subject subject = KrbUtil.getSubject();
  
  private final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.net");
  
  private boolean clientMode = false;
  
  /**
   * While null, accepted sockets are left with whatever context KerberosSocket uses by default.
   */
  private KerberosSessionContext context = null;
  

  @Override
  public Socket accept() throws IOException {
    // Stays null if the failure happens before implAccept connects the socket, so log messages
    // then show "null" as the source.
    InetAddress src = null;
    try {
      
      if(isClosed()) throw new SocketException("Socket is closed");
      if(!isBound()) throw new SocketException("Socket is not bound yet");
      
      KerberosSocket socket = new KerberosSocket(serviceName,subject,(SocketImpl)null);
      try {
        
        socket.setUseClientMode(clientMode);
        if(context != null) socket.setSessionContext(context);
        
        implAccept(socket);
        src = socket.getInetAddress();
        
        // The handshake runs on the calling thread, so accept blocks until it completes or fails.
        socket.handshake();
        return socket;
        
      } catch(IOException e) {
        socket.close();
        throw e;
      }
    }
    catch(Exception e) {
      // IOExceptions are logged only at config level without a stack trace and are rethrown
      // unchanged.
      if(e instanceof IOException) {
        log.config("Can't accept connection form "+src+": "+e.getMessage());
        throw (IOException)e;
      }
      
      log.log(Level.SEVERE,"Can't accept connection form "+src,e);
      IOException ioe = new IOException("Can't accept connection from "+src);
      ioe.initCause(e);
      throw ioe;
    }
  }
}
