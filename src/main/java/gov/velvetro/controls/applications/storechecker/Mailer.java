package gov.velvetro.controls.applications.storechecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through a fixed SMTP host with a fixed sender.
 */
public class Mailer {
	static String msgText1 = "Test 1 passed";
	static String msgText2 = "Test 2 passed";
	// from
	static final String from = "storechecker@mail.example";
	// SMTP host
	static final String host = "smtp.mail.example";

	/**
	 * The name of the file containing the message is received as an argument.
	 * 
	 * @param to
	 *            An array containing email addresses
	 * @param subject
	 *            The email subject.
	 * @param file
	 *            The File object with the contents to be mailed.
	 * @param debug
	 *            True to debug. False otherwise.
	 * 
	 */
	public void sendFile(String[] to, String subject, File file, boolean debug) {
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader bis = new BufferedReader(new InputStreamReader(fis));

			String line;
			// Every line is prefixed with "\n", so the text starts with a newline and has none at
			// the end. An empty file sends "".
			String contents = "";
			while ((line = bis.readLine()) != null) {
				contents = contents + "\n" + line;
			}

			// If reading throws, neither the close calls nor send run; the error is only printed.
			fis.close();
			bis.close();
			send(to, subject, contents, debug);
		} catch (IOException iox) {
			System.out.println("Could not send the conentes of file: "
					+ file.getName());
		}
	}

	/**
	 * Sends the given text as an email.
	 * 
	 * @param to
	 *            An array containing email addresses
	 * @param subject
	 *            The email subject.
	 * @param text
	 *            The message to send.
	 * @param debug
	 *            True to debug. False otherwise.
	 * 
	 */
	public void send(String[] to, String subject, String text, boolean debug) {
		// Mail properties
		Properties props = new Properties();
		// Setup mail server
		props.put("mail.smtp.host", host);
		// Get session
		Session session = Session.getDefaultInstance(props, null);

		// getDefaultInstance returns the JVM-wide shared session, so props only take effect on the
		// first call.
		session.setDebug(debug);
		try {
			// Define message
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// One address per entry. An unparsable entry throws, is caught below, and nothing is
			// sent.
			InternetAddress[] address = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				address[i] = new InternetAddress(to[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			// The body is encoded as us-ascii.
			msg.setText(text, "us-ascii");

			// Send message
			Transport.send(msg);

		} catch (Exception mex) {
			// Every failure ends here and is only printed; the caller is not told.
			mex.printStackTrace();
		}
	}

	/**
	 * Manual entry point that mails a local results file.
	 */
	public static void main(String args[]) {
		String[] to = { "user@mail.example" };
		boolean debug = false;
		Mailer mailer = new Mailer();
		String fileName = "C:/SDA/StoreChecker/results/user@mail.example.html";
		File file = new File(fileName);
		mailer.sendFile(to, "From the store checker", file, debug);
	}
}
