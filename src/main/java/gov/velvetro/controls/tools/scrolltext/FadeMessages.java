/*
 * Shows a list of strings one at a time in a panel. Each string's colour steps from the background
 * toward white (toward black on a light background) and back, and then the next string takes over.
 * The thread created by start wakes every 50 ms, or m_pause ms after a string ends, and asks for a
 * repaint. paintComponent goes through update, which paints into an off-screen image when the
 * panel is opaque. paintPanel moves the colour one step on each paint, so every extra repaint,
 * such as one caused by a resize, also speeds the fade. The current colour, the direction, the
 * message-changed flag and the message index are shared between painting and run.
 */
package gov.velvetro.controls.tools.scrolltext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Fades each message in from the background color and back out again,
 * then moves on to the next message.
 */

public class FadeMessages extends JPanel implements Runnable {

    /**
     * Counts button presses in main so the demo text changes.
     */
    static int conter=0;

    Font mFont = new Font("Helvetica", Font.BOLD, 26);
    /**
     * Current text colour; init sets it to the background colour and paintPanel steps it on each
     * paint.
     */
    int rr = -1,gg =-1,bb = -1;
    /**
     * True while the colour moves away from the background, false while it comes back.
     */
    boolean m_puja = true;
    /**
     * Set by paintPanel on the paint where a message finishes; the text is not drawn on that
     * paint, and run then sleeps m_pause instead of 50 ms.
     */
    boolean m_canvi = false;
    boolean m_pintaNegre = true;
    ArrayList m_messages;
    ArrayList rvals,gvals,bvals;
    
    int m_valorActual = 0;
    Thread engine = null;
    int m_pause;		   // milliseconds of pause between messages
    boolean m_random;	    // is the speed random?
    
    Color m_bk;	     // background color
    /**
     * Per-paint step for each component, a tenth of the distance to the far end.
     */
    int[] m_inc;
    int m_fade = 1;
    int m_ttotal;
    boolean isRunning = true;

    /* For off screen image creation....... */
    int displayWidth=0, displayHeight=0;
    boolean transparent = true;
    Image offScreenImage = null;
    Graphics offScreen = null;


    /**
     * Constructs a FadeMessages Panel with default messages,
     * a black background and a Helvetica bold font.
     *
     */
    public FadeMessages() {
	this(new Font("Helvetica", Font.BOLD, 26));
    }


    /**
     * Constructs an opaque FadeMessages Panel with default messages,
     * a black background and the given font.
     *
     */
    public FadeMessages(Font font) {
	this(font, false);
    }

    /**
     * Constructs a FadeMessages Panel with default messages,
     * a black background, the given font and transparency.
     *
     */
    public FadeMessages(Font font, boolean transparent) {
	this.transparent = transparent;
	mFont = font;
	m_messages = new ArrayList();

	rvals = new ArrayList();
	gvals = new ArrayList();
	bvals = new ArrayList();

	
	m_messages.add("First line of a message");
	m_messages.add("Followed by a second line");
	m_messages.add("and finishing up here.");
	setOpaque(!this.transparent);
	init();
    }


    public void addMessage() {
	
    }

    /**
     * Initialize the values
     *
     */
    public void init() {
	m_pause = 500;
	m_random = false;
	int[] initColors = new int[3];
	
	m_bk = Color.black;
	initColors[0] = m_bk.getRed();
	initColors[1] = m_bk.getGreen();
	initColors[2] = m_bk.getBlue();

	m_ttotal = m_bk.getRed()+m_bk.getGreen()+m_bk.getBlue();

	rr = initColors[0]; gg = initColors[1]; bb = initColors[2];

	
	// A background whose average component is above 128 fades toward black instead, stepping by a
	// tenth of each component.
	if( (rr+gg+bb)/3 > 128) {
	    m_fade = -1;
	}
	m_inc = new int[3];
	System.out.println("What fade val am I using " + m_fade);
	if(m_fade == 1) {
	    // With a black background each step is (255-0)/10 = 25. A message rises 25, 50, ..., 250,
	    // is pinned to 255 on the 11th paint, then falls 230 ... 5, -20 and ends on about the 22nd
	    // paint.
	    m_inc[0] = (255-rr)/10;
	    m_inc[1] = (255-gg)/10;
	    m_inc[2] = (255-bb)/10;
	} else { 
	    m_inc[0] = rr/10;
	    m_inc[1] = gg/10;
	    m_inc[2] = bb/10;
	}

    }


    public void run() {
        // Exits once stop clears isRunning or replaces engine, so a thread left from an earlier
        // start ends when it next wakes.
        while (isRunning && engine == Thread.currentThread()) {

            try {
		if(m_canvi) engine.sleep(m_pause);
		else engine.sleep(50);
            }
            catch (InterruptedException e) {
            }

	    m_pintaNegre = false;
	    repaint();
	    m_pintaNegre = true;

	}
    }
 
    public void paintComponent(Graphics g) {
	update(g);
    }

