/*
 * Receives SNMPv1 and v2c PDUs on a configurable address and records an on/off state per OID by
 * pairing two consecutive PDUs, one carrying "Active"/"Clear" text and one an OID. run() must be
 * called first: it builds the two-thread dispatcher and transport through init() and then
 * registers this object as the responder. processPdu is synchronized because the pool's two
 * threads can deliver PDUs at once. It keeps the pairing state in last, saved_text and saved_oid,
 * and getOIDval reads the resulting map.
 */
package gov.velvetro.controls.daq.oac.clients.lrhvac;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * The <code>TrapRcvr</code> implements a trap listener and processes
 * its PDUs.
 */
public class TrapRcvr implements CommandResponder {
  private MultiThreadedMessageDispatcher dispatcher;
  private Snmp snmp = null;
  private Address listenAddress;
  private ThreadPool threadPool;
  private int n = 0;
  private long start = -1L;
  private String saved_text, saved_oid;
  private int last=0;
  static int was_text=1;
  static int was_oid=2;
  static int noTrap=-1;
  private int rcvd_trap=noTrap;
  public HashMap<String,Integer> stateOID = new HashMap<String,Integer>();
  public Integer otherOID = noTrap;
  /**
   * Returns otherOID, which is -1, for any OID that has no entry in stateOID.
   */
  public Integer getOIDval(final String oid) {
	if ( stateOID.containsKey( oid ) )  {
	   return(stateOID.get( oid )); 
	}else {
		return(otherOID); 
	}
  }

  private void init()  throws UnknownHostException, IOException {
    threadPool = ThreadPool.create("Trap", 2);
    dispatcher =
      new MultiThreadedMessageDispatcher(threadPool,
                                         new MessageDispatcherImpl());

    // The snmp4j.listenAddress system property overrides the UDP default; any address that does
    // not parse as a UdpAddress gets a TCP transport.
    listenAddress = GenericAddress.parse(System.getProperty("snmp4j.listenAddress", "udp:0.0.0.0/9000"));
    // Pick udp vs tcp, but not both
    TransportMapping transport = 
        (listenAddress instanceof UdpAddress) ?
          new DefaultUdpTransportMapping((UdpAddress) listenAddress) :
          new DefaultTcpTransportMapping((TcpAddress) listenAddress);
    
    snmp = new Snmp(dispatcher, transport);
    // add message processing models
    snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
    // Only v1 and v2c message processing models are registered.
    snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());

    // If we are doing traps, we must call listen
    snmp.listen();
  }

  /**
   * Start trap receiver.
   */
  public void run() {
      try {
          // If init throws, the stack trace is printed and no responder is registered.
          init();

          System.out.println("TrapRcvr init done");
          
          snmp.addCommandResponder(this);
          System.out.println("TrapRcvr addCommandResponder done for " + this);
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  public static void main(String[] args) {
    new TrapRcvr().run();
  }

  /**
   * A trap arrives as a text PDU ("Active"/"Clear") and an OID PDU; whichever
   * comes first is remembered and the state is recorded when the other arrives.
   */
  @Override
public synchronized void processPdu(CommandResponderEvent event) {
    if (start < 0) start = System.currentTimeMillis() - 1;
    PDU pdu = event.getPDU();
    System.out.println( "\nProcessed " + n + "  " + event.toString() + "\n" ); 
    n++;
    // The counter n also counts ignored PDUs, including those with fewer than two bindings.
    if ( ( pdu == null ) || ( pdu.getVariableBindings().size() < 2 ) ) {
    	return;
    }
    // Only the value of the second variable binding is used.
    String id = (((VariableBinding) pdu.getVariableBindings().elementAt(1)).getVariable()).toString();
    if ( last == was_text ) {
    		// With text first, this value is taken as the OID, and it is updated only if it
    		// already has an entry. For example, "Active" followed by an existing "1.3.6.1.4.1.9"
    		// stores 1.
    		if ( stateOID.containsKey(id) )  {
    			if ( saved_text.startsWith("Active") ) 
    				stateOID.put( id, 1 );
    			else if ( saved_text.startsWith("Clear") )
    				stateOID.put( id, 0 );
    			Integer state = stateOID.get(id);
    			System.out.println("\n OID["+id+"] = "+state+". last was_text ");
    		}
    	last = 0;
   } 
    else if ( last == was_oid ) {
    	// With the OID first, the entry is created even if it is new. Text that is neither
    	// "Active" nor "Clear" leaves it unchanged, so null may be printed.
    	if (  id.startsWith( "Active") )
    		  stateOID.put( saved_oid, 1 );
    	else if  ( id.startsWith( "Clear") )
    		stateOID.put( saved_oid, 0 );
    	Integer state = stateOID.get(saved_oid);
    	System.out.println("\n OID["+saved_oid+"] = "+state+". last was_oid ");
    	// Resetting last makes the next PDU start a new pair.
    	last = 0;
    }
    else if ( ( id.startsWith( "Active") ) || ( id.startsWith( "Clear") ) ) {
		saved_text = id;
		last = was_text;
	}
    else if ( id.startsWith( "1.3.6.1.4") )  {
    	saved_oid = id;
    	last = was_oid;
    }
    else last = 0;
    
  }
}
