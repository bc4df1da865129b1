package gov.velvetro.controls.tools.email;

import gov.velvetro.controls.base.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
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
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * This class is for sending an electronic mail message. It uses JavaMail API.
 */
public class MailMessage {

	/**
	 * Keys are always 0..n-1 in add order, because each put uses the current size. send() relies
	 * on this to attach parts in order.
	 */
	private Hashtable<Integer, MimeBodyPart> parts = new Hashtable<Integer, MimeBodyPart>();

	private String subject = null;

	private InternetAddress from = null;

	private InternetAddress host = null;

	private InternetAddress[] recipients = new InternetAddress[0];

	/**
	 * Constructor
	 */
	public MailMessage() {
		// Register MIME types for the attachments as the default file type map
		MimetypesFileTypeMap map = new MimetypesFileTypeMap();
		map.addMimeTypes("image/jpeg jpg jpeg");
		map.addMimeTypes("text/plain txt csv");
		FileTypeMap.setDefaultFileTypeMap(map);
	}

	/**
	 * Constructor.
	 * 
	 * @param from
	 *            String
	 * @param to
	 *            String
	 * @param subject
	 *            String
	 * @throws AddressException
	 */
	public MailMessage(String from, String to, String subject)
			throws AddressException {
		this();
		setFrom(from);
		setRecipients(to);
		setSubject(subject);
	}

	/**
	 * Set message sender.
	 * 
	 * @param from
	 *            String sender
	 * @throws AddressException
	 */
	public void setFrom(String from) throws AddressException {
		this.from = new InternetAddress(from);
	}

	/**
	 * Set SMTP server address for outgoing messages.
	 * 
	 * @param host
	 *            String
	 * @throws AddressException
	 */
	public void setHost(String host) throws AddressException {
		this.host = new InternetAddress(host);
	}

	/**
	 * Set message subject.
	 * 
	 * @param subject
	 *            String
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Sets the message recipients. List may contain recipients separated by
	 * comma.
	 * 
	 * @param recipients
	 *            String
	 * @throws AddressException
	 */
	public void setRecipients(String recipients) throws AddressException {
		// Null throws NullPointerException and blank text throws IllegalArgumentException. A
		// malformed entry throws AddressException and keeps the previous recipients. For example,
		// "a@x, ,b@x" yields two addresses.
		if (recipients == null)
			throw new NullPointerException();

		if (recipients.trim().length() == 0)
			throw new IllegalArgumentException("Invalid recipients.");

		StringTokenizer tokenizer = new StringTokenizer(recipients, ",");

		InternetAddress[] result = new InternetAddress[0];
		while (tokenizer.hasMoreTokens()) {
			String recp = tokenizer.nextToken().trim();
			if (recp.length() == 0)
				continue;

			InternetAddress[] tmp = new InternetAddress[result.length + 1];
			System.arraycopy(result, 0, tmp, 0, result.length);
			tmp[tmp.length - 1] = new InternetAddress(recp);

			result = tmp;
		}

		// Text such as ", ," passes the blank check but yields no address.
		if (result.length == 0)
			throw new IllegalArgumentException("Invalid recipients.");

		this.recipients = result;
	}

	/**
	 * Get message sender.
	 * 
	 * @return String
	 */
	public String getFrom() {
		// Throws NullPointerException until setFrom has succeeded. getHost behaves the same way
		// until setHost has succeeded.
		return from.toString();
	}

	/**
	 * Get SMTP server address for outgoing messages.
	 * 
	 * @return String
	 */
	public String getHost() {
		return host.toString();
	}

	/**
	 * Get message subject.
	 * 
	 * @return String
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Get message recipients.
	 * 
	 * @return String
	 */
	public String getRecipients() {
		// Returns null when there are no recipients. Otherwise it returns a comma list without
		// spaces, such as "a@x,b@x".
		String result = null;
		for (int i = 0; i < recipients.length; i++)
			result = (result == null ? "" : result + ",")
					+ recipients[i].toString();

		return result;
	}

