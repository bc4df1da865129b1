/*
 * Shows a Swing form for editing the settings of an outgoing e-mail (server, sender, receiver,
 * subject, body text, JPEG name) and two checkboxes choosing CSV text and JPEG attachments.
 * getFromMessage loads a message's current values into the widgets. The caller then shows the
 * panel, for example with showDialog, and fillMessage copies the edited text back into the
 * message. The checkbox states are never copied into a message; callers read isCSV and isJPEG, or
 * the public checkboxes, themselves.
 */
package gov.velvetro.controls.tools.email;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EMailParameters extends JPanel {

	/**
	 * Each message field goes into its widget. msgText is converted with toString, so it must not
	 * be null here or a NullPointerException is thrown.
	 */
	public void getFromMessage(TextMessage message) {
		setMailServer(message.host);
		setSenderAddress(message.from);
		setReceiverAddress(message.to);
		setComment(message.msgText.toString());
		setSubject(message.subject);
	}

	/**
	 * The cast makes overload resolution pick the TextMessage version. Without it this overload
	 * would call itself until the stack overflows.
	 */
	public void getFromMessage(SendJPEG sj) {
		getFromMessage((TextMessage) sj);
		setImageName(sj.getImageName());
	}

	/**
	 * This reverses getFromMessage. host and from are assigned directly, while recipient, subject
	 * and body go through the message's setters. Whatever text the user typed is passed on
	 * unchecked.
	 */
	public void fillMessage(TextMessage message) {
		message.host = getMailServer();
		message.from = getSenderAddress();
		message.setTo(getReceiverAddress());
		message.setSubject(getSubject());
		message.setMessageText(getComment());
	}

	/**
	 * The cast is needed for the same reason as in the SendJPEG getFromMessage: it stops the call
	 * from recursing into this overload.
	 */
	public void fillMessage(SendJPEG sj) {
		fillMessage((TextMessage) sj);
		sj.setImageName(getImageName());
	}

	/**
	 * jbInit puts a default server name here, but getFromMessage replaces it with the message's
	 * host.
	 */
	public JTextField mailServer = new JTextField();

	public void setMailServer(String mailServer) {
		this.mailServer.setText(mailServer);
	}

	public String getMailServer() {
		return mailServer.getText();
	}

	JLabel jLabel1 = new JLabel();

	JLabel jLabel2 = new JLabel();

	JLabel jLabel3 = new JLabel();

	JLabel jLabel4 = new JLabel();

	JLabel jLabel5 = new JLabel();

	JLabel jLabel6 = new JLabel();

	public JTextField senderAddress = new JTextField();

	public void setSenderAddress(String address) {
		senderAddress.setText(address);
	}

	/**
	 * 
	 * @return Sender address
	 */
	public String getSenderAddress() {
		return senderAddress.getText();
	}

	public JTextField receiverAddress = new JTextField();

	public void setReceiverAddress(String address) {
		receiverAddress.setText(address);
	}

	/**
	 * 
	 * @return Receiver address
	 */
	public String getReceiverAddress() {
		return receiverAddress.getText();
	}

	public JScrollPane jScrollPane1 = new JScrollPane();

	public JTextArea comment = new JTextArea();

	public void setComment(String comment) {
		this.comment.setText(comment);
	}

	/**
	 * 
	 * @return Message body
	 */
	public String getComment() {
		return comment.getText();
	}

	/**
	 * This checkbox is public so callers can relabel or preselect it, as EMailTable.send does
	 * before showing the panel.
	 */
	public JCheckBox sendCSV = new JCheckBox();

	public void setCSV(boolean flag) {
		sendCSV.setSelected(flag);
	}

	/**
	 * 
	 * @return true if CSV requested
	 */
	public boolean isCSV() {
		return sendCSV.isSelected();
	}

	public JCheckBox sendJPEG = new JCheckBox();

	public void setJPEG(boolean flag) {
		sendJPEG.setSelected(flag);
	}

	/**
	 * 
	 * @return true if jpeg request
	 */
	public boolean isJPEG() {
		return sendJPEG.isSelected();
	}

	public JTextField imageName = new JTextField();

	public void setImageName(String imageName) {
		this.imageName.setText(imageName);
	}

	/**
	 * 
	 * @return imageName to use (name in a message for jpeg)
	 */
	public String getImageName() {
		return imageName.getText();
	}

	public JTextField subject = new JTextField();

	public void setSubject(String text) {
		subject.setText(text);
	}

	/**
	 * 
	 * @return subject of the message
	 */
	public String getSubject() {
		return subject.getText();
	}

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Construct the panel
	 */
	public EMailParameters() {
		// Any layout exception is printed and swallowed, so the constructor always returns a
		// panel, possibly with widgets missing.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Component initialization
	 * 
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception {
		// The layout must be installed before the add calls below, because the GridBagConstraints
		// objects only take effect under a GridBagLayout.
		this.setLayout(gridBagLayout1);
		jLabel1.setText("Mail server");
		jLabel2.setText("Sender e-mail address");
		jLabel3.setText("Receiver e-mail address");
		jLabel4.setText("Comment");
		sendCSV
				.setToolTipText("Check it if you want to send data in ASCII Tab separated text");
		sendCSV.setText("Text representation of plotted data");
		sendJPEG
				.setToolTipText("Check this box if you want to send JPEG picture of the plot window");
		sendJPEG.setText("JPEG picture ");
		jLabel5.setText("Name for this JPEG");
		jLabel6.setText("Subject");
		subject
				.setToolTipText("");
		mailServer.setToolTipText("IP address of SMTP server - usually relay.lab.example");
		mailServer.setText("smtp.lab.example");
		senderAddress.setToolTipText("Your (sender) e-mail address ");
		receiverAddress.setToolTipText("E-mail address to send this message");
		comment.setToolTipText("Text in this box would be in the message body");
		imageName
				.setToolTipText("Name for this JPEG picture. Picture would appear in the message with this name");
		// Row layout: 0 server, 1 sender, 2 receiver, 3 subject, 4 comment, 5 CSV box, and 6 JPEG
		// box with the name label and field. The last two int arguments are internal padding, so
		// mailServer's minimum width gets 313 extra pixels.
		this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						7, 0, 0), 10, 0));
		this.add(mailServer, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(7, 0, 0, 7), 313, 0));
		this.add(jLabel2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						19, 7, 0, 0), 8, 0));
		this.add(senderAddress, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(16, 12, 0, 7), 235, 0));
		this.add(jLabel3, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14,
						7, 0, 0), 4, 0));
		this.add(receiverAddress, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 11, 0, 7), 236, 0));
		// With weights of 1.0 in both directions and BOTH fill, the body text area stretches when
		// the panel is resized.
		this.add(jScrollPane1, new GridBagConstraints(1, 4, 3, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						13, 6, 0, 7), 307, 74));
		this.add(sendCSV, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						8, 7, 0, 114), 4, 0));
		// The name field sits in column 3 beside its label in column 2, on the same row as the
		// JPEG checkbox.
		this.add(imageName, new GridBagConstraints(3, 6, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(8, 2, 8, 2), 30, 0));
		this.add(jLabel5, new GridBagConstraints(2, 6, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11,
						3, 8, 6), 14, 0));
		this.add(jLabel6, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12,
						7, 0, 28), 0, 0));
		this.add(subject, new GridBagConstraints(2, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(9, 10, 0, 7), 235, 0));
		this.add(jLabel4, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(47,
						7, 44, 0), 14, 0));
		this.add(sendJPEG, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						1, 5, 7, 12), 25, 0));
		// The text area only appears because it becomes the viewport's view. Adding it to the
		// panel directly would give it no scrolling.
		jScrollPane1.getViewport().add(comment, null);
	}

	/**
	 * Show this panel as modal dialog
	 * 
	 * @param parent
	 * @return true if Ok was clicked
	 */
	public boolean showDialog(Frame parent) {
		// The call blocks until the dialog closes. It returns 0 (OK_OPTION) only for OK; Cancel
		// gives 2 and closing the window gives -1, so both yield false. The -1 message type is
		// PLAIN_MESSAGE, which means no icon is shown.
		return (JOptionPane.showConfirmDialog(parent, this,
				"set email parameters", JOptionPane.OK_CANCEL_OPTION, -1) == 0);
	}
}
