/*
 * Edit panel for Marker elements that adds nothing beyond its superclass and reports a fixed 500
 * by 200 size.
 */
package gov.velvetro.controls.applications.beamline;

import java.awt.Dimension;

public class MarkerEditPanel extends SpecificElementEditPanel {
	private static final long serialVersionUID = 1L;

	public MarkerEditPanel(Element element) {
		super(element);
		
		if (!(element instanceof Marker)) {
			return;
		}
	}
	
	public Dimension getSize() {
		return new Dimension(500, 200);
	}

}
