package gov.velvetro.controls.applications.storechecker;

import org.jdom.Element;

/**
 * A class to hold the information corresponding to the total.
 */
public class Total {
	/**
	 * The items corresponding to totals.
	 */
	public static final String	DEVICES	= "devices";
	public static final String	CASES = "cases";
    public static final String	DEVICE_PER_CASE = "devicePerCase";
	String						type;
    int limit;

	/**
	 * Total Constuctor, builds the object corresponding to the XML element.
	 * 
	 * @param t
	 *            The (jdom) org.jdom.Element containing the information to build
	 *            the total object.
	 */
	public Total(Element t) {
		type = t.getAttributeValue("type");
		// limit is 0 when absent. A non-numeric limit throws NumberFormatException from the
		// constructor.
		if (t.getAttributeValue("limit") != null){
			limit = Integer.parseInt(t.getAttributeValue("limit"));
		}else{
			limit = 0;
		}
	}
}
