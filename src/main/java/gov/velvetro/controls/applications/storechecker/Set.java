package gov.velvetro.controls.applications.storechecker;

import org.jdom.Element;

/**
 * A class to hold the information corresponding to a set check entry: the case and the number
 * of sets the case is expected to have for a store.
 */
public class Set {
	String theCase;
	int number;

	/**
	 * Set Constructor, builds the object corresponding to the XML element.
	 * 
	 * @param s
	 *            The (jdom) org.jdom.Element containing the information to build
	 *            the set object: attributes "case" and "number".
	 */
	public Set(Element s) {
		theCase = s.getAttributeValue("case");
		// number is 0 when absent. A non-numeric number throws NumberFormatException from the
		// constructor.
		if (s.getAttributeValue("number") != null){
			number = Integer.parseInt(s.getAttributeValue("number"));
		}else{
			number = 0;
		}
	}
}
