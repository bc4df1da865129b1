/*
 * Draws the horizontal axis strip of a plot into an off-screen image and shows it by copying that
 * image in paint. The numeric scale method works out the axis span xScale from the sample
 * frequency and the frame's x label, builds a fresh black image through setImageGraphics, and
 * picks the axis text by plot type. drawScale, drawNames and setFreq then fill in the tick values,
 * names or sample rate. The image, imageGraphics, d, fm, x and format fields are shared across all
 * of these. The Date overload of scale, setScroll, upTime and setDateTime draw into that same
 * image, so a numeric scale call must have set it up first.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

public class HScalePanel extends JPanel implements FTPConstants{
	
	private static final long serialVersionUID = 1L;
	Plot plot;
	/**
	 * Assigned only by the Date overload of scale; upTime draws through it.
	 */
	Graphics g;
	Graphics imageGraphics;
	/**
	 * Panel size captured when scale runs; drawing into the image uses this size, not the current
	 * size.
	 */
	Dimension d;
	Image image;
	FontMetrics fm;
	/**
	 * Shared number format; scale, drawScale, setFreq and setScroll each replace it before
	 * formatting.
	 */
	DecimalFormat format;
	FTPFrame ftpFrame;
	/**
	 * startTime is set once, at the first scale call that has start 0.0; stopTime is set by
	 * plotStopped().
	 */
	Date startTime;
	Date stopTime;
	
	String xDevice = "";
	String sampleString = "Samples";
	String eventString = "";
	String s = new String();
	String millsecTrigString = "Milliseconds (Trig Event = ";
	
	static final String secondsString = "Seconds";
	static final String millsecString = "Milliseconds";
	static final String microsecString = "Microseconds";
	static final String triggerString = "  Trig Event = ";
	
	String dateTime = "";
	
	/**
	 * Span of the axis in display units; drawScale moves one tenth of it per tick.
	 */
	double xScale;
	double delayVal = 0.0,
		   initVal = 0.0,
		   finalVal;
	
	/**
	 * Left pixel of the scale area (d.width - rightOffset), set by scale and read by drawNames and
	 * drawScale.
	 */
	int x = 0;
	int freq;
	int plotType;
	int triggerEvent;
	
	/**
	 * Computed on the first setDateTime call and then kept, so the erase box stays the width of
	 * the first date string.
	 */
	int strLength = 0;
	
	boolean plotStopped = false;

	public HScalePanel(FTPFrame frame) {

		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0]	= new String(frame.getName());
			ClassBugs.printTrace(this.getClass(), "HScalePanel");
		}

		ftpFrame = frame;

		// The plot type is read again from the frame on every numeric scale call.
		if (ftpFrame != null) plotType = ftpFrame.plotType;

	}

	/**
	 * Draws each name as a vertical column, one character per row, for at most 8 characters. With
	 * rightOffset 200 and 4 names, the columns sit at d.width-200, -150, -100 and -50. It needs d
	 * and imageGraphics, which scale sets before calling it.
	 */
	public void drawNames(int rightOffset, Vector<String> nameVector) {
		String s1;

		// Returning here prevents a division by zero on the next use of the vector size.
		if (nameVector.size() == 0) return;

		imageGraphics.setFont(new Font("CourierNew", Font.PLAIN, 10));
		fm = this.getFontMetrics(this.getFont());

		int xOffset = rightOffset / nameVector.size();

		for (int i=0; i < 8; i++) {
			x = d.width - rightOffset;

			for (int n = 0; n < nameVector.size(); n++) {
				s1 = nameVector.elementAt(n);

				if (s1.length() > i)
					imageGraphics.drawString(s1.substring(i, i+1), x, (fm.getHeight()-6)*i + 8);

				x += xOffset;
			}
		}
	}

	/**
	 * Draws 11 values evenly spaced from x to d.width, running from initVal up to initVal +
	 * xScale. For example, initVal 0 and xScale 50 give 0, 5, ..., 50.
	 */
	public void drawScale(double initVal) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0]	= new Double(initVal);
			ClassBugs.printTrace(this.getClass(), "drawScale");
		}

		// The division is integer division, so the spacing is whole pixels. For example, a 205
		// pixel span gives 20.
		double xOffset = (d.width - x) / 10;

		StringBuffer sb = new StringBuffer("");
		FieldPosition position = new FieldPosition(1);

		this.initVal = initVal;
		
		// Spans below 1 keep up to three decimals; larger spans keep one.
		if (xScale < 1.0){
			format = new DecimalFormat("0.###");
		} else {
			format = new DecimalFormat("###0.#");
		}

		for (int i=0; i <= 10; i++) {
			format.format(initVal, sb, position);
			int strW = fm.stringWidth(sb.toString());

			// Only the last label is moved a further half width to the left, so its right edge
			// ends at the end of the scale rather than past the panel edge.
			if (i == 10)
				x = x - strW/2;

			imageGraphics.drawString(sb.toString(), (int) (x+xOffset*i-strW/2), 15);
			sb.setLength(0);
			initVal	+= xScale/10.0;
		}
		
		// The loop adds one step after the last label, so taking one step back gives the last
		// value drawn, initVal + xScale.
		finalVal = initVal - xScale/10.0;   // the final value for a Scale drawing
	}

	public String getXDevice() {

		if (ClassBugs.isClassBugs()) ClassBugs.printTrace(this.getClass(), "getXDevice");

		return xDevice;
	}

	/**
	 * Only copies the off-screen image; until a scale call creates an image, nothing is painted.
	 */
	@Override
	public void paint(Graphics g) {

		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}
	}

	/**
	 * Once this is set, setDateTime shows the stop time instead of the current time.
	 */
	public void plotStopped() {
		stopTime = new Date();
		plotStopped = true;				
	}

	
	/**
	 *   Lines up the HScale to start properly and sets the X-Axis string.
	 *
	 * @param newPlot
	 * @param start
	 * @param end
	 * @param frequency
	 * @param rightOffset
	 * @param trigEv
	 * @param triggerEventValue
	 */
	public void scale(Plot newPlot, double start, double end, int frequency,
					  int rightOffset, String trigEv, int triggerEventValue) {

		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[7];

			if (ftpFrame.jobControl != null) {
				String s1 = ftpFrame.jobControl.plotName(newPlot.toString());
				ClassBugs.arguments[0]	= new String(s1);
			} else {
				ClassBugs.arguments[0]	= "";				
			}

			ClassBugs.arguments[1]	= new Double(start);
			ClassBugs.arguments[2]	= new Double(end);
			ClassBugs.arguments[3]	= new Integer(frequency);
			ClassBugs.arguments[4]	= new Integer(rightOffset);
			ClassBugs.arguments[5]	= trigEv;
			ClassBugs.arguments[6]	= new Integer(triggerEventValue);
			ClassBugs.printTrace(this.getClass(), "scale");
		}
		
		double startValue = start;

		plot = newPlot;
		plotType = ftpFrame.plotType;
		freq = frequency;
		triggerEvent = triggerEventValue;

		// The axis text is drawn from this x. For example, rightOffset 200 gives 70.
		int strX = rightOffset/2 - 30;

		// Cleared so that a trigger from an earlier call is not carried over.
		eventString = "";

		if (frequency > 0) {    // frequency > 0,  then time
			// Sample or Millisecond plot.
			
			String s = ftpFrame.xLabel.getText();
			
			// Sample labels turn a sample count into milliseconds. For example, 500 samples at
			// 1000 Hz give 500. If the label matches neither check, xScale keeps its earlier value
			// unless the branches below set it.
			if (s.indexOf("Sam") != -1) {
				xScale = 1.0 / frequency * (end - start) * 1000.0;
			}
			if (s.indexOf("Mill") != -1) {
				xScale = end - start;
			}
				
			// These branches override the label-based span. Above 400 kHz the span is in µs, so
			// 1000 samples at 1 MHz give 1000. Between 10 kHz and 400 kHz it is in ms, except for
			// plotType SNAPSHOT, so 2000 samples at 20 kHz give 100.
			if (frequency > 10000) {  // > 10.0kHz
				if (frequency > 400000) {    // > 400.0kHz
					xScale = (end - start) * (1.0 / frequency)  * 1E6;
					format = new DecimalFormat("#,##0.0");
				} else {
					if (plotType != SNAPSHOT) 
						xScale = (end - start)/(frequency/1000.0);   
				}
			} else {
				format = new DecimalFormat("###0.00");
			}
		
			
			// Gives the grid the same 0..xScale range as this axis.
			ftpFrame.gridPanel.xInit = 0.0;
			ftpFrame.gridPanel.xFinal = xScale;
		} else {   // Millisecond scale.
			// With no frequency, the span is the raw difference.
			xScale = end - start;
		}
		
		
		// "0" or an empty string means no trigger; trigEv is cleared so that later length checks
		// treat "0" the same as empty.
		if (trigEv.compareTo("0") != 0 && trigEv.length() != 0)
			eventString = " (Event = "+trigEv+")";
		else trigEv = "";

		// && binds tighter than ||, so plotTypes MEMORY and LOG10 always match, while plotType TIME
		// matches only with a trigger event.
		if (trigEv.length() > 0 && plotType == TIME ||
		    plotType == LOG10 || plotType == MEMORY)
			format = new DecimalFormat("0");

		// A panel that has not been laid out yet returns here, and the earlier image is left as it
		// was.
		d = this.getSize();
		if (d.width == 0) return;
		if (d.height == 0) return;

		image = this.createImage(d.width, d.height);
		// createImage returns null while the component is not displayable.
		if (image == null) return;

		this.setImageGraphics(image);

		x = d.width - rightOffset;

		// Plot types other than 0, 1, 3, 4, 5, 6 and 7 get only the blank black image.
		switch (plotType) {

			case 0:
			case 1:
			case 7:

				// A start of 0.0 marks a fresh run: the start time is recorded once and drawn at
				// the left edge.
				if (start == 0.0)  {

					if (startTime == null) startTime = new Date();

					setDateTime(false, null);
				}

				try {
					if (trigEv.length() > 0) {
						s = sampleString + eventString;
						ftpFrame.setXlabel(sampleString);
					} else {
						s = secondsString;
						ftpFrame.setXlabel(secondsString);
					}

				} catch (NumberFormatException e) {
					s = sampleString + "Error)";
				}

				if (triggerEvent > 0)
					s += setTriggerString(triggerEvent);

				imageGraphics.drawString(s, strX, this.d.height/2 +  fm.getHeight()/2);

				// The current time (or the stop time) is drawn right-aligned at the bottom.
				setDateTime(true, null);
				drawScale(startValue);
				break;

			case 3:
			case 6:

				// Adding the delay to the starting value for drawScale
				
				double deltaX = 0.0;

				// Turns the start sample into a time offset: microseconds at 100 kHz and above,
				// milliseconds below. For example, start 500 at 1000 Hz gives 500.
				if (frequency > 0) {
					deltaX = start / frequency;
					if (frequency >= 100000)
						deltaX *= 1e6;
					if (frequency <= 99999)
						deltaX *= 1000.0;
				} else {
					deltaX = start;
				}

				if (frequency > 0) {
					if (frequency >= 5000) {
						if (frequency >= 500000) {
							s = new String(microsecString + eventString);
						} else {
							s = millsecString + eventString;
							ftpFrame.setXlabel(sampleString);
						}
					} else { 
						s = secondsString + eventString;
						ftpFrame.setXlabel(secondsString);
					}
				} else {       // no frequency
					s = sampleString + eventString;
					ftpFrame.setXlabel(sampleString);
				} 
				
				if (triggerEvent > 0) {
					s += setTriggerString(triggerEvent);
				}

				imageGraphics.drawString(s, strX, this.d.height/2 +  fm.getHeight()/2);

				drawScale(deltaX + delayVal);


				// This also draws " No Control Device" when the frequency is 0.
				if (frequency >= 0) setFreq(frequency);
				
				break;
				
			case 4:
				s = new String("Device - " + xDevice);
				imageGraphics.drawString(s, strX, this.d.height/2 +  fm.getHeight()/2);
				drawScale(startValue);
				break;
				
			// Draws only names, with no numeric ticks.
			case 5: drawNames(rightOffset, ftpFrame.getNames());
				break;
		}
		this.paint(this.imageGraphics);
		// Schedules paint, which copies the image to the screen.
		this.repaint();
	}

	/**
	 * Draws three time-and-date pairs, for start, midpoint and end, with the time at y 15 and the
	 * date 10 pixels below it. It relies on image and d from an earlier numeric scale call.
	 */
	public void scale(Plot newPlot, int rightOffset, Date start, Date end) {

		// Splitting the formatted text on the space gives the date in [0] and the time in [1].
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm");

		if (ClassBugs.isClassBugs()) {

			String s1 = ftpFrame.jobControl.plotName(newPlot.toString());

			ClassBugs.arguments = new Object[4];
			ClassBugs.arguments[0]	= new String(s1);
			ClassBugs.arguments[1]	= new Integer(rightOffset);
			ClassBugs.arguments[2]	= sdf.format(start);
			ClassBugs.arguments[3]	= sdf.format(end);
			ClassBugs.printTrace(this.getClass(), "scale");
		}

		g = this.getGraphics();
		imageGraphics = image.getGraphics();

		imageGraphics.setColor(Color.black);
		imageGraphics.fillRect(0,0,d.width,d.height);
		imageGraphics.setColor(Color.white);
		imageGraphics.setFont(new Font("CourierNew", Font.PLAIN, 10));

		FontMetrics f = imageGraphics.getFontMetrics();
		String[] se = sdf.format(start).split(" ");
		int strW = f.stringWidth(se[0]);

		int x = d.width - rightOffset;
		int y = 15;

		imageGraphics.drawString(se[1], x, y);
		imageGraphics.drawString(se[0], x, y+10);

		// The middle label shows the halfway instant; for a 2 hour span, that is 1 hour after
		// start.
		long diff = end.getTime() - start.getTime();
		long half = diff/2L;
		Date d1 = new Date(start.getTime() + half);
		x = d.width/2 + strW;
		se = sdf.format(d1).split(" ");
		imageGraphics.drawString(se[1], x, y);
		imageGraphics.drawString(se[0], x, y+10);

		// Placing the end label one date width from the right edge keeps it inside the panel.
		x = d.width - strW;
		se = sdf.format(end).split(" ");
		imageGraphics.drawString(se[1], x, y);
		imageGraphics.drawString(se[0], x, y+10);

		this.paint(g);
	}

	public void setDelay(double delay) {
		delayVal = delay;
	}

	/**
	 * If no scale call has set d yet, the current panel size is used to clear the image. fm then
	 * comes from the image's default font.
	 */
	public void setImageGraphics(Image i) {
		image = i;
		imageGraphics = image.getGraphics();
		imageGraphics.setColor(Color.black);

		if (d == null) d = this.getSize();

		imageGraphics.fillRect(0, 0, d.width, d.height);
		imageGraphics.setColor(Color.white);

		fm = imageGraphics.getFontMetrics();
	}

	/**
	 * The parameter d shadows the size field, so this method uses getWidth and getHeight instead.
	 */
	public void setDateTime(boolean live, Date d) {
		                                                
		if (plotType == BAR) return;		

		Date now = new Date();

		if (d != null) now = d;

		int x = 10;
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yy - HH:mm:ss", Locale.US);

		if (live) {
			if (plotStopped) {
				// After a stop, the stop time shows while GridPanel.xValue is left of the grid's
				// right edge; past that edge, the text is replaced by spaces.
				if (GridPanel.xValue < ftpFrame.gridPanel.getWidth()) {
					if (stopTime != null) dateTime = sdf.format(stopTime);
				} else {
					dateTime = "                   ";
				}
			} else {
				if (d == null) now = new Date();

				dateTime = sdf.format(now);	
			}

		} else {
			if (startTime != null) {
				dateTime = sdf.format(startTime);
			} else {
				dateTime = "";	
			}
		}

		// For example, an 'H' width of 7 and a 23 character string give 5 * 23 = 115.
		if (strLength == 0)	strLength = (fm.charWidth('H')-2) * dateTime.length();

		if (live) x = this.getWidth() - strLength;

		imageGraphics.setColor(Color.black);
		// Erases the previous text before drawing the new text in the same place.
		imageGraphics.fillRect(x, this.getHeight() - 10 - fm.getHeight(), strLength,fm.getHeight());
		imageGraphics.setColor(Color.white);
		
		imageGraphics.drawString(dateTime, x, this.getHeight() - 10);
		
		this.repaint();
	}

	/**
	 * Picks the unit by size: 25000 gives "25KHz" and 2500000 gives "2.5MHz.". A value of 0 shows
	 * "0 No Control Device".
	 */
	void setFreq(int f) {

		imageGraphics.setColor(Color.white);

		String freqString = "";
		int x = 80;
		double freq = f;

		if (freq < 1000) freqString = new String("Hz.");

		if (freq >= 1000 && freq < 1000000) {
			freqString = new String("KHz");
			freq /= 1000.0;
		}

		if (freq >= 1000000 ) {
			freqString = new String("MHz.");
			freq /= 1e6;
		}

		if (f == 0)
			freqString = new String(" No Control Device");

		format = new DecimalFormat("###0.#");

		String freqStr = format.format(freq);

		imageGraphics.setColor(Color.yellow);
		imageGraphics.drawString("Sample Rate " + freqStr + freqString, x, this.getHeight() - 10);
	}

	public String setTriggerString(int triggerEventValue) {

		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0]	= new Integer(triggerEventValue);
			ClassBugs.printTrace(this.getClass(), "setTriggerString");
		}

		String triggerEventString = null;
		
		// Also stores the value in triggerEvent.
		triggerEvent = triggerEventValue;
		
		// 0x100 is shown as "00"; other values are shown in hex.
		if (triggerEvent == 0x100) {
			triggerEventString = new String(triggerString + "00    ");
		} else {
			triggerEventString = new String(triggerString + Integer.toHexString(triggerEventValue) + "    ");
		}

		return triggerEventString;
	}

