/*
 * Writes a one-message mbox to a temporary file and checks that MBox.read yields one message whose
 * sender and subject come from its header, not from the quoted lines in its body.
 */
package gov.velvetro.controls.daq.oac.clients.monitr.email;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * MBox.read on a reply that quotes the notification it answers.
 */
public class MBoxTest {

	@Test
	public void quotedHeadersInTheBodyKeepTheSenderAndSubject() throws Exception {
		File mbox = File.createTempFile("console", ".mbox");
		mbox.deleteOnExit();
		// Only the first line begins with "From " and a space, the mbox separator; the quoted
		// lines begin with "From:".
		Files.write(mbox.toPath(), ("From operator@lab.example Mon Jan  6 10:00:00 2025\n"
				+ "From: Operator <operator@lab.example>\n"
				+ "Subject: Re: alarm ID:42\n"
				+ "\n"
				+ "ack\n"
				+ "From: notify-service@lab.example\n"
				+ "Subject: alarm ID:42\n"
				+ "\n").getBytes(StandardCharsets.UTF_8));

		MBox.Message[] messages = MBox.read(mbox.getPath());

		assertEquals(1, messages.length);
		assertEquals("operator@lab.example", messages[0].from());
		assertEquals("Re: alarm ID:42", messages[0].subject());
	}
}
