/*
 * Lets the user drag a rectangle on the image display and stores it, in image pixel coordinates,
 * as the active region of interest, which render then uses to crop non-live images. A toggle
 * button drives a small state machine: selecting it engages the tool and enters DRAWING, a release
 * with a large enough drag sets the ActiveROI and moves to ACTIVE, and deselecting it or loading
 * an offline image disengages the tool and clears the ROI. Camera maximum size and binning come
 * from the camera station reader and bound the ROI, and the status label reports the corners and
 * size in pixels or microns.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class RegionOfInterestTool extends Tool implements ItemListener,
ICameraStationObserver,
IActiveImageObserver,
IOfflineImageReaderObserver
{
	// CONSTANTS
	private static final int MIN_HEIGHT = 20;
	/**
	 * A drag smaller than 20 by 20 image pixels is discarded on release.
	 */
	private static final int MIN_WIDTH = 20;

	// TYPES
	private enum State
	{
		DISABLED,
		DRAWING,
		SETTING,
		ACTIVE
	}

	// DATA
	private ActiveROI _aROI;
	private State _state = State.DISABLED;
	private JToggleButton _tbtn;
	/**
	 * Corner coordinates are in image pixels, converted from mouse positions through the display's
	 * scaling.
	 */
	private int _x1;
	private int _x2;
	private int _y1;
	private int _y2;
	private int _camMaxX = 0;
	private int _camMaxY = 0;
	/**
	 * Binning starts at 1 so the maximum divided by binning in mouseReleased has a divisor before
	 * any camera update arrives.
	 */
	private int _camBinX = 1;
	private int _camBinY = 1;
	private JLabel _dispLbl;
	private ActiveImage _aimg;
	private boolean _isLive;

	/**
	 * Rectangle recorded in display coordinates, kept apart from the image-space corners.
	 */
	private int _dispW;
	private int _dispH;
	private int _dispX;
	private int _dispY;

	/*
	 * Tracks whether the active image is live.
	 */
	public void activeImageUpdate(ActiveImage ai)
	{
		_isLive = ai.isLive();
	}

	public void camStationError(String deviceName, int code, String message) 
	{
	}

	public void camStationUpdate(FrontEnd fe, String deviceName, TimedNumber tn) 
	{
		// Device names are compared against the front end's names for maximum size and binning;
		// any other device is ignored.
		if(deviceName.equals(fe.getDevice("MAX_X")))
			_camMaxX = tn.intValue();
		else if(deviceName.equals(fe.getDevice("MAX_Y")))
			_camMaxY = tn.intValue();
		else if(deviceName.equals(fe.getDevice("BINX")))
			_camBinX = tn.intValue();
		else if(deviceName.equals(fe.getDevice("BINY")))
			_camBinY = tn.intValue();
	}

	/*
	 * Turns region of interest tool off. Allows others to
	 * have an opportunity to engage.
	 */
	private void _disengage()
	{
		_getImageDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		_getToolManager().disengage(this);
		_updateDisplay();

		// Only the ACTIVE and SETTING states have a region that needs clearing.
		if (_state == State.ACTIVE || _state == State.SETTING)
			_aROI.clear();

		_state = State.DISABLED;
		_getImageDisplay().refresh();
	}

	private int _getHeight()
	{
		return Math.max(_y1, _y2) - Math.min(_y1, _y2);
	}

	private int _getWidth()
	{
		return Math.max(_x1, _x2) - Math.min(_x1, _x2);
	}

	public void itemStateChanged(ItemEvent e) 
	{	
		/*
		 * See if the button was selected/engaged.
		 */
		if(e.getSource() == _tbtn && e.getStateChange() == ItemEvent.SELECTED)
		{
			// Clears the other tool buttons before this tool engages, so only one tool stays
			// selected.
			_getToolManager().getButtonGroup().clearSelection();
			_getImageDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));


			_getToolManager().engage(this);
			_updateDisplay();
			_state = State.DRAWING;
		}

		/*
		 * See if the button was deselected/disengaged
		 */
		else if (e.getSource() == _tbtn && e.getStateChange() == ItemEvent.DESELECTED)
		{
			_disengage();
		}

		_getImageDisplay().repaint();
	}

	public void mouseDragged(MouseEvent e)
	{
		if (_state != State.DRAWING)
			return;

		// Only the second corner moves while dragging; the first stays where the mouse was
		// pressed.
		_x2 = _getImageDisplay().scaleToImageX(e.getX());
		_y2 = _getImageDisplay().scaleToImageY(e.getY());
		_getImageDisplay().repaint();
		_updateDisplay();
	}

	public void mousePressed(MouseEvent e)
	{
		if (_state != State.DRAWING)
			return;

		_dispX = e.getX();
		_dispY = e.getY();
		_dispW = 0;
		_dispH = 0;

		_x1 = _x2 = _getImageDisplay().scaleToImageX(e.getX());
		_y1 = _y2 = _getImageDisplay().scaleToImageY(e.getY());
	}

	public void mouseReleased(MouseEvent e)
	{
		if (_state != State.DRAWING)
			return;

		/*
		 * Check to see if they at least drew a square big enough.
		 */
		if (_getWidth() < MIN_WIDTH || _getHeight() < MIN_HEIGHT)
		{
			// All corners are zeroed and the state stays DRAWING, so the user can drag again
			// without reselecting the button.
			_y2 = 0;
			_y1 = 0;
			_x2 = 0;
			_x1 = 0;
			return;
		}

		_dispW = Math.max(e.getX(), _dispX) - Math.min(e.getX(), _dispX);
		_dispH = Math.max(e.getY(), _dispY) - Math.min(e.getY(), _dispY);
		_dispX = Math.min(e.getX(), _dispX);
		_dispY = Math.min(e.getY(), _dispY);

		/*
		 * Set the ROI and update the state
		 */
		_getImageDisplay();
		// The region is normalised to the smaller corner plus a positive size and bounded by the
		// binned camera size, e.g. 2448 / 2 = 1224.
		_aROI.set(new RegionOfInterest(Math.min(_x1, _x2), 
				Math.min(_y1, _y2), _getWidth(), _getHeight(), 
				_camMaxX / _camBinX, 
				_camMaxY / _camBinY));

		_state = State.ACTIVE;
		_getImageDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		_updateDisplay();
		_getImageDisplay().refresh();
	}

	public void offlineImageUpdate(String path, TimeStampedBufferedImage image) 
	{
		// Any new offline image disengages the tool, which clears an active region.
		_disengage();
	}

	public void offlineImageException(Exception e) 
	{
	}

	public void paintImageDisplay(Graphics g)
	{
		// The rubber-band rectangle is drawn only while a region is being drawn or pending; an
		// active region is shown through render instead.
		if (_state != State.DRAWING && _state != State.SETTING)
			return;

		ImageDisplay d = _getImageDisplay();

		int x1 = d.scaleToDisplayX(_x1);
		int y1 = d.scaleToDisplayY(_y1);
		int x2 = d.scaleToDisplayX(_x2);
		int y2 = d.scaleToDisplayY(_y2);

		g.setColor(Color.RED);
		g.drawRect(x1,  y1, x2 - x1, y2 - y1);
	}

	public RegionOfInterestTool(ToolManager tm, ActiveImage ai, ActiveROI roi) 
	{
		super(tm);

		_aROI = roi;
		_aimg = ai;

		_tbtn = new JToggleButton("ROI");
		_tbtn.setToolTipText("Region of Interest");
		_tbtn.addItemListener(this);
		_toolPanelComponent = _tbtn;

		_dispLbl = new JLabel("Region of Interest: none");
		_displayComponent = _dispLbl;

		CameraStationReader.getInstance().attach(this);
		ai.attach(this);
	}

	public BufferedImage render(BufferedImage b) 
	{
		RegionOfInterest r = (_aROI == null) ? null : _aROI.get();

		// A live image is passed through uncropped; otherwise getSubimage needs the region to lie
		// inside b, or it throws.
		if (r != null && !_isLive)
			return b.getSubimage(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		else
			return b;
	}

	private double _toUnits(int x)
	{
		ProjectionAnalysisPanel.Units units = _getToolManager().getUnits();
		double mpp = _aimg.getPixelCC();

		// Example: 100 px with a pixel calibration of 2.0 gives 200.0 in MICRONS, or 100.0 in
		// PIXELS.
		return x * ((units == ProjectionAnalysisPanel.Units.MICRONS) ? mpp : 1.0);
	}

	private void _updateDisplay()
	{
		if (_state == State.DISABLED)
			return;

		if ((_state != State.DRAWING &&
				_state != State.SETTING &&
				_state != State.ACTIVE))
		{
			_dispLbl.setText("Region of Interest: none");
		}
		else
		{
			ProjectionAnalysisPanel.Units units = _getToolManager().getUnits();
			String strUnit = (units == ProjectionAnalysisPanel.Units.PIXELS) ? "px" : "um";
			String strState = "Unknown";

			if (_state == State.DRAWING)
				strState = "Drawing";
			else if (_state == State.SETTING)
				strState = "Pending";
			else if (_state == State.ACTIVE)
				strState = "Active";

			// Corners and size go through _toUnits, so the unit suffix follows the tool manager's
			// current unit setting.
			_dispLbl.setText(String.format("ROI is: %.1f, %.1f - %.1f, %.1f   Height: %.1f%s   Width: %.1f%s   %s", 
					_toUnits(_x1),
					_toUnits(_y1),
					_toUnits(_x2),
					_toUnits(_y2),
					_toUnits(_getHeight()),
					strUnit,
					_toUnits(_getWidth()),
					strUnit, 
					strState));
		}
	}
}