    public void paintPanel(Graphics g) {

	if(m_messages.size() == 0 || m_valorActual< 0) {
	    System.out.println("Dont' have anything to show");
	    return;
	}
	
	m_canvi = false;

	// FADE TO WHITE
	if(m_puja) {
	    rr = rr + m_inc[0]*m_fade;
	    gg = gg + m_inc[1]*m_fade;
	    bb = bb + m_inc[2]*m_fade;
	} else {
	    rr = rr - m_inc[0]*m_fade;
	    gg = gg - m_inc[1]*m_fade;
	    bb = bb - m_inc[2]*m_fade;
	}
	
	// Only the red component is tested; when it passes the end, all three are pinned there and the
	// direction turns back.
	if(m_fade ==1) {
	    if(rr >= 255) {
		m_puja = false;
		rr = 255; gg = 255; bb = 255;
	    }
	} else { 
	    if(rr<=0) {
		m_puja = false;
		rr = 0; gg = 0; bb = 0; 
	    }
	}
	int ttotal = rr+gg+bb;
	
	// Getting back to the background's component sum (0 for black) finishes a message. The index
	// moves on, wrapping to 0 after the last message, and the direction is reset for the next
	// rise.
	if((ttotal<=m_ttotal && m_fade == 1) || (ttotal >= m_ttotal && m_fade == -1)) { 
	    m_puja = true;
	    m_canvi = true;
	    m_valorActual++;
	    if(m_valorActual >= m_messages.size()) m_valorActual = 0;
	}
	
	
	g.setFont(mFont);
	FontMetrics fm = g.getFontMetrics(mFont);
	int x = 20;
	int strwidth=0;
	// setMessages does not reset the index, so a shorter new list can leave it out of range; the
	// lookup then throws and the index falls back to 0.
	try { 
	    strwidth = fm.stringWidth((String)m_messages.get(m_valorActual));
	} catch (Exception ex) {
	    System.out.println("Using index of 0 after caught exception");
	    m_valorActual = 0;
	    strwidth = fm.stringWidth((String)m_messages.get(m_valorActual));
	}
	
	if(!transparent) { 
	    if(m_pintaNegre) {
		g.setColor(m_bk);
		g.fillRect(0,0,displayWidth,displayHeight);
	    }
	    if(m_canvi) {
		g.setColor(m_bk);
		g.fillRect(0,0,displayWidth,displayHeight);
	    }
	}
	
	if(!m_canvi) {
	    g.setColor(new Color(rr,gg,bb));
	    // Centred horizontally, with the baseline 8 pixels below the vertical middle.
	    g.drawString((String)m_messages.get(m_valorActual), 
			 (displayWidth - strwidth)/2,  
			 (displayHeight/2 + 8));
	}
    }

    

    public void setBounds(int x,int y, int width,int height) {
	super.setBounds(x,y,width,height);
	displayWidth = width;
	displayHeight = height;
	// Dropping the buffer makes update create a new one at the new size.
	offScreen = null;
    }

     /**
      * Keeps only the message text of each TextInfo; this panel does not use the given colours.
      */
     public void setMessages(ArrayList entries) {
        ArrayList miniEntry = new ArrayList();
       
        for(int i = 0; i < entries.size(); i++) { 
           TextInfo ti = (TextInfo)entries.get(i);
           miniEntry.add(ti.message);
        }
	m_messages = miniEntry;
    }


    public void setMessages(String entry, Color color) {
	ArrayList aux = new ArrayList();
	// Each newline-separated part becomes one message, and StringTokenizer skips empty parts, so
	// "a\n\nb" gives two messages.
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
        // Clearing engine lets a later start create a fresh thread.
        engine = null;
    }


    
    public synchronized void update(Graphics g) {
        // createImage may return null while the panel is not displayable. The resulting exception
        // leaves offScreen null, and painting then goes straight to g.
        if (offScreen == null) {
            try {
                offScreenImage = createImage(displayWidth, displayHeight);
		offScreen = offScreenImage.getGraphics();
            }
            catch (Exception e) {
                offScreen = null;
            }
        }
        // A transparent panel draws straight onto g, so whatever lies behind it stays visible.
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
	jf.getContentPane().setLayout(new BorderLayout());
	final FadeMessages fm = new FadeMessages();
	
	JButton jb = new JButton("change message");
	jf.getContentPane().add(fm, BorderLayout.CENTER);
	jf.getContentPane().add(jb, BorderLayout.SOUTH);
	jb.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Presses 3, 5 and 8 show a two-line set; the other presses show a single line.
		    if(conter == 3 || conter == 5 || conter == 8) { 
			fm.setMessages("try two lines\n" + conter, Color.red);
			
		    } else { 
			fm.setMessages("setting new " +conter, Color.red);
		    }
		    conter++;
		}
	    });
	jf.setBounds(10,10,400,400);
	jf.setVisible(true);
	jf.setBackground(Color.black);
	fm.start();
    }
    

}
