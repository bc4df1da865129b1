/*
 * Scrolls accelerator notification messages across a Swing panel, horizontally or vertically, and
 * opens a message page when one is clicked. Messages arrive as TextInfo lists through
 * addMessage_s, either from update when the observed V:NOTIFY state repeats its value or from
 * testit, and are kept newest first in textObs. Each paintComponent call first moves the scroll
 * position in setcoord, then draws the shown messages through displayHText or displayVText, which
 * record each message's screen location for the click lookup in findTextInfo. Static priority and
 * category Boolean vectors, plus the age flags set by updateAge, decide which messages are drawn.
 * stop destroys the two threads that start creates.
 */
package gov.velvetro.controls.tools.ticker;

import gov.velvetro.controls.applications.notify.MainApplet;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.tools.plot.Channel13;
import gov.velvetro.controls.tools.plot.Trace;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/** 
 * Ticker 
 * A panel that displays ACNET messages 
 */
public class Ticker
    extends JPanel
    implements DataEventObserver, AcnetErrorCallback
{
    /**
     * Set to the most recently constructed Ticker and returned by sharedInstance.
     */
    static Ticker instance;
    String text;
    /**
     * textOffset is the total extent drawn on the previous paint and bounds the scroll in
     * setcoord; textPos is the text baseline when horizontal and the left margin when vertical.
     */
    int textOffset, textPos;
    Font font = new Font("Times New Roman", Font.BOLD, 14);
    int fontSize;
    String fontName;
    Color fgColor;
    /**
     * Leading scroll coordinate of the first message: an x value when horizontal, a y value when
     * vertical.
     */
    int pos;
    TickerThread mainThread = null;
    CheckAgeThread aThread = null;
    /**
     * Pixels added to pos on each paint; negative values move text left or up, and setDelta stores
     * the negated argument here.
     */
    int delta = -5;
    /**
     * 0 scrolls horizontally, any other value scrolls vertically.
     */
    int direction = 0;
    FontMetrics font_metrics;
    /**
     * Holds TextInfo entries; addMessage_s inserts at index 0, so index 0 is the newest message
     * and the one boxed when drawn.
     */
    ArrayList textObs = new ArrayList();
    /**
     * Height of one text line from the current font, used to place the date line and size the box
     * and hit areas.
     */
    int texthi = 0;
    JApplet parent;
    JFrame tickParent;
    MessageDisplayFrame messageDisplay = null;
    /**
     * Boolean on/off flag per priority index, static so every Ticker shares it; a message is shown
     * only when both its priority and category flags are true.
     */
    static Vector priorityVector = new Vector();
    static Vector categoryVector = new Vector();

    boolean threadSuspend = false;

    int currentX=0;
    int currentY=0;

    EventDataItem edi = new EventDataItem(); 

    /**
     * -1 means no notification state has been received yet, so the first update only records the
     * value.
     */
    private int currentNotifyStateValue = -1;
    private int indexOfLastMessage = -1;
    private static Font tfont=new  Font("Times New Roman", Font.BOLD, 14);
    private TitledBorder titledBorder;
    /**
     * Minutes a message is kept in textObs whatever its display state; 1440 minutes is 86,400,000
     * ms in updateAge.
     */
    float memoryAge = 1440f;
    static DaqJob job;
    Color bg = Color.black;
    Color fg = Color.white;
    Color titleColor = Color.blue;

    /**
     * Builds the panel for either an applet (parent is a MainApplet) or a standalone frame; colors
     * come from applet settings only in the applet case, otherwise the black, white and blue
     * defaults stay.
     */
    public Ticker(JApplet parent, JFrame tickParent, int direction,
                  String font, int size)
    {
        this.direction = direction;
        this.parent = parent;
        this.tickParent = tickParent;
        this.text = "Some starting text";
        // Sets font, fontName, fontSize and texthi before any text width or height is computed.
        setFont(font,size);
        if (this.parent != null &&
            (this.parent instanceof MainApplet))
        {
            //  set	colors and background and foreground and panelTitle color for the TitledBorder
            bg = Utilities.readPanelColor("TickerBGColor", (MainApplet)this.parent);
            fg = Utilities.readPanelColor("TickerFGColor", (MainApplet)this.parent);
            titleColor = Utilities.readPanelColor("TickerTitleColor", (MainApplet)this.parent);
            TextInfo textInfo = new TextInfo();
            ArrayList colorList = Utilities.readPanelInfo("TickerMessageColor", (MainApplet)this.parent);
            if (colorList != null && !colorList.isEmpty())
            {
                textInfo.priColors.clear();
                for (int ii=0; ii<colorList.size(); ii++)
                {
    		    // Each configured entry holds the priority as the single character at index 19 and
    		    // the color name from index 21 on, and the color is inserted at that priority
    		    // index.
    		    int priority=Integer.parseInt(colorList.get(ii).toString().substring(19, 20));
                    String color=colorList.get(ii).toString().substring(21); 
                   textInfo.priColors.insertElementAt(color, priority);
                   System.out.println("Insert color '" + color + "' at '" + priority + "'");
                }
            }
	// finally set the font for textInfo
	    textInfo.font = this.font;
	}
	// The border is built after the colors are read so it uses the configured title color.
	titledBorder = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, titleColor, titleColor.brighter()), "Ticker");
        if (Utilities.smallTitles )
            titledBorder.setTitleFont(Utilities.titleFont);
        else
	    titledBorder.setTitleFont(tfont);
        titledBorder.setTitleColor(titleColor);
        setBorder(titledBorder);
	fgColor = fg;
        setBackground(bg);
        setForeground(fg);
	setOpaque(true);
	// When Channel13 plotting is on and not in its own window, the panel is made non-opaque so
	// displayHText skips its background fill and what lies behind shows through.
	if (gov.velvetro.controls.applications.notify.Utilities.plotCh13 &&
            !gov.velvetro.controls.applications.notify.Utilities.plotOwnWindow)
        {
          setOpaque(false);
        }
        // Without a MainApplet parent the panel sizes itself: 800x150 with baseline 54 for
        // horizontal, 400x200 with a 10 pixel margin for vertical.
        if (this.parent == null ||
            !(this.parent instanceof MainApplet))
        {
            // we're an application, not an applet
            if (this.direction == 0) {
            textPos = 54;
            pos = getSize().width;
            setSize(800,150);
            } else {
            textPos = 10;
            pos = getSize().height;
            setSize(400,200);
            }
        }

        instance = this;
        // The shared vectors in TickerUtilities are filled first, then cloned, so later on/off
        // changes here do not alter TickerUtilities' copies.
        TickerUtilities.fillPriorityCategoryVectors(instance);

        // initialize our priority and category vectors
        priorityVector = (Vector)TickerUtilities.priorityVector.clone();
        categoryVector = (Vector)TickerUtilities.categoryVector.clone();
        ListenToThis ltt = new ListenToThis();
        addMouseListener(ltt);
        ltt.setParent(this);

        // Registers for the notification state device before the message frame is created.
        initStates();

        messageDisplay = new MessageDisplayFrame(this.parent);
    }

    public Ticker(JApplet p, int dir)
    {
        this(p, null, dir, "Helvetica", 12);
    }

    public Ticker(JFrame tp, int dir)
    {
        this(null, tp, dir, "Helvetica", 12);
    }

    public Ticker(JApplet p)
    {
        this(p, 0);
    }

    public void acnetError(Object src, int cd)
    {
        System.out.println("IN acneterror on Ticker");
    }

    /**
     * Adds each TextInfo to the front of textObs after clamping its priority and category,
     * measuring its width and setting its displayed flag from the two on/off vectors. The scroll
     * then restarts from the far edge, and the border title and the MainApplet, if any, are given
     * the last message in the list.
     */
    public void addMessage_s(ArrayList infoList)
    {
        TextInfo newInfo = null;

        for (int jj=0; jj<infoList.size(); jj++)
        {
            newInfo = new TextInfo();
            newInfo = (TextInfo)infoList.get(jj);

            // for now, doing the following for each TextInfo in the ArrayList.
            // should do calculateWidth, priColor and updateDisplayed all in one pass
            // later. Or should only allow one message in at a time

            // ensure priority and category are within limit
            newInfo.setCategory(checkCategory(newInfo.getCategory()));
            // Clamping first keeps the elementAt lookups below inside the vectors.
            newInfo.setPriority(checkPriority(newInfo.getPriority()));

            // calc the width.
            newInfo.calculateWidth(getGraphics());

            newInfo.height = texthi;
            	// add to text vec
            textObs.add(0, newInfo);

            	// set display status
            Boolean isPriorityOn =
                (Boolean)priorityVector.elementAt(newInfo.priority);
            Boolean isCategoryOn =
                (Boolean)categoryVector.elementAt(newInfo.category);
            if (isPriorityOn.booleanValue() && isCategoryOn.booleanValue())
            {
                newInfo.updateDisplayed(true);
            }
            else
            {
                newInfo.updateDisplayed(false);
            }

        }

            // set pos to start at end of Ticker
        if (direction == 0)
            pos = getSize().width;
        else
            pos = getSize().height;

        // newInfo is the last entry processed, the last element of infoList.
        titledBorder.setTitle("most recent " + newInfo.text + "at" +  newInfo.dateOf);
        if (parent != null && parent instanceof MainApplet)
        {
            ((MainApplet)parent).updateMessage_s(newInfo.urlString, 
                newInfo.text, 
                newInfo.dateOf);

        }
    }


    /**
     * Maps any priority at or beyond the vector size to 0; with 5 priority flags, priority 7
     * becomes 0.
     */
    public Integer checkPriority(Integer pri)
    {
    	if (pri.intValue() >= priorityVector.size())
    		return new Integer(0); // return default priority
    	return pri;
    }
    /**
     * Same rule as checkPriority applied to the category vector.
     */
    public Integer checkCategory(Integer cat)
    {
        if (cat.intValue() >= categoryVector.size())
            return new Integer(0); // return default category
        return cat;
    }

    /**
     * Draws shown messages side by side starting at x = pos, each with its text on the baseline
     * and its date one line below. For two messages 120 and 80 wide at pos 300, they start at x
     * 300 and 420 and textOffset ends at 200, so setcoord wraps once pos drops below -200.
     */
    public void displayHText(Graphics g)
    {
        TextInfo info;
        int sx = pos;
        int textCnt;
        int x, y;
        int textLen;

        textCnt = textObs.size();
            //reset the location of the text
            // to initial location

        if (isOpaque())
        {
            g.setColor(bg);
            g.fillRect(0,0,getWidth(), getHeight());
        }


        for (int ii = 0; ii < textCnt; ii++)
        {
            info = (TextInfo)textObs.get(ii);

            // Hidden or aged-out messages take no space, so the next visible one moves up into
            // their slot.
            if (!info.displayed || info.agedout)
                continue;

            // set the foreground color first, based on priority
            g.setColor(info.fgColor);
            // write the info.text and then the date

            g.drawString(info.text, sx, textPos);
            g.drawString(info.dateOf, sx, textPos+texthi);

            // save the opening x location
            info.updateLoc(sx, textPos);

            // get the length of the text
            textLen = info.width;

            if (ii == 0)
            {
                // draw a rectangle around the first item
                g.drawRect(sx-5, textPos-5-texthi, textLen+5, (texthi*2)+10);

            }


            // bump up the x loc to the end of length of the text.
            sx+=textLen;

            textOffset += textLen;
        }
    }
    /**
     * Stacks shown messages downward from y = pos, each taking two text lines plus 5 pixels;
     * textOffset grows by one texthi per entry.
     */
    public void displayVText(Graphics g)
    {
        TextInfo info;
        int sy = pos;
        int textCnt;
        int x, y;
        int textLen;
        int yTmp;

        textCnt = textObs.size();

        for (int ii = 0; ii < textCnt; ii++)
        {
            info = (TextInfo)textObs.get(ii);

            if (!info.displayed || info.agedout)
                continue;

            g.setColor(info.fgColor);
            // write the info.text
            g.drawString(info.text, textPos, sy);
            g.drawString(info.dateOf, textPos, sy+texthi);

            // save the current loc
            info.updateLoc(textPos, sy);

            // get the length of the text
            textLen = info.width;

            if (ii == 0) {
                // draw a rectangle around the first item
                g.drawRect(textPos-5, sy-5-texthi, textLen+5, (texthi*2)+10);

            }


            // bump up the y loc to bottom of the height of the text.
            sy += (texthi*2)+5;

            textOffset += texthi;
        }
    }
    /**
     * Asks TickerUtilities for messages starting from indexOfLastMessage and adds them through
     * addMessage_s.
     */
    private void getNewMessage ()
    {
        // get the newest message via the index number
        // last saved
        TextInfo message = null;

        ArrayList newMessage_s = TickerUtilities.getMessage_s(indexOfLastMessage);
        addMessage_s(newMessage_s);
    }

    /**
     * Adds a state event for the V:NOTIFY device to edi with this panel passed for all three
     * handler arguments, so update receives its state changes once start begins observing.
     */
    public void initStates()
    {
        // set up the ACNET notification state device
        StateEvent s1 = new StateEvent("V:NOTIFY", (byte) 4);

        edi.add(s1, this, this, this);  // add a state device to the item

    }

    /**
     * setcoord runs before textOffset is reset, so the wrap test uses the extent measured on the
     * previous paint.
     */
    public synchronized void paintComponent(Graphics g)
    {
	setcoord();
        g.setFont(font);
        g.setColor(fgColor);

        textOffset = 0; // total extent of the displayed text

        if (direction == 0)
        {
            displayHText(g);
        } else {
            displayVText(g);
        }
    }

    public static Ticker sharedInstance () {
        return instance;
    }

    /**
     * Closes the message display frame, then stops observing and the threads.
     */
    public void destroy()
    {
        messageDisplay.destroy();
        stop();
    }

    /**
     * In horizontal mode the baseline follows the new height; a 150 pixel tall panel gets textPos
     * 75.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        int dirVal = 0;
        if (direction == 0)
            textPos = height/2;
    }



    /**
     * Starts the state observation and creates each thread only when it is null, so a second start
     * does not add threads.
     */
    public void start()
    {
        edi.startObserving( new AcceleratorSource(), 100L);

        if (mainThread == null)
        {
            mainThread = new TickerThread(this);
            mainThread.start();
        }
        if (aThread == null)
        {
            aThread = new CheckAgeThread();
            aThread.start();
        }
    }

    /**
     * Threads are nulled after being destroyed so a later start creates new ones.
     */
    public void stop()
    {
        edi.stopObserving();

        mainThread.destroy();
        mainThread = null;
	aThread.destroy();
        aThread = null;
    }

    /**
     * Advances pos by delta and, once the whole drawn extent has left the panel, restarts it at
     * the far edge. With delta -5, a 600 pixel wide panel and textOffset 200, pos goes 600, 595,
     * ... and resets to 600 after passing -200.
     */
    public void setcoord()
    {
        pos+=delta;
        if (pos < -textOffset)
        {
            if (direction == 0)
                pos = getSize().width;
            else
                pos = getSize().height;
        }


    }

    /**
     * Handles notification state events: the first event only records the state, a later event
     * with the same state value fetches new messages, and a different value replaces the recorded
     * one.
     */
    public void update(DataEvent e, DataEvent sourceState)
    {
        // get data and display messages

        TextInfo message;
        int errorStatus;

        // Data events without a StateEvent source are logged and ignored.
        if (!(sourceState instanceof StateEvent))
        {
            System.out.println("In Ticker update and don't have a StateEvent");
            return;
        }

        String ds = String.valueOf(((StateEvent)sourceState).deviceIndex());
        int newNotifyStateValue = ((StateEvent)sourceState).state();

        if (currentNotifyStateValue >= 0 &&
            currentNotifyStateValue == newNotifyStateValue)
        {
            getNewMessage();
        }
        else
            currentNotifyStateValue = newNotifyStateValue;
    }


    /**
     * Returns the first displayed message whose recorded x range covers the click, searching
     * newest first; y is not used.
     */
    private TextInfo findHTextInfo(int x, int y) {

      // search the list for the correct TextInfo for this click.
      // we only need the x coord to match.

      TextInfo currTI = null ;
      TextInfo foundTI = null ;

      int mainTICnt = textObs.size();

      int idx = 0;
      for (int ii=0; ii < mainTICnt; ii++){
           currTI =  (TextInfo)textObs.get(ii);
           if (!currTI.displayed) continue;
           if (x >= currTI.xloc && x <= (currTI.xloc + currTI.width)){
               foundTI = currTI;
               break;
           }
      }

      return foundTI;
    }

    /**
     * Returns the first displayed message whose recorded y range, from yloc down one text height,
     * covers the click; x is not used.
     */
    private TextInfo findVTextInfo(int x, int y) {

        // search the list for the correct TextInfo for this click.
        // we only need the y coord to match.

        TextInfo currTI = null ;
        TextInfo foundTI = null ;

        int mainTICnt = textObs.size();
        for (int ii=0; ii < mainTICnt; ii++){
            currTI =  (TextInfo)textObs.get(ii);

	    if (y >= currTI.yloc && y <= (currTI.yloc + currTI.height) &&
                currTI.displayed)
            {
		foundTI = currTI;
		break;
            }
        }
        return foundTI;
    }
    /**
     * Chooses the lookup that matches the scroll direction.
     */
    private TextInfo findTextInfo(int x, int y)
    {
        TextInfo info;
        if (direction == 0)
            info = findHTextInfo(x, y);
        else
            info = findVTextInfo(x, y);
        return info;
    }

    /**
     * Opens the clicked message's page in messageDisplay and centers a 500x200 window over the
     * frame. Without tickParent a 600x600 area at (100,100) is assumed, giving left = 300 - 250 +
     * 100 = 150 and top = 300 - 100 + 100 = 300.
     */
    public void doMouseReleased(MouseEvent evt, int xloc, int yloc)
    {
        TextInfo info = findTextInfo(xloc, yloc);

        // Clicks on empty space or on messages without a URL do nothing but log.
        if (info == null || info.urlString == null)
        {
            System.out.println("Didn't find text object clicked on or object doesn't have a url associated with it");
            return;
        }

        System.out.println("url to go to is '" + info.urlString + "'");

        if (messageDisplay == null)
            return;

        messageDisplay.setPage(info.urlLocation);

        int dshowWidth=500;  //  default width for the message
        int dshowHeight=200;  //  default height for the message
        Rectangle win2=null;
        Point win2loc=null;
        int top = 0, left = 0;
        win2 = new Rectangle(600, 600);
        win2loc = new Point(100,100);

        // With a frame parent, its screen location and bounds replace the defaults so the window
        // centers over it.
        if (tickParent == null) {
            win2loc = new Point(100, 100);
            win2 = new Rectangle(600, 600);
        } else {
            win2loc = tickParent.getLocationOnScreen();
            win2 = tickParent.getBounds();
        }
        // set left and top for the message display frame so it is centered over the main frame
        left = (int)((win2.width/2) - (dshowWidth/2) + win2loc.getX());
        top = (int)((win2.height/2) - (dshowHeight/2) + win2loc.getY());
        messageDisplay.setSize(dshowWidth, dshowHeight);
        messageDisplay.setBounds(left, top, dshowWidth, dshowHeight);

    }