	/**
	 * Adds an attachment to this message.
	 * 
	 * @param file
	 *            File
	 * @throws NullPointerException
	 *             if file is null
	 * @throws Exception
	 */
	public void add(File file) throws Exception {
		if (file == null)
			throw new NullPointerException();

		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(file.getName());

		parts.put(new Integer(parts.size()), part);
	}

	/**
	 * Adds image as JPEG attachment to this message.
	 * 
	 * @param image
	 *            BufferedImage
	 * @throws NullPointerException
	 *             if image is null
	 * @throws Exception
	 */
	public void add(BufferedImage image) throws Exception {
		if (image == null)
			throw new NullPointerException();

		// The file cannot be deleted right away, because FileDataSource reads it only when the
		// message is sent. It is removed at JVM exit.
		File tmp = File.createTempFile("~AF", ".jpg");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);

			if (image == null)
				return;

			Misc.imageToJPEG(out, image);

		} finally {
			// Make sure that stream is closed.
			try {
				// Closed before add(tmp) so all JPEG bytes are written. Close errors are ignored.
				out.close();
			} catch (Exception e1) {
			}
		}

		add(tmp);
		tmp.deleteOnExit();
	}

	/**
	 * Adds component as JPEG attachment to this message. Component is drawn
	 * over white background.
	 * 
	 * @param component
	 *            Component
	 * @throws NullPointerException
	 *             if component is null
	 * @throws Exception
	 */
	public void add(Component component) throws Exception {
		if (component == null)
			throw new NullPointerException();

		add(Misc.imageFromComponent(component, Color.white));
	}

	/**
	 * Adds text to this message.
	 * 
	 * @param text
	 *            String
	 * @throws Exception
	 */
	public void add(String text) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		// Null text becomes an empty body part.
		part.setText((text == null ? "" : text));

		parts.put(new Integer(parts.size()), part);
	}

	/**
	 * Sends this message.
	 * 
	 * @throws Exception
	 */
	public void send() throws Exception {
		// Host and sender are required. Recipients default to an empty array.
		if (host == null)
			throw new NullPointerException("Host invalid");
		if (from == null)
			throw new NullPointerException("Sender invalid");

		// This writes into the JVM-wide system properties, so the host stays set for any later
		// session.
		Properties p = System.getProperties();
		p.put("mail.smtp.host", host.getAddress());

		Session session = Session.getInstance(p);

		MimeMessage message = new MimeMessage(session);

		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject((subject == null ? "" : subject));

		Multipart mp = new MimeMultipart();
		for (int i = 0; i < parts.size(); i++)
			mp.addBodyPart((MimeBodyPart) parts.get(new Integer(i)));

		message.setContent(mp);
		message.setSentDate(new Date());

		Transport.send(message);
	}

	/**
	 * Just a test
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Manual test. It needs a reachable SMTP host and an existing c:\aaa.jpg. Any failure is
		// only printed.
		try {
			MailMessage msg = new MailMessage(
					"Test Sender <sender@mail.example>",
					"first@mail.example, second@mail.example", "Test message");

			msg.setHost("smtp.lab.example");

			msg.add("Hi, this is the test message from MailMessage class");
			msg.add(new File("c:\\aaa.jpg"));

			JLabel comp = new JLabel(
					"This is a label");
			comp.setSize(new Dimension(100, 27));
			msg.add(comp);

			Icon icon = UIManager.getIcon("Tree.closedIcon");
			BufferedImage img = new BufferedImage(icon.getIconWidth(), icon
					.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			// Paints the icon into the image so it can be sent as a JPEG part.
			icon.paintIcon(null, GraphicsEnvironment.getLocalGraphicsEnvironment().createGraphics(img),
															0, 0);
			msg.add(img);

			msg.send();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
