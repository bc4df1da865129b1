/*
 * Draws a supercycle time line: a horizontal line across the panel, the sctimeSetting value at the
 * lower right, and the sctimeReading value placed along the line in proportion to reading over
 * setting. Both devices are registered on the devices item passed to the constructor; updateDevice
 * and updateSetting trigger repaints, and setBounds keeps the drawing positions in step with the
 * panel size. A clock event 0 subscription clears waitForSuperCycle when that event arrives, once
 * startEDI has begun observing.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.UtilDevice;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class TimeLinePanel extends JPanel implements DataEventObserver {
	private static final long serialVersionUID = 1L;
	ClockEvent scClockEvent = null;
	
	UtilDevice sctimeReading = null;
	UtilDevice sctimeSetting = null;
	
	AcceleratorDevicesItem devicesItem = null;
	boolean waitForSuperCycle = true;
	private EventDataItem edi = new EventDataItem();
	int lineLocY = 0;
	int superCycleX = 0;
	int superCycleY = 0;
	int curY = 0;
	int curDisplayHeight = 0;
	int curDisplayWidth = 0;
	int fontHeight = 12;

	private Font font = new Font("Times New Roman",Font.BOLD,20);
	
	private Font messagefont = new Font("Times New Roman",Font.BOLD,12);
	
	/* colors */
	Color bg = Color.lightGray;
	Color fg = Color.black;
	Color superCycleChangedColor = Color.green;
	Color fgOk = Color.black;
	/**
	 * Panel height, reset in the constructor to twice the font size; getHeight reports this value
	 * rather than the laid-out height.
	 */
	int frameHeight = 40;

	public TimeLinePanel(AcceleratorDevicesItem ddi) {
		this.devicesItem = ddi;
		
		bg = Utilities.readPanelColor("ClockEventBGColor"); 
		fg = Utilities.readPanelColor("ClockEventFGColor"); 
		
		// fgOk keeps the configured colour so newSuperCycleLength can switch back to it after
		// showing the changed colour.
		fgOk = fg;
		font = Utilities.appFont;
		
		this.setFont(font);
		this.setOpaque(false);
		
		frameHeight = font.getSize()*2;
		
		/* setup initial background */
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			this.setOpaque(false);
			this.setBackground(new Color(192, 192, 192, 0));
			this.setForeground(Color.black);
		} else {
			this.setBackground(bg);
			this.setForeground(fg);
			this.setOpaque(true);
		}
		
		createClockEvents();
		
		// G:SCTIME is registered twice, once as sctimeReading and once as sctimeSetting, each
		// reporting to this panel.
		sctimeReading = new UtilDevice("G:SCTIME", (byte) 12, this, 1);
		sctimeSetting = new UtilDevice("G:SCTIME", (byte) 13, this, 1);
		
		devicesItem.addDevice(sctimeReading);
		devicesItem.addDevice(sctimeSetting);
		
		fontHeight = font.getSize();
		
		this.setPreferredSize(new Dimension(600, frameHeight));
	}

	/*
	 * creates clock events
	 */
	public void createClockEvents() {
		scClockEvent = new ClockEvent(0);
		edi.add(scClockEvent, this);
	}

	public void destroy() {
		edi.stopObserving();
	}
	
	/*
	 * get the current height of this panel
	 */
	public int getHeight() {
		return frameHeight;
	}

	/*
	 * receives details about a new super cycle
	 */
	public void newSuperCycleLength(double newlength, boolean alreadychanged) {
		if (Utilities.debug)
			System.out.println("IN new supercycle for timelinepanel new val "+newlength);
		
		// Only the colour changes here; newlength appears only in the debug message, and the next
		// repaint picks up the new fg.
		if (alreadychanged)
			fg = superCycleChangedColor;
		else
			fg = fgOk;
		
	}
	
	public void paint(Graphics g) {
    	Graphics2D g2d = (Graphics2D)g;

    	super.paint(g2d);
    	
    	// A nonzero status on either device draws that device's part in red instead of the current
    	// foreground colour.
    	if (sctimeSetting.status != 0)
    		g2d.setColor(Color.red);
    	else
    		g2d.setColor(fg);

    	g2d.drawLine(0,lineLocY,curDisplayWidth,lineLocY);
    	
    	g2d.drawString(sctimeSetting.strValue, superCycleX, superCycleY);
    	
    	g2d.setFont(messagefont);
    	
    	g2d.drawString("current supercycle", 0, superCycleY-3);
    	
    	g2d.setFont(font);
    	
    	if (sctimeReading.status != 0)
    		g2d.setColor(Color.red);
    	else
    		g2d.setColor(fg);
    	
    	// Parsing an empty string would throw, so the reading marker is skipped, though the line,
    	// setting and caption have already been drawn.
    	if (sctimeSetting.strValue.equals("") || sctimeReading.strValue.equals("")) {
    		/* 
    		 * this is strange, but...
    		 * an empty string was received as the value
    		 */
    		if (Utilities.debug)
    			System.out.println("G:SCTIME setting or reading is empty");
    		
    		return;
    	}
    	
    	// Scales the reading to the panel width: with width 600, setting 5.0 and reading 2.5,
    	// tempx = 600/5.0*2.5 = 300.
    	double tempx = curDisplayWidth/Double.parseDouble(sctimeSetting.strValue)*Double.parseDouble(sctimeReading.strValue);
    	int widthOfData = getFontMetrics(getFont()).stringWidth(sctimeReading.strValue);
    	
    	// Centres the label on the marker and clamps it inside the panel; a 20-pixel label at 300
    	// starts at 290, and one at 595 in a 600-wide panel is pulled back to 580.
    	int tx = (int)tempx-(widthOfData/2);
    	
    	if (tx < 0)
    		tx = 0;
    	else if (tx + widthOfData > curDisplayWidth)
    		tx = curDisplayWidth - widthOfData;
    	
    	g2d.drawString(sctimeReading.strValue, tx, curY);
    	
    	// The tick is a vertical stroke at the marker, from one pixel above the line to nine below
    	// it.
    	g2d.drawLine((int)tempx,curY+1,(int)tempx,curY+11);
	}

	/*
	 * calculate x/y point for displayable reading
	 */
	private void resetPlacement(int x, int y, int w, int h) {
		// The line sits at mid-height with the reading's baseline two pixels above it; the setting
		// is right-aligned with its baseline on the bottom edge.
		lineLocY = h / 2;
		curY = lineLocY - 2;
		
		// The setting's text width depends on its current value, so superCycleX is set only once a
		// value and font metrics exist; updateSetting recomputes it when the value changes.
		if ((sctimeSetting != null) && (sctimeSetting.strValue != null)) {
			if (getFont() != null) {
				if (getFontMetrics(getFont()) != null) {
					superCycleX = w-getFontMetrics(getFont()).stringWidth(sctimeSetting.strValue);
				}
				superCycleY = h;
			}
		}
	}

	/*
	 * sets the size for this panel
	 */
	public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        curDisplayWidth = w;
        curDisplayHeight = h;
        resetPlacement(x, y, w, h);
    }

	/**
	 * Lets a caller place the text from the current size without going through setBounds.
	 */
	public void setInitialPlacement() {
		Dimension tempd = getSize(new Dimension());
		resetPlacement(0, 0, tempd.width, tempd.height);
	}

	/*
	 * start the EDI
	 */
	public void startEDI() {
		if (Utilities.debug)
			System.out.println("IN startedi for timelinepanel");
			
		edi.startObserving(new AcceleratorSource(), 0);
	}
	
	/* 
	 * stop observing
	 */
	public void stopEDI() {
		edi.stopObserving();
	}
	
	/*
	 * update on clock events
	 */
	public synchronized void update(DataEvent oldDataEvent, DataEvent newDataEvent) {
		// Ignore anything that is not a clock event
		if ( !(newDataEvent instanceof ClockEvent))
			return;

		// note that the supercycle clock event has been seen
		if ( ((ClockEvent)newDataEvent).getClockEventNumber() == 0) {
			// Only clock event 0, the one subscribed in createClockEvents, clears the flag.
			waitForSuperCycle = false;
		}
	}

	public void updateDevice() {
		repaint();
	}

	public void updateFont(Font newfont) {
		font = newfont;
		this.setFont(font);
	}
	
	public void updateSetting() {
		if ((sctimeSetting != null) && (sctimeSetting.strValue != null)) {
			if (getFont() != null) {
				if (getFontMetrics(getFont()) != null) {
					superCycleX = curDisplayWidth-getFontMetrics(getFont()).stringWidth(sctimeSetting.strValue);
				}
			}
		}
		
		repaint();
	}
	
	/* 
	 * update the time - called by the sleepthread
	 */
	public void updateTime() {

	}

	/**
	 * Calls updateTime once a second until isRunning is set false; an interrupt is printed and the
	 * loop keeps going.
	 */
	class SleepThread extends Thread {
		int ONESECOND = 1000;
		boolean isRunning = true;
		
		public void run() {
			while (isRunning) {
				try {
					updateTime();
					
		            sleep(ONESECOND);
		        } catch (InterruptedException e) {
		            System.out.println("In SleepThread caught: " + e);
		        }
		    }
		}
	}
}
