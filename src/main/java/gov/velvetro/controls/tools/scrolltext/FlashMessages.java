/*
 * Shows a cycle of messages in a panel, each in its own colour and for its own time in
 * milliseconds. Three parallel lists hold the text, colour and duration and are indexed by
 * currentInd. setMessages rebuilds all three from TextInfo entries while holding the panel's lock.
 * The thread created by start reads the current duration, sleeps, advances the index and repaints,
 * taking the same lock for each step. paintComponent goes through update, which paints into an
 * off-screen image when the panel is opaque.
 */
package gov.velvetro.controls.tools.scrolltext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class FlashMessages extends JPanel implements Runnable {

    Font mFont = new Font("Helvetica", Font.BOLD, 26);
    int rr = -1,gg =-1,bb = -1;
    /**
     * Entry i of each list is the text, colour and display time of message i; setMessages keeps
     * the three lists the same length.
     */
    ArrayList messages, colors, durations;

    int currentInd = 0;
    /**
     * Declared volatile so the running thread sees stop clearing it or start replacing it.
     */
    volatile Thread engine = null;
    int m_pause;
    
    Color m_bk;	     // background color
    boolean isRunning = true;

    /* For off screen image creation....... */
    int displayWidth=0, displayHeight=0;
    boolean transparent = true;
    Image offScreenImage = null;
    Graphics offScreen = null;


    public FlashMessages() {
	this(new Font("Helvetica", Font.BOLD, 26));
    }


    public FlashMessages(Font font) {
	this(font, false);
    }

 
    public FlashMessages(Font font, boolean transparent) {
	this.transparent = transparent;
	mFont = font;
	messages = new ArrayList();
	colors = new ArrayList();
	durations = new ArrayList();
	
	messages.add("First line of a message");
	messages.add("Followed by a second line");
	messages.add("and finishing up here.");

	colors.add(Color.white);
	colors.add(Color.red);
	colors.add(Color.green);
	
	// Default cycle: white for 1000 ms, red for 2000 ms, green for 1000 ms, then back to white.
	durations.add(new Integer(1000));
	durations.add(new Integer(2000));
	durations.add(new Integer(1000));
	
	setOpaque(!this.transparent);
	init();
    }

    /**
     * Initialize the values
     *
     */
    public void init() {
	m_pause = 1000;
	m_bk = Color.black;
    }


    public void run() {
        while (isRunning && engine == Thread.currentThread()) {
	    int pause;
	    // Read under the same lock as setMessages and update, so the lists cannot change during
	    // the read; an empty list falls back to m_pause, which is 1000 ms.
	    synchronized(this) {
		if(currentInd >= durations.size()) currentInd = 0;
		pause = durations.isEmpty() ? m_pause : ((Integer)durations.get(currentInd)).intValue();
	    }

            try {
		Thread.sleep(pause);
	    }
            catch (InterruptedException e) { 
            }

	    synchronized(this) {
		// If stop or a new start replaced engine during the sleep, the loop ends without
		// advancing.
		if(engine != Thread.currentThread()) break;
		++currentInd;
		// Message i stays up for durations[i] ms before the index moves on and wraps to 0.
		if(currentInd >= messages.size()) currentInd = 0;
	    }
	    repaint();

	}
    }
    

    public void paintComponent(Graphics g) {
	update(g);
    }

    public void paintPanel(Graphics g) {

	if(messages.size() == 0 || currentInd< 0) {
	    System.out.println("Dont' have anything to show");
	    return;
	}
	
	g.setFont(mFont);
	int strwidth = g.getFontMetrics(mFont).stringWidth((String)messages.get(currentInd));
	
	if(!transparent) { 
		g.setColor(m_bk);
		g.fillRect(0,0,displayWidth,displayHeight);
	}
	
	g.setColor((Color)colors.get(currentInd));
	g.drawString((String)messages.get(currentInd), 
		     (displayWidth - strwidth)/2,  
		     (displayHeight/2 + 8));
    }

    

    public void setBounds(int x,int y, int width,int height) {
	super.setBounds(x,y,width,height);
	displayWidth = width;
	displayHeight = height;
	offScreen = null;
    }


    public synchronized void setMessages(ArrayList entries) {
        // The lists are rebuilt in place under the lock, so run and update, which lock the same
        // object, never see them half-filled.
        messages.clear(); colors.clear(); durations.clear();
       
        for(int i = 0; i < entries.size(); i++) { 
           TextInfo ti = (TextInfo)entries.get(i);
           messages.add(ti.message);
	   colors.add(ti.color);
	   durations.add(ti.duration);
        }
	// the old index may lie beyond the new list
	currentInd = 0;
	repaint();

    }



    public void setMessages(String entry, Color color) {
	ArrayList aux = new ArrayList();
	StringTokenizer st = new StringTokenizer(entry, "\n");
	while(st.hasMoreTokens()) {
	    aux.add(new TextInfo(st.nextToken(), color));
	}
	setMessages(aux);
	
    }


    public void start() {
        isRunning = true;
        if (engine == null) {
            engine = new Thread(this);
            engine.start();
        }
    }

    public void stop() {
	if(engine != null) { 
	    isRunning = false;
	}
        engine = null;
    }


    
    public synchronized void update(Graphics g) {
        if (offScreen == null) {
            try {
                // createImage may return null while the panel is not displayable. The resulting
                // exception leaves offScreen null, and painting goes straight to g.
                offScreenImage = createImage(displayWidth, displayHeight);
		offScreen = offScreenImage.getGraphics();
            }
            catch (Exception e) {
                offScreen = null;
            }
        }
        if (offScreen != null && !transparent) { 
            paintPanel(offScreen);
            g.drawImage(offScreenImage, 0, 0, this);
        }
        else { 
            paintPanel(g);
        }

    }


    public static void main(String args[]) {
	final JFrame jf = new JFrame();
	final FlashMessages fm = new FlashMessages();
	
	jf.getContentPane().add(fm);
	jf.setBounds(10,10,400,400);
	jf.setVisible(true);
	jf.setBackground(Color.black);
	fm.start();
    }
    

}
