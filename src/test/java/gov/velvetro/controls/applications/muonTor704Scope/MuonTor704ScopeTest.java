package gov.velvetro.controls.applications.muonTor704Scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.vxi11.PlainInstrument;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

/**
 * How the scope window turns the scope's CURVe? bytes into volts. A scope of the test's own, on a
 * local port, answers the window's queries: YMULt 0.004, YOFf 0, YZEro 0.1 on channel 1 and 0.05 on
 * channel 2, every data byte 50 on channel 1 and 30 on channel 2. The window runs without a DAE
 * (dae.enabled=0 in MuonTor704ScopeTest.properties).
 */
public class MuonTor704ScopeTest {

	/** Volts = YZEro + YMULt * (raw - YOFf): 0.1 + 0.004 * 50 on channel 1, 0.05 + 0.004 * 30 on channel 2. */
	@Test
	public void zeroLevelIsAddedToTheScaledReading() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		ApplicationManager.init(new String[0]);
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread scope = new Thread(() -> answer(server));
		scope.setDaemon(true);
		scope.start();
		MuonTor704Scope frame = new MuonTor704Scope();
		try {
			frame.sleepTime = 20;
			frame.ap10tbtscope = new PlainInstrument(InetAddress.getLoopbackAddress(), server.getLocalPort());
			frame.getScopeDataTrace();
			assertEquals(0.3, frame.scaledWaveformDataPointsCh1[100][1], 1e-9);
			assertEquals(0.17, frame.scaledWaveformDataPointsCh2[100][1], 1e-9);
		} finally {
			frame.dispose();
			server.close();
		}
	}

	private static void answer(ServerSocket server) {
		try (Socket s = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			boolean ch1 = true;
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("DATa:SOUrce CH"))
					ch1 = line.endsWith("1");
				else if (line.equals("CURVe?")) {
					byte[] curve = new byte[12700];
					Arrays.fill(curve, (byte) (ch1 ? 50 : 30));
					out.write(curve);
				} else if (line.endsWith("?"))
					out.write((line.equals("WFMOutpre:YMULt?") ? "0.004"
							: line.equals("WFMOutpre:YZEro?") ? (ch1 ? "0.1" : "0.05")
							: line.equals("WFMOutpre:XINcr?") ? "2.0E-9" : "0").getBytes());
				out.flush();
			}
		} catch (Exception e) {
			// the window closed the connection
		}
	}
}
