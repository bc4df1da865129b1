/*
 * Swing panel that draws lines of text stacked down the panel and moves them by changing the first
 * baseline, pos, by delta on each setCoord call, with a RunThread created in start() as the
 * driver. setText keeps the given lines in orgTextLines and copies them into textLines, which
 * checkFormat can rebuild wrapped to the panel width; setBounds repeats that on every resize.
 * checkScroll then halts scrolling when every line fits the height and resumes it when they do
 * not. A popup menu calls changeScrollSpeed, stop, resume and the thread's resetSpeed. createMenu,
 * run from the constructor, must create stopstartmi before stop or resume touch it.
 */
package gov.velvetro.controls.tools.scrolltext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SimpleScrollText extends JPanel {

    boolean dontScroll     = false;
    boolean wrap           = false;
 
    /**
     * orgTextLines keeps the lines as given, so each re-wrap starts from unwrapped text, while
     * textLines holds what is actually drawn.
     */
    ArrayList textLines    = new ArrayList();
    ArrayList orgTextLines = new ArrayList();
    
    public final static int VERTICAL   = 0;
    public final static int HORIZONTAL = 1;
    
    int direction = VERTICAL;
    /**
     * Baseline y of the first line; with delta at -5 each setCoord moves the block 5 pixels up.
     */
    int pos       = 0;
    int textOffset= 0;
    int textPos   = 10;
    int delta     = -5;
    /**
     * Height of one line, max ascent plus max descent; lines are spaced texthi+5 apart.
     */
    int texthi    = 0;
    int displayWidth = 0;
    int displayHeight = 0;
    
    Font font = new Font("Times New Roman", Font.BOLD, 24);
    
    RunThread runThread = null;

    /**
     * These colors are static, so the constructors and setters change them for every instance at
     * once.
     */
    static Color bg = Color.black;
    static Color fg = Color.white;
    
    Color titleColor  = Color.blue;
    
    boolean transparent = false;

    JPopupMenu popupMenu = new JPopupMenu();
    JMenu scrollSpeedMenu = new JMenu("Speed");
    JMenuItem stopstartmi = null;
    
    /**
     * Offsets handed to RunThread.changeSpeed, which decides what they do.
     */
    final static int FASTER = -300;
    final static int SLOWER = 300;

    
    public static void main(String[] args) {

	JFrame frame = new JFrame();
	SimpleScrollText st = new SimpleScrollText();

	frame.getContentPane().add(st);
	frame.setBounds(10, 10, 200,200);
	st.setPreferredSize(new Dimension(200, 200));
	frame.setVisible(true);

	st.setText("24 Sep 2001 10:39:11\n"+
    		" EMPLOYEE access to the lab will be through \n"+
    		" the Batavia Rd. gate (east), the Pine St. \n"+
    		" gate (west), or the Wilson Rd gate. A \n"+
    		" Fermilab or DOE ID badge and/or a vehicle \n"+
    		" with a Fermilab parking sticker will be \n"+
    		" necessary to enter the site.\n"+
    	    " \n"+
    		" Beginning Sept. 21:\n"+
    		" \n"+
    		" VISITOR access to the lab will only be \n"+
    		" through the Pine St. gate. Visitors will \n"+
    		" be directed to the Education Center and \n"+
    		" issued a site pass. \n"+
    		" \n"+
    		" Recreational traffic through the site will \n"+
    		" not be permitted without valid ID. \n"+
    		" \n"+
    		" If someone without a Fermilab or DOE ID \n"+
    		" is picking you up, call x5555 (Comm \n"+
    		" Center).\n"+ 
    		" ------------------------------------------ \n"+
    		" Domestic water service has returned to \n"+
    		" areas of FCC, CHL, CDF, & Ind. Bldgs.  The \n"+
    		" water has been tested and results are \n"+
    		" expected Monday.\n"+
    		" \n"+
    		" TeV store 716 is colliding.\n"+
    		" Stacking.\n");

	st.setWrap(true);
	st.start();
    }

    
	public SimpleScrollText(int direction, Font font, boolean transparent) {
		this(direction, font, transparent, fg, bg);
	}
	
    /**
     * A direction other than VERTICAL or HORIZONTAL keeps VERTICAL, and a null font keeps the
     * 24-point default.
     */
    public SimpleScrollText(int direction, Font font, boolean transparent, Color fg, Color bg) {

	if( (direction == VERTICAL) || (direction == HORIZONTAL) ) {
	    this.direction = direction;
	}

	this.fg = fg;
	this.bg = bg;

	if(font != null) {
	    this.font = font;
	}


    super.setBackground(bg);
    super.setForeground(fg);
    
	this.setFont(this.font);

	// Example: ascent 11 and descent 3 give texthi 14, so pos becomes 19 and the first baseline
	// sits 19 pixels down.
	texthi = getFontMetrics(this.font).getMaxAscent() + getFontMetrics(this.font).getMaxDescent();

	pos = texthi + 5;

	this.transparent = transparent;
	
	createMenu();
	addMouseListener(new PopupListener());
    }

    
    SimpleScrollText(int direction) {
	this(direction, new Font("Times New Roman", Font.BOLD, 14), false);
    }
    
    
    SimpleScrollText() {
		this(VERTICAL, new Font("Times New Roman", Font.BOLD, 14), false);
    }


    
    
    /**
     * Needs runThread to exist, so start must have run; the stop call also resets pos, so the text
     * restarts from the top.
     */
    public synchronized void changeScrollSpeed(int change) {
	runThread.changeSpeed(change);
	stop();
	resume();
    }


    
    
    /**
     * cnt is the width divided by the width of "L", as a character budget per line. Example: cnt
     * 10 and "hello big world" gives window "hello big " with its last space at 9, adding "hello
     * big"; the next window " world" is shorter than 10, so "world" is added and the loop ends.
     */
    private void checkFormat() {

	textLines.clear();

	int pixelWidth = getFontMetrics(this.font).stringWidth("L");
	int cnt        = displayWidth/pixelWidth;

	String str     = null;
	int i1         = 0;
	int i2         = 0;
	int i3         = 0;
	int len        = 0;
	
	for(int i=0; i<orgTextLines.size(); i++) {
	    
	    str = (String)orgTextLines.get(i);
	    
	    if(str.length() > cnt) {

		boolean flagger = false;
		int  curpos  = 0;

		while(!flagger) {

		    len = curpos+cnt;

		    if(len > str.length()) {
			len = str.length();
		    }

		    String myline = str.substring(curpos, len);

		    if(myline.length() < cnt) {
			textLines.add(myline.trim());
			flagger = true;
			continue;
		    }

		    // A window whose only space is at index 0, or that has none, ends the split and keeps
		    // the rest of the line whole.
		    i1 = myline.lastIndexOf(" ");

		    if(i1 == 0) {
			if(myline.trim().length() > 0) {
			    textLines.add(str.substring(curpos).trim());
			}

			flagger = true;
			continue;
		    }

		    if(i1 == -1) {
			textLines.add(str.substring(curpos).trim());
			flagger = true;
		    } else {
			textLines.add(str.substring(curpos, curpos+i1).trim());
			curpos  = curpos+i1;
			if(curpos >= str.length()) {
			    flagger = true;
			}
		    }
		}
	    } else {
		textLines.add(str);
	    }
	}
    }

    
    
    /**
     * Example: 10 lines with texthi 14 need 190 pixels, which fits a 200-pixel panel, so scrolling
     * is halted and pos is reset.
     */
    private void checkScroll() {
	if(direction == VERTICAL) {
	    
	    if((textLines.size() * (texthi+5)) <= displayHeight) {		
		dontScroll = true;
		stop();
	    } else {
		dontScroll = false;
		resume();
	    }
	} else {
	    for(int i=0; i<textLines.size(); i++) {
	    }
	}
    }

	/**
	 * Each item gets the panel font and colors; when transparent is set, the menu, every item and
	 * the popup are made non-opaque.
	 */
	private void createMenu() {
		scrollSpeedMenu.setFont(font);
		scrollSpeedMenu.setBackground(bg);
		scrollSpeedMenu.setForeground(fg);
		if (transparent) {
			scrollSpeedMenu.setOpaque(false);
		}

		// Faster menu item.
		JMenuItem menuItem = scrollSpeedMenu.add(new JMenuItem("Faster"));
		menuItem.setFont(font);
		menuItem.setBackground(bg);
		menuItem.setForeground(fg);
		menuItem.setMnemonic('F');
		menuItem.getAccessibleContext().setAccessibleDescription("Faster");
		menuItem.setActionCommand("Faster");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeScrollSpeed(FASTER);
			}
		});
		if (transparent) {
			menuItem.setOpaque(false);
		}

		// Slower menu item.
		menuItem = scrollSpeedMenu.add(new JMenuItem("Slower"));
		menuItem.setFont(font);
		menuItem.setBackground(bg);
		menuItem.setForeground(fg);
		menuItem.setMnemonic('S');
		menuItem.getAccessibleContext().setAccessibleDescription("Slower");
		menuItem.setActionCommand("Slower");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeScrollSpeed(SLOWER);
			}
		});
		if (transparent) {
			menuItem.setOpaque(false);
		}

		// Stop/Start menu item.
		stopstartmi = scrollSpeedMenu.add(new JMenuItem("Stop"));
		stopstartmi.getAccessibleContext().setAccessibleDescription("Stop");
		stopstartmi.setActionCommand("Stop");
		stopstartmi.setFont(font);
		stopstartmi.setBackground(bg);
		stopstartmi.setForeground(fg);
		stopstartmi.setMnemonic('X');
		stopstartmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The label is the state: "Stop" means scrolling is on, and stop/resume rewrite it
				// too, so it stays in step with the thread.
				if (stopstartmi.getText().equals("Stop")) {
					stopstartmi.setText("Start");
					stopstartmi.getAccessibleContext().setAccessibleDescription("Start");
					stopstartmi.setActionCommand("Start");
					dontScroll = true;
					stop();
				} else {
					stopstartmi.setText("Stop");
					stopstartmi.getAccessibleContext().setAccessibleDescription("Stop");
					stopstartmi.setActionCommand("Stop");
					dontScroll = false;
					resume();
				}
			}
		});
		if (transparent) {
			stopstartmi.setOpaque(false);
		}

		// Reset menu item.
		menuItem = scrollSpeedMenu.add(new JMenuItem("Reset"));
		menuItem.getAccessibleContext().setAccessibleDescription("Reset");
		menuItem.setActionCommand("Reset");
		menuItem.setFont(font);
		menuItem.setBackground(bg);
		menuItem.setForeground(fg);
		menuItem.setMnemonic('R');
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Needs runThread to exist; checkScroll then decides again whether the text should
				// move.
				runThread.resetSpeed();
				checkScroll();
			}
		});
		if (transparent) {
			menuItem.setOpaque(false);
		}

		// Add scrollSpeedMenu to the popupMenu.
		popupMenu.add(scrollSpeedMenu);
		
		if (transparent) {
			popupMenu.setOpaque(false);
		}
	}

    
    private void displayHText(Graphics g) {
	
    }

    
    /**
     * Baselines start at this.pos and step by texthi+5, and textOffset adds up to the height of
     * the whole block, which setCoord uses.
     */
    private void displayVText(Graphics g) {

	int pos = this.pos;
	g.setColor(fg);
	int delta = this.pos;
	
	for(int i=0; i<textLines.size(); i++) {
	    g.drawString(textLines.get(i).toString(), this.textPos, delta);
	    delta += texthi+5;
	    textOffset += (texthi+5);
	}
    }

    
    public void paintComponent(Graphics g) {

	if(!transparent) {
	    g.setColor(bg);
	    g.fillRect(0, 0, displayWidth, displayHeight);
	}
	
	g.setFont(font);
	g.setColor(fg);
	// Cleared on each paint so textOffset holds only this paint's total height.
	textOffset = 0;

	if(direction == HORIZONTAL) {
	    displayHText(g);
	} else {
	    displayVText(g);
	}
    }

    
    
    /**
     * Starts the thread if there is none, then clears its suspend flag and wakes it.
     */
    private void resume() {
	if(runThread == null) {
	    start();
	}

	if(runThread != null) {
	    runThread.threadSuspended = false;
	    runThread.wakeup();
	    stopstartmi.setText("Stop");
	    stopstartmi.getAccessibleContext().setAccessibleDescription("Stop");
	    stopstartmi.setActionCommand("Stop");
	}
    }
    
    
    
    public void setBackground(Color color) {
	bg = color;
	super.setBackground(bg);
	repaint();
    }

    
    
    /**
     * Layout calls this on resize, so the new size is stored before checkFormat and checkScroll
     * read it.
     */
    public void setBounds(int x, int y, int width, int height) {

		super.setBounds(x, y, width, height);
		displayWidth = getSize().width;
		displayHeight = getSize().height;

		if(wrap) {
			checkFormat();
		}
	
		checkScroll();
    }

    
    
    /**
     * Once pos falls below -textOffset, the block has left the top and jumps to the bottom edge.
     * Example: 30 lines at texthi 14 give textOffset 570, so it wraps under -570. Before any paint
     * textOffset is 0, and it wraps as soon as pos drops below 0.
     */
    public void setCoord() {
	pos = pos+delta;

	if(pos < -textOffset) {
	    if(direction == VERTICAL) {
		pos=getSize().height;
	    } else {
		pos = getSize().width;
	    }
	}
    }

    
    
    public void setForeground(Color color) {
	this.fg = color;
        super.setForeground(this.fg);
	repaint();
    }

    
    
    
    /**
     * StringTokenizer skips empty tokens, so "\n\n" yields no blank line; a line holding one space
     * does.
     */
    public void setText(String _text) {

	ArrayList list = new ArrayList();
	StringTokenizer st = new StringTokenizer(_text, "\n");

	while(st.hasMoreTokens()) {
	    list.add(st.nextToken());
	}

	setText(list);
    }

    
    
    
    /**
     * The wrap flag is read only here and in setBounds, so a setWrap call takes effect at the next
     * of these.
     */
    public void setText(ArrayList list) {
	orgTextLines = (ArrayList)list.clone();
	textLines = (ArrayList)list.clone();

	if(wrap) {
	    checkFormat();
	}
	
	checkScroll();

	repaint();
    }

    
    
    

    /**
     * A null font keeps the current font, but the line height is still recomputed and pos sent
     * back to the top.
     */
    public void setTextFont(Font font) {
	if(font != null) {
	    this.font = font;
    	repaint();
	}

	texthi = getFontMetrics(this.font).getMaxAscent() + getFontMetrics(this.font).getMaxDescent();

	pos = texthi+5;
    }

    
    
    public void setWrap(boolean wrap) {
	this.wrap = wrap;
    }

    
	/**
	 * Only the first call creates a thread; later calls do nothing.
	 */
	public void start() {
		if (runThread == null) {
			runThread = new RunThread(this);
			runThread.start();
		}
	}

    
	/**
	 * pos is reset even when no thread exists.
	 */
	public void stop() {
		if (runThread != null) {
			runThread.threadSuspended = true;
			stopstartmi.setText("Start");
			stopstartmi.getAccessibleContext().setAccessibleDescription("Start");
			stopstartmi.setActionCommand("Start");
		}

		pos = texthi + 5;
	}

	/**
	 * Checked on both press and release, since which one counts as the popup trigger depends on
	 * the platform.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
