/*
 * Displays a list of text lines in a Swing panel and scrolls them vertically or horizontally,
 * wrapping from the last line back to the first, with a right-click menu for speed, pause, reset
 * and clear. setText and appendText store the lines in orgTextLines, copy them into textLines
 * (word-wrapped when wrap is set), and checkScroll then decides whether the text fits; if it does
 * not, it starts or wakes a RunScrolling thread, otherwise it suspends scrolling and resets the
 * position. setCoord moves the xPos/yPos origin and advances currentInd once the first drawn line
 * has left the panel, while update and paintPanel draw the lines from currentInd onward from that
 * origin. setBounds reads the new size and redoes the layout and fit check, so fit decisions use
 * the current panel size. Foreground and background colors are static and so are shared by every
 * instance.
 */
package gov.velvetro.controls.tools.scrolltext;

import gov.velvetro.controls.applications.notify.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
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

public class ScrollText extends JPanel {

    /**
     * Besides pausing, this decides in paintPanel whether drawing stops after the last line (true)
     * or continues from the first line again to fill the panel (false).
     */
    public boolean dontScroll = false; // Set to True if scrolling is turned off (because not necessarry - it fits on page)
    
    boolean wrap = false;
    /**
     * paintPanel and setCoord index this list; when vertical text overflows it also holds the
     * three separator entries from appendMessageEnd, which orgTextLines never holds, so rebuilding
     * from orgTextLines drops them.
     */
    ArrayList textLines = new ArrayList(); // Original message - but formatted if text wrap is enabled
    ArrayList orgTextLines = new ArrayList(); // Original message which has *not* been modified for text wrap

    // direction constants
    public static final int VERTICAL = 0, HORIZONTAL = 1;
    
    /**
     * The constructor keeps this default when dir is neither VERTICAL nor HORIZONTAL.
     */
    int direction = VERTICAL; // assume vertical scrolling

    int textOffset = 0;	// calculated offset
    int textPos=10;		// starting text position in pixels
    int delta = -5;

    /**
     * Line height in pixels, the font's maximum ascent plus maximum descent; vertical lines are
     * texthi + textBuffer apart.
     */
    int texthi = 0;
    /**
     * xPos and yPos are the origin of the line at currentInd: update sets them, setCoord moves
     * them, and stop resets them.
     */
    int xPos;		// current x position
    int yPos;		// current y position
    /**
     * The constructor sets 20 pixels for horizontal and 5 for vertical text.
     */
    int textBuffer = 0; // Special "filler" between text for visual appeal

    /**
     * Pixels setCoord moves the origin per call; nothing in this class changes it from 1.
     */
    int speed = 1; 
    int displayWidth = 0;
    int displayHeight = 0;
    Font font = new Font("Times New Roman", Font.BOLD, 24);
    /**
     * Taken once in the constructor from the font given at that time.
     */
    FontMetrics fontMet = null;
    int active=999;
    /**
     * paintPanel starts drawing at this index; setCoord advances it, wrapping to 0, and stop,
     * checkFormat and setText reset it.
     */
    int currentInd = 0; // Current Index of text being displayed
    String currentString = null;
    int stringWidth=0;
    /**
     * Created lazily by start, which resume also calls; changeScrollSpeed and the Reset item call
     * into it.
     */
    RunScrolling runThread = null;
    
    
    
    /**
     * Static, so every instance shares these colors; the five-argument constructor and the setters
     * overwrite them for all instances.
     */
    static Color bg = Color.black; // Background color
    static Color fg = Color.white; // Foreground color
    Color titleColor = Color.blue;
    
    /**
     * When true, the panel is not opaque, paintPanel skips the background fill, and update draws
     * straight to the screen graphics instead of the offscreen image.
     */
    boolean transparent = true;
    
    JPopupMenu popupMenu = new JPopupMenu();
    JMenu scrollSpeedMenu = new JMenu("Speed");
    JMenuItem stopstartmi = null;
	JMenuItem clearTextmi = null;
	
