package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

/**
 * Zero-length element that leaves the beam unchanged, since all three 6x6 matrices are identity.
 */
public class Marker extends Element {
	
	/**
	 * Construct new Marker by assigning name, group, identity transfer matrix,
	 * totxy matrix, and zero pathlength.
	 */
	public Marker(String name) {
		super(name, Element.GROUP_MARKER);
		
		M1 = Matrix.identity(6,6);
		M2 = Matrix.identity(6,6);
		R = Matrix.identity(6,6);
		
		pathlength = 0;		
	}
		
	public Element duplicateElement() {
		Element e = new Marker(getName());
		e.duplicateParameters(this);
		return e;
	}
	
}
