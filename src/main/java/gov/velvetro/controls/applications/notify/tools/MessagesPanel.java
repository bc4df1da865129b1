/*
 * Shows notify messages in two scrolling text areas, placed side by side or stacked, with a hidden
 * one-line special message strip above them. The constructor builds the areas and registers a
 * state item for V:NOTIFY. startEDI then starts observing and fills everything once from a
 * combined web listing, the newest sequencer row in the database and the special message listing.
 * After that, update receives each state event and calls updateMessage when the same value is
 * reported twice in a row. updateMessage reloads the special strip and puts the latest database
 * message into one of the areas; stopEDI ends observing and stops both scrollers.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.scrolltext.ScrollText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.commons.lang3.StringEscapeUtils;

/**
	Panel for the messages display
	*
	*/
public class MessagesPanel extends JPanel implements DataEventObserver, AcnetErrorCallback, DbServer.Constants {
	private static final long serialVersionUID = 1L;
	// message displays
	ScrollText accelMessages, siteMessages;
	/**
	 * Holds site messages as its first component (left or top) and accelerator messages as its
	 * second; its divider is moved to zero when there is no site text to show.
	 */
	JSplitPane tsplit = null;
	/**
	 * A value of 1 stacks the areas with the divider at 80; any other value puts them side by side
	 * with the divider at 362.
	 */
	int layoutDirection = 0;
	EventDataItem edi = new EventDataItem();
	private Color bg = Color.white;
	private Color fg = Color.black;
	private static Font font = new Font("Helvetica", Font.BOLD, 12);
	/**
	 * -1 means no state event has arrived yet; update compares each new V:NOTIFY value against
	 * this.
	 */
	private int currentNotifyStateValue = -1;
	/**
	 * Preferred height for the normal display; staticHeight is used instead when
	 * Utilities.staticDisplay is set.
	 */
	private int frameHeight = 300;
	private int staticHeight = 200;
	private SpecialMessagePanel specialMessagePanel = null;

	/**
	 * Constructor
	 * Uses the given font (if not null) and layout direction (1 is vertical).
	 */
	public MessagesPanel(Font newf, int ld) {
		layoutDirection = ld;
		// The font field is static, so a non-null font given here also becomes the font for
		// MessagesPanel instances created later with a null font.
		if (newf != null)
			font = newf;
		setLayout(new BorderLayout());
		Color mabg = Color.white, maabg = Color.white;

		bg = Utilities.readPanelColor("MessagesBGColor");
		fg = Utilities.readPanelColor("MessagesFGColor");
		setOpaque(false);
		// Message areas are transparent when plotting on channel 13.
		boolean transparent = false;
		// The transparent flag is passed to both scroll areas and to the special panel; this panel
		// is non-opaque either way.
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			setOpaque(false);
			transparent = true;
		}
		setBackground(bg);
		setForeground(fg);
		mabg = Utilities.readPanelColor("SequencerMessagesBGColor");
		maabg = Utilities.readPanelColor("AcceleratorMessagesBGColor");

		// Create two messages areas, one for accelerator messages
		// and the other for site/sequencer messages
		accelMessages = new ScrollText(0, font, transparent, fg, maabg);
		siteMessages = new ScrollText(0, font, transparent, fg, mabg);

		// Special message panel sits above the messages, hidden until needed.
		specialMessagePanel = new SpecialMessagePanel(bg,fg,font,transparent);
		add(specialMessagePanel,BorderLayout.NORTH);
		specialMessagePanel.setVisible(false);

		// wrap long messages
		accelMessages.setWrap(true);
		siteMessages.setWrap(true);