    /**
     * Passed to RunScrolling.changeSpeed by the Faster and Slower menu items.
     */
    static final int FASTER=-1;
    static final int SLOWER=1;
    
    public ScrollText(int dir, java.awt.Font f, boolean transparent) {
        // Passes the static fg and bg as they stand, so a new instance takes the colors most
        // recently set by any instance.
        this(dir, f, transparent, fg, bg);
    }
    
    public ScrollText(int dir, java.awt.Font f, boolean transparent, Color foreground, Color background)
    {
        if (dir==VERTICAL || dir==HORIZONTAL)
            direction=dir;
        
        // Initialize Colors
        fg=foreground;
        bg=background;
                
        if (f!=null) {
            font=f;
        }
        super.setBackground(bg);
        super.setForeground(fg);
        setFont(font);
        // Vertical spacing and the vertical fit check use this height, not the font's point size.
        texthi = getFontMetrics(font).getMaxAscent() + getFontMetrics(font).getMaxDescent();

        fontMet=this.getFontMetrics(font);
        if (direction==HORIZONTAL) {
            textBuffer = 20;
        } else {
            textBuffer = 5;
        }

        this.transparent = transparent;
        // A transparent panel is not opaque, so Swing paints the parent beneath it.
        setOpaque(!transparent);
        
        // Create menu for speed and pause/play actions
        createMenu();
        // The menu is built after the font and colors are set, because createMenu styles every
        // item with them; stop and resume later rely on stopstartmi existing.
        addMouseListener(new PopupListener());
    }
    
    /**
     * The shorter constructors use bold 14-point Times New Roman, replacing the 24-point field
     * default.
     */
    public ScrollText(int dir, boolean transparent) {
        this(dir, new java.awt.Font("Times New Roman", Font.BOLD, 14), transparent);
    }
    
    public ScrollText(int dir) {
        this(dir, new java.awt.Font("Times New Roman", Font.BOLD, 14), false);
    }

    
    ScrollText() {
        this(VERTICAL, new java.awt.Font("Times New Roman", Font.BOLD, 14), false);
    }
    
    // Appends an empty line, a separator line and another empty line after the last existing line of text
    private void appendMessageEnd() {
    	// With displayWidth 200 and a "/" 5 pixels wide, (200 - 20) / 5 gives 36 slashes; a panel
    	// narrower than 20 pixels gives a negative count and an empty separator.
    	int dashWidth = fontMet.stringWidth("/");
    	int numDashes = (displayWidth - 20)/dashWidth;
    	StringBuffer dashes = new StringBuffer();
    	for (int i=0; i<numDashes; i++) {
    		dashes.append("/");
    	}
    	
        // The entries go only into textLines, so the next rebuild from orgTextLines removes them.
        textLines.add(new TextInfo("", fg));
        textLines.add(new TextInfo(dashes.toString(), fg));
        textLines.add(new TextInfo("", fg));
    }
    
    public void appendText(String newLine) {
        // The new line joins the unwrapped originals and the whole list is laid out again, so
        // wrapping and the fit check cover every line, not just the new one.
        orgTextLines.add(new TextInfo(newLine, fg));
        setText(orgTextLines);
    }
    
    public synchronized void changeScrollSpeed(int delta) {
        // Stopping then resuming applies the change, but stop also resets the origin and
        // currentInd, so the text restarts from the first line.
        runThread.changeSpeed(delta);
        this.stop();
        this.resume();
    }
    
