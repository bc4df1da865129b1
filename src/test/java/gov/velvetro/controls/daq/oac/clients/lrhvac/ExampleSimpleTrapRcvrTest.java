/*
 * Runs the trap receiver as a separate java process and waits for its listening message. It then
 * sends the receiver an SNMP v2c trap with a string binding and expects the receiver's output to
 * show the trap header before that value. The child process is destroyed whatever the outcome.
 */
package gov.velvetro.controls.daq.oac.clients.lrhvac;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * ExampleSimpleTrapRcvr started in a JVM of its own, as ./run starts it (udp 127.0.0.1/162), stays up
 * after "Listening for traps" and prints the trap sent to it.
 */
public class ExampleSimpleTrapRcvrTest {

	@Test
	public void printsATrap() throws Exception {
		// The dependency classpath must already be written to target/classpath.txt; it is joined
		// to target/classes with the platform separator.
		String cp = new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
		Process rcvr = new ProcessBuilder("java", "-cp", "target/classes" + File.pathSeparator + cp,
				ExampleSimpleTrapRcvr.class.getName()).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(rcvr.getInputStream(), StandardCharsets.UTF_8));
			String line;
			// Output before the listening line is skipped; if the process ends first, readLine
			// returns null and the loop stops.
			while ((line = out.readLine()) != null && !line.startsWith("Listening for traps")) {
			}
			// Waiting a second before isAlive catches a receiver that exits soon after it starts
			// listening.
			Thread.sleep(1000);
			assertTrue("the receiver is still up", rcvr.isAlive());

			PDU trap = new PDU();
			trap.setType(PDU.TRAP);
			trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.9999.1")));
			trap.add(new VariableBinding(new OID("1.3.6.1.4.1.9999.2"), new OctetString("Active")));
			CommunityTarget target = new CommunityTarget(new UdpAddress(ExampleSimpleTrapRcvr.TRAP_ADDRESS), new OctetString("public"));
			target.setVersion(SnmpConstants.version2c);
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.send(trap, target);
			snmp.close();

			StringBuilder printed = new StringBuilder();
			while ((line = out.readLine()) != null && !line.contains("Active")) {
				printed.append(line).append('\n');
			}
			// A null line means the output ended before the value was printed.
			assertTrue(printed.toString(), printed.indexOf("## GOT TRAP ##") >= 0 && line != null);
		}
		finally {
			rcvr.destroy();
		}
	}
}