/* Property editing stuff here */

    public void setFont( String font, int size )
    {
        fontName = font;
        fontSize = size;
        this.font = new Font(fontName, Font.BOLD, fontSize);
	FontMetrics fm = getFontMetrics(this.font);
        texthi = fm.getMaxAscent() + fm.getMaxDescent();
    }

    public void setFontSize(int size)
    {
        setFont(fontName, size)	;
    }

    public void setFontName(String font)
    {
        setFont(font, fontSize);
    }

    /**
     * Takes a positive speed: setDelta(5) moves text 5 pixels left or up per paint.
     */
    public void setDelta(int d)
    {
        delta = 0-d;
    }

    /**
     * Appends one message to the end of textObs, sizing it with the panel font; unlike
     * addMessage_s it skips the clamping and display flag steps.
     */
    public void addText(String message, String dateStr)
    {
        TextInfo info = new TextInfo(message, dateStr, getGraphics());
        FontMetrics fm = getFontMetrics(font);
        info.width = fm.stringWidth(message);
        info.height = texthi;
        textObs.add(info);
    }

    /**
     * Returns false when the string names the current direction (0 with "Horizontal", 1 with
     * "Vertical") and true otherwise.
     */
    public boolean directionChanged(String dir)
    {
        if ((direction == 0 && dir.equals("Horizontal")) ||
            (direction == 1 && dir.equals("Vertical")))
        {
            return false;
        }
        return true;
    }

    /**
     * Switches direction and resizes the panel and its container: 500x150 with baseline 54 and pos
     * 500 for horizontal, 400x200 with margin 10 and pos 200 for vertical, so text restarts at the
     * right or bottom edge.
     */
    public void setDirection(int dir) {
        if (dir == 0)
        {
            direction = 0;
            if (tickParent != null)
                tickParent.setSize(500, 150);
            else if (parent != null)
                parent.setSize(500, 150);
            setSize(500, 150);
            reshape(0, 0, 500, 150);
            textPos = 54;
            pos = 500;
        } else {
            direction = 1;
            if (tickParent != null)
                tickParent.setSize(400, 200);
            else if (parent != null)
                parent.setSize(400, 200);
            setSize(400, 200);
            reshape(0, 0, 400, 200);
            textPos = 10;
            pos = 200;
        }

        validate();
        setVisible(true);
        repaint();
    }

    // this method sets a flag in each TextInfo object so display
    // can occur or not, either by age, empty or category change
    public void updateAge(float newAge)
    {
        int cutOffPoint = -1;

        // get the current date
        Date now = new Date();
        // age is coming in as minutes. calculate offset into List
        long ageInMillis = (long)newAge * 60L * 1000L;

        ArrayList tiListCopy = new ArrayList();

        tiListCopy = textObs;
        TextInfo info = null;

        int mainTICnt = textObs.size();
        long agingDelta;

        // age in milli is the criteria for the messages' staying on the list
        // memoryAge is the criteria for keeping the messages - regardless of them
       // being displayed or aged out
        long keepMessageAge = (long)memoryAge * 60L * 1000L;

        // Removal happens inside the lock on textObs so the sublist clear acts on one consistent
        // list.
        synchronized (textObs)
        {
            for (int ii=0; ii< mainTICnt; ii++)
            {
                info = (TextInfo)textObs.get(ii);

                Date then = info.age;
                agingDelta = now.getTime() - then.getTime();

                if (agingDelta > ageInMillis)
                    info.updateAgedOut(true);
                else
                    info.updateAgedOut(false);

                if (agingDelta > keepMessageAge &&
                    cutOffPoint == -1)
                {
                    cutOffPoint = ii;
                }
            }
            if (cutOffPoint != -1)
                textObs.subList(cutOffPoint, textObs.size()).clear();
        }
    }

    /**
     * Sets the category flag at index pos, then recomputes displayed for every message.
     */
    public void updateCategoryDisplay(int pos, String p, boolean initialStateValue)
    {

        Boolean newCatStateValue = new Boolean(initialStateValue);
        categoryVector.setElementAt(newCatStateValue, pos);
        updateTextElDisplayed();
    }

   /**
    * Changes the border title font and the component font through the inherited single-argument
    * setFont, which leaves the font field and texthi as they are.
    */
   public void updateFont(Font newFont)
   {
      titledBorder.setTitleFont(newFont);
      this.setFont(newFont);
   }

    /**
     * Sets the priority flag at index pos, then recomputes displayed for every message.
     */
    public void updatePriorityDisplay(int pos, String p, boolean initialStateValue)
    {
        Boolean newPriorityStateValue = new Boolean(initialStateValue);
        priorityVector.setElementAt(newPriorityStateValue, pos);
        updateTextElDisplayed();
    }
    /**
     * Applies the rule that a message is shown only when both its priority flag and its category
     * flag are on.
     */
    public void updateTextElDisplayed()
    {
        TextInfo info = null;
        TextInfo currTI = null;

        // loop for each TextInfo in the list of messages
        // and set the display flag.

        int mainTICnt = textObs.size();
        for (int ii=0; ii<mainTICnt; ii++)
        {
            info =  (TextInfo)textObs.get(ii);

            Boolean isPriorityOn =
                (Boolean)priorityVector.elementAt(info.priority);
            Boolean isCategoryOn =
                (Boolean)categoryVector.elementAt(info.category);
            // if this Priority is on and this Category is on, then
            // set the display flag to true, or vice versa.
            if (isPriorityOn.booleanValue() && isCategoryOn.booleanValue())
            {
                info.updateDisplayed(true);
            }
            else
            {
                info.updateDisplayed(false);
            }
        }
    }

    // this is used to test the messages, if the services are not available.
    public void testit()
    {
        // create list of text info's - add them back
    
        // create and add as many TextInfos as you want
        // set the priority according to what you want to see.

        ArrayList alist1 = new ArrayList();
        // Each row holds description, URL, category, priority and date string in that order; the
        // same vector is cleared and refilled for each of the 13 sample messages.
        Vector rowvec = new Vector();
        // put in some test info

        rowvec.addElement("A description");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("1")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 2");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("0")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 3");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("0")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 4");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("2")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string
        

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 5");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("2")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 6");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("2")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 7");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("3")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 8");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("3")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 9");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("3")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 10");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("1")); // category
        rowvec.addElement(new Integer("4")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();
        rowvec.addElement("A description 11");  // description
        rowvec.addElement("/notify/acc_messages/10-mar-1999-10_55_30.html"); // url
        rowvec.addElement(new Integer("1")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();

        rowvec.addElement("A description 12");  // description
        rowvec.addElement("");
        rowvec.addElement(new Integer("1")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        rowvec.clear();

        rowvec.addElement("Accelerator Message updated");  // description
        rowvec.addElement("");
        rowvec.addElement(new Integer("1")); // category
        rowvec.addElement(new Integer("1")); // priority
        rowvec.addElement("Mar 10 1999 10:55AM"); // date-string

        alist1.add(new TextInfo(rowvec, getGraphics()));

        addMessage_s(alist1);
    }

    /**
     * Standalone test: builds a frame, a data job on a 1000 ms delta-time event, a Channel13 plot
     * and a horizontal Ticker, then starts the ticker and feeds it the testit messages. Closing
     * the window stops the job and exits.
     */
    public static void main(String[] args)
    {
        JFrame f = new JFrame();
        DaqUser user = new DaqUser("Ticker", "nova");
        AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
        DeltaTimeEvent dtEvent = new DeltaTimeEvent(1000L);
        AcceleratorSource source = new AcceleratorSource();
        MonitorChangeDisposition event = new MonitorChangeDisposition();
        DaqJobControl jobControl = new gov.velvetro.controls.daq.acquire.DaqJobControl(null, null, null, true);

        String chNames[] = { "T:IRING", "I:IB", "T:IBEAM", "I:IBEAMM" };
        Channel13 plotPanel = new Channel13(f, chNames);

        // make sure you set the background of the panel
        plotPanel.setBackground(Color.white);
        double maxArray[] =  {5000, 20000, 20, 4 };
        Color colArray[] = { Color.green, Color.red, Color.yellow,Color.cyan};

        Trace[] traces = plotPanel.getTrace();

        // Each trace gets the color and y maximum at its own index, matching chNames order.
        for (int ii = 0; ii < traces.length; ii++)
        {
            try
            {
                traces[ii].setLineWidth(1f);
                traces[ii].setPlotIcon(null);
                traces[ii].setConnect(true);
                traces[ii].setXExtrema(0.0, 55.0);
                traces[ii].setMinY(0.0);
                traces[ii].setMaxY(maxArray[ii]);
                traces[ii].setColor(colArray[ii]);
            }
            catch (PropertyVetoException e)
            {
                e.printStackTrace();
            }

        }

        Ticker tick = new Ticker(null, f, 0, "Times New Roman", 14);

        job = new DaqJob(source, event, devices, dtEvent, user, jobControl);

        try
        {
            job.start();
        }
        catch (Exception e )
        {
            System.out.println("job.start failed " +e.getMessage());
        }

        f.getContentPane().add(tick);

        f.setBounds(20, 20, 600, 200);
        f.validate();
        f.show();

        // Both colors have alpha 0, so they are fully transparent.
        f.setBackground(new Color(255,0,0,0));
        tick.setBackground(new Color(0,255,0,0));
        tick.setBorder(new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.blue, Color.blue.brighter()), "Ticker"));
        tick.start();
        tick.testit();
        f.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                try
                {
                    job.stop();
                }
                catch (Exception ee)
                {
                    System.out.println("Caught stopping :" + ee);
                }
                System.exit(0);
            }
        });
    }

}
