package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * The line tool draws a line with user-chosen endpoints and displays the
 * distance between the endpoints.
 */
public class LineTool extends Tool implements ItemListener {

	/** Graphic display component for this tool. */
	private JLabel _dispLbl;

	/** If true, a line exists and must be rendered. */
	private boolean _drawLine = false;

	/** Toggle button to engage/disengage this tool. */
	private JToggleButton _tbtn;

	/**
	 * Endpoints in image coordinates. (_x1, _y1) is fixed on press and (_x2, _y2) follows the
	 * drag.
	 */
	private int _x1, _x2, _y1, _y2;

	/** Minimum, valid Euclidean distance between endpoints to be accepted. */
	private static final double MIN_DISTANCE = 3;

	/**
	 * @return the distance between the endpoints.
	 */
	public double getDistance() {
		// Ordering the coordinates does not change the result, since only squared differences are
		// used. For example, (10,0) to (7,4) gives dx 3, dy 4 and a distance of 5.
		int x1 = Math.min(_x1, _x2);
		int x2 = Math.max(_x1, _x2);
		int y1 = Math.min(_y1, _y2);
		int y2 = Math.max(_y1, _y2);

		return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}

	public boolean isEnabled() {
		return _tbtn.isSelected();
	}

	public LineTool(ToolManager mgr) {
		super(mgr);

		_tbtn = new JToggleButton("Line");
		_tbtn.setToolTipText("Line / Distance");
		_tbtn.addItemListener(this);

		_toolPanelComponent = _tbtn;
		_getToolboxButtonGroup().add(_tbtn);

		_dispLbl = new JLabel("Line Tool");
		_displayComponent = _dispLbl;
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		// Do nothing if the tool is not active
		if (!isEnabled())
			return;

		_x2 = _getImageDisplay().scaleToImageX(e.getX());
		_y2 = _getImageDisplay().scaleToImageY(e.getY());
		_getImageDisplay().repaint();
		_updateDisplay();
	}

	@Override
	public void mousePressed(MouseEvent e) {

		// Do nothing if the tool is not active
		if (!isEnabled())
			return;

		// Convert click location to image coordinates
		_x1 = _x2 = _getImageDisplay().scaleToImageX(e.getX());
		// Both endpoints start at the press point, so a click without a drag has length 0 and is
		// discarded on release.
		_y1 = _y2 = _getImageDisplay().scaleToImageY(e.getY());

		_drawLine = true;
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// Discard lines that are too short
		if (getDistance() < MIN_DISTANCE) {
			// Lines shorter than MIN_DISTANCE image pixels are cleared entirely, so nothing is
			// painted or reported for them.
			_x1 = _x2 = _y1 = _y2 = 0;
			_drawLine = false;
		}

		_getImageDisplay().repaint();
		_updateDisplay();
	}

	@Override
	public void paintImageDisplay(Graphics g) {

		// Do nothing if the tool is not active or we have no line to draw
		if (!isEnabled() || !_drawLine)
			return;

		// Convert image coordinates back to screen coordinates and plot a
		// line
		ImageDisplay disp = _getImageDisplay();
		// Endpoints are kept in image coordinates and converted on every paint, so the line stays
		// on the same image pixels when the display scale changes.
		int px1 = disp.scaleToDisplayX(_x1);
		int py1 = disp.scaleToDisplayY(_y1);
		int px2 = disp.scaleToDisplayX(_x2);
		int py2 = disp.scaleToDisplayY(_y2);
		g.setColor(Color.RED);
		g.drawLine(px1, py1, px2, py2);
	}

	@Override
	public void refresh() {
		_updateDisplay();
	}

	@Override
	public void select() {
		// Selecting the button fires itemStateChanged, which engages the tool.
		_tbtn.setSelected(true);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if ((e.getSource() == _tbtn) && (e.getStateChange() == ItemEvent.SELECTED)) {

			_getImageDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			_getToolManager().engage(this);
			_updateDisplay();

		} else if ((e.getSource() == _tbtn) && (e.getStateChange() == ItemEvent.DESELECTED)) {

			_getImageDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			_getToolManager().disengage(this);
			_updateDisplay();
		}

		// Repaint in both cases, because paintImageDisplay draws only while the tool is enabled.
		_getImageDisplay().repaint();
	}

	private void _updateDisplay() {

		// Do nothing if the tool is not active
		if (!isEnabled())
			return;

		ToolManager mgr = _getToolManager();

		ProjectionAnalysisPanel.Units units = mgr.getUnits();

		double pxtouom = mgr.getPixelCC();
		// In micron units, pixel values are multiplied by the tool manager's factor; in pixel
		// units they are left as is. For example, a 100 px line with a factor of 2.5 shows
		// "Distance: 250.0um".
		double scale = units == ProjectionAnalysisPanel.Units.MICRONS ? pxtouom : 1;

		if (_drawLine)
			_dispLbl.setText(String.format("Line Tool: %.1f, %.1f - %.1f, %.1f   Distance: %.1f%s", _x1 * scale, _y1
					* scale, _x2 * scale, _y2 * scale, getDistance() * scale,
					units == ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um"));
		else
			_dispLbl.setText("Line Tool: no line");
	}
}