		if (layoutDirection == 1) {
			tsplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, siteMessages, accelMessages);
			tsplit.setDividerLocation(80);
		} else {
			tsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, siteMessages, accelMessages);
			tsplit.setDividerLocation(362);
		}
		tsplit.setDividerSize(5);

		tsplit.setOpaque(false);
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			tsplit.setOpaque(false);
		}

		add(tsplit, BorderLayout.CENTER);
		// This only registers the item; no data arrives until startEDI starts observing.
		initState();
		if (Utilities.staticDisplay) {
			setPreferredSize(new Dimension(Utilities.FULLWIDTH, staticHeight));
		} else
			setPreferredSize(new Dimension(Utilities.FULLWIDTH, frameHeight));
	}

	// needed by AcnetErrorCallback interface
	@Override
	public void acnetError(Object o, int obj) {
	}

	private void fillMessage() {
		String siteText = "";
		String acceText = "";
		String perllogic = "";
		ArrayList<String> cr = readCombined();
		String siteSep = "";
		String acceSep = "";
		// Lines before any header count as accelerator text, because doingAcc starts true. For
		// example, the lines "Site Message", "a", "b", "Accelerator Message", "c" yield site text
		// "a\nb" and accelerator text "c"; the header lines themselves are dropped.
		boolean doingAcc = true;
		boolean doingSite = false;
		// The combined file holds both site and accelerator messages;
		// section headers switch which area the following lines go to.
		for (int i = 0; i < cr.size(); i++) {
			perllogic = cr.get(i).toString();
			if (perllogic.startsWith("Accelerator Message")) {
				doingAcc = true;
				doingSite = false;

			} else if (perllogic.startsWith("Site Message")) {
				doingAcc = false;
				doingSite = true;
			} else {
				// separate lines by \n
				if (doingSite) {
					siteText = siteText + siteSep + perllogic;
					siteSep = "\n";
				}
				if (doingAcc) {
					acceText = acceText + acceSep + perllogic;
					acceSep = "\n";
				}
			}
		}
		acceText.trim();
		siteText.trim();
		accelMessages.setText(acceText);
		siteMessages.setText(siteText);
		// Now read the sequencer message
		String sms = null;
		Timestamp tod = null;
		try {
			// The subquery picks the highest row_id among Sequencer and ACL rows, so only the
			// newest such row is wanted; the loop keeps the last row read, and a failed query
			// leaves sms null.
			CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(
				"select description,tod from jdoe.v_notify where row_id = (select COALESCE(max(row_id),0) from jdoe.v_notify where source = 'Sequencer' or source = 'ACL')");
			while (crs.next()) {
				sms = crs.getString("description");
				tod = crs.getTimestamp("tod");
			}
		} catch (SQLException se) {
			System.out.println("Caught getting sequencer message");
			if (Utilities.debug)
				se.printStackTrace();
		}

		// Collapse the split when there is no sequencer message
		if (sms == null || sms.trim().equals("")) {
			// With location and size both zero, the site area gets no room and the accelerator
			// area fills the split.
			tsplit.setDividerLocation(0);
			tsplit.setDividerSize(0);
		} else {
			// The database message replaces any site text taken from the combined listing.
			siteMessages.setText(formatDate(tod) + "\n" + sms.trim());
			if (layoutDirection == 1)
				tsplit.setDividerLocation(80);
			else
				tsplit.setDividerLocation(362);
			tsplit.setDividerSize(5);
		}
		// Here the strip is only shown; unlike updateMessage, a null result does not hide it.
		String specialMessageText=readSpecial();
		System.out.println("Do I have something initially in special");
		if (specialMessageText != null) {
			System.out.println(specialMessageText);
			specialMessagePanel.setText(specialMessageText);
			specialMessagePanel.setVisible(true);
		}
	}
	
	/**
	 * Renders the timestamp as day, abbreviated month, four-digit year and 24-hour time, with the
	 * month name in the default locale.
	 */
	private String formatDate(Timestamp t) {
		// format       dd MMM yyyy HH:mm:ss
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		StringBuffer d = new StringBuffer();
		d.append(formatter.format(t));
		return d.toString();
	}

	/**
	 * Subscribes this panel to V:NOTIFY state events, both as observer and as error callback.
	 */
	private void initState() {
		StateEvent ste = new StateEvent("V:NOTIFY", (byte) 4);
		edi.add(ste, this, this, this);
	}

	private ArrayList<String> readCombined() {
		return readWhich("combined");
	}
	
	/**
	 * Joins the non-blank lines of the special listing with newlines, so "", "A", " ", "B" gives
	 * "A\nB". Returns null when the listing is empty or holds only blank lines.
	 */
	private String readSpecial() {
		StringBuffer specialMessageText = new StringBuffer();
		String sep = "";
		ArrayList<String> list = readWhich("special");
		if (list.size() == 0) {
			return null;
		}
		for (int i=0;i<list.size();i++) {
			String	message = list.get(i).toString();
			if (!message.trim().equals("")) {
				specialMessageText.append(sep + message);
				sep = "\n";
			}
		}
		if (specialMessageText.length() > 0)
			return specialMessageText.toString();
		else
			return null;
	}

	/**
	 * Reads the named listing from the notify web server line by line, with caching off so each
	 * call fetches current content. Every failure is swallowed and the lines read so far are
	 * returned, so callers get an empty list, never null, when the server cannot be reached.
	 */
	private ArrayList<String> readWhich(String which) {
		String aLine;
		ArrayList<String> list = new ArrayList<String>();
		try {
			SecurityManager security = System.getSecurityManager();
			InputStream is = null;
			BufferedReader br = null;
			URLConnection mysql = null;
			try {
				mysql = new URL("https://notify.example/notify/" + which).openConnection();
				mysql.setUseCaches(false);
				is = mysql.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				try {
					while ((aLine = br.readLine()) != null) {
						list.add(aLine);
					}
					is.close();

					br.close();
				} catch (Exception e) {
					if (Utilities.debug) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				if (Utilities.debug) {
					e.printStackTrace();
				}
			}finally {
				is = null;
			}
		} catch (SecurityException se) {
			if (Utilities.debug) {
				System.out.println("Caught security exception");
			}
		}catch (NullPointerException ne) {
			if (Utilities.debug) {
				System.out.println("Caught null pointer exception");
			}
		}
		return list;
	}

	/**
	 * Fills the areas once when observing starts, since update only refreshes on repeated state
	 * values.
	 */
	public void startEDI() {
		System.out.println("++++++ In messages start EDI ++++++++");
		edi.startObserving(new AcceleratorSource(), 0L);
		fillMessage();
	}

	public void stopEDI() {
		edi.stopObserving();
		accelMessages.stop();
		siteMessages.stop();
	}

	@Override
	public void update(DataEvent obj, DataEvent newer) {
		if (Utilities.debug)
			System.out.println("in update for messages");
		// Only state events carry a value; any other event is logged and ignored.
		if (!(newer instanceof StateEvent)) {
			System.out.println("In Ticker update and don't have a StateEvent");
			return;
		}
		int val = ((StateEvent)newer).state();
		if (Utilities.debug)
			System.out.println(
				"What is the new state value '" + val + "' and old is '" + currentNotifyStateValue + "'");
		// First time thru currentNotifyStateValue set to -1 so no update occurs here
		if (currentNotifyStateValue < 0 || currentNotifyStateValue != val) {
			currentNotifyStateValue = val;
		} else {
			// Same state reported again, refresh messages
			updateMessage();
		}
	}

	/**
	 * Shows or hides the special strip according to readSpecial, then queries recent messages. The
	 * last row returned supplies the location (column 5), the date (column 3) and the description
	 * (column 2). With a location, the message text is fetched from the notify server; otherwise
	 * the description is used.
	 */
	private void updateMessage() {
		String loc = null, t = null, desc = null, message = null;
		URL aURL = null;
		
		String specialMessageText=readSpecial();
		if (specialMessageText != null) {
			specialMessagePanel.setText(specialMessageText);
			specialMessagePanel.setVisible(true);
		} else {
			if (specialMessagePanel.isVisible()) {
				specialMessagePanel.setVisible(false);
			}
		}
		try {
			CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery("select * from jdoe.getMessage_sSince (-1)");
			while (crs.next()) {
				if (Utilities.debug) {
					System.out.println("In while loop with results");
				}
				loc = crs.getString(5);
				if (loc != null)
					loc = loc.trim();
				if (Utilities.debug)
					System.out.println("loc is '" + loc + "'");
				String d = crs.getString(3);
				if (Utilities.debug)
					System.out.println("d is '" + d + "'");
				desc = crs.getString(2);
				if (Utilities.debug)
					System.out.println("desc is '" + desc + "'");

				t = Utilities.formatTheDate(d);
				System.out.println("tod is '" + t + "'");
			}
			// Need to get message here if location has a value
			if (loc != null && !loc.equals("")) {
				// The location is a path on the notify server, so the server address is put in
				// front of it to form the full URL.
				loc = "https://notify.example" + loc;
				try {
					aURL = new URL(loc);
					message = Utilities.readFile(aURL);

					if (message != null) {
						// Only the text between the pre tags is shown, as typed (the messages servlet writes it HTML-escaped).
						message = StringEscapeUtils.unescapeHtml4(Utilities.findStringBetween(message, "<pre>", "</pre>"));
						if (Utilities.debug)
							System.out.println("What is the message '" + message + "'");
					} else {
						System.out.println("**** Couldn't get contents for '" + aURL.toString() + "'");
						message = "Not Available";
					}
				} catch (MalformedURLException me) {
					System.out.println("Don't have valid URL in updateMessage " + me);
					message = desc;
				}
			} else
				message = desc;
		} catch (SQLException se) {
			// If the query fails before any row is read, message stays null and the site area is
			// collapsed below.
			System.out.println("Caught updating message " + se);
		}
		// Messages whose location points at the accelerator message pages go to the accelerator
		// area. All others, including rows that have only a description, go to the site area.
		if (loc != null && loc.indexOf("/notify/acc_messages") != -1) {
			accelMessages.setText(t + "\n" + message.trim());
		} else {
			// want to get rid of boxes if have no messages
			if (message == null || message.trim().equals("")) {
				tsplit.setDividerSize(0);
				tsplit.setDividerLocation(0);
			} else {
				siteMessages.setText(t + "\n" + message.trim());

				if (layoutDirection == 1)
					tsplit.setDividerLocation(80);
				else
					tsplit.setDividerLocation(362);
				tsplit.setDividerSize(5);
			}
		}
	}
}
