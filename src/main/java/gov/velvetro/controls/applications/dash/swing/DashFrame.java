/*
 * Builds one Swing window for a page: a toolbar whose connect button toggles the dispatcher's
 * connection and whose Info button opens an info panel, a read-only text area and a status line.
 * The frame registers with the dispatcher once it is packed and shown, and reports itself when
 * disposed. Server data and status updates may arrive on any thread; each is decoded first and
 * then applied to the widgets on the Swing event thread.
 */
package gov.velvetro.controls.applications.dash.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * One console window of the dashboard: shows one page of the console server. Plain stand-in
 * for the page renderer: title, message line and the text strings the server draws.
 */
public class DashFrame extends JFrame implements Typecodes
{
	static final String VERSION = "1.0";

	private final Page page;
	private final FrameDispatcher dis;
	private final ConnectButton connectButton = new ConnectButton();
	private final JLabel status = new JLabel(" ");
	private final JTextArea text = new JTextArea(24, 80);

	DashFrame(Page page, FrameDispatcher dis)
	{
		super(page.name());
		this.page = page;
		this.dis = dis;

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (DashFrame.this.dis.isConnected()) DashFrame.this.dis.disconnect();
				else DashFrame.this.dis.connect();
			}
		});
		tb.add(connectButton);
		JButton info = new JButton("Info");
		info.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new InfoPanel(DashFrame.this.dis).showInfoPanel(DashFrame.this);
			}
		});
		tb.add(info);

		text.setEditable(false);
		getContentPane().add(tb, BorderLayout.NORTH);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setMinimumSize(new Dimension(400, 200));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				DashFrame.this.dis.consoleClosed(DashFrame.this);
			}
		});
		pack();
		setVisible(true);
		// Called only after the window is visible, so the dispatcher sees a fully built frame.
		dis.consoleCreated(this);
		checkPermissions();
	}

	byte getId()
	{
		return page.id;
	}

	void statusChanged(final boolean connected, final String info)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				connectButton.setSelected(connected);
				// An explicit info string wins; otherwise it shows the server name when connected,
				// or a single space, matching the label's initial text.
				status.setText(info != null ? info : (connected ? "Connected to " + dis.getServer() : " "));
			}
		});
	}

	void checkPermissions()
	{
		text.setEnabled(page.enabled);
	}

	void receiveData(byte typeCode, ByteBuffer buf)
	{
		// The payload is decoded on the calling thread, because it moves the buffer position, and
		// only the finished string goes to the event thread.
		final byte tc = typeCode;
		final String s;
		if (typeCode == TC_SET_TITLE || typeCode == TC_SET_MESSAGE) {
			s = zeroTerminated(buf);
		} else if (typeCode == TC_DRAW_STRING && buf.remaining() > 6) {
			buf.position(buf.position() + 6);
			s = zeroTerminated(buf);
		} else {
			s = null;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (tc == TC_CLEAR) text.setText("");
				else if (tc == TC_SET_TITLE) setTitle(s);
				else if (tc == TC_SET_MESSAGE) status.setText(s);
				else if (tc == TC_DRAW_STRING && s != null) text.append(s + "\n");
			}
		});
	}

	/**
	 * Reads up to the first zero byte, which is consumed, or to the buffer's end, mapping each
	 * byte to the char of the same code 0 to 255; bytes 41 42 00 43 give "AB" with the position
	 * left on 43.
	 */
	private static String zeroTerminated(ByteBuffer buf)
	{
		StringBuilder sb = new StringBuilder();
		while (buf.remaining() > 0) {
			byte b = buf.get();
			if (b == 0) break;
			sb.append((char) (b & 0xFF));
		}
		return sb.toString();
	}
}
