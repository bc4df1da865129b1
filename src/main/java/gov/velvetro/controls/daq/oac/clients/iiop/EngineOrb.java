/*
 * Publishes an RMI-IIOP remote object under the name "EngineOrb" in a CosNaming service and
 * answers connect, disconnect, ping and echo calls by counting and logging them. Counters, the
 * trace flag and the amEngine flag are static, so they are shared by every instance.
 * reportStatistics() and clearStatistics() read and reset the counters, and main() exercises the
 * engine through an EngineUser.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EngineOrb extends PortableRemoteObject implements EngineOrbInterface {

  /**
   * Gates the trace output of every call except engineEcho, which always prints.
   */
  private static boolean classBugs = true;
  
  /**
   * Static totals over all instances; clearStatistics() zeroes four of them and leaves the report
   * counter running since class load.
   */
  private static int numConnect = 0;
  private static int numDisconnect = 0;
  private static int numPing = 0;
  private static int numEcho  = 0;
  private static int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;
  
  /**
   * Static, so it reflects the most recently constructed instance rather than each one.
   */
  private static boolean amEngine = false;
  
  private Iiop  clientStub;
 
  
  /**
   * The superclass constructor exports the object before it is bound. A naming failure is caught
   * and printed rather than thrown, so callers must check amEngine() to know whether publishing
   * worked.
   */
  public EngineOrb(Iiop client) throws RemoteException {
    super();
    this.clientStub = client;
    // This is set before the binding attempt and cleared again if publishing fails.
    amEngine = true;
    
    try {
      if ( classBugs)
        System.out.println(this+" creating registry for EngineOrb"); 
      Hashtable <String, String> env = new Hashtable <String, String> ();
      // Uses the JDK's CosNaming JNDI provider; the provider URL fixes which naming service
      // receives the binding.
      env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.cosnaming.CNCtxFactory");
      env.put(Context.PROVIDER_URL,"iiop://203.0.113.2:2810");

      Context initialNamingContext = new InitialContext(env);
      // rebind replaces any existing entry under this name, where bind would fail with
      // NameAlreadyBoundException.
      initialNamingContext.rebind("EngineOrb", this);
    }
    catch(Exception e) {
      System.out.println(this+": "+e.getMessage());
      e.printStackTrace();
      amEngine = false;
      return;
    }
    if ( classBugs)
      System.out.println(this+" published");
  }

  public static boolean amEngine() { return amEngine; }
  
  public String toString() { return "EngineOrb"; }

  /**
   * Ignores the reference and always accepts the user.
   */
  public boolean connectUser(EngineUserInterface engineUserRef ) throws RemoteException {
    numConnect++;
    if ( classBugs) 
      System.out.println(this+" connectUser");
    return true;
  }

  public void disconnectUser(EngineUserInterface engineUserRef) throws RemoteException {
    numDisconnect++;
    if ( classBugs) 
      System.out.println(this+" disconnectUser");
  }
  
  public void enginePing( ) throws RemoteException { 
    numPing++;
    if ( classBugs ) 
      System.out.println(this+" ping");
  }

  public void engineEcho(String s) throws RemoteException { 
    numEcho++;
    System.out.println(this+" engineEcho: "+s); 
  }

  public static boolean isClassBugs() { return classBugs; }
  
  public static void setClassBugs(boolean onOff) { classBugs = onOff; }

  /**
   * The report counter is bumped first, so the report includes this call, and zero counters are
   * left out. After two pings since start, the first report lists numPing: 2 and
   * numReportStatistics: 1 on CRLF-separated, tab-indented lines.
   */
  public static String reportStatistics () {
    numReportStatistics++;
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("\r\nEngineOrb:");
    if ( numConnect != 0)
      returnBuffer.append("\r\n\tnumConnect: "+numConnect);
    if ( numDisconnect != 0)
      returnBuffer.append("\r\n\tnumDisconnect: "+numDisconnect);
    if ( numPing != 0)
      returnBuffer.append("\r\n\tnumPing: "+numPing);
    if ( numEcho != 0)
      returnBuffer.append("\r\n\tnumEcho: "+numEcho);
    // Appears only once clearStatistics() has run.
    if ( lastClearedStatistics != null)
      returnBuffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
    if ( numReportStatistics != 0)
      returnBuffer.append("\r\n\tnumReportStatistics: "+numReportStatistics);      
    returnBuffer.append("\r\n");
    return returnBuffer.toString();    
  }
  
  public static void clearStatistics() {
    lastClearedStatistics = new Date();
    numConnect = 0;
    numDisconnect = 0;
    numPing = 0;
    numEcho  = 0;    
  }
  
  /**
   * Builds an engine with no client, drives a ping and an echo through EngineUser, runs the
   * stringified-reference test, then sleeps ten seconds before returning.
   */
  public static void main (String[] args) {
    
    try {
      
      System.out.println("main, creating EngineOrb");
      try {
        // Exceptions from construction are ignored so the rest of the sequence still runs.
        new EngineOrb( null);
       } catch (Exception x) { }
   
      System.out.println("main, creating EngineUser");
      EngineUser user = new EngineUser("onLocalHost");
      
      System.out.println("main, forcing a ping");
      user.enginePing();
      
      System.out.println("main, forcing an echo");
      user.engineEcho("main, echo test");

      System.out.println("try a stringified reference");
      OtherIDLTests.stringified();
      
      System.out.println("main, sleep 10 seconds, then exit");
      Thread.sleep(10000);
      
    } catch(Exception e) {
      System.out.println("main, exception: " + e);
    }
  }    

}
