/*
 * Draws a scrolling strip of clock events into an off-screen image that paintComponent copies to
 * the screen. Each drawEvents call decodes one received frame, filters its event codes by the
 * current mode and draws them as a vertical column of hex digits, one column per frame. Per-column
 * arrays indexed by colNumber keep raw codes, 24-bit timestamps, seconds, nanoseconds and sequence
 * numbers, so showEventInfo can describe a clicked code and findEvent can box matching codes. init
 * must run once the component has a nonzero size, because it allocates those arrays and, through
 * resize, the buffer; setColumns makes the next resize recreate the buffer.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class EventTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

    /**
     * Byte offsets into a frame: NUMBEROFEVENTS holds the event count, event codes start at
     * FIRSTEVENT and repeat every NEXTEVENT bytes, and SECONDS and NANOSECS each start a 4-byte
     * big-endian field.
     */
    final int NUMBEROFEVENTS = 32;
    final int FIRSTEVENT = 49;
    final int SECONDS = 38;
    final int NANOSECS = 42;
    final int NEXTEVENT = 8;
    
    final int MAXNUMEVENTS = 25;
    final int XSTART = 2;
    final int YSPACE = 8;  //  white space around each event mnemonic
    /**
     * Each drawn code takes YSPACE plus two YSTEP steps, 38 pixels in all, and findEvent's box
     * formula uses the same 38-pixel pitch.
     */
    final int YSTART = 3;
    final int YSTEP = 15;  //  white space between mnemonic letters in a event
    /**
     * Display modes set by setMode and rangeSelect; they choose which codes drawEvents puts in
     * eventArray.
     */
    static final int DEFAULT = 0;
    static final int SHOWALL = 1;
    static final int RANGE = 2;
    static final int BEAM = 3;
    static final int EXP = 4;
    Image bufferedImage;
    /**
     * Static, so every instance draws through the Graphics of the most recently created buffer.
     */
    static Graphics2D bufferedGraphics;
    Dimension dimension;
    TevClockInfo frame;
    BeamSynthesizer synthesizer;
    long startTime;
    long tempTimeStamp;
    long [] seqNumber;
    long lastSeqNumber;

  /**
   * Codes that pass the mode filter for the current frame; it is emptied at each drawEvents call
   * and read by drawVerticalString.
   */
  Vector<Double> eventArray = new Vector<Double>();
    Vector<Object> lastSearch;
    int mode = DEFAULT;
    /**
     * The first index is colNumber; the second is the event's position in the frame (eventValue,
     * timeStamps) or in the filtered list (displayValue), and yLocation holds the y of each drawn
     * code's leading space.
     */
    int [][] timeStamps;
    long [] seconds, nanosec;
    int xPos, yPos, xspace, trigEvent = -1;
    int [][] eventValue;
    int [][] displayValue;
    int [][] yLocation;
    int [] searchItem;
    int colNumber, value, beamEvent =0;
    int [] seqEventCnt, eventCount;
    int fgRGB, minRange, maxRange;
    int [][] allEvents;
    Color fg = Color.black, bg = Color.white;
    /**
     * While triggered is false, frames update counters but no column is drawn until the trigger
     * code arrives.
     */
    boolean triggered = true, addTrigger = false, firstTrig = true, showAll = false,
    nonBeamTrig = true, changeBackground = false, firstTime = true, search =  false,
    play = false, beam = false, resized =  true;
    double lastTime, timeNow;

    Hashtable<Integer,String> hinsHT = new Hashtable<Integer,String>();
    Hashtable<Integer,String> nmlHT = new Hashtable<Integer,String>();

	public EventTextArea(TevClockInfo frame){
		this.frame = frame;
		setBackground(Color.black);
		// synthesizer is created only when os.name contains Windows; on other systems it stays
		// null.
		if (System.getProperty("os.name").indexOf("Windows") != -1){
			synthesizer = new BeamSynthesizer();
			synthesizer.setupSynthesizer();
		}
	}
	
	public void init(){
		setEditable(false);
		dimension = getSize();
		// With no laid-out size nothing is allocated, so drawEvents needs a later init before it
		// can run.
		if (dimension.width == 0)
			return;
		setDoubleBuffered(true);
		resize(dimension);
		startTime = System.currentTimeMillis();
		eventCount = new int[256];
		// fgRGB records the starting colour, and drawEvents compares against it to alternate
		// column colours.
		if (changeBackground) fg = Color.black;
		else fg = Color.green;
		fgRGB = fg.getRGB();
		eventValue = new int[getColumns()][MAXNUMEVENTS];
		displayValue = new int[getColumns()][MAXNUMEVENTS];
		yLocation = new int[getColumns()][MAXNUMEVENTS*2+10];
		lastSearch = new Vector<Object>();
		timeStamps = new int[getColumns()][MAXNUMEVENTS];
		seconds = new long[getColumns()];
		nanosec = new long[getColumns()];
		seqNumber = new long[getColumns()];
		seqEventCnt = new int[getColumns()];
		// -1 marks an empty slot, which no received code (0 to 255) can equal.
		for (int i = 0; i < eventValue.length; i++)
			for (int j = 0; j < MAXNUMEVENTS; j++){
				eventValue[i][j] = -1;
				displayValue[i][j] = -1;
			}
		colNumber = 0;
		firstTime = true;

		//  key descriptions for the HINS events
		hinsHT.put(new Integer(0xAF), "10 Hz. Event");
		hinsHT.put(new Integer(0xAE), "5 Hz. Event");
		hinsHT.put(new Integer(0xAD), "2.5 Hz. Event");
		hinsHT.put(new Integer(0xAC), "Rate M Event");
		hinsHT.put(new Integer(0xAB), "Rate N Event");
		hinsHT.put(new Integer(0xAA), "1 Hz Event");
		hinsHT.put(new Integer(0xA9), "0.1 Hz. Event");
		hinsHT.put(new Integer(0xA8), "Ion Source Event");
		hinsHT.put(new Integer(0xA7), "RF Event");
		hinsHT.put(new Integer(0xA6), "Beam Acceleration Event");
	}
	
	public void resize(Dimension newSize){
    	// The buffer is rebuilt only after setColumns sets resized; other calls just repaint the
    	// existing image.
    	if (resized){
    		if (ClassBugs.isClassBugs())
      			System.out.println(newSize.toString());
      		if (bufferedImage != null){
        		bufferedImage = null;
        		System.gc();
      		}

			bufferedImage = createImage(newSize.width, newSize.height);
      		bufferedGraphics = (Graphics2D)bufferedImage.getGraphics();
      		resized = false;
    	}
    	// The whole buffer is painted black and drawing restarts at the top-left.
    	bufferedGraphics.setColor(Color.black);
    	bufferedGraphics.drawRect(0, 0, newSize.width, newSize.height);
    	bufferedGraphics.fillRect(0, 0, newSize.width, newSize.height);
    	bufferedGraphics.fillRect(0, 0, newSize.width, newSize.height);
		xPos = XSTART;  yPos = YSTART;  //  position first location
		repaint();
	}

	public void setXspace(int xspace){
		this.xspace = xspace;
	}

  public int setXPos(){
    // Column start of 3, one pixel right of the XSTART used by resize.
    xPos = 3;
    return xPos;
  }

  public void paintComponent(Graphics g){
    if(g != null && bufferedImage != null){
      g.drawImage(bufferedImage, 0, 0, this);
    }
  }

  public void setTrigEvent(int trigEvent){
    frame.stop = true;
    this.trigEvent = trigEvent;
    // Codes 20 to 29 (0x14 to 0x1D) are the ones playTone can sound, so with such a trigger
    // playTone sounds only the trigger itself.
    if (trigEvent >= 20 && trigEvent <= 29)
      nonBeamTrig = false;
    else
      nonBeamTrig = true;

    // Any trigger of 0 or more holds drawing until that code is seen; -1 draws every frame.
    if (trigEvent >= 0) triggered = false;
    else
      triggered = true;
  }

  public void setMode(int mode){
    frame.stop = true;
    this.mode = mode;
    // The new arrays start at 0 rather than the -1 that init and reset write, and seconds, nanosec
    // and seqEventCnt keep their contents.
    eventValue = new int[getColumns()][MAXNUMEVENTS];
    displayValue = new int[getColumns()][MAXNUMEVENTS];
    yLocation = new int[getColumns()][60];
    timeStamps = new int[getColumns()][MAXNUMEVENTS];
    seqNumber  = new long[getColumns()];
    colNumber = 0;
  }

  public void reset(){
    colNumber = 0;
    startTime = System.currentTimeMillis();
    setXPos();
    firstTime = true;
    for (int i =0; i < eventValue.length; i++){
      for (int j =0; j < MAXNUMEVENTS; j++){
        eventValue[i][j] = -1;
        displayValue[i][j] = -1;
      }
    }
    // A trigger field of "Any" draws at once; any other text waits for the trigger code again.
    if (frame.trigField.getText().compareTo("Any") == 0)
      triggered = true;
    else
      triggered = false;
  }

  public void rangeSelect(int min, int max){
    frame.stop = true;
    this.minRange = min;
    this.maxRange = max;
    mode = RANGE;
  }

  public void drawEvents(byte[] eventData){
    int timeStampExist = DEFAULT, offset = FIRSTEVENT;

    // First pass: sets beam if the frame holds 0x52 or 0xA6, stopping the scan there, and finds
    // timed codes (0xA0 and up) for clock types 2 and 3.
    for (int i =0; i < eventData[NUMBEROFEVENTS]; i++){
      value = eventData[offset] & 0xFF;
      if (value == 0x52 || value == 0xA6){
        beam = true;    break;  // Check for Beam Synth
      } else
        beam = false;

      //  check for timed events (clock type 2 = Hins, 3 = Nml)
      if (TevClockInfo.clockType == 2 || TevClockInfo.clockType == 3){
       	if (value >= 0xA0) timeStampExist = 1;
      }
      offset += NEXTEVENT;
    }
    // Clock type 1 frames always count as timestamped.
    if (TevClockInfo.clockType == 1)
    	timeStampExist = 1;
    eventArray.setSize(0);
    
    int sec0 = eventData[SECONDS] & 0xFF;
    int sec1 = eventData[SECONDS+1] & 0xFF;
    int sec2 = eventData[SECONDS+2] & 0xFF;
    int sec3 = eventData[SECONDS+3] & 0xFF;
    
    
    // Example: bytes 00 00 01 02 give 258 seconds; without timestamps the column keeps its
    // previous value.
    if (timeStampExist != 0)
    	seconds[colNumber] = (sec0 << 24) + (sec1 << 16) + (sec2 << 8) + sec3;
    
    if (ClassBugs.isClassBugs()) System.out.println("sec =" + seconds[colNumber]);
    
    int nano0 = eventData[NANOSECS] & 0xFF;
    int nano1 = eventData[NANOSECS+1] & 0xFF;
    int nano2 = eventData[NANOSECS+2] & 0xFF;
    int nano3 = eventData[NANOSECS+3] & 0xFF;
    
    if (timeStampExist != 0)
    	nanosec[colNumber] = (nano0 << 24) + (nano1 << 16) + (nano2 << 8) + nano3;

    if (ClassBugs.isClassBugs()) System.out.println("nano =" + nanosec[colNumber]);

    if (eventData[NUMBEROFEVENTS] > getRows()) setRows(eventData[NUMBEROFEVENTS]);
    offset = FIRSTEVENT;
    for (int i =0; i < eventData[NUMBEROFEVENTS]; i++){
      value = eventData[offset] & 0xFF;
      eventCount[value]++;
      // Without a trigger, code 9 plays tone 7 and code 10 plays tone 10.
      if (play && trigEvent == -1){
        switch (value){
          case 9:
            synthesizer.playTone(value-2);  break;
          case 10:
            synthesizer.playTone(value);  break;
        }
      }
      if (play)
        if (beam){
          playTone();
        }
      if (trigEvent >= 0){
        if (value == trigEvent){
          // The first sighting of the trigger zeroes every code counter, so counts run from the
          // trigger on.
          if (firstTrig){
            for (int k = 0; k < eventCount.length; k++)
              eventCount[k] = 0;
            firstTrig = false;
          }
          addTrigger = true;
          if (!triggered){
          	triggered = true;
            startTime = System.currentTimeMillis();
          }
        }
      }
      switch (mode){
      	case DEFAULT:
      		// Keeps 0x11 to 0x1F except 0x18, 0x1A, 0x1B, 0x1E and 0x1F, plus codes 9 and 10.
      		if (value < 0x20 && value > 0x10){
		      	if (value != 0x18 && value != 0x1a && value != 0x1b && value != 0x1f && value != 0x1e)
		        eventArray.addElement(new Double(value & 0xFF));
      		}
		    if (value == 9 || value == 10)
		      eventArray.addElement(new Double(value & 0xFF)); 			// Include Tev out triggers
      		break;
      	case SHOWALL:
        	eventArray.addElement(new Double(value & 0xFF));  break;
      	case RANGE:
      		// The range is inclusive at both ends; the break runs whether or not the code matched.
      		if (value >= minRange && value <= maxRange)
        		eventArray.addElement(new Double(value & 0xFF));  break;
      	case BEAM:
      		// Like DEFAULT but only for frames marked beam and starting at 0x13.
      		if (beam){
				if (value < 0x20 && value > 0x12){
		      		if (value != 0x18 && value != 0x1a && value != 0x1b && value != 0x1f && value != 0x1e)
		        	eventArray.addElement(new Double(value & 0xFF));
      			}
		    	if (value == 9 || value == 10)
		      		eventArray.addElement(new Double(value & 0xFF)); 			// Include Tev out triggers
      		}
      		break;
      	case EXP:
      		if (value >= 0xa0 && value <= 0xaf)
        		eventArray.addElement(new Double(value & 0xFF)); break;
      }
      // The three bytes just before each code form its 24-bit big-endian timestamp; for example 01
      // 00 00 gives 65536.
      int timeInt0 = eventData[offset-3] & 0xFF;
      int timeInt1 = eventData[offset-2] & 0xFF;
      int timeInt2 = eventData[offset-1] & 0xFF;
	    	try{
		    	if (timeStampExist != 0){
	        		eventValue[colNumber][i] = value;
		        	timeStamps[colNumber][i] = (timeInt0 << 16) + (timeInt1 << 8) + timeInt2;
		        	if (ClassBugs.isClassBugs())
		          		System.out.println("i =" + i + " ev = " + Integer.toHexString(value) + " ts = " + timeStamps[colNumber][i]);
		      	}
			} catch (ArrayIndexOutOfBoundsException e){
				frame.stop = true;
	      	}
      offset += NEXTEVENT;
    }
    if (triggered){
      if (addTrigger && mode != SHOWALL){
        // The trigger code is appended once per trigger frame so it shows at the bottom of the
        // column.
        eventArray.addElement(new Double(trigEvent & 0xFF));
        addTrigger = false;
      }
      // Alternates between two foreground colours each drawn frame so adjacent columns can be told
      // apart.
      if (fg.getRGB() == fgRGB){
        if (changeBackground){
          fg = Color.white;   bg = Color.blue;
        } else
          fg = new Color(255, 210, 210);
      } else
      if (changeBackground){
        fg = Color.black;  bg = new Color(230, 230, 255);
      } else
        fg = Color.green;
      // Clears a 10-pixel-wide strip for the new column.
      if (changeBackground){
        bufferedGraphics.setColor(bg);
        bufferedGraphics.fillRect(xPos, yPos, 10, dimension.height);
      } else {
        bufferedGraphics.setColor(Color.black);
        bufferedGraphics.fillRect(xPos, yPos, 10, dimension.height);
      }
      bufferedGraphics.setColor(fg);
      // Frames without timestamps do not advance xPos or colNumber, so the next frame draws over
      // the same strip.
      if (timeStampExist != 0){
		    drawVerticalString();
			xPos += xspace;
		}
	    if (bufferedImage != null)
 	    	 repaint();
      yPos = 3;
      // Bytes 24 to 27 form the big-endian sequence number; for example 00 00 00 05 gives 5.
      int seq2 = eventData[25] & 0xFF;
      int seq1 = eventData[24] & 0xFF;
      int seq1a = (seq1 << 8) + seq2;
      int seq4 = eventData[27] & 0xFF;
      int seq3 = eventData[26] & 0xFF;
      int seq3a = (seq3 << 8) + seq4;
      seqNumber[colNumber] = (seq1a<<16) + seq3a;
      if (firstTime){
      	lastSeqNumber = seqNumber[colNumber];
      	firstTime = false;
      }else
      if (seqNumber[colNumber] - lastSeqNumber != 1){
      	int result = JOptionPane.showOptionDialog(this, "<html>Sequence error<br> " + seqNumber[colNumber]
      			 + " - " + lastSeqNumber + "<br>Push Start", "Error", JOptionPane.DEFAULT_OPTION,
      			JOptionPane.ERROR_MESSAGE, null, null, null);
      	if (result == 1){
	  frame.stop = true;

	}
	if (result == 0){
		frame.stop = true;
		return;
	}
      }
      lastSeqNumber = seqNumber[colNumber];
      // Every 15th column, starting at 0, the frame's time display is refreshed.
      if (colNumber % 15 == 0)
            frame.updateTime();
      seqEventCnt[colNumber] = eventData[NUMBEROFEVENTS];
      if (timeStampExist != 0)
      	colNumber++;
    }
  }

  void playTone(){
    // Reads the field value left by the drawEvents loop rather than a parameter.
    if (trigEvent != -1 && !nonBeamTrig){
      if (value == trigEvent)
        synthesizer.playTone(value);
    } else {
      switch (value){
        case 0x14:
          synthesizer.playTone(value);  break;
        case 0x15:
          synthesizer.playTone(value);    break;
        case 0x16:
          synthesizer.playTone(value);    break;
        case 0x17:
          synthesizer.playTone(value);    break;
        case 0x19:
          synthesizer.playTone(value);    break;
        case 0x1c:
          synthesizer.playTone(value);  break;
        case 0x1d:
          synthesizer.playTone(value);  break;
      }
    }
  }

  public void drawVerticalString(){
    // Example: codes 0x14 and 0x09 give " 14 09"; from yPos 3 the spaces land at 11 and 49, and
    // the digits are drawn at 26, 41, 64 and 79.
    String printEvents = "";
    Double temp;

    for (int i=0; i < eventArray.size(); i++){
      temp = eventArray.elementAt(i);
      if (temp.intValue() < 0x10)
        printEvents += " 0"+Integer.toHexString(temp.intValue());
      else
        printEvents += " " + Integer.toHexString(temp.intValue());
      // displayValue is indexed by filtered position, not by position in the frame.
      displayValue[colNumber][i] = temp.intValue();
    }
    int count = 0;
    // The dot marks the top of each column.
    bufferedGraphics.fillOval(xPos+10, yPos, 5, 5);
    for (int j=0; j < printEvents.length(); j++){
      char letter = printEvents.charAt(j);
      switch (letter){
        case ' ':
          yPos += YSPACE;
          // Each space records where the following code starts; showEventInfo uses it for hit
          // testing.
          yLocation[colNumber][count++] = yPos;
          break;
        default:
          String str = String.valueOf(letter).toUpperCase();
          bufferedGraphics.drawString(str, xPos+1, yPos += YSTEP);
          break;
      }
    }
  }

	public void setColumns(int columns) {
    // Three columns are added to the requested number, and the buffer is rebuilt at the next
    // resize.
    columns +=3;
    super.setColumns(columns);
    resized =  true;
  }

  public int getColumns(){
    return super.getColumns();
  }

	/**
	 * Shows a dialog for the code under the mouse: its description, the time since the same code
	 * in an earlier column, its timestamp, its sequence number and the column.
	 */
	public void showEventInfo(Point mouseXY){
    Cursor saveCursor = getCursor();
    int startTs = 0;
    int tsIndex = 0;
    // Integer division maps x to a column, so xspace must be nonzero.
    int column = mouseXY.x/xspace;
    for (int i = 0; i < MAXNUMEVENTS; i++){
      // A hit lies within the 30 pixels below a code's leading space, which covers its two digits.
      if (mouseXY.y < yLocation[column][i] +YSTEP*2 && mouseXY.y > yLocation[column][i]){
        Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
        setCursor(cursor);
        Vector<Object> vector = new Vector<Object>();
        int value = displayValue[column][i];
        //  clock type: 1 = Tev, 2 = Hins, 3 = Nml
        switch (TevClockInfo.clockType){
	      	case 1:
	      		vector.addElement(tevEvent(value));	break;
	  		case 2:
	  			vector.addElement(hinsEvent(value));	break;
	  		case 3:
	  			vector.addElement(nmlEvent(value));	break;
	  	}
        boolean found = false;
        // displayValue holds filtered positions, so the raw index of the clicked code is looked up
        // in eventValue. A frame without timestamps keeps index 0.
        for (tsIndex = 0; tsIndex < MAXNUMEVENTS; tsIndex++)
          if (displayValue[column][i] == eventValue[column][tsIndex])
            break;
        if (tsIndex == MAXNUMEVENTS) tsIndex = 0;
        
        // Scans earlier columns from nearest to oldest and stops at the first earlier occurrence
        // of the same code.
        for (int j = column-1; j >= 0; j--) {
	        for (int k = 0; k < seqEventCnt[j]; k++) {
		        if (ClassBugs.isClassBugs())
		        	System.out.println(Integer.toHexString(eventValue[column][i]) + " = " + Integer.toHexString(eventValue[j][k]));
			    // startTs keeps the timestamp of the last $02 met in the scan, used when the
			    // timestamp count restarted between the two events.
			    if (eventValue[j][k] == 2)
					startTs = timeStamps[j][k];
				if (displayValue[column][i] == eventValue[j][k]){
					if (ClassBugs.isClassBugs())
						System.out.println("ts[" +column+"][" +i+"] = " + timeStamps[column][i] +
								" ts["+j+"]["+k+"] = " + timeStamps[j][k] + "\n" + " col =" + column + " i = " + i + " j = " + j + " k = " + k +
								" sec["+column+"] = "+seconds[column] +
								" sec["+j+"] = "+seconds[j] + " nano["+column+"] = "+nanosec[column] + " nano["+j+"] = " +nanosec[j] );
					// Timestamps are in microseconds; a negative difference is corrected by
					// subtracting startTs from the earlier stamp.
					long diff = timeStamps[column][tsIndex] - timeStamps[j][k];
					if (diff < 0){
						diff = timeStamps[column][tsIndex] - (timeStamps[j][k] - startTs);
					}
					// For example, a diff of 2500 prints 2.5 Ms. and a diff of 800 prints 800
					// microSec.
					if (diff >= 1000)
						vector.addElement(new String("Time from last event was " + diff/1000d + " Ms."));
					else
						vector.addElement(new String("Time from last event was " + diff + " microSec."));
					found = true;
					break;
				}
			}
			if (found) break;
		}
		vector.addElement(new String("Time Stamp (ms from $02) = " + timeStamps[column][tsIndex]/(double)1000));
		vector.addElement(new String("Sequence Number = " + seqNumber[column]));
		// Column 16 prints "16 or 1.2": column is incremented before the division, 17/15 = 1 and
		// 17%15 = 2 in hex.
		vector.addElement(new String("Column Number = "+ column + " or " + ++column/15 + "."+
			(Integer.toHexString((column%15))).toUpperCase() + "  SEC.15Hz(cycles) from Start."));
		final JList list = new JList(vector);
		setCursor(saveCursor);
		final JDialog dialog = new JDialog(frame);
		JOptionPane jop = new JOptionPane(list, JOptionPane.PLAIN_MESSAGE);
		//  hide the dialog on any change of the option pane
	    jop.addPropertyChangeListener(new PropertyChangeListener(){
	            public void propertyChange(PropertyChangeEvent evt){
	                if (dialog.isVisible())
	                    dialog.setVisible(false);
	            }
	     });

		dialog.setContentPane(jop);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEvent) {
				dialog.dispose();
			}
		 });
		dialog.setSize(400, 200);
		// The random offset of up to 500 by 300 pixels keeps several dialogs from stacking
		// exactly.
		Random rnum = new Random();
		Point frameLoc = getLocation();
		dialog.setLocation(frameLoc.x + rnum.nextInt(500), frameLoc.y + rnum.nextInt(300));
		dialog.setVisible(true);
		// Only the first code hit in the column is reported.
		return;
	     }
	  }
	}
    
    String tevEvent(int value) {
    	ClockEvent event = new ClockEvent(value);
		return new String ("$" + Integer.toHexString(value).toUpperCase() + "  "
		+event.getClockEventName() + " \"" + event.getClockEventDescription() + "\"");
    }
	
	String hinsEvent(int value) {
		// Codes below 0xA0 use the Tev description; higher ones use hinsHT, which gives null for
		// unlisted codes.
		if (value < 0xA0)
			return tevEvent(value);
		return "$" + Integer.toHexString(value).toUpperCase() + "  " + hinsHT.get(new Integer(value));
	}

	String nmlEvent(int value) {
		// Returns only the code, with no description.
		return "$" + Integer.toHexString(value).toUpperCase() + "  ";
	}

  /**
   * Boxes in yellow every drawn code matching any hex token in event, after erasing the previous
   * search's boxes in black.
   */
  public void findEvent(String event){
    int column;
    if (search){
      for (int i =0; i < lastSearch.size(); i++){
        searchItem = (int []) lastSearch.elementAt(i);
        bufferedGraphics.setColor(Color.black);
        if (mode == DEFAULT)
          bufferedGraphics.drawRect(searchItem[0]*xspace+1, 16, 10, 30);
        else
          bufferedGraphics.drawRect(searchItem[0]*xspace+1, searchItem[1]*YSTEP*2+searchItem[1]*YSPACE+15, 10, 30);
      }
      lastSearch.clear();
    } else
      search = true;
    Hashtable<String,Integer> ht = new Hashtable<String,Integer>();
    try{
      StringTokenizer token = new StringTokenizer(event, "-,. ");
      while (token.hasMoreTokens()){
      	String temp = token.nextToken();
      	// One leading zero is dropped, so "02" becomes "2" and matches Integer.toHexString output.
      	if (temp.length() > 1 && temp.charAt(0) == '0')
      		temp = temp.substring(1);
      	if (ClassBugs.isClassBugs())
        	System.out.println(temp);
        ht.put(temp.toUpperCase(), Integer.parseInt(temp, 16));
      }
      search = true;
    } catch(Exception e){
      return;
    }
    for (column = 0; column < getColumns(); column++){
      for (int i =0; i < displayValue[column].length; i++){
        // Empty slots (-1) map to "FFFFFFFF", which no parsed token can equal, so they never
        // match.
        Object object = ht.get((Integer.toHexString(displayValue[column][i])).toUpperCase());
        if (object != null){
          searchItem = new int[2];
          searchItem[0] = column;   searchItem[1] = i;
          lastSearch.add(searchItem);
          bufferedGraphics.setColor(Color.yellow);
          // DEFAULT mode boxes a fixed band at y 16; other modes box slot i at i*38+15.
          if (mode == DEFAULT)
            bufferedGraphics.drawRect(column*xspace+1, 16, 10, 30);
          else
            bufferedGraphics.drawRect(column*xspace+1, i*YSTEP*2+i*YSPACE+15, 10, 30);
        }
      }
    }
    repaint();
  }
}