    // Breaks messages longer than the display width into several lines
    private void checkFormat() {
        textLines.clear();
        
        // The line limit comes from the width of one "L": a 200-pixel panel with a 10-pixel "L"
        // allows 20 characters; a panel narrower than one "L" gives 0, and each non-empty line
        // then falls into the no-space case below and is kept whole.
        int avgCharSeventy = this.getFontMetrics(font).stringWidth("L");
        int numCharPerLine = displayWidth / avgCharSeventy;
        
        // Misc. vars
        String oldMessage = null;
        int nlOffset = 0;
        int oldMessageIndex = 0;
        int textLinesIndex = 0;
        
        int size = orgTextLines.size();
        // Go through each original text-line and then split it into as many pieces as the size requires
        for (int i=0; i<size; i++) {
            boolean doneWithLine = false;
            int start = 0; 
            // Lines within the limit are reused as they are, keeping their own color; split pieces
            // are new entries in fg.
            oldMessage = ((TextInfo) orgTextLines.get(i)).message;
            if (oldMessage.length() > numCharPerLine) {
                while (!doneWithLine) {
                    // Add a line of text
                    int end = start + numCharPerLine;
                    if (end > oldMessage.length()) {
                        end = oldMessage.length();
                    }
                    
                    String str = oldMessage.substring(start, end);
                    // End of the line - add remaining text and continue
                    if (str.length() < numCharPerLine) {
                        textLines.add(new TextInfo(str.trim(), fg));
                        doneWithLine = true;
                    } else {
                        // Determine space used before last space character in string
                        int lastSpaceIndex = str.lastIndexOf(" ");
                        // Because start is left on a space, the next chunk begins with it; if that
                        // chunk has no other space, the index is 0, and like the no-space case
                        // below, the whole remainder is added as one line even if it is longer
                        // than the limit.
                        if (lastSpaceIndex == 0) {
                            if (str.trim().length() > 0) {
                                // Add rest of line and continue
                                textLines.add(new TextInfo(oldMessage.substring(start).trim(), fg));
                            }
                            doneWithLine = true;
                        } else if (lastSpaceIndex == -1) {
                            // Add remaining text and continue
                            textLines.add(new TextInfo(oldMessage.substring(start).trim(), fg));
                            doneWithLine = true;
                        } else {
                            // Add string up to last space and continue
                            textLines.add(new TextInfo(oldMessage.substring(start, start + lastSpaceIndex).trim(), fg));
                            // next piece starts at the last space char
                            start += lastSpaceIndex;
                            // start moves to the space, not past it; the trim on the next piece
                            // drops it.
                            if (start >= oldMessage.length()) {
                                doneWithLine = true;
                            }
                        }
                    }
                }
            } else {
                // String is already small enough - add
                textLines.add(new TextInfo(oldMessage, fg));
            }
        }

        // Reset currentIndex
        currentInd = 0;
    }
    
    // Initially called to check if text messages will fit on screen. If not, redraws with unique completion line
    private void checkScroll() {
        
        if (direction == VERTICAL) {
            // Each line counts texthi + 5 pixels: with texthi 20, 8 lines need 200 and fit a
            // 200-pixel panel, while 9 need 225 and scroll.
            int totalVertLength = textLines.size() * (texthi + 5);
            
            if (totalVertLength <= displayHeight) {
                // Text fits - no scrolling needed
                
                if (textLines.size() >= 3) {
                    dontScroll = false;
                    boolean appendString = dontScroll;
                    if (appendString) {
                        textLines.remove(textLines.size() - 1);
                        textLines.remove(textLines.size() - 1);
                        textLines.remove(textLines.size() - 1);
                    }
                }
                // For fitting text, stop resets the origin, and with dontScroll set paintPanel
                // draws each line once from the top.
                dontScroll = true;
                stop();
                
            } else {
                // This will enable scrolling - set dontScroll to false
                appendMessageEnd();
                // The separator is appended only when vertical text overflows, marking where the
                // list wraps around; resume starts the thread if none exists.
                dontScroll=false;
                resume();
            }
        } else {
            // Horizontal orientation
            
            int totalMessLength = 0;
            for (int i=0; i<textLines.size(); i++) {
                totalMessLength += fontMet.stringWidth(((TextInfo)textLines.get(i)).message) + textBuffer;
            }
            
            if (totalMessLength > displayWidth) {
                boolean appendString = true;
                dontScroll = true;
                if ((appendString)) {
                    dontScroll = false;
                    resume();
                } else {
                    dontScroll = true;
                    stop();
                }
            } else {
                // Text fits - disable scrolling
                dontScroll=true;
                stop();
            }
        }
     }
    
