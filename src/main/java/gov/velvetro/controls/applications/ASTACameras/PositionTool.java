/*
 * Shows the cursor's image position and pixel intensity in a label while its toggle button is on.
 * The button engages or disengages the tool with the ToolManager. render records each image it is
 * handed, unchanged, and mouse moves then sample that recorded image. The last cursor position is
 * kept so the label can be refreshed when the tool is turned on.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class PositionTool extends Tool implements ItemListener {

	private JToggleButton _tbtn;
	private JLabel _dispLbl;
	private int _lastX,_lastY;
	private ActiveImage _activeImage;
	private BufferedImage _ourImage = null;
	
	public boolean isEnabled() {
		return _tbtn.isSelected();
	}
	
	public void mouseMoved(MouseEvent evt) {
		_updateDisplay(evt.getX(), evt.getY());
		_lastX = evt.getX();
		_lastY = evt.getY();
	}
	
	public PositionTool(ToolManager manager, ActiveImage image) {
		super(manager);
		_activeImage = image;
		_tbtn = new JToggleButton("Position");
		_tbtn.setToolTipText("Position & Intensity");
		_tbtn.addItemListener(this);
		_toolPanelComponent = _tbtn;
		_dispLbl = new JLabel("");
		_displayComponent = _dispLbl;
	}

	public void select() {
		_tbtn.setSelected(true);
	}
	
	/**
	 * On deselect, _updateDisplay returns at once because the button is no longer selected, so the
	 * label keeps its last text; the display is repainted for every item event.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if(evt.getSource() == _tbtn && evt.getStateChange() == ItemEvent.SELECTED) {
			_getToolManager().engage(this);
			this._updateDisplay(_lastX,_lastY);
		} else if(evt.getSource() == _tbtn && evt.getStateChange() == ItemEvent.DESELECTED) {
			_getToolManager().disengage(this);
			this._updateDisplay(_lastX, _lastY);
		}
		this._getImageDisplay().repaint();
	}

	public BufferedImage render(BufferedImage image) {
		_ourImage = image;
		return image;
	}
	
	private void _updateDisplay(int x, int y) {
		if(!isEnabled()) return;
		if(_activeImage == null || _activeImage.getImage() == null) return;
		ImageDisplay display = this._getImageDisplay();
		if(_ourImage==null) return;
		ProjectionAnalysisPanel.Units u = _getToolManager().getUnits();
		double c = _activeImage.getPixelCC();
		double s = u == ProjectionAnalysisPanel.Units.MICRONS ? c : 1;
		// Clamping keeps the cursor inside the image, with the right and upper bounds exclusive:
		// with bounds 10 to 650, x = 700 becomes 649.
		if(x < display.getImageBoundLeft()) x = display.getImageBoundLeft();
		if(x >= display.getImageBoundRight()) x = display.getImageBoundRight() - 1;
		if(y < display.getImageBoundLower()) y = display.getImageBoundLower();
		if(y >= display.getImageBoundUpper()) y = display.getImageBoundUpper() - 1;
		int cx = this._getImageDisplay().scaleToImageX(x);
		int cy = this._getImageDisplay().scaleToImageY(y);
		try {
			// Live images are sampled relative to the region of interest; the displayed position is not
			int rx = cx;
			int ry = cy;
			if (_activeImage.isLive() ) {
				rx = this._getImageDisplay().scaleToImageXROI(x);
				ry = this._getImageDisplay().scaleToImageYROI(y);
			}
			// Integer division by the active image's scale picks the pixel in the stored image: rx
			// = 101 with scale 2 reads column 50.
			int intensity = ImageAnalysis.calcIntensity(_ourImage.getRGB(rx /_activeImage.getScale(), ry / _activeImage.getScale()));
			// The position is multiplied by the pixel calibration only in MICRONS mode: cx = 120
			// with calibration 2.5 shows 300.0um.
			_dispLbl.setText(String.format("Position: %.1f%s, %.1f%s  Intensity: %d", cx * s, u == ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um", cy * s, u == ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um", intensity));
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}
}
