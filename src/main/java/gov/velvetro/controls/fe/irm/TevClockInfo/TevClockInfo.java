/*
 * Swing frame that joins a multicast group chosen by the clock type, receives UDP packets on a
 * background thread, and passes each packet whose header is ACCEVENT, whose version byte is 6 and
 * whose clock-type bytes match to EventTextArea for drawing along a seconds timeline. start()
 * opens and binds the socket, then calls getEvents(), which resets the title and scale, shows a
 * waiting dialog on the first connect and launches run(). run() loops until stop is set and copies
 * triggered packets into savedData so the Show All box can replay them. drawEvents updates the
 * elapsed time and stops or restarts capture once totalTime has passed. Fields such as stop,
 * index, savedData, clockType and totalTime are read and written by both the Swing thread and the
 * receiving thread.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.fe.irm.util.VersionInfo.VersionInfo;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.ColorUIResource;

import org.apache.xmlrpc.XmlRpcClient;

public class TevClockInfo extends JControlsFrame implements Runnable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * init compares this text with the stored preference, so the info dialog appears only when the
	 * text changes; the dialog shows the part from index 6 up to "Exp".
	 */
	String version = new String("//$Id: TevClockInfo.java,v 1.80 2012/02/13 18:20:36 devuser Exp $");
	String body = "This is a newer version of the " +
		"TEV Clock Info. " +
		"<br> Sound has been added. Enable it in the Sound Menu. " +
		"<br>A tone will be played for every beam event. " +
		"You can select different instruments(tone) from the Sound Menu. " +
		"<br>The <font color='green'>HINS</font> or <font color='green'>NML,</font>clock " +
			"events can be displayed<br> by selecting the Clock Menu" +
		"<br><font color='red'>New!</font> You can select Re-trigger box and display will restart." +
		"<br></br><br><br> Comments devuser@lab.example!!</br>";
	String comment = "";
	/**
	 * Set by main and read by the test class to reach the single frame.
	 */
	static TevClockInfo tci;
	EventTextArea eventTA;
	JScrollPane scroll;
	JPanel mainPanel = new JPanel();
	JPanel titlePanel = new JPanel();
	JPanel controlPanel = new JPanel();
	JCheckBox showAllBox = new JCheckBox("Show All Events       ");
	JTextField trigField = new JTextField(4);
	JCheckBox reTriggerBox = new JCheckBox("Re-Trigger");
	SecondsScale secondsScale = new SecondsScale();
	JTextField secondsField = new JTextField(12);
	Dimension dimension;
	/**
	 * Set by run() when a packet arrives; drawEvents subtracts eventTA.startTime from it, so
	 * seconds holds elapsed milliseconds, not seconds.
	 */
	static long currentTime;
	static long seconds;
	MulticastSocket socket;

	// constants
	static final int VERSION_5 = 5;
	static final int VERSION_6 = 6;
	static final int TCLK = 1;
	static final int HINS = 2;
	static final int NML = 3;
	static final int RATE15 = 15;
	static final int RATE10 = 10;
	/**
	 * Indexed by clockType: TCLK gives 15 cycles per second, HINS and NML give 10, and index 0 is
	 * filler.
	 */
	static final int rate[] = {0, RATE15, RATE10, RATE10};

	/**
	 * Static selector used as an index into clockString, clockIP and rate, and compared with
	 * packet byte FACTC1 in run().
	 */
	static int clockType;
	// Number of scheduling cycles per second
	int cycleRate = 15;
	/**
	 * Number of packets copied into savedData during the current capture; reset by run() and on a
	 * retrigger.
	 */
	int index = 0;
	int defaultWidth = 800;
	int defaultHeight = 200;
	int showAllHeight = 500;
	int expHeight = 350;

	// constants required for receiving the packet
	static final int PORTNUMBER = 50090;
	static final int PACKETLENGTH = 4000;
	static final int MAXROWS = 80;
	static final int PREFEREDROWS = 10;
	static final int VERSION = 7;
	/**
	 * Byte offsets checked in run(): byte 16 must be 0 and byte 17 must equal clockType.
	 */
	static final int FACTC0 = 16;
	static final int FACTC1 = 17;
	final int XSPACE = 10; //horizontal space for event marker
	// variable for data from packet
	byte[] data = new byte[PACKETLENGTH];
	/**
	 * One row per event-area column, each a full packet; allocated at the start of run() and
	 * nulled by setTitleLabel.
	 */
	byte[][] savedData;
	DatagramPacket packet = new DatagramPacket(data, data.length);
	InetAddress group;

	XmlRpcClient xmlrpc;
	double totalTime;
	/**
	 * Loop flag for run(); set by drawEvents when the sample time is over, or by the catch block
	 * when an exception occurs.
	 */
	boolean stop = false;
	boolean retrigger = false;
	boolean lastState = false;
	/**
	 * True from start() until the first packet is received, which closes the waiting dialog.
	 */
	boolean connecting = true;
	boolean autoScroll = false;
	String s = "";

	static final String clockString[] = {"", "TCLK", "HINS", "NML"};
	static final String clockIP[] = {"", "239.128.1.4", "239.128.4.4", "239.128.4.5"};
	JLabel titleLabel = new JLabel();
	JDialog dialog;
	JTextArea dialogText = new JTextArea();
	TevClkInfoMenus menus;
	JTextField findField = new JTextField(8);
	JScrollBar hScrollBar;
 	SimpleDateFormat formatter;

	/**
	 * The mouse listener is attached after init() because eventTA is only created there.
	 */
	public TevClockInfo() {
		init();
		eventTA.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				eventTA.showEventInfo(evt.getPoint());
			}
		});
		eventTA.setToolTipText("Click on Event for information");
	}

	void init() {
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e) {}

		// set the colors for tool tips
		UIManager.put ("ToolTip.foreground", new ColorUIResource(Color.black));
		UIManager.put ("ToolTip.background", new ColorUIResource(new Color(250, 250, 200)));

		formatter = new SimpleDateFormat ("EEE d MMM yy - HH:mm:ss", Locale.US);

		// the menu setup
		menus = new TevClkInfoMenus(this);
		getContentPane().setLayout(new BorderLayout());
		totalTime = 10.0;
		titlePanel.setLayout(new BorderLayout());
		titlePanel.add(titleLabel, BorderLayout.NORTH);
		mainPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		mainPanel.setLayout(new BorderLayout());
		controlPanel.add(buttonPanel());
		controlPanel.add(secondsPanel());
		mainPanel.add (titlePanel, BorderLayout.NORTH);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(secondsScale, BorderLayout.NORTH);
		eventTA = new EventTextArea(this);
		// The cast applies to totalTime before the multiply: 10.0 s at 15 gives 150 columns, but
		// 2.5 s at 15 gives 30.
		eventTA.setColumns((int) totalTime * cycleRate); // set column to (totaltime * cr)
		eventTA.setRows(PREFEREDROWS);
		panel.add(eventTA, BorderLayout.CENTER);

		scroll = new JScrollPane(panel);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Set the size of the Scroll pane passing a Dimension object to it
		dimension = new Dimension();
		dimension.width = defaultWidth;
		dimension.height = defaultHeight;
		scroll.setPreferredSize(dimension);
		mainPanel.add(scroll, BorderLayout.CENTER);
		mainPanel.add (controlPanel, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		eventTA.init(); // should redraw the scrollpane and seconds scale

		// stop the setup when the event area has no width
		if(eventTA.getSize().width == 0) return;

		clockType = TCLK;
		setTitleLabel();
		eventTA.setXspace(XSPACE);
		eventTA.setMode(0);
		menus.toggleWidget(true);
		Preferences pref = Preferences.userNodeForPackage(getClass());
		// The key is the class string, and "none" is the default when nothing has been stored yet.
		if(!pref.get(getClass().toString(), "none").equals(version)){
			new VersionInfo().showInfo("TEV Clock Info.", version.substring(6, version.indexOf("Exp")), body, comment);
			pref.put(getClass().toString(), version); // only show once
		}
	}

	void setTitleLabel(){
		titleLabel.setText( "Seconds (" + clockString[clockType] + ")   ");
		cycleRate = rate[clockType];
		secondsScale.init(totalTime, cycleRate);
		secondsScale.setTime(totalTime);
		secondsScale.repaint();
		// Dropping saved packets keeps Show All from replaying data captured under another clock
		// type or scale.
		savedData = null;
	}

	public void updateTime(){
		Date now = new Date ();
		// Keeps the first 15 characters of the title, e.g. "Seconds (TCLK) ", and appends the
		// date; every clock name is four letters, so the cut always falls after the parenthesis.
		String oldTitle = titleLabel.getText().substring(0, 15);
		String newText = oldTitle + formatter.format(now);
		titleLabel.setText (newText);
	}

	JCheckBox showAllBox() {
		showAllBox.setToolTipText("Displays all Events.");
		showAllBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (showAllBox.isSelected()) {
					eventTA.setRows(MAXROWS);
					eventTA.setMode(1);
					dimension.height = showAllHeight;
					scroll.setPreferredSize(dimension);
					pack();
					eventTA.resized = true;
					eventTA.init();
					// redraw the screen
					if (savedData != null && savedData[0][0] > 0) {
						for (int i = 0; i < index && i < savedData.length; i++) {
							// if <p> play button down ignore play
							boolean play = eventTA.play ;
							if(play) eventTA.play = false;
							eventTA.firstTime = true;
							eventTA.drawEvents(savedData[i]);
							if(play) eventTA.play = true;
						}
					}
				} else {
					eventTA.setRows(PREFEREDROWS);
					eventTA.setMode(0);
					// Leaving Show All restores the height by clock type: 200 for TCLK, 350 for
					// HINS and NML.
					if(clockType == TCLK)
						dimension.height = defaultHeight;
					else
						dimension.height = expHeight;
					scroll.setPreferredSize(dimension);
					pack();
					eventTA.resized = true;
					eventTA.init();
				}
			}
		});
		return showAllBox;
	}


	JTextField findField() {
		findField.setToolTipText("Enter Events to highlight (1A,1B,52,)");
		findField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// run() posts an action event on this field when capture ends, so the highlighting
				// is applied again to the final display.
				eventTA.findEvent (findField.getText().toUpperCase());
				findField.setText(findField.getText().toUpperCase());
			}
		});
		return findField;
    }

 	JTextField trigField() {
		trigField.setToolTipText("Enter Event to Trigger on");
		trigField.setText("Any");
		trigField.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// A valid trigger restarts capture through start(); when the input is rejected,
				// capture is not restarted.
				if(setTrigEvent(e.getActionCommand())) start();
			}
		});
		return trigField;
    }

  	JCheckBox reTriggerBox(){
		reTriggerBox.setToolTipText("Re-Triggers");
		reTriggerBox.setSelected(false);
		reTriggerBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				retrigger = reTriggerBox.isSelected();
			}
		});
		return reTriggerBox;
	}

	JPanel secondsPanel() {
		secondsField.setAlignmentX(JTextField.RIGHT_ALIGNMENT);
		secondsField.setBackground(new Color(200, 200, 200));
		secondsField.setBorder (null);
		secondsField.setFont(new Font("Times New Roman", Font.BOLD, 12));
		JPanel p = new JPanel();
		p.add(secondsField);
    	p.setSize(80, 30);
		return p;
	}

	JPanel buttonPanel() {
		JPanel p = new JPanel();
		p.add(showAllBox());
		p.add(new JLabel("Find Event(s)"));
		p.add(findField());
		p.add(new JLabel("Event Trigger(HEX)"));
		p.add(trigField());
		p.add(reTriggerBox());
		p.setBorder(null);
		return p;
	}

	/**
	 * "Any" or empty passes -1; otherwise the text is read as hex and only values below 0xff are
	 * kept, e.g. "12" is 18 and is shown as "12", while "FF" (255) returns false and leaves the
	 * field as typed. Text that is not hex resets the field to "Any" and returns false.
	 */
	public boolean setTrigEvent(String s){
		if (s.compareTo("Any") == 0 || s.length() == 0) {
			trigField.setText("Any");
			eventTA.setTrigEvent(-1);
		} else {
			try{
				int event = Integer.parseInt (s, 16);
				if (event < 0xff) {
					eventTA.setTrigEvent(event);
					trigField.setText(Integer.toHexString(event).toUpperCase());
				} else return false;
			} catch (NumberFormatException e){
				trigField.setText("Any");
				eventTA.setTrigEvent(-1);
			   	return false;
			}
		}
		return true;
	}

	public void changeSampleTime(){
		setSampleTime (JOptionPane.showInputDialog (this, "Sample Time in Seconds",
			new String (totalTime + "")));
	}

	/**
	 * null, as from a cancelled dialog, changes nothing and returns true; text that can't be
	 * parsed returns false and leaves totalTime unchanged. "60.0" at 15 cycles gives 900 columns.
	 */
	public boolean setSampleTime(String is){
		if (is != null) {
			try {
				totalTime = new Double(is).doubleValue();
				eventTA.setColumns((int) totalTime * cycleRate); //base on the cycle rate
				secondsScale.init(totalTime , cycleRate);
				secondsScale.setTime(totalTime);
				pack();
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

  	public void changeBackground(){
		eventTA.changeBackground = !eventTA.changeBackground;
	}

	public void setRange(int min, int max){
		// doClick deselects Show All and runs its listener, restoring the default rows and height
		// before the range is applied.
		if (showAllBox.isSelected()) showAllBox.doClick();
		eventTA.rangeSelect(min, max);
	}

	public void setBeamAction(){
		eventTA.setRows(PREFEREDROWS);
		eventTA.setMode(3);
		pack();
	}

	public void setAutoScroll(){
		autoScroll = !autoScroll;
	}

	// finds the supercycle time from the database and sets the timeline
	// to be drawn
	public void superCycle() {
		Vector params;
		Hashtable resp;
		try {
			xmlrpc = new XmlRpcClient("http://xmlrpc.lab.example/xmlrpc/Accelerator");
			params = new Vector();
			params.add("G_SCTIME");
			Vector args = new Vector();
			args.add(params);
			// execute the requested command
			Vector response = (Vector) xmlrpc.execute("getReading", args);
			resp = (Hashtable)response.elementAt(0);
			// extract scaled values from the hashtable
			int res = ((Double) resp.get("scaled")).intValue();
			totalTime = new Double (res);
			eventTA.setColumns((int) totalTime * cycleRate);
			eventTA.setTrigEvent(0);
			trigField.setText("00");
			pack();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/******************* methods for receiving data from network ************/
	public void getEvents() {
		stop = false;
		setTitleLabel();

		// starting up first time need some time for the router to recognize sending host address
		if (connecting) {
			if (dialog != null) dialog.dispose();
			dialog = new JDialog(this, "Starting");
			dialogText.setText("");
			dialogText.setBackground(Color.cyan);
			dialogText.setForeground(Color.red);
			dialogText.setText("");
			dialogText.setEditable(false);
			dialogText.setFont(new Font("Times", java.awt.Font.BOLD, 14));
			dialogText.append("    When first connecting to the network      \n");
			dialogText.append("    the computer has to wait for a question   \n");
			dialogText.append("    from the router. So please wait!!!        \n");
			dialogText.append("    This could take a couple of minutes.      \n");
			dialogText.append("    This dialog will disappear when the       \n");
			dialogText.append("    connection is made.\n");
			dialog.getContentPane().add(dialogText);
			dialog.pack();
			dialog.setLocation (getLocation());
			dialog.setVisible(true);
			hScrollBar = scroll.getHorizontalScrollBar();
		}
		hScrollBar.setValue(0);
		new Thread(this).start();
	}

	/**
	 * receive single packet in this thread
	 */
	public void run() {
		// Capacity is one saved packet per column, e.g. 150 rows for 10 s at 15 cycles.
		savedData = new byte[eventTA.getColumns()][PACKETLENGTH];
		index = 0;

		// Passes stop to the menus: false while capture runs, then true after the loop ends.
		menus.toggleWidget(stop);
		retrigger = reTriggerBox.isSelected();
		// keep receiving packets until stopped
		packet.setLength(PACKETLENGTH);
		// The try/catch is the loop body, so an exception sets stop and the loop ends after that
		// iteration.
		while (!stop) try {
			socket.receive(packet);
			// filter out packets sent by this host
			if (packet.getAddress() != group){
				if(connecting) {
					dialog.dispose();
					connecting = false;
				}
				currentTime = System.currentTimeMillis();
				byte[] data = packet.getData();
				if(ClassBugs.isClassBugs())System.out.println(dumpHex(data));
				// Bytes 8 to 15 hold the header text and byte 7 holds the version, which must
				// equal VERSION_6.
				s = new String(data, 8, 8);
				if ((s.compareTo("ACCEVENT") == 0) && (data[7] ==  VERSION_6)
					&& data[FACTC0] == 0 && data[FACTC1] == clockType ) {
					drawEvents(data);
	 				// Packets are saved only once the event area reports a trigger and while rows
	 				// remain.
	 				if (eventTA.triggered && index < savedData.length) {
	 					for (int i = 0; i < PACKETLENGTH; i++) {  // could use System.arrayCopy
	 						savedData[index][i] = data[i];
	 					}
	 					index++;
	 				}
	 			}
			}
		}
		catch (Exception e) {
			StackTraceElement tr[] = e.getStackTrace();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < tr.length; i++)
				sb.append(tr[i]+"\n");
			JOptionPane.showMessageDialog(this, sb.toString());
			e.printStackTrace();
			stop = true;
		}
		// The socket is closed on every exit, so the next capture needs start() to open a new one.
		socket.close();
		findField.postActionEvent ();
		menus.toggleWidget(stop);
	}

	/**
	 * Draws the packet, shows elapsed time, and decides whether capture continues.
	 */
	void drawEvents(byte[] data) {

		eventTA.drawEvents(data);
		seconds = currentTime - eventTA.startTime;
		secondsField.setText ("Seconds = " + seconds/1000.0);
		// scroll ahead when the elapsed milliseconds are a multiple of 4
		if(autoScroll && (int)seconds % 4 == 0 && hScrollBar.getValue() < hScrollBar.getMaximum()){
			 hScrollBar.setValue(hScrollBar.getValue() + (hScrollBar.getBlockIncrement() + 4));
		}
		// stop when passed cycle time
		if (eventTA.triggered) {
			// With totalTime 10, the first packet after 10000 ms either resets the area and index
			// (retrigger) or sets stop, which ends run() after this packet.
			if (retrigger && seconds > totalTime * 1000.0) {
				index = 0;
				eventTA.reset();
			} else {
				if (seconds > totalTime * 1000.0) stop = true;
			}
		}
	}

	/**
	 * Lists only the event codes with nonzero counts, with the code in hex, e.g. eventCount[0x1A]
	 * = 3 gives "1A = 3"; the window opens 100 pixels left of this frame.
	 */
	public JFrame showEventCount(){
		JFrame jf = new JFrame();
		JTextArea jta = new JTextArea(25, 8);
		jta.setBackground(Color.black);
		jta.setForeground(Color.yellow);

		for(int i = 0; i < eventTA.eventCount.length; i++){
			if (eventTA.eventCount[i] > 0)
				jta.append(Integer.toHexString(i).toUpperCase() + " = " + eventTA.eventCount[i] + "\n");
		}
		// make it scrollable
		JScrollPane scrollPane = new JScrollPane(jta);
		jf.getContentPane().add(scrollPane);
		jf.pack();
		Point p = getLocation();
		jf.setLocation(p.x - 100, p.y);
		jf.setVisible(true);
		return jf;
	}

	/**
	 * Socket errors are only printed, and getEvents() still starts the receiving thread.
	 */
	public void start() {
		if (ClassBugs.isClassBugs()) {
			System.out.println("clockType = " + clockType);
			System.out.println(clockIP[clockType]);
		}
		eventTA.init(); // reset the mode but don't erase all the data
		connecting = true;
		// enable MulticastSocket. Join the group and receive packet. You can wait for the reception of data
		// using the receive() methode. The thread is not ready until data are received.
		try {
			InetAddress group = InetAddress.getByName(clockIP[clockType]);
			// A socket left from an earlier capture is closed before a new one binds the same
			// port; reuse is enabled before binding.
			if ( socket != null ) socket.close();
			socket = new MulticastSocket(null);
			socket.setReuseAddress(true);
			// fall back to the wildcard address when the group address can't be bound
			try {
				socket.bind(new InetSocketAddress(clockIP[clockType], PORTNUMBER));
			} catch (Exception e) {
				socket = new MulticastSocket(null);
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress("0.0.0.0", PORTNUMBER));
			}
			socket.joinGroup(group);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		getEvents();
	}

	/**
	 * Formats the first 320 bytes as 10 lines of 32 two-digit hex values, e.g. 10 becomes "0a ";
	 * the array must hold at least 320 bytes.
	 */
	public static String dumpHex(byte value[]){
		StringBuffer sb = new StringBuffer();
		int len;
		for (int i = 0; i < 10; i++){
			for (int j = 0; j < 32; j++){
				len = value[32 * i + j] & 0xFF;
				if(len < 16){
					sb.append("0" + Integer.toHexString(len) + " ");
				} else{
					sb.append(Integer.toHexString(len) + " ");
				}
			}
			sb.append("\n");
		}
		sb.append("end\n");
		return sb.toString();
	}

	public static void main(String[] args) {
		// ApplicationManager is set up from the arguments before the frame is built.
		ApplicationManager.init(args);
		tci = new TevClockInfo(); // Only once!
	}
}
