/*
 * Lets the user place a red circle marker on the image display and shows its centre and radius in
 * pixels or microns. A toggle button in the toolbox group engages the tool with the tool manager.
 * Mouse releases then set, move or clear the marker, which is stored in image coordinates;
 * paintImageDisplay scales it back to display coordinates when drawing. The label text is rebuilt
 * from the stored centre and radius, using the manager's current units and the active image's
 * pixel size.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

public class CircleTool extends Tool implements ItemListener
{
	private ActiveImage _activeImage;
	private JLabel _dispLbl;
	/**
	 * Radius in image pixels; -1 means unset, and any value below 5 makes the next placing click
	 * ask for a radius.
	 */
	private int _r = -1;
	private JToggleButton _tbtn;
	/**
	 * Marker centre in image pixels; -1 in either coordinate means no marker is drawn or reported.
	 */
	private int _x = -1;
	private int _y = -1;
	
	public boolean isEnabled()
	{
		return _tbtn.isSelected();
	}
	
	public CircleTool(ToolManager m, ActiveImage i)
	{
		super(m);
		_activeImage = i;
						
		_tbtn = new JToggleButton("Circle");
		_tbtn.setToolTipText("Circle");
		_tbtn.addItemListener(this);
		_toolPanelComponent = _tbtn;
		this._getToolboxButtonGroup().add(_tbtn);

		_dispLbl = new JLabel("Circle Tool");	
		_displayComponent = _dispLbl;
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if ( !isEnabled() ) return;
		
		int dispX = _getImageDisplay().scaleToDisplayX(_x);
		int dispY = _getImageDisplay().scaleToDisplayY(_y);
		int dispR = _getImageDisplay().scaleToDisplayXLength(_r);
		
		// A release strictly inside the square around the stored circle, in display coordinates,
		// removes the marker and resets the radius.
		if ( e.getX() > dispX-dispR && e.getX() < dispX+dispR && e.getY() > dispY-dispR && e.getY() < dispY+dispR )
		{
			_x = -1;
			_y = -1;
			_r = -1;
		} else {
			// The radius is asked for only while no radius of at least 5 is stored; later clicks
			// just move the centre. In microns the entry is divided by the pixel size,
			// e.g. 100 um at 2.0 um/px gives 50 px.
			if ( _r < 5 )
			{
				ProjectionAnalysisPanel.Units currentUnits = _getToolManager().getUnits();
				double ps = _activeImage.getPixelCC();
				double f = currentUnits==ProjectionAnalysisPanel.Units.MICRONS ? ps : 1.0;
				
				String input = JOptionPane.showInputDialog(String.format("Radius (%s):",  currentUnits==ProjectionAnalysisPanel.Units.MICRONS ? "um" : "px"));
				
				double sz_f = f;
				int r;
				try {
					// Non-numeric or fractional input, or a cancelled dialog (null input), makes
					// parseInt throw, so the marker stays as it was.
					r = currentUnits==ProjectionAnalysisPanel.Units.MICRONS ? (int) (Integer.parseInt(input) / sz_f) : Integer.parseInt(input);
				} catch (NumberFormatException ex) {
					return;
				}
				
				// Results under 5 px are rejected, e.g. 8 um at 2.0 um/px truncates to 4 and
				// nothing changes.
				if ( r < 5 ) return;
				_r = r;
			}
						
			_x = _getImageDisplay().scaleToImageX(e.getX());
			_y = _getImageDisplay().scaleToImageY(e.getY());
		}
		
		this.refresh();
	}
	
	public void paintImageDisplay(Graphics g)
	{
		// Nothing is drawn while the tool is off or no centre is set.
		if ( !this.isEnabled() || _x < 0 || _y < 0 ) return;
		ImageDisplay d = _getImageDisplay();

		g.setColor(Color.RED);
		// The oval's bounding box starts at centre minus radius and spans twice the radius, with
		// each axis scaled on its own.
		g.drawOval(
				d.scaleToDisplayX(_x-_r), 
				d.scaleToDisplayY(_y-_r), 
				d.scaleToDisplayXLength(_r*2),
				d.scaleToDisplayYLength(_r*2));
	}
	
	public void refresh()
	{
		this._updateDisplay();
		_getImageDisplay().repaint();
	}

	public void select()
	{
		_tbtn.setSelected(true);
	}

	public void itemStateChanged(ItemEvent e)
	{
		if ( e.getSource()==_tbtn && e.getStateChange()==ItemEvent.SELECTED )
		{
			_getToolManager().engage(this);
			this._updateDisplay();
		} else if ( e.getSource()==_tbtn && e.getStateChange()==ItemEvent.DESELECTED )
		{
			_getToolManager().disengage(this);
			this._updateDisplay();
		}
		
		_getImageDisplay().repaint();
	}
	
	
	private void _updateDisplay()
	{
		// While the button is unselected the label keeps its last text.
		if ( !isEnabled() ) return;
			
		ProjectionAnalysisPanel.Units currentUnits = _getToolManager().getUnits();
		double ps = _activeImage.getPixelCC();
		double f = currentUnits==ProjectionAnalysisPanel.Units.MICRONS ? ps : 1.0;

		if ( _x < 0 || _y < 0 ) _dispLbl.setText("Circle Marker: none");
		else _dispLbl.setText(String.format("Circle Marker: %.1f%s, %.1f%s  Radius: %.1f%s", 
			/* xpos */ _x * f, currentUnits==ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um", 
			/* ypos */ _y * f, currentUnits==ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um",
			/* r */ _r * f,  currentUnits==ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um"));
	}
	
}