    private void clearText() {
        // Both lists are emptied but the thread is left as it is; paintPanel draws nothing for an
        // empty list.
        textLines.clear();
        orgTextLines.clear();
        repaint();
    }
    
    // Creates a simple popup menu for speed, pause - resume and clear options
    private void createMenu() {        
        // Every menu item takes the panel's font and colors, and is made non-opaque when the panel
        // is transparent.
        scrollSpeedMenu.setFont(font);
        scrollSpeedMenu.setBackground(bg);
        scrollSpeedMenu.setForeground(fg);
        if (transparent) {
            scrollSpeedMenu.setOpaque(false);
        }
        JMenuItem mi = scrollSpeedMenu.add(new JMenuItem("Faster"));
		mi.setFont(font);
		mi.setBackground(bg);
		mi.setForeground(fg);
        mi.setMnemonic('F');
        mi.getAccessibleContext().setAccessibleDescription( "Faster" );
        mi.setActionCommand( "Faster");
        mi.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
               // Hands FASTER to changeScrollSpeed, which also restarts the text from the first
               // line.
               changeScrollSpeed(FASTER);
            }
        });
        if (transparent) {
            mi.setOpaque(false);
        }
        mi = scrollSpeedMenu.add(new JMenuItem("Slower"));
		mi.setFont(font);
		mi.setBackground(bg);
		mi.setForeground(fg);
        mi.setMnemonic('S');
        mi.getAccessibleContext().setAccessibleDescription( "Slower" );
        mi.setActionCommand( "Slower");
        mi.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                changeScrollSpeed(SLOWER);
            }
        });
        if (transparent) {
            mi.setOpaque(false);
        }
        stopstartmi = scrollSpeedMenu.add(new JMenuItem("Stop"));
        stopstartmi.getAccessibleContext().setAccessibleDescription( "Stop" );
        stopstartmi.setActionCommand( "Stop");
        stopstartmi.setFont(font);
        stopstartmi.setBackground(bg);
        stopstartmi.setForeground(fg);
        stopstartmi.setMnemonic('X');

        stopstartmi.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // The item's own label holds the toggle state: "Stop" means text is scrolling;
                // dontScroll is set alongside, which also changes how paintPanel repeats lines.
                if (stopstartmi.getText().equals("Stop")) {
                    stopstartmi.setText("Start");
                    stopstartmi.getAccessibleContext().setAccessibleDescription( "Start" );
                    stopstartmi.setActionCommand( "Start");
                    dontScroll = true;
                    stop();
                } else {
                    stopstartmi.setText("Stop");
                    stopstartmi.getAccessibleContext().setAccessibleDescription( "Stop" );
                    stopstartmi.setActionCommand( "Stop");
                    dontScroll = false;
                    resume();
                }
            }
        });
        if (transparent) {
            stopstartmi.setOpaque(false);
        }
        mi = scrollSpeedMenu.add(new JMenuItem("Reset"));
        mi.getAccessibleContext().setAccessibleDescription( "Reset" );
        mi.setActionCommand( "Reset");
        mi.setFont(font);
        mi.setBackground(bg);
        mi.setForeground(fg);
        mi.setMnemonic('R');

        mi.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // Resets the speed and reruns the fit check on the current textLines, which either
                // resumes or stops scrolling.
                runThread.resetSpeed();
                checkScroll();
            }
        });
        if (transparent) {
            mi.setOpaque(false);
        }

        // Speed, stop/start and reset sit in the submenu; Clear Text sits directly on the popup.
        popupMenu.add(scrollSpeedMenu);
        
        clearTextmi = popupMenu.add(new JMenuItem("Clear Text"));
        clearTextmi.getAccessibleContext().setAccessibleDescription( "Reset" );
        clearTextmi.setActionCommand( "ClearText");
        clearTextmi.setFont(font);
        clearTextmi.setBackground(bg);
        clearTextmi.setForeground(fg);
        clearTextmi.setMnemonic('C');

        clearTextmi.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                clearText();
            }
        });
        if (transparent) {
            clearTextmi.setOpaque(false);
        }
        
        if (transparent) {
            popupMenu.setOpaque(false);
        }        
    }
    
    public void paintComponent(Graphics g) {
        // Swing's paint call is routed through update so opaque panels are double-buffered.
        update(g);
    }
            
    private void paintPanel(Graphics g)
    {
        if (!transparent) {
            g.setColor(bg);
            g.fillRect(0, 0, displayWidth, displayHeight);
        }
        g.setFont(font);
        g.setColor(fg);
        
        // Drawing begins with line currentInd at the origin; each later line is placed after the
        // previous one.
        int ctr = currentInd;
        int beginXOrYPos = 0;
        if (direction == HORIZONTAL) {
            beginXOrYPos = xPos;
        } else {
            beginXOrYPos = yPos;
        }
        
        int currentXOrYPos = beginXOrYPos;
        
        // An empty list returns after the background fill, so only the background shows.
        if (textLines.size() == 0)
            return;
        while(true) {
            String str = ((TextInfo) textLines.get(ctr)).message;
            g.setColor(((TextInfo) textLines.get(ctr)).color);
            if (direction == HORIZONTAL) {
                int maxWidthForLine = 0;
                // A horizontal entry may contain line breaks when passed through
                // setText(ArrayList) or appendText; Utilities.splitString splits it into rows.
                ArrayList strs = Utilities.splitString(str, "\n");
                int startYPos = 0;
                // A multi-row entry starts its first row at displayHeight - texthi, later rows
                // font.getSize() pixels lower; a single row uses yPos, which update centers
                // vertically.
                if (strs.size() > 1) {
                    startYPos = displayHeight - texthi;
                } else {
                    startYPos = yPos;
                }
                for (int i=0; i<strs.size(); i++) {
                    int currentYPos = startYPos + (i * font.getSize());
                    String s = strs.get(i).toString();
                    // Paints 1 string
                    g.drawString(s, currentXOrYPos, currentYPos);
                    if (fontMet.stringWidth(s) > maxWidthForLine) {
                        maxWidthForLine = fontMet.stringWidth(s);
                    }
                }
                // Rows 80 and 120 pixels wide with a buffer of 20 move the next entry 140 pixels
                // right.
                currentXOrYPos += textBuffer + maxWidthForLine; // Vary so strings don't blend
                
                ctr++;
                
                // With dontScroll the list is drawn once; otherwise ctr wraps so the first lines
                // follow the last and fill the rest of the panel.
                if (ctr >= textLines.size() && dontScroll) {
                    // Reached last line and user doesn't want text to flow onto second screen range
                    break;
                } else {
                    if (ctr >= textLines.size()) {
                        ctr = 0;
                    }
                }
                
                // Text has encompassed screen range - break!
                if (currentXOrYPos > displayWidth) {
                  // With wrapping this is the only exit; each step advances by at least
                  // textBuffer, so the loop ends.
                  break;
                }

            } else {
                // Vertical lines share xPos and step down by texthi + textBuffer: with texthi 20
                // and yPos 25, baselines fall at 25, 50 and 75.
                g.drawString(str, xPos, currentXOrYPos);
                
                currentXOrYPos += texthi + textBuffer; // Vary so strings don't blend
                ctr++;
                
                if (ctr >= textLines.size() && dontScroll) {
                    // Reached last line and user doesn't want text to flow onto second screen range
                    break;
                } else {
                    if (ctr >= textLines.size()) {
                        ctr = 0;
                    }
                }
                
                // Text has encompassed screen range - break!
                if (currentXOrYPos > displayHeight) {
                    break;
                }
            }
        }
        
        textOffset = 0;
        
    }
    
    private void resume() {
        // Leaves the origin as it is; since stop already reset it, pausing and resuming restarts
        // from the first line.
        if (runThread == null) {
            start();
        }
        if (runThread!=null) {
            runThread.threadSuspended = false;
            runThread.wakeup();
            stopstartmi.setText("Stop");
            stopstartmi.getAccessibleContext().setAccessibleDescription( "Stop" );
            stopstartmi.setActionCommand( "Stop");
        }
    }

    public void setBackground (Color newBg) {
        // bg is static, so this changes the background of every instance.
        this.bg=newBg;
        super.setBackground(bg);
        repaint();
    }

    // Recomputes the display size and line layout whenever the bounds change
    public void setBounds(int a, int b, int x2, int y2) {
        super.setBounds(a, b, x2, y2);
        
        // The size is read after super.setBounds so it reflects the new bounds.
        displayWidth = getSize().width;
        displayHeight = getSize().height;

        // Reset image for re-draw (see update(Graphics g) method)
        offScreen = null;
        
        if (wrap) {
            checkFormat();
        } else {
            // Without wrap, textLines becomes a fresh shallow copy of the originals, which also
            // discards separator lines from an earlier overflow.
            textLines = (ArrayList)orgTextLines.clone();
        }
        
        // The fit is checked again at the new size and may start or stop scrolling.
        checkScroll();
    }
    
    public void setCoord() {
        // Reposition the horizontal/vertical coordinates/indices for scrolling..
        
        if (direction == HORIZONTAL) {
            xPos-=speed;
            
            // Once stringWidth holds -120 for a 120-pixel line with textBuffer 20, xPos -121
            // becomes -121 + 120 + 20 = 19, exactly where paintPanel was drawing the next line, so
            // nothing jumps on screen.
            if (xPos < stringWidth) {
                currentInd++;
                xPos += -stringWidth + textBuffer;
                if (currentInd >= textLines.size()) {
                    currentInd = 0;
                }

                currentString=((TextInfo) textLines.get(currentInd)).message;
                stringWidth = -fontMet.stringWidth(currentString);
            }
        }
        else {
            yPos-=speed;
            if (yPos < -(texthi * (textLines.size() - 1))) {
                yPos += texthi + textBuffer;
                currentInd++;
                if (currentInd >= textLines.size()) {
                    currentInd = 0;
                }
                currentString=((TextInfo) textLines.get(currentInd)).message;
            }
        }
    }

    public void setForeground (Color newFg) {
        // fg is static and is the color given to lines created afterwards by setText, wrapping and
        // the separator; existing entries keep their own colors, which paintPanel uses per line.
        this.fg = newFg;
        super.setForeground(fg);
        repaint();
    }

	public void setText(String t) {
		ArrayList newStr = new ArrayList();
		// StringTokenizer skips empty tokens, so blank lines are dropped and an empty string
		// yields an empty list; every line gets the current fg.
		StringTokenizer st = new StringTokenizer(t, "\n");
		while (st.hasMoreTokens()) {
			newStr.add(new TextInfo(st.nextToken(), fg));
		}
		setText(newStr);
	}
        
    public void setText(ArrayList newStr) {
        
        // Both lists are shallow copies, so later changes to the caller's list do not reach the
        // panel, though the TextInfo objects are shared.
        orgTextLines = (ArrayList)newStr.clone();
        textLines = (ArrayList)newStr.clone();
        
        if (wrap) {
            checkFormat();
        }
        // checkScroll may append the separator and start, wake or suspend the thread, all before
        // currentInd is reset.
        checkScroll();

        // Reset currentIndex
        currentInd = 0;
        
        // Calc. message info - used to set XPos everytime currentInd resets
        if (textLines.size() > 0) {
            // Seeds the horizontal step in setCoord; xPos and yPos are not reset here unless
            // checkScroll stopped scrolling, so scrolling text continues from its current offset.
            currentString=((TextInfo) textLines.get(0)).message;
            stringWidth = fontMet.stringWidth(currentString);
        }
        
        repaint();
    }
    
    public void setTextFont(java.awt.Font f) {
        if (f!=null){
            font = f;
            repaint();
        }
        // texthi is recomputed even when f is null; wrapping and the fit check wait for the next
        // setText or setBounds.
        texthi = getFontMetrics(font).getMaxAscent() + getFontMetrics(font).getMaxDescent();
    }
    
    // For single message just set to false
    public void setWrap(boolean b) {
        // Takes effect at the next setText, appendText or setBounds.
        wrap = b;
    }
    
    public void start() {
        // Each panel gets at most one thread; later calls do nothing.
        if (runThread==null) {
            runThread=new RunScrolling(this);
            runThread.start();
        }
    }

    public void stop() {
        if (runThread!=null) {
            // Only the flag is set here; the thread object is kept.
            runThread.threadSuspended=true;
            stopstartmi.setText("Start");
            stopstartmi.getAccessibleContext().setAccessibleDescription( "Start" );
            stopstartmi.setActionCommand( "Start");
        }
        
        // The origin is reset even without a thread: horizontal text to the left edge, vertical
        // text to a first baseline of texthi + 5, so the first line sits fully inside the panel.
        if (direction==HORIZONTAL) {
            xPos=0;
        } else {
            yPos = texthi+5;
        }

        currentInd=0;
    }

    // When opaque, paints into an offscreen image and then copies it to the screen
    // The offscreen image is created once after each bounds change
    Image offScreenImage;
    /**
     * setBounds nulls this, which also tells update to reset the start positions.
     */
    Graphics offScreen;
    public synchronized void update(Graphics g) {
        if (offScreen==null) {
            try {
                // createImage returns null for a component that is not displayable; getGraphics
                // then throws, offScreen stays null, and this block, including the position reset,
                // runs again on the next update.
                offScreenImage=createImage(displayWidth, displayHeight);
                offScreen = offScreenImage.getGraphics();
            } catch (Exception e) {
                offScreen = null;
            }
            // Set X,Y POS here..otherwise variable initialized everytime on scroll.
            if (direction == HORIZONTAL) {
                // Scrolling text starts at the right edge and enters from the right; text that
                // fits starts at the left edge.
                if (dontScroll) {
                    xPos = 0;
                } else {
                    xPos = displayWidth;
                }
                // Centers the baseline: displayHeight 200 with font height 20 and descent 4 gives
                // 100 + 8 = 108.
                yPos = (displayHeight/2) + (fontMet.getHeight() - fontMet.getDescent())/2;
            } else {
                xPos = 10;
                yPos = texthi+5;
            }
        }
        // Double-buffering is used only for an opaque panel whose image was created.
        if (offScreen!=null && !transparent) {
            paintPanel(offScreen);
            g.drawImage(offScreenImage, 0, 0, this);
        } else {
            paintPanel(g);
        }
    }

    public static void main(String[] args) {

        JFrame jf = new JFrame();
        
        ScrollText msgArea = new ScrollText(VERTICAL, true);

        jf.getContentPane().add(msgArea);
        jf.setBounds(10, 10, 200, 200);
        msgArea.setPreferredSize(new Dimension(200, 200));
        jf.setVisible(true);
        msgArea.setOpaque(false);
        
        ArrayList lines = new ArrayList();
        lines.add(new TextInfo("a line of text", fg));
        lines.add(new TextInfo("another line", fg));
        lines.add(new TextInfo("and maybe another one", fg));
        

        msgArea.setText(lines);
        
        // Creates the thread if no earlier resume did.
        msgArea.start();
        
    }

	class PopupListener extends MouseAdapter {
		/**
		 * isPopupTrigger is checked on both press and release because platforms differ in which of
		 * the two events triggers a popup.
		 */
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
