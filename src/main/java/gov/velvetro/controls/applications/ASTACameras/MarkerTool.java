/*
 * Marker tool that places one red crosshair on the image display where the user clicks and shows
 * its position in a label. Its toggle button joins the toolbox button group. Selecting the button
 * engages the tool with the tool manager, and deselecting it disengages the tool. While the button
 * is off, clicks, painting and label updates are ignored. A click close to the current marker
 * removes it.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class MarkerTool extends Tool implements ItemListener {
	private static final int CROSSBAR_RADIUS = 5;
	private ActiveImage _aimg;
	private JLabel _dispLbl;
	private JToggleButton _tbtn;
	
	/**
	 * Marker position in image pixels; -1 on either axis means no marker is placed.
	 */
	private int _x = -1;
	private int _y = -1;
	
	public boolean isEnabled() {return _tbtn.isSelected();}
	
	public MarkerTool(ToolManager toolMgr, ActiveImage aimg) {
		super(toolMgr);
		_aimg=aimg;
		
		_tbtn=new JToggleButton("Marker");
		_tbtn.setToolTipText("Marker");
		_tbtn.addItemListener(this);
		_toolPanelComponent=_tbtn;
		_getToolboxButtonGroup().add(_tbtn);
		
		_dispLbl=new JLabel("Marker Tool");
		_displayComponent=_dispLbl;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		
		if(!isEnabled()) return;
		
		int linex=_getImageDisplay().scaleToDisplayX(_x);
		int liney=_getImageDisplay().scaleToDisplayY(_y);
		
		// A press strictly within 5 display pixels of the marker on both axes clears it, and any
		// other press moves it; e.g. with the marker drawn at (100,100), a click at (104,96)
		// clears it and one at (105,100) moves it.
		if(e.getX() > linex-CROSSBAR_RADIUS && e.getX() < linex+CROSSBAR_RADIUS
				&& e.getY() > liney-CROSSBAR_RADIUS && e.getY() < liney+CROSSBAR_RADIUS) {
			_x=-1;
			_y=-1;
		} else {
			_x=_getImageDisplay().scaleToImageX(e.getX());
			_y=_getImageDisplay().scaleToImageY(e.getY());
		}
		
		_updateDisplay();
	}

	@Override
	public void paintImageDisplay(Graphics g) {
		if(!isEnabled() || _x < 0 || _y < 0) return;
		
		ImageDisplay imgd=_getImageDisplay();
		int linex=imgd.scaleToDisplayX(_x);
		int liney=imgd.scaleToDisplayY(_y);
		g.setColor(Color.RED);
		g.drawLine(linex-CROSSBAR_RADIUS, liney, linex+CROSSBAR_RADIUS, liney);
		g.drawLine(linex, liney-CROSSBAR_RADIUS, linex, liney+CROSSBAR_RADIUS);
	}

	@Override
	public void refresh() {
		_updateDisplay();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource()==_tbtn && e.getStateChange() == ItemEvent.SELECTED) {
			_getToolManager().engage(this);
			_updateDisplay();
		} else if(e.getSource()==_tbtn && e.getStateChange() == ItemEvent.DESELECTED) {
			_getToolManager().disengage(this);
			_updateDisplay();
		}
		// Repaints on every item change so the crosshair appears or disappears with the button
		// state.
		_getImageDisplay().repaint();
	}

	public void select() {
		_tbtn.setSelected(true);
	}
	
	private void _updateDisplay() {
		
		if(!isEnabled()) return;
		
		ProjectionAnalysisPanel.Units units=_getToolManager().getUnits();
		double ppu=_aimg.getPixelCC();
		
		double factor=1;
		// In microns the pixel coordinate is multiplied by the calibration constant, e.g. x=100
		// with a constant of 2.5 shows "250.0um".
		if(units==ProjectionAnalysisPanel.Units.MICRONS)
			factor=ppu;
		
		if(_x >= 0 && _y >=0) {
			_dispLbl.setText(String.format("Marker: %.1f%s, %.1f%s", 
					_x*factor, (units==ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um"), 
					_y*factor, (units==ProjectionAnalysisPanel.Units.PIXELS ? "px" : "um")));
		} else
			_dispLbl.setText("Marker: none");
		
		return;
	}
}
