/*
 * Runs DataThread on a real loopback socket pair to check that a File request returns only files
 * under the directory the thread is given. The request line is written before the thread starts,
 * then the reply is read until the thread closes its end, with a bar added after each line.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * File requests to DataThread (node 000, so no front end is asked), on a loopback socket.
 */
public class DataThreadTest {

	/** A file of the server's folder is sent; one beside the folder is refused. */
	@Test
	public void fileRequestReadsOnlyTheServersFolder() throws Exception {
		File top = Files.createTempDirectory("datathread").toFile();
		File folder = new File(top, "NodeTables");
		folder.mkdir();
		write(new File(folder, "notes.txt"), "in the folder");
		write(new File(top, "other.txt"), "beside the folder");

		assertEquals("in the folder| end|", request(folder, "000:" + new File(folder, "notes.txt").getPath() + " File"));
		// This file lies in the parent of the folder, so its path does not start with the thread's
		// directory and the reply is the single line Error.
		assertEquals("Error|", request(folder, "000:" + new File(top, "other.txt").getPath() + " File"));
	}

	private static void write(File file, String text) throws Exception {
		Writer w = new FileWriter(file);
		w.write(text + "\n");
		w.close();
	}

	private static String request(File folder, String line) throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
		DataThread thread = new DataThread(null, ss.accept());
		// Set before start, with a trailing separator, so the folder check sees the directory as
		// the thread expects it.
		thread.directory = folder.getPath() + File.separator;
		Writer out = new OutputStreamWriter(client.getOutputStream());
		out.write(line + "\n");
		out.flush();
		thread.start();
		// If the thread is not done in ten seconds the test goes on, and the socket timeout set
		// below ends the read with an exception instead of a hang.
		thread.join(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		StringBuilder reply = new StringBuilder();
		String s;
		client.setSoTimeout(10000);
		while ((s = in.readLine()) != null)
			reply.append(s).append('|');
		client.close();
		ss.close();
		return reply.toString();
	}
}
