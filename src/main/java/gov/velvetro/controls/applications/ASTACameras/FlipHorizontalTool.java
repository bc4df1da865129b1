/*
 * Toolbar toggle that mirrors the displayed image left to right while it is selected. Toggling the
 * button asks the image display to refresh. render then passes each frame through a renderer set
 * to flip only the x axis, or returns the input unchanged when the tool is off.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.JToggleButton;

public class FlipHorizontalTool extends Tool implements ItemListener
{
	private JToggleButton _tbtn;
	private FlipImageRenderer _renderer = new FlipImageRenderer();
	
	public boolean isEnabled()
	{
		return _tbtn.isSelected();
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		if ( e.getSource()!=_tbtn ) return;	
		_getImageDisplay().refresh();
	}
	
	public FlipHorizontalTool(ToolManager m)
	{
		super(m);
		
		_renderer.setDirection(true, false);
		
		_tbtn = new JToggleButton("Horz Flip");
		_tbtn.setToolTipText("Horizontal Flip");
		_tbtn.addItemListener(this);
		_toolPanelComponent = _tbtn;
	}
	
	
	public BufferedImage render(BufferedImage in)
	{
		return this.isEnabled() ? _renderer.render(in) : in;
	}
	
}
