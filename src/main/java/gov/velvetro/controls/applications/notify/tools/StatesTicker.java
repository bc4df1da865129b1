/*
 * Watches configured state devices and shows them as colour-coded scrolling messages on the left,
 * with the latest non-initial change spelled out in a text area on the right. readInfo reads the
 * "StateTicker" panel entries, creates one StateInfoObject per device keyed by its lower-cased
 * name, and subscribes a state event for it. update reduces each event to its state text and name
 * and passes it to processEvent, which updates that device's entry and hands the whole message
 * list to the FlashMessages view. startEDI starts both the data item and the message display;
 * stopEDI stops both.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.tools.scrolltext.FlashMessages;
import gov.velvetro.controls.tools.scrolltext.TextInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class StatesTicker extends JPanel implements DataEventObserver, AcnetErrorCallback {
	private static final long serialVersionUID = 1L;
    private Font font = new Font("Helvetica",Font.BOLD,14);
	Color bg = Color.lightGray;
	Color fg = Color.black;
	Color titleColor = Color.blue;
	JTextArea additionalNote = null;	
	FlashMessages flashthem = null;
	EventDataItem edi = new EventDataItem();
	/**
	 * Keyed by lower-cased device name; readInfo and update both lower-case names, so lookups
	 * match whatever case the configuration or the event uses.
	 */
	HashMap<String, StateInfoObject> states = new HashMap<String, StateInfoObject>();
	boolean transparent = true;
	
	/**
	 * Message colours by priority as base-16 RGB strings; a configured priority is an index into
	 * this list, so with the four defaults it must be 0 to 3.
	 */
	public static Vector<String> priColors = new Vector<String>();
	
	public SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");
	
	static {
		/*
		 * insert default colors here
		 */
		priColors.insertElementAt("FFFFFF",0);
		priColors.insertElementAt("00FF00",1);
		priColors.insertElementAt("FFFF00",2);
		priColors.insertElementAt("FF0000",3);
	}
	
	public StatesTicker() {
		// One row of two equal cells, filled in add order: the FlashMessages view first, then the
		// note text area.
		setLayout(new GridLayout(1,2));
		
		font = Utilities.appFont;
		
		bg = Utilities.readPanelColor("StatesBGColor");
		fg = Utilities.readPanelColor("StatesFGColor");
		
		additionalNote = new JTextArea();
		additionalNote.setEditable(false);
		
		/* setup initial background */
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			transparent = true;
			setOpaque(false);
			setBackground(new Color(192, 192, 192, 0));
			setForeground(Color.black);
			additionalNote.setBackground(new Color(0,0,0,0));
			additionalNote.setForeground(Color.white);
		} else {
			transparent = false;
			setBackground(bg);
			setForeground(fg);
			setOpaque(true);
			additionalNote.setBackground(bg);
			additionalNote.setForeground(fg);
		}
		
		// Created after the font and transparency are settled, because both are passed to its
		// constructor.
		flashthem = new FlashMessages(font,transparent);
		
		readInfo();
		
		add(flashthem);
		add(additionalNote);
		
		// Opacity follows the same transparency choice as the panel, so the background shows
		// through in the combined view.
		flashthem.setOpaque(!transparent);
		additionalNote.setOpaque(!transparent);
	}
	
    public void acnetError ( Object source, int status )
    {
    	if (Utilities.debug)
    		System.out.println("IN acneterror on StatesTicker");
    }
    
	private void processEvent(String diName, int newOrdinal, String desc, long timestamp, boolean initreading) {
		// Keys are the configured names in lower case, and update lowercases the incoming name
		// to match them.
		StateInfoObject sio = states.get(diName);

		if (initreading) {
			sio.setInfo(newOrdinal,desc.toString());
		} else {
			sio.setInfo(newOrdinal,desc.toString(), timestamp);
		}

		// The list is rebuilt from every entry on each event, so the scroller always shows all
		// devices, not just the one that changed; order follows the HashMap's iteration.
		ArrayList messages = new ArrayList();
		
		synchronized(states) {
			/*
			 * update the messages
			 */
			for(StateInfoObject s : states.values()) {
				messages.add(s.scrollinfo);
			}
		}
		
		flashthem.setMessages(messages);
		String tempI;
		
		// Initial readings only refresh the scroller; the note area reports only later changes,
		// with their time.
		if (!initreading ) {
			tempI = formatter.format(new Date(timestamp));
			
			additionalNote.setText("state: "+diName+" -> "+desc +"\nat "+tempI);
			additionalNote.repaint();
		}
	}

	/*
	 * initializes the state information for comparison against Events
	 */
	private void readInfo() {
		StateInfoObject t2 = null;
		
		ArrayList temp = Utilities.readPanelInfo("StateTicker");
		
		for (int i = 0; i < temp.size(); i++) {
			// The first twelve characters of each line are skipped and the rest split on
			// semicolons; field 0 is the device name, and with three fields field 1 is the
			// priority, so "X;2;..." picks the third colour. With two fields, priority 0 is used.
			ArrayList tempinfo = Utilities.splitString(temp.get(i).toString().substring(12),";");

			/*
			 * use the default priority when none is given
			 */
			if (tempinfo.size() == 2) {
				t2 = new StateInfoObject(tempinfo.get(0).toString(),Integer.parseInt("0"));
			} else if (tempinfo.size() == 3) {
				t2 = new StateInfoObject(tempinfo.get(0).toString(),Integer.parseInt(tempinfo.get(1).toString()));
			}
			
			states.put(((String)tempinfo.get(0)).toLowerCase(),t2);

			/* 
			 * observe the state
			 */
			StateEvent se = new StateEvent(tempinfo.get(0).toString(), (byte) 4);
			edi.add(se, this, this, this);
		}
	}
    
	/*
	 * start the items to be monitored
	 */
	public void startEDI() {
		// The data item and the scroller are started together here and stopped together in
		// stopEDI.
		edi.startObserving(new AcceleratorSource(), 0);
		flashthem.start();
	}
	
	/*
	 * stop observing
	 */
	public void stopEDI() {
		edi.stopObserving();
		flashthem.stop();
	}
	
	/*
	 * on an incoming update
	 */
	public void update(DataEvent oldEvent, DataEvent nevent) {
		String diName = null;
		String desc = null;
		
		long timestamp = 0;
		int newOrdinal = 0;
		int index = 0;
		
		/*
		 * go update the state
		 */
	    
		try {
			if (!(nevent instanceof StateEvent))
				return;
			
			String tdesc = ((StateEvent)nevent).description();
			
			if (tdesc == null) {
				System.out.println("State description is null");
				return;
			}
				
				// Keeps the text after the first space, so "2 Standby" becomes "Standby"; if the
				// result is empty the event is dropped.
				index = tdesc.indexOf(" ");
				
				if (index != -1)
					desc = tdesc.substring(index+1).trim();
				else
					desc = tdesc;
			
			if (desc.equals(""))
				return;
			
			diName = ((StateEvent)nevent).deviceName().trim().toLowerCase();

			newOrdinal = ((StateEvent)nevent).state();

			timestamp = ((StateEvent)nevent).timeStamp();

			// Any exception thrown while handling the event is printed and the event is dropped.
			if (((StateEvent)nevent).initialReading())
				processEvent(diName, newOrdinal, desc, timestamp, true);
			else
				processEvent(diName, newOrdinal, desc, timestamp, false);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Holds one device's last state number, text and time together with the TextInfo the scroller
	 * displays; value stays -1 until the first reading.
	 */
	class StateInfoObject {
		String deviceName;
		int value = -1;
		String text = "";
		TextInfo scrollinfo;
		long date = 0;
		public SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");
		
		StateInfoObject(String diName) {
			this(diName,0);
		}
		
		StateInfoObject(String diName, int priorityValue) {
			deviceName = diName;
			/*
			 * get the color priority
			 */
			scrollinfo = new TextInfo("",new Color(Integer.parseInt(priColors.get(priorityValue).toString(), 16)));

			scrollinfo.setDate("");
		}
		
		/**
		 * A timed update puts the formatted time on a second line of the message and also records
		 * it as the message date.
		 */
		private void processInfo(int newOrdinal, String desc, String tempI) {
			scrollinfo.setInfo(deviceName+" -> "+desc+"\n"+tempI);
			scrollinfo.setDate(tempI);
		}
		
		private void processInfo(int newOrdinal, String desc) {
			scrollinfo.setInfo(deviceName+" -> "+desc);
		}
		
		public void setInfo(int newOrdinal, String desc) {
			value = newOrdinal;
			text = desc;

			processInfo(newOrdinal,desc);
		}


		public void setInfo(int newOrdinal, String desc, long newdate) {
			String tempI;
			
			value = newOrdinal;
			text = desc;
			date = newdate;
			
			tempI = formatter.format(new Date(date));

			processInfo(newOrdinal,desc,tempI);
		}
	}

	/**
	 * A double-buffered single-line text panel: update draws into an off-screen image sized to the
	 * panel and copies it over, or draws straight to the screen when transparent or when the image
	 * cannot be made.
	 */
	class MyAdditionalNote extends JPanel {
		private static final long serialVersionUID = 1L;
		String currentText = "";
		int loc = 0;
		Color dispColor = Color.red;
		int displayWidth = 0;
		int displayHeight = 0;
		boolean transparent = false;

		Image offScreenImage;
		Graphics offScreen;		

		MyAdditionalNote() {
			this(false);
		}
		
		MyAdditionalNote(boolean inttrans) {
			transparent = inttrans;
			loc = 5;
		}

		public void paintComponent(Graphics g) {
			update(g);
		}

		public void paintPanel(Graphics g) {
			if (!transparent)
				g.clearRect(0, 0, displayWidth, displayHeight);

			g.setFont(font);
			g.setColor(dispColor);
			
			loc = displayHeight - getFontMetrics(font).getDescent();
			
			// Text is drawn at x 30 with its baseline on the panel's bottom edge.
			g.drawString(currentText, 30, displayHeight);
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
			displayWidth = w;
			displayHeight = h;
			// Clearing the off-screen graphics makes update create a new image at the new size on
			// the next paint.
			offScreen = null;
		}

		public void setText(String newtext) {
			currentText = newtext;

			invalidate();
			repaint();
		}

		public synchronized void update(Graphics g) {
			if (offScreen == null) {
				try {
					offScreenImage = createImage(displayWidth, displayHeight);
					offScreen = offScreenImage.getGraphics();
				} catch (Exception e) {
					offScreen = null;
				}
			}

			// Transparent mode skips the buffer so nothing opaque covers what lies behind the
			// panel.
			if ((offScreen != null) && !transparent) {
				paintPanel(offScreen);

				g.drawImage(offScreenImage, 0, 0, this);
			} else {
				paintPanel(g);
			}
		}
	}
}
