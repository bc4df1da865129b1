package gov.velvetro.controls.fe.irm.SendMail;

import gov.velvetro.controls.tools.email.TextMessage;

import java.util.Vector;

/**
 * Sends a plain text report to a list of recipients as soon as it is built. The mail goes through
 * the mail server of the mail.smtp.host property (localhost by default); the host named by the
 * caller is only reported.
 */
public class SendMailTo {

	String host;
	Vector who;
	String subject;
	String text;

	public SendMailTo(String host, Vector who, String subject, String text) {
		this.host = host;
		this.who = who;
		this.subject = subject;
		this.text = text;
		send();
	}

	void send() {
		StringBuffer to = new StringBuffer();
		for (int i = 0; i < who.size(); i++) {
			if (i > 0)
				to.append(",");
			to.append(who.elementAt(i).toString());
		}
		System.out.println("SendMailTo: \"" + subject + "\" to " + to + " (asked for host " + host
				+ ", sent through " + System.getProperty("mail.smtp.host", "localhost") + ")");
		TextMessage message = new TextMessage(to.toString());
		message.setSubject(subject);
		message.setMessageText(text);
		message.send();
	}
}
