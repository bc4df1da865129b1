package gov.velvetro.controls.framework.capture;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Implementation of a simple messaging client using the JavaMail API
 * 
 */
public class MailMessage {
	/**
	 * Keys are insertion indexes 0..n-1, so send can add parts in the order they were added. A
	 * Hashtable keeps no order of its own.
	 */
	private Hashtable parts = new Hashtable();
	private String subject = null;
	private InternetAddress from = null;
	private InternetAddress host = null;
	private InternetAddress[] recipients = new InternetAddress[0];

	/**
     * Creates the empty instance of <code>MailMessage</code>
     */
	public MailMessage() {
		// This replaces the process-wide default FileTypeMap on every construction. It maps jpg,
		// jpeg, png, txt and csv extensions so attachments get a matching MIME type.
		MimetypesFileTypeMap mimeTypeMap = new MimetypesFileTypeMap();

		mimeTypeMap.addMimeTypes("image/jpeg jpg jpeg");
		mimeTypeMap.addMimeTypes("image/png png");
		mimeTypeMap.addMimeTypes("text/plain txt csv");

		FileTypeMap.setDefaultFileTypeMap(mimeTypeMap);
	}

	/**
     * Creates an instance of <code>MailMessage</code> and initializes e-mail
     * parameters.
     * 
     * @param from
     *            e-mail address of the sender.
     * @param to
     *            e-mail addresses of the recipients separated by a comma.
     * @param subj
     *            subject of the e-mail message.
     * 
     * @throws AddressException
     *             if <code>from</code> or <code>to</code> is invalid.
     */
	public MailMessage(String from, String to, String subj) throws AddressException {
		this();
		setFrom(from);
		setRecipients(to);
		setSubject(subj);
	}

	/**
     * Initializes e-mail sender of the message.
     * 
     * @param from
     *            e-mail address.
     * @throws AddressException
     *             if <code>from</code> is invalid <code>InternetAddress</code>
     */
	public void setFrom(String from) throws AddressException {
		this.from = new InternetAddress(from);
	}

	/**
     * Initializes address of the SMTP server.
     * 
     * @param host
     *            server address.
     * @throws AddressException
     *             if <code>host</code> is invalid <code>InternetAddress</code>
     */
	public void setHost(String host) throws AddressException {
		// The host is parsed as an InternetAddress; send passes only its address part as the SMTP
		// host.
		this.host = new InternetAddress(host);
	}

	/**
     * Initializes subject of the e-mail message.
     * 
     * @param subj
     *            subject.
     */
	public void setSubject(String subj) {
		subject = subj;
	}

	/**
     * Initializes addresses of recipients of the e-mail message.
     * 
     * @param addresses
     *            e-mail addresses separated with a comma.
     * @throws AddressException
     *             if <code>addresses</code> is invalid.
     * @throws IllegalArgumentException
     *             if <code>addresses</code> contains no address.
     * @throws NullPointerException
     *             if <code>addresses</code> is null.
     */
	public void setRecipients(String addresses) throws AddressException {
		if (addresses == null) throw new NullPointerException();
		if (addresses.trim().length() == 0) throw new IllegalArgumentException("Invalid recipients.");

		// Blank tokens are skipped, so "a@x, ,b@y" gives two recipients. An invalid token throws
		// AddressException, and the earlier recipients are kept because the field is set only at
		// the end.
		StringTokenizer st = new StringTokenizer(addresses, ",");
		InternetAddress[] rec = new InternetAddress[0];
		for (; st.hasMoreTokens();) {
			String s = st.nextToken().trim();
			if (s.length() == 0) continue;
			InternetAddress[] ad = new InternetAddress[rec.length + 1];
			System.arraycopy(rec, 0, ad, 0, rec.length);
			ad[ad.length - 1] = new InternetAddress(s);
			rec = ad;
		}

		if (rec.length == 0) throw new IllegalArgumentException("Invalid recipients.");
		recipients = rec;
	}

	/**
     * Gets e-mail address of the message sender.
     * 
     * @return e-mail address.
     */
	public String getFrom() {
		// This throws NullPointerException if setFrom was never called; getHost does the same for
		// setHost.
		return from.toString();
	}

	/**
     * Gets address of the SMTP server.
     * @return server address.
     */
	public String getHost() {
		return host.toString();
	}

	/**
     * Gets subject of the e-mail message.
     * 
     * @return subject.
     */
	public String getSubject() {
		return subject;
	}

	/**
     * Gets addresses of recipients of the e-mail message separated by comma (,).
     * 
     * @return e-mail recipients.
     */
	public String getRecipients() {
		// With no recipients this returns null, not an empty string.
		String s = null;
		for (int i = 0; i < recipients.length; i++)
			s = (s == null ? "" : s + ",") + recipients[i].toString();
		return s;
	}

	/**
     * Adds attachment to the e-mail message.
     * 
     * @param file
     *            a file to attach.
     * @throws NullPointerException
     *             if <code>file</code> is null
     */
	public void add(File file) throws Exception {
		if (file == null) throw new NullPointerException();

		MimeBodyPart part = new MimeBodyPart();

		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(file.getName());
		parts.put(new Integer(parts.size()), part);
	}

	/**
     * Adds the body of the e-mail message.
     * 
     * @param s
     *            the body text.
     */
	public void add(String s) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(s == null ? "" : s);
		parts.put(new Integer(parts.size()), part);
	}

	/**
     * Sends the e-mail message
     * 
     * @throws NullPointerException
     *             if SMTP host is not specified or sender is null.
     * @throws Exception
     *             if an error occurs.
     */
	public void send() throws Exception {
		if (host == null) throw new NullPointerException("Host invalid");
		if (from == null) throw new NullPointerException("Sender invalid");

		// This writes into the JVM-wide system properties, so the host setting stays for every
		// later Session built from them.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", host.getAddress());

		Session session = Session.getInstance(props);

		MimeMessage m = new MimeMessage(session);

		m.setFrom(from);
		// After the no-argument constructor without setRecipients, this is an empty array.
		m.setRecipients(Message.RecipientType.TO, recipients);
		m.setSubject(subject == null ? "" : subject);

		Multipart mp = new MimeMultipart();
		for (int i = 0; i < parts.size(); i++)
			mp.addBodyPart((MimeBodyPart) parts.get(new Integer(i)));

		m.setContent(mp);
		m.setSentDate(new Date());

		Transport.send(m);
	}
}
