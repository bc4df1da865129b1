/*
 * Monitors a fixed set of SWIC devices by comparing the GPS time embedded in each reading with the
 * timestamp the data-acquisition side attached, and e-mails an alert listing the devices that
 * disagree. main records the alert addresses, starts a CallbackThread on a fixed port with this
 * object as handler, then asks the server to start a list that sends readings to this host and
 * port. handleCallback decides each device's status, stores it in deviceStatus and sends one
 * combined alert per delivery; connect and disconnect also send alerts. alertEmails must be set
 * before the callback thread starts, since every alert loops over it.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import java.io.Serializable;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * A simple implementation of a callback consumer using the CallbackThread handler class.
 *
 */
public class SwicMonitor implements CallbackHandler
	{
	/**
	 * A reading counts as having data only when it holds exactly this many values.
	 */
	static final int SwicSize = 216;
	/**
	 * Index of the first of four consecutive values holding the seconds and nanoseconds halves
	 * read by getSwicGpsTime; the highest index read, 208, stays below SwicSize.
	 */
	static final int TimestampOffset = 205;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss_SSSS");

	static Properties mailServerConfig = new Properties();
	static final boolean Good=true, Bad=false;
	static String[] alertEmails;

	static String devices[] =
		{ "E:HADMDS[]", "E:M114DS[]","E:M101DS[]" };

	/**
	 * Keyed by the device request string; holds the status set by the most recent callback for
	 * that device.
	 */
	static HashMap<String,Boolean> deviceStatus = new HashMap<String,Boolean>();

	static
		{
		// Configure mailserver for Java Mail
		mailServerConfig.setProperty("mail.host", "smtp.mail.example");
		mailServerConfig.setProperty("mail.from", "jdoe@mail.example");
		}

	@Override
	public void handleConnect( String id )
		{
		sendAlert("Started", "");
		}

	@Override
	public void handleDisconnect( String id )
		{
		sendAlert("Stopped", "");
		}

	boolean ignore( CallbackData d)
		{
		return false;
		}

	/**
	 * Compares the GPS timestamp embedded in each SWIC reading with the DAE
	 * timestamp and sends an e-mail alert listing the devices that are bad.
	 */
	@Override
	public void handleCallback( CallbackData[] d )
		{
		Date now = new Date();
		StringBuffer subText = new StringBuffer("");
		StringBuffer msgText = new StringBuffer("");

		System.out.println("Callback: " + now);
		for (int ii = 0; ii < d.length; ii++)
			{
			boolean previousStatus;
			try
				{
				// A device not yet in the map gives null, and calling booleanValue on it throws,
				// so the catch below treats a first sighting as Good.
				previousStatus =
					deviceStatus.get(d[ii].deviceRequest).booleanValue();
				}
			catch ( Exception e )
				{
				previousStatus = Good;
				}

			long diff = 0;
			Date swicGpsTime = null;
			boolean hasData = ( d[ii].values.length == SwicSize );

			// Only readings with no error and the full value count are decoded; otherwise diff
			// stays 0 and swicGpsTime stays null, which the report shows as "n/a".
			if ( d[ii].error == 0 && hasData )
				{
				swicGpsTime = getSwicGpsTime( getRawSwicData( d[ii] ));
				diff = d[ii].timestamp.getTime() - swicGpsTime.getTime();
				}

			// Good requires the two times to differ by under 1500 ms in either direction, no error
			// and full data: a diff of 1499 passes, 1500 or -1500 fails, and a missing reading
			// fails even though diff is 0.
			boolean currentStatus = Math.abs(diff) < 1500
				&& d[ii].error == 0 && hasData;

			String info =
				"<td>" + d[ii].deviceRequest
				+ "<td>" + (swicGpsTime != null ? Long.toString(diff)+"ms" : "n/a")
				+ "<td>" + d[ii].error
				+ "<td>" + dateFormat.format(d[ii].timestamp)
				+ "<td>" + (swicGpsTime != null ? dateFormat.format(swicGpsTime) : "n/a")
				+ "";

			if ( currentStatus == Bad )
				{
				// With ignore as written returning false, every bad device is added to the alert.
				if ( ignore(d[ii]))
					currentStatus = Good;
				else
					{
					// Takes the characters at indexes 3 to 5 as a short tag for the subject:
					// "E:M114DS[]" gives "114" and "E:HADMDS[]" gives "ADM"; a request shorter
					// than six characters would throw here.
					subText.append( d[ii].deviceRequest.substring(3,6) );
					subText.append(' ');

					msgText.append("<tr style=\"color:red\">" + info );
					}

				System.out.print("Now:" + now.getTime());
				System.out.print(" DAE:" + d[ii].timestamp.getTime());
				System.out.print("(" + (now.getTime() - d[ii].timestamp.getTime()) + ")");
				System.out.print(" VME:" + (swicGpsTime != null ? swicGpsTime.getTime() : 0));
				if ( swicGpsTime != null )
					System.out.print("(" + (now.getTime() - swicGpsTime.getTime()) + ")");
				System.out.print(" Err:" + d[ii].error);
				System.out.print(" Data:" + d[ii].values.length);
				System.out.println();
				}

			deviceStatus.put( d[ii].deviceRequest, new Boolean( currentStatus ));
			}

		String msg = msgText.toString();
		// An alert is sent only when at least one bad device was not ignored, so a delivery with
		// all devices good sends nothing.
		if ( ! "".equals(msg))
			sendAlert(subText.toString(),
					"<table border=\"1\"cellpadding=\"5\">"+
					"<tr style=\"background-color:lightgray\"><th>Device<th>Time Difference<th>Error<th>DAE Timestamp<th>Swic Timestamp" +
					msg+
					"</table>");
		}

	public static void main( String[] args )
		{
		int port = 10003;

		// Needs the event string plus at least one address, so fewer than two arguments stops
		// before anything starts.
		if ( args.length < 2)
			{
			System.err.println("Usage: SwicMonitor 'event string' 'email 1' .. 'email n'");
			return;
			}

		String event = args[0];

		ArrayList<String> emailArgs = new ArrayList<String>();
		for (int ii = 1; ii < args.length; ii++)
			{
			emailArgs.add(args[ii]);
			System.out.println("email: " + args[ii]);
			}

		alertEmails = emailArgs.toArray(new String[emailArgs.size()]);

		Vector<String> deviceList = new Vector<String> ();

		Vector<Serializable> parameters = new Vector<Serializable>();

		// Started before the request so the callback port is listening when the server begins
		// sending data.
		CallbackThread.start(port, new SwicMonitor() );
		try
			{
			// devices
			for (int ii = 0; ii < devices.length; ii++)
				deviceList.add(devices[ii]);

			parameters = new Vector<Serializable>();
			// Sends this machine's host name, the callback port, the devices, the event and 500,
			// matching the host/port overload of startList in MinosXmlRpcHandler.
			parameters.add(InetAddress.getLocalHost().getHostName());
			parameters.add(new Integer(port));
			parameters.add(deviceList);
			parameters.add(event);
			parameters.add(new Integer(500));

			XmlRpcClient xmlrpc = new XmlRpcClient("http://www.daq.example/minos");
			xmlrpc.execute("startList", parameters);
			}
		catch ( Exception e )
			{
			System.out.println(e);
			}
		}

	int[] getRawSwicData( CallbackData d )
		{
		int[] raw = new int[d.values.length];
		for ( int ii=0; ii<d.values.length; ii++)
			raw[ii] = (int) (d.values[ii] * 32767 / 10.0);
		return raw;
		}

	Date getSwicGpsTime( int[] rawSwic )
		{
		// Each pair is high word shifted left 16 plus the low word masked to 16 bits, so a
		// negative low word adds 0 to 65535 instead of sign-extending: words 1 and 2 give 65538
		// seconds, and 500000000 nanoseconds adds 500 ms.
		long sec = (rawSwic[TimestampOffset] << 16) + (rawSwic[TimestampOffset+1] & 0x0000FFFF );
		long nsec = (rawSwic[TimestampOffset+2] << 16) + (rawSwic[TimestampOffset+3] & 0x0000FFFF );
		return new Date( sec*1000 + nsec/1000000 );
		}

	public void sendEmail(String to, String subject, String content)
		{
		Session session = Session.getDefaultInstance(mailServerConfig);
		MimeMessage message = new MimeMessage(session);
		// A non-empty subject gets a " - " separator so it reads as a suffix of the fixed title;
		// null or empty leaves the title alone.
		if ( subject != null && ! "".equals(subject))
			subject = " - " + subject;
		try
			{
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject("Minos Swic Monitor" + subject);
			message.setContent("<html>"+content+"</html>", "text/html");
			Transport.send(message);
			}
		catch ( MessagingException ex )
			{
			// Failures are printed and not rethrown, so sendAlert goes on to the remaining
			// recipients.
			System.err.println("Cannot send email: " + ex);
			}
		}

	void sendAlert(String subject, String content)
		{
		for ( int ii=0; ii<alertEmails.length; ii++)
			sendEmail( alertEmails[ii], subject, content);
		}

	void sendAlert( String content )
		{
		// Uses an empty subject, so the message carries only the fixed title.
		sendAlert("", content );
		}
	}
