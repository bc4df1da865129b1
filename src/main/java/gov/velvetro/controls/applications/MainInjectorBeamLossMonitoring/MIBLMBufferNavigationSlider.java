/*
 * Connects a Swing slider to an MIBLMBuffer in both directions: moving the thumb writes the slider
 * value into the buffer's event index, and the buffer's callbacks move the thumb or change the
 * maximum. Callback updates detach the change listeners first, so the new value is not written
 * back to the buffer. CustomSliderUI draws the thumb as a rectangle with a downward point. It
 * draws the track with a shaded region that spans values 0 up to the buffer's event count, and
 * while the thumb is dragged it shows the buffered event under it. setBuffer must be called before
 * the value changes or the track is painted, because stateChanged, paintTrack and paintThumb all
 * use the buffer.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Hashtable;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

public class MIBLMBufferNavigationSlider extends JSlider implements ChangeListener,MIBLMBufferListener{

	private static final long serialVersionUID = 1L;
	private Color thumbBackground = UIManager.getDefaults().getColor("Button.light");
	private Color trackBackground = Color.WHITE;
	private Color trackBorderBackground = UIManager.getDefaults().getColor("Button.toolBarBorderBackground");
	private Color disabledTrackBorderBackground = UIManager.getDefaults().getColor("Button.disabledToolBarBorderBackground");
	private Color trackBufferBackground = UIManager.getDefaults().getColor("List.selectionBackground");
	private Color disabledTrackBufferBackground = UIManager.getDefaults().getColor("List.selectionBackground");
	/**
	 * False by default, so a click on the track leaves the value alone; only
	 * scrollDueToClickInTrack reads it.
	 */
	private boolean isScrollDueToClickInTrackEnabled=false;
	private MIBLMBuffer buffer;
	
	public MIBLMBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Each call registers this slider with the given buffer; a buffer set earlier is not
	 * unregistered, so it keeps notifying the slider.
	 */
	public void setBuffer(MIBLMBuffer buffer) {
		this.buffer = buffer;
		this.buffer.addBufferListener(this);
	}

	public MIBLMBufferNavigationSlider(){
		// The 0..500 range holds only until handleBufferEventsSizeMaximumChanged replaces the
		// maximum.
		super(0, 500);
		setBorder(null);
		setToolTipText("");
		setValue(0);
		setPaintLabels(false);
		setPaintTicks(false);
		setPaintTrack(true);
		setFocusable(false);
		// The CustomSliderUI constructor adds itself as the slider's mouse, motion and wheel
		// listener, so installing the UI also wires up the tooltip updates.
		setUI(new CustomSliderUI(this));
		// The slider listens to its own changes, and stateChanged turns each user move into a
		// buffer index update.
		this.addChangeListener(this);
	}
	
	public Color getThumbBackground() {
		return thumbBackground;
	}

	public Color getTrackBackground() {
		return trackBackground;
	}

	public Color getTrackBufferBackground() {
		return trackBufferBackground;
	}
	
	public void setThumbBackground(Color thumbBackground) {
		this.thumbBackground = thumbBackground;
	}

	public void setTrackBackground(Color trackBackground) {
		this.trackBackground = trackBackground;
	}

	public void setTrackReadingBackground(Color trackReadingBackground) {
		this.trackBufferBackground = trackReadingBackground;
	}
	
	/**
	 * Replaces the Basic look's painting and track clicks, and sets tooltips from the mouse
	 * position using the enclosing slider's colours and buffer.
	 */
	private class CustomSliderUI extends BasicSliderUI implements MouseWheelListener,MouseMotionListener,MouseListener{

		/**
		 * Set by mousePressed and cleared by mouseReleased; mouseDragged reads it together with
		 * the thumb hit test.
		 */
		private boolean isMousePressed;
		private Point mousePoint;

		public CustomSliderUI(JSlider b) {
			super(b);
			b.addMouseWheelListener(this);
			b.addMouseMotionListener(this);
			b.addMouseListener(this);
		}

		/**
		 * Draws in thumb-local coordinates: a body from y=1 to h-1-w/2, then a triangle whose tip
		 * is at (w/2-1, h-1). For example, a thumb 11 wide and 21 high gives h=20, a 14-pixel body
		 * and triangle points (1,15), (4,19) and (9,14).
		 */
		public  void paintThumb(Graphics g) {
			Color borderColor = Color.BLACK;
			Color knobColor	= MIBLMBufferNavigationSlider.this.getBackground();
			Rectangle knobBounds = this.thumbRect;
			int w = knobBounds.width;
			int h = knobBounds.height - 1;
			g.translate(knobBounds.x, knobBounds.y);
			if(slider.isEnabled()){
				g.setColor(MIBLMBufferNavigationSlider.this.getThumbBackground());
			}else{
				g.setColor(slider.getBackground());
			}
			g.fillRect(1, 1, w-3, h-1-(w/2));
			Polygon American_Pointer_Of_Freedom = new Polygon();
			//Thumb pointing down				                		
			American_Pointer_Of_Freedom.addPoint(1, h-(w/2));
			American_Pointer_Of_Freedom.addPoint(w/2-1, h-1);
			American_Pointer_Of_Freedom.addPoint(w-2, h-1-(w/2));				
			g.fillPolygon( American_Pointer_Of_Freedom );
			/*Paint the outline*/
			g.setColor(borderColor);        
			g.drawLine( 0, 0,
					w-2, 0 );
			g.drawLine( 0, 1,
					0, h-1-(w/2) );
			g.drawLine( 0, h-(w/2),
					w/2-1, h-1 );
			g.setColor(Color.black);
			g.drawLine( w-1, 0, w-1, h-2-(w/2) );
			g.drawLine( w-1, h-1-w/2, w-1-w/2, h-1);
			// The inner right-hand lines use the slider background, which sets them off from the
			// black outer edge.
			g.setColor(knobColor);
			g.drawLine( w-2, 1, w-2, h-2-(w/2) );
			g.drawLine( w-2, h-1-w/2, w-1-w/2, h-2);
			g.translate(-knobBounds.x, -knobBounds.y);
			// The label shows the buffer event at the value under the thumb's centre, clamped to
			// the last stored index; with 40 events and the thumb at value 40 or beyond, event 39
			// is shown.
			if(isDragging()==true){
				g.setFont(new Font("Arial", Font.PLAIN, 12));
				g.setColor(Color.BLACK.brighter());
				final String value = buffer.getEvent(
						valueForXPosition(thumbRect.x+thumbRect.width/2) < buffer.getBufferEventsSize() ? 
								valueForXPosition(thumbRect.x+thumbRect.width/2) : buffer.getBufferEventsSize()-1
							).toString();		
				final FontMetrics fm = g.getFontMetrics();
				// The label goes to the right of the thumb in the left half of the track and to
				// the left of it in the right half, so it stays inside the slider; adding a
				// quarter of the font height roughly centres it vertically.
				if(thumbRect.x+thumbRect.width/2 < trackRect.x+trackRect.width/2)
					g.drawString(value, thumbRect.x + thumbRect.width + 5, thumbRect.y + thumbRect.height/2 + fm.getHeight()/4);
				else
					g.drawString(value, thumbRect.x - 5 -fm.stringWidth(value), thumbRect.y + thumbRect.height/2 + fm.getHeight()/4);
				// While dragging, each paint asks for another paint so the label keeps up with the
				// thumb.
				slider.repaint();
			}
		}

		/**
		 * The horizontal track is 20 pixels tall with a getHeight()-30 background. Disabled, the
		 * same colours are drawn at alpha 100.
		 */
		public void paintTrack(Graphics g) {
			final Graphics2D g2 = (Graphics2D) g;
			if ( slider.getOrientation() == JSlider.HORIZONTAL ) {
				g2.setColor(MIBLMBufferNavigationSlider.this.getTrackBackground());
				if(isEnabled()==false){
					g2.setColor(new Color(MIBLMBufferNavigationSlider.this.getTrackBackground().getRed(),MIBLMBufferNavigationSlider.this.getTrackBackground().getGreen(),MIBLMBufferNavigationSlider.this.getTrackBackground().getBlue(),100));
				}
				g2.fillRect(trackRect.x + 1, 1, trackRect.width - 2, MIBLMBufferNavigationSlider.this.getHeight()-29-1);
				// The buffer region is skipped when minimum equals maximum, because there is then
				// no range to map values onto.
				if(getMaximum()-getMinimum() > 0){				
					// The width runs from x(0) to x(size) less half the thumb width, so the shaded
					// area ends at the left edge of a thumb parked on the last value.
					final int bufferWidth = xPositionForValue(buffer.getBufferEventsSize())-thumbRect.width/2;

					final int bufferHeight = 24;
					final int bufferX = xPositionForValue(0);
					final int bufferY = 0;
					Color oldColor = g2.getColor();
					g2.setColor((new Color(MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getRed(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getGreen(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getBlue())).darker());
					if(isEnabled()==false){					
						g2.setColor(new Color(MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getRed(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getGreen(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getBlue(),100).darker());
					}
					g2.drawLine(bufferX,bufferY+1,bufferX,bufferHeight);
					g2.drawLine(bufferX+bufferWidth,bufferY+1,bufferX+bufferWidth,bufferHeight);


					g2.setColor(MIBLMBufferNavigationSlider.this.getTrackBufferBackground());
					if(isEnabled()==false){
						g2.setColor(new Color(MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getRed(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getGreen(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getBlue(),100));
					}

					g2.fillRect(bufferX+1, bufferY+1, bufferWidth-1, bufferHeight);			
					g2.setColor(oldColor);
				}
				/*Draw the border*/
				Stroke stroke = g2.getStroke();
				g2.setStroke(new BasicStroke(1));
				g2.setPaint(isEnabled() ? trackBorderBackground : disabledTrackBorderBackground);
				g2.drawRect(trackRect.x, 0, trackRect.width - 1, 19);

				g2.setStroke(stroke);


			} else {
				// The vertical layout uses fixed offsets instead: the fill is 30 pixels narrower
				// than the track, and the border is 79 pixels narrower.
				g2.setColor(MIBLMBufferNavigationSlider.this.getTrackBackground());
				g2.fillRect(trackRect.x + 1, 1, trackRect.width - 29-1, MIBLMBufferNavigationSlider.this.getHeight()-2);

				if(getMaximum()-getMinimum() > 0){		
					final int bufferWidth = MIBLMBufferNavigationSlider.this.getWidth() - 30;
					// Its height is the pixel distance between values 0 and size. Because the size
					// is never negative in practice, the region starts at y(0).
					final int bufferHeight = Math.abs(yPositionForValue(0)-yPositionForValue(buffer.getBufferEventsSize()));
					final int bufferX = 0;
					final int bufferY = buffer.getBufferEventsSize() >= 0 ? yPositionForValue(0) : yPositionForValue(0)-bufferHeight;
					Color oldColor = g2.getColor();
					g2.setColor((new Color(MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getRed(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getGreen(), MIBLMBufferNavigationSlider.this.getTrackBufferBackground().getBlue())).darker());
					g2.drawLine(bufferX,bufferY+1,bufferX,bufferHeight);
					g2.drawLine(bufferX+bufferWidth,bufferY+1,bufferX+bufferWidth,bufferHeight);
					g2.setColor(MIBLMBufferNavigationSlider.this.getTrackBufferBackground());
					g2.fillRect(bufferX+1, bufferY+1, bufferWidth-1, bufferHeight);
					g2.setColor(oldColor);
				}


				/*Draw the border*/
				Stroke stroke = g2.getStroke();
				g2.setStroke(new BasicStroke(1));
				g2.setPaint(Color.BLACK);
				g2.drawRect(trackRect.x, 0, trackRect.width - 79, MIBLMBufferNavigationSlider.this.getHeight()-1);

				g2.setStroke(stroke);

			}
		}

		/**
		 * Left empty so that holding the mouse on the track does not step the value block by
		 * block.
		 */
		public void scrollByBlock(int direction) {
		}

		/**
		 * The direction from BasicSliderUI is ignored; when enabled, the value jumps straight to
		 * the value under the mouse on the slider's axis.
		 */
		public void scrollDueToClickInTrack(int direction) {
				if(isScrollDueToClickInTrackEnabled()){
					int value = slider.getValue();
					if(slider.getOrientation() == JSlider.HORIZONTAL){
						value = valueForXPosition(slider.getMousePosition().x);
					}else if(slider.getOrientation() == JSlider.VERTICAL){
						value = valueForYPosition(slider.getMousePosition().y);
					}
					slider.setValue(value);
				}

		}

		/**
		 * These hit tests include the right and bottom edges, which Rectangle.contains would
		 * exclude.
		 */
		public  boolean isPointInTickArea(Point p){
			if(	p.x >= tickRect.x && p.x <= tickRect.x + tickRect.width && 
					p.y >= tickRect.y && p.y <= tickRect.y + tickRect.height){
				return true;
			}else{
				return false;
			}
		}

		public  boolean isPointInLabelArea(Point p){
			if(	p.x >= labelRect.x && p.x <= labelRect.x + labelRect.width && 
					p.y >= labelRect.y && p.y <= labelRect.y + labelRect.height){
				return true;
			}else{
				return false;
			}
		}

		public  boolean isPointInThumbArea(Point p){
			if(	p.x >= thumbRect.x && p.x <= thumbRect.x + thumbRect.width && 
					p.y >= thumbRect.y && p.y <= thumbRect.y + thumbRect.height){
				return true;
			}else{
				return false;
			}
		}

		public  boolean isPointInTrackArea(Point p){
			if(	p.x >= trackRect.x && p.x <= trackRect.x + trackRect.width && 
					p.y >= trackRect.y && p.y <= trackRect.y + trackRect.height){
				return true;
			}else{
				return false;
			}
		}

		public void mouseWheelMoved(MouseWheelEvent e) {


		}

		/**
		 * Builds one label per major tick from the minimum up to the maximum inclusive, and the
		 * do-while always adds the minimum. For example, minimum 0, spacing 100 and maximum 500
		 * give six labels, 0 to 500.
		 */
		public Hashtable getLabelTable() {

			Integer nextIndex = new Integer(slider.getMinimum());
			Hashtable table = new Hashtable();
			do {
				JLabel nextLabel = new JLabel(nextIndex.toString());
				nextLabel.setFont( slider.getFont() );
				nextLabel.setForeground(slider.getForeground());
				nextLabel.setBackground( slider.getBackground() );
				table.put(nextIndex, nextLabel);
				nextIndex = new Integer(nextIndex.intValue() + slider.getMajorTickSpacing());
			} while ( nextIndex.intValue() <= slider.getMaximum() );
			return table;
		}


		public void mouseDragged(MouseEvent e) {

			if(isPointInThumbArea(e.getPoint()) && isMousePressed){

			}
		}

		/**
		 * Over the track, the tooltip shows the buffer's current index and size. Over the label or
		 * tick area it shows a usage hint. Anywhere else the previous tooltip stays.
		 */
		public void mouseMoved(MouseEvent e) {
			if(!isPointInLabelArea(e.getPoint()) && !isPointInTickArea(e.getPoint())){
				if(isPointInTrackArea(e.getPoint()))
					slider.setToolTipText("Buffer Index: " + Integer.toString(buffer.getBufferEventIndex()) + ", Buffer Size: " + Integer.toString(buffer.getBufferEventsSize()));
			}else
				slider.setToolTipText("Use the mouse to adjust slider range");
		}


		public void mouseClicked(MouseEvent e) {


		}


		public void mouseEntered(MouseEvent e) {


		}


		public void mouseExited(MouseEvent e) {


		}


		public void mousePressed(MouseEvent e) {
			isMousePressed = true;
			mousePoint = e.getPoint();

		}


		public void mouseReleased(MouseEvent e) {
			isMousePressed = false;


		}
	}
	
	public boolean isScrollDueToClickInTrackEnabled() {
		return isScrollDueToClickInTrackEnabled;
	}

	public void setScrollDueToClickInTrackEnabled(
			boolean isScrollDueToClickInTrackEnabled) {
		this.isScrollDueToClickInTrackEnabled = isScrollDueToClickInTrackEnabled;
	}


	/**
	 * Only changes from this slider are forwarded, and the slider value becomes the buffer's event
	 * index unchanged.
	 */
	public void stateChanged(ChangeEvent e) {
		
		if(e.getSource() == this){
			buffer.setBufferEventIndex(getValue());
		}
	}

	/**
	 * fired when the buffer index changed (by the buffer object)
	 * the change listeners are detached while the value is set, so the buffer index is not written back by the slider
	 */
	public void handleBufferEventIndexChanged(MIBLMBuffer buffer, Integer index) {
		// The listeners are saved in an array so they can be restored after setValue; setValue
		// clamps the index to the model's range without telling the buffer.
		ChangeListener[] listeners = this.getChangeListeners();
		for(ChangeListener l : listeners){
			this.removeChangeListener(l);
		}
		this.setValue(index);
		this.repaint();
		for(ChangeListener l : listeners){
			this.addChangeListener(l);
		}
	}

	/**
	 * fired when the buffer is cleared (by the buffer object)
	 */
	public void handleBufferCleared(MIBLMBuffer buffer) {

		// Only repaints: the shaded region shrinks as the buffer size drops, and the value is left
		// as it was.
		this.repaint();
	}
	
	/**
	 * fired when the buffer size maximum changed (by the buffer object)
	 */
	public void handleBufferEventsSizeMaximumChanged(MIBLMBuffer buffer, Integer maximum){
		// Listeners come off the model rather than the slider; this also silences the slider's own
		// forwarding listener and the UI's. If the new maximum is below the current value, the
		// model clamps the value and the buffer index is not updated.
		ChangeListener[] listeners = ((DefaultBoundedRangeModel)this.getModel()).getChangeListeners();
		for(ChangeListener l : listeners){
			((DefaultBoundedRangeModel)this.getModel()).removeChangeListener(l);
		}
		this.getModel().setMaximum(maximum);
		this.repaint();
		for(ChangeListener l : listeners){
			((DefaultBoundedRangeModel)this.getModel()).addChangeListener(l);
		}

	}
	
	/**
	 * fired when the buffer event is added (by the buffer object)
	 */
	public void handleBufferEventAdded(MIBLMBuffer buffer, MIBLMClockEvent event) {
		ChangeListener[] listeners = this.getChangeListeners();
		for(ChangeListener l : listeners){
			this.removeChangeListener(l);
		}
		// A new event moves the thumb to the end, at value equal to the buffer size, clamped to
		// the maximum.
		this.setValue(buffer.getBufferEventsSize());
		this.repaint();
		for(ChangeListener l : listeners){
			this.addChangeListener(l);
		}
	}
	
	//we don't need to worry about those events because they do not either cause the buffer _index_ or the buffer _size_ to change
	public void handleBufferIntensityAdded(MIBLMBuffer buffer, MIBLMClockEvent event,
			Double intensity) {
	}

	//we don't need to worry about those events because they do not either cause the buffer _index_ or the buffer _size_ to change
	public void handleBufferLossesAdded(MIBLMBuffer buffer, MIBLMClockEvent event,
			Double[] losses) {
	}

	//we don't need to worry about those events because they do not either cause the buffer _index_ or the buffer _size_ to change
	public void handleBufferLossAdded(MIBLMBuffer buffer, MIBLMClockEvent event,
			Double loss, Integer lossIndex) {
	}

	//we don't need to worry about those events because they do not either cause the buffer _index_ or the buffer _size_ to change
	public void handleBufferBaseEventAdded(MIBLMBuffer buffer, MIBLMClockEvent baseEvent) {
	}

	//we don't need to worry about those events because they do not either cause the buffer _index_ or the buffer _size_ to change
	public void handleBufferSuperCycleTimeAdded(MIBLMBuffer buffer, MIBLMClockEvent baseEvent,
			Double superCycleTime) {
	}

}
