package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.JToggleButton;

/**
 * A toggle button that turns Jet pseudo-colouring on or off for the image display.
 */
public class PseudoColorTool extends Tool implements ItemListener
{
	// DATA
	private PseudoColorImageRenderer _renderer;
	private JToggleButton _tbtn;

	public boolean isEnabled()
	{
		return _tbtn.isSelected();
	}
	
	/**
	 * Refreshing makes the display call render() again with the new toggle state.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		if(e.getSource() != _tbtn)
			return;
		
		_getImageDisplay().refresh();
	}

	public PseudoColorTool(ToolManager tm)
	{
		super(tm);
		
		// Create the pseudo color renderer
		_renderer = new PseudoColorImageRenderer();
		
		// Select the default color map
		_renderer.selectLUT(PseudoColorImageRenderer.LUT_JET);
		
		// Create the tool button
		_tbtn = new JToggleButton("Pseudo Color");
		_tbtn.setToolTipText("Pseudo Color");
		_tbtn.addItemListener(this);
		
		// Add the button to the tool panel
		_toolPanelComponent = _tbtn;
	}

	/**
	 * When the button is off, the image passes through untouched.
	 */
	@Override
	public BufferedImage render(BufferedImage b) 
	{
		return isEnabled() ? _renderer.render(b) : b;
	}
}
