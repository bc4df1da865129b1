package gov.velvetro.controls.daq.oac.clients.lrhvac;

import java.io.IOException;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * This simple trap receiver class listens on the given address and prints every
 * trap PDU received.
 */
public class ExampleSimpleTrapRcvr {

	public static final String TRAP_ADDRESS = "127.0.0.1/162";
	private TransportMapping transport;
	private String listeningAddress;
	private Snmp snmp;

	public ExampleSimpleTrapRcvr(String add) {
	    super();
	    listeningAddress = add;
		try {
			start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void start() throws IOException {
	    UdpAddress targetAddress = new UdpAddress( listeningAddress );
	    System.out.println("## before TransportMapping ##"+listeningAddress);
	    transport = new DefaultUdpTransportMapping(targetAddress);
	    
		snmp = new Snmp(transport);
	    transport.listen();

		// Add Listener
		CommandResponder trapPrinter = new CommandResponder() {
			public synchronized void processPdu(CommandResponderEvent e) {
			    System.out.println("## GOT TRAP ##");
				PDU command = e.getPDU();
				if (command != null) {
					System.out.println(command);
				}
			}
		};
		snmp.addCommandResponder(trapPrinter);
		System.out.println("## ExampleSimpleTrapRcvr inited ##");
	}
	public static void main(String[] args) throws InterruptedException {
	    ExampleSimpleTrapRcvr e = new ExampleSimpleTrapRcvr(TRAP_ADDRESS);
	    System.out.println( "Listening for traps on address "+TRAP_ADDRESS);
	    // snmp4j listens on a daemon thread: main waits, so that the JVM stays up for the traps.
	    Thread.sleep(Long.MAX_VALUE);
	}
}