// e.g.  setTriggerString(256) returns "  Trig Event = 00    "
//       setTriggerString(257) returns "  Trig Event = 101    "
//       setTriggerString (16) returns "  Trig Event = 10    "    (0x10 = 16)         

	
	public void upTime(long diff, long uTime, long timeout) {
		// Erases an 80 by 50 box around the panel's vertical middle before writing three timing
		// lines.
		imageGraphics.setColor(getBackground());
		int y = (int) ((float) d.height * 0.5);
		imageGraphics.fillRect(5, y-7, 80, 50);

		StringBuffer buff = new StringBuffer("");
		imageGraphics.setColor(Color.black);

		buff = new StringBuffer("diff = " + diff +" ms. ");
		imageGraphics.drawString(buff.toString(), 5, y);

		buff = new StringBuffer("min = " + uTime + " ms.");
		imageGraphics.drawString(buff.toString(), 5, y+10);

		buff = new StringBuffer("max = " + timeout + " ms.");
		imageGraphics.drawString(buff.toString(), 5, y+20);

		// g is set only by the Date overload of scale.
		g.drawImage(image, 0, 0, this);
	}

	public void setScroll(double start, double end) {

		imageGraphics.setColor(Color.black);
		imageGraphics.fillRect(0, 0, d.width, d.height);
		imageGraphics.setColor(Color.white);

		// The axis span becomes end - start, and only the two end values are drawn.
		xScale = end - start;
		int x = 0;
		int spaces = 10;
		StringBuffer buff = new StringBuffer("");
		FieldPosition position = new FieldPosition(1);

		format = new DecimalFormat("#,###0.0");
		format.format(start, buff, position);

		// The labels line up with the grid: its left edge is the panel width minus the grid width.
		x = d.width - ftpFrame.gridPanel.getWidth();
		double xOffset = (d.width - x) / spaces;

		int strW = fm.stringWidth(buff.toString());
		imageGraphics.drawString(buff.toString(), (int) (x + 0.0 * xOffset - strW / 2), 15);

		buff.setLength(0);
		format.format(end, buff, position);
		// The end label is moved left by the start label's width before its own half-width offset
		// is applied.
		x = x - strW / 2;
		imageGraphics.drawString(buff.toString(), (int) (x + spaces * xOffset - strW / 2), 15);

		this.repaint();
	}

	public String setXDevice(String s) {

		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0]	= new String(s);
			ClassBugs.printTrace(this.getClass(), "setXDevice");
		}

		// A null argument keeps the current device name; the numeric scale shows it for plot type
		// 4.
		if (s != null) xDevice = new String(s);

		return xDevice;
	}
}
