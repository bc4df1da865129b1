/*
 * Shows the national radar view in a desktop internal frame. A null-layout layered pane stacks two
 * fixed 3400 by 1600 backgrounds, ten radar image labels and a time label, and it sits in a scroll
 * pane that is panned by dragging. One mouse listener on the scroll pane pans on a plain left
 * drag, pauses the shared radar image timer during a control-drag and resumes it on release, and
 * steps the zoom on a right press, rescaling every image label and the view position together. A
 * viewport change listener keeps the time label near the visible corner. Callers fill the radar
 * labels, then call setLatestRadarImageVisible, which shows one label and sets the time text from
 * it.
 */
package gov.velvetro.controls.applications.OperationsRadar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ORNationalRadarFrame extends JInternalFrame {

	private MouseListen     mouseListen     = new MouseListen();
	private ChangeListen    changeListen    = new ChangeListen();
	
	private JScrollPane   	scrollPane;
	private JLayeredPane  	layeredPane;
	
	/**
	 * Ten radar image labels, all created in the constructor. Zooming and
	 * setLatestRadarImageVisible touch each one, so none may be null.
	 */
	private ORRadarLabel[]	radarLabels = new ORRadarLabel[10];
	
	private JLabel			timeLabel;

	/**
	 * Moves from 1.0 in steps of 0.25 up to 4.75. The step that reaches 5.0 wraps back to 1.0.
	 */
	private Double		  	zoomFactor = 1.0;
	
	/**
	 * Bottom layer, added last at position 12.
	 */
	private ORRadarLabel    backgroundLabel0;
	/**
	 * Borders background, drawn above every radar label and below only the time label.
	 */
	private ORRadarLabel    backgroundLabel1;

	
	
	public ORNationalRadarFrame() {
		
		// *********************************************************
        // The internal frame is a CONTAINER that exists in the desktop pane.
        // *********************************************************
		setLayout(new BorderLayout(0,0));
		// The frame may grow to 3600 wide, slightly more than the 3400-wide content.
		setMaximumSize(new Dimension(3600, 1600));		
		setTitle("National Radar");
		
		// *****************************************************************************
		// LayeredPane allows components to overlap; it holds the background
		// and radar image labels shown in the scroll pane.
		// *****************************************************************************
		
		backgroundLabel0 = new ORRadarLabel(this);
        backgroundLabel0.setRadarImage("Graphics/RadarNationalBackground.gif");
		backgroundLabel0.setRadarImageSize(3400, 1600);
		backgroundLabel0.setVisible(true);

		backgroundLabel1 = new ORRadarLabel(this);
        backgroundLabel1.setRadarImage("Graphics/RadarNationalBordersBackground.gif");
		backgroundLabel1.setRadarImageSize(3400, 1600);
		backgroundLabel1.setVisible(true);
		
		timeLabel = new JLabel("Hello USA!");
		timeLabel.setFont(Constants.FONT_BOLD);
		timeLabel.setHorizontalAlignment(JLabel.CENTER);
		timeLabel.setOpaque(true);
		// Alpha 150 of 255 makes the white label background partly see-through over the map.
		timeLabel.setBackground(new Color(Constants.COLOR_PRIMARY.getRed(), Constants.COLOR_PRIMARY.getGreen(), Constants.COLOR_PRIMARY.getBlue(), 150));
		timeLabel.setBorder(BorderFactory.createLineBorder(Constants.COLOR_BORDERS, 1));
		timeLabel.setBounds(0, 0, 110, 25);
		timeLabel.setVisible(true);

		
	    layeredPane = new JLayeredPane();
	    // With no layout manager, each child keeps whatever bounds it sets for itself. Unlike the
	    // local frame, this pane is not set opaque.
	    layeredPane.setLayout(null);
	    layeredPane.setPreferredSize(new Dimension(3400, 1600));
		// At a single layer, a lower position draws on top. The stack runs time label, borders
		// background, then radar labels at positions 2 through 11.
		layeredPane.add(timeLabel,  0);
	    layeredPane.add(backgroundLabel1, 1);
	    
		// i runs from 1 to 10, which gives array indexes 0 to 9 and pane positions 2 to 11.
		for (int i=1; i<11; i++) {
			radarLabels[i-1] = new ORRadarLabel(this);
			layeredPane.add(radarLabels[i-1], i+1);
		}
			
	    layeredPane.add(backgroundLabel0, 12);
	  
	    // *****************************************************************************
	    // Setup the scroll pane with a viewport on which to view the frame content.
	    // The frame content is contained within a veiwport.  As the content grows
	    // there is the ability to drag and move around the viewport over contents > than the size of the viewport. 
	    // *****************************************************************************
	    
	    scrollPane = new JScrollPane();
	    // The listener is registered before the view is added and positioned, so the initial view
	    // position already moves the time label to (1925, 350).
	    scrollPane.getViewport().addChangeListener(changeListen);
	    scrollPane.getViewport().add(layeredPane);
	    // Starts the view well inside the wide content instead of at its left edge.
	    scrollPane.getViewport().setViewPosition(new Point(1900, 325)); 
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    // Registered for both button and motion events, because panning needs press and drag
	    // together.
	    scrollPane.addMouseListener(mouseListen);
	    scrollPane.addMouseMotionListener(mouseListen); 
		add(scrollPane, BorderLayout.CENTER);
		
		setVisible(true);
	    
	    
	}
	

	/**
	 * Keeps the drag mode and the last mouse point between events, so a drag moves the view by the
	 * distance since the previous event.
	 */
	private class MouseListen extends MouseAdapter {
		
		private final int DRAG_POSITION = 0; 
		private final int DRAG_ZOOM = 1;
		private int dragMode = DRAG_POSITION;
        /**
         * The last mouse point, in scroll pane coordinates. Every press sets it, and each plain
         * drag step updates it.
         */
        private int xPos;
        private int yPos;
        
        private Rectangle selectionRect = new Rectangle(0, 0, 0, 0);
        
        
        //********************************************************************************************
        //   mouseReleased
        //********************************************************************************************

        public void mouseReleased(MouseEvent evt) {
           	// Only a left press changes dragMode. A right press keeps the earlier mode, so the
           	// timer is resumed whenever the last left press was a control-press.
           	layeredPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            switch(dragMode) {
            	case DRAG_ZOOM:
            		OperationsRadar.MAIN.getRadarImageTimer().setPaused(false);
            		break;
             }
         }

        
        //********************************************************************************************
        //   mousePressed
        //********************************************************************************************

        public void mousePressed(MouseEvent evt) {
        	// A plain left press pans; a control left press only shows the zoom cursor and pauses
        	// the animation once dragging starts.
        	if (evt.getButton() == MouseEvent.BUTTON1 && !evt.isControlDown()) {
				dragMode = DRAG_POSITION;
				layeredPane.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
        	else if (evt.getButton() == MouseEvent.BUTTON1 && evt.isControlDown()) {
				dragMode = DRAG_ZOOM;
				layeredPane.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("Graphics/ZoomIn24.gif")).getImage(), new Point(14,14), "ZoomIn"));
			}
			else if (evt.getButton() == MouseEvent.BUTTON3) {
				// A right press zooms in one step. Going from 1.0 to 1.25 makes the content 4250
				// by 2000.
				double oldZoom = zoomFactor;
				zoomFactor+=.25D;
				if (zoomFactor >= 5D) zoomFactor = 1D;
				layeredPane.setPreferredSize(new Dimension((int)(3400.0 * zoomFactor), 
														   (int)(1600.0 * zoomFactor)));
				// The current position is multiplied by the change in factor. For example, x 1900
				// at zoom 1.0 becomes 2375 at zoom 1.25. On the wrap to 1.0 the position scales
				// back down.
				scrollPane.getViewport().setViewPosition(new Point((int)(scrollPane.getViewport().getViewPosition().x * zoomFactor / oldZoom),
																   (int)(scrollPane.getViewport().getViewPosition().y * zoomFactor / oldZoom)));
 				// The viewport is repainted and revalidated so it takes up the new preferred size
 				// before the labels are redrawn.
 				scrollPane.getViewport().repaint();
 				scrollPane.getViewport().validate();
				// Both backgrounds and all ten radar labels get the same scaled size, so the
				// layers stay lined up.
				backgroundLabel0.setRadarImageSize((int)(3400.0 * zoomFactor), 
												   (int)(1600.0 * zoomFactor));
				backgroundLabel0.repaint();
				backgroundLabel1.setRadarImageSize((int)(3400.0 * zoomFactor), 
												   (int)(1600.0 * zoomFactor));
				backgroundLabel1.repaint();
				for (int i=0; i<radarLabels.length; i++) {
					radarLabels[i].setRadarImageSize((int)(3400.0 * zoomFactor), 
													 (int)(1600.0 * zoomFactor));
					radarLabels[i].repaint();
				}
				
			}
        	// Recorded for every button, so the first drag after any press measures from the press
        	// point.
        	xPos = evt.getX();
        	yPos = evt.getY();
		}


     	//********************************************************************************************
        //   mouseDragged
        //********************************************************************************************

        public void mouseDragged(MouseEvent evt) {
           	// The view moves opposite to the mouse. For example, view x 1900 with the mouse going
           	// from 300 to 280 gives xView 1920.
           	if (!evt.isControlDown()) {
		        	int xView = scrollPane.getViewport().getViewPosition().x + (xPos - evt.getX());
			        int yView = scrollPane.getViewport().getViewPosition().y + (yPos - evt.getY());
		
			        // The largest allowed x is the content width minus the visible width. For
			        // example, 3400 − 500 = 2900, so the view cannot pass the right edge of the
			        // map.
			        if(xView > scrollPane.getViewport().getViewSize().width - scrollPane.getViewport().getVisibleRect().width)
				         xView = scrollPane.getViewport().getViewSize().width - scrollPane.getViewport().getVisibleRect().width;
			        else if(xView < 0) xView = 0;
			
			        if(yView > scrollPane.getViewport().getViewSize().height - scrollPane.getViewport().getVisibleRect().height)
				         yView = scrollPane.getViewport().getViewSize().height - scrollPane.getViewport().getVisibleRect().height;
			        else if(yView < 0) yView = 0;
			
			        scrollPane.getViewport().setViewPosition(new Point(xView, yView));
			        xPos = evt.getX();
			        yPos = evt.getY();
           	}
           	else if (evt.isControlDown()) {
               		// Fires on every control-drag event; the matching resume happens in
               		// mouseReleased.
               		OperationsRadar.MAIN.getRadarImageTimer().setPaused(true);
            }
        }
		
        //********************************************************************************************
        //  mouseEntered
        //  mouseExited
        //********************************************************************************************
        public void mouseEntered(MouseEvent evt) {
           	// Bars show only while the mouse is over the pane.
           	scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
           	scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        	
        } 
        
        public void mouseExited(MouseEvent evt) {
           	// The event coordinates are in the scroll pane's space.
           	// The bars hide unless that point is still within the scroll pane.
           	if (!scrollPane.contains(evt.getX(), evt.getY())) {
    			 scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    			 scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
 		    }
        } 

                   
	} // End MouseListen 	
	
	
	
	/**
	 * Runs on every view move, whether from dragging, zooming or the scroll bars.
	 */
	private class ChangeListen implements ChangeListener {
		public void stateChanged(ChangeEvent evt) {
			// Keep the time label pinned near the top left of the visible area
			timeLabel.setLocation(scrollPane.getViewport().getViewPosition().x+25,
							      scrollPane.getViewport().getViewPosition().y+25);
		}
	}
	
	
	/**
	 * Draws a 100 by 100 rectangle outline with its corner at (100, 100), in the frame's own
	 * coordinates and the current graphics color.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.drawRect(100, 100, 100, 100);
	}

	
	//***********************************************************************************************************
    // GET METHODS
    //***********************************************************************************************************
	private Rectangle getSelectionRect() {
		return mouseListen.selectionRect;
	}


	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Returns the frame's own array, not a copy.
	 */
	public ORRadarLabel[] getRadarLabels() {
		return radarLabels;
	}

	public JLayeredPane getLayeredPane() {
		return layeredPane;
	}
	
	public JLabel getTimeLabel() {
		return timeLabel;
	}
	
	/**
	 * Characters 46 to 59 of the source name are parsed with DATE_FORMAT_NWS. Parsing reads the
	 * 13-character pattern from the start and ignores the one character left over. If parsing
	 * fails, the stack trace is printed and the old text stays. A name shorter than 60 characters
	 * throws an uncaught StringIndexOutOfBoundsException.
	 */
	public void setTimeLabel(int radarImageIndex) {
		// The timestamp sits at a fixed position within the radar image source name
        try {
			timeLabel.setText(Constants.DATE_FORMAT_FINE.format(Constants.DATE_FORMAT_NWS.parse(radarLabels[radarImageIndex].getSourceName().substring(46, 60))));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns the boxed current factor, from 1.0 to 4.75.
	 */
	public Double getRadarZoomFactor() {
		return zoomFactor;
	}

	
	/**
	 * Hides all ten labels, then shows the lowest-indexed one that has an image and sets the time
	 * text from it. If none has an image, all stay hidden and the text does not change.
	 */
	public void setLatestRadarImageVisible() {
		for (int i=0; i<radarLabels.length; i++) {
			radarLabels[i].setVisible(false);
		}
		for (int i=0; i<radarLabels.length; i++) {
			if (radarLabels[i].getRadarImage() != null) {
				radarLabels[i].setVisible(true);
				setTimeLabel(i);
				break;
			}
		} 	
	}
 

}
