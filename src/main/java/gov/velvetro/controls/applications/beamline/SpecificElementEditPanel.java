/*
 * Base panel for element-specific editors: holds the element being edited, a shared DARK_GREEN
 * text colour, a no-op updateElement hook and a fixed 500 by 200 size.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.Color;
import java.awt.Dimension;

public class SpecificElementEditPanel extends WhiteJPanel {

	private static final long serialVersionUID = 1L;
    
    public Color DARK_GREEN = new Color(0, 192, 0);
	protected Element element;

	public SpecificElementEditPanel(Element element) {
		super();
		this.element = element;
	}

	public void updateElement() {
	}

	public Dimension getSize() {
		return new Dimension(500, 200);
	}
}
