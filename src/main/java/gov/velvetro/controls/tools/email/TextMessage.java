package gov.velvetro.controls.tools.email;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain text mail message: recipients, subject and a body that can be built up in pieces.
 * Uses the JavaMail API. Subclasses (SendJPEG) add attachments and reuse the fields.
 */
public class TextMessage {

	/**
	 * Mail server; the system property mail.smtp.host, else localhost.
	 */
	String host = System.getProperty("mail.smtp.host", "localhost");

	/**
	 * Sender; the system property mail.from, else user@thishost.
	 */
	String from = defaultFrom();

	/**
	 * Recipients, separated by commas, semicolons or blanks.
	 */
	String to;

	String subject = "";

	StringBuffer msgText = new StringBuffer();

	/**
	 * Constructor.
	 * 
	 * @param to
	 *            recipients, separated by commas, semicolons or blanks
	 */
	public TextMessage(String to) {
		this.to = to;
	}

	/**
	 * @param from
	 *            sender
	 * @param to
	 *            recipients, separated by commas, semicolons or blanks
	 */
	public TextMessage(String from, String to) {
		this.from = from;
		this.to = to;
	}

	private static String defaultFrom() {
		String from = System.getProperty("mail.from");
		if (from != null)
			return from;
		String host;
		try {
			host = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		return System.getProperty("user.name") + "@" + host;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Replaces the body.
	 */
	public void setMessageText(String text) {
		msgText = new StringBuffer(text == null ? "" : text);
	}

	/**
	 * Appends to the body.
	 */
	public void addMessageText(String text) {
		msgText.append(text);
	}

	/**
	 * Sends the message to every recipient that parses; an address that does not parse is
	 * skipped, and if none parse nothing is sent. Mail errors are printed, not passed to the
	 * caller.
	 */
	public void send() {
		Properties properties = System.getProperties();
		properties.put("mail.smtp.host", host);
		Session session = Session.getDefaultInstance(properties, null);

		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));

			StringTokenizer st = new StringTokenizer(to == null ? "" : to, ",; \t");
			ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress>();
			while (st.hasMoreTokens()) {
				try {
					recipients.add(new InternetAddress(st.nextToken()));
				} catch (Exception e) {
				}
			}
			if (recipients.size() == 0)
				return;

			message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
			message.setSubject(subject);
			message.setText(msgText.toString());
			message.setSentDate(new Date());

			Transport.send(message);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
}
