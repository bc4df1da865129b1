/*
 * Builds the space-charge command text from an XML tag's attributes. The element adds no cell, so
 * its last cell equals its previous one.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

public class Scheff extends Element {
	
	public Scheff(SimpleXmlReader xmlTag ) {
		super(xmlTag);
		addAttribute("deltaR", null, "double");
		addAttribute("deltaZ", null, "double");
		addAttribute("nr", null, "double");
		addAttribute("nz", null, "double");
		addAttribute("nbunch", null, "double");
		addAttribute("nbetalambda", null, "double");
		addAttribute("remesh", null, "double");
		addAttribute("elimit", null, "double");
		readXmlTag(xmlTag);
		setLastCellNumber(getPreviousCellNumber() + 0);
	}

	public String parmillaCommand() {
		String theCommand = "";
		String elimit = getAttribute("elimit").getValue();
		// elimit is optional. When it is set, it goes on its own line before the scheff line.
		if (elimit != null) {
			theCommand = "elimit " + elimit + newline;
		}
		theCommand += "scheff";
		// Values are copied as read, with no parsing, so a missing value appears as the text null.
		theCommand += " " + getAttribute("deltaR").getValue();
		theCommand += " " + getAttribute("deltaZ").getValue();
		theCommand += " " + getAttribute("nr").getValue();
		theCommand += " " + getAttribute("nz").getValue();
		theCommand += " " + getAttribute("nbunch").getValue();
		theCommand += " " + getAttribute("nbetalambda").getValue();
		theCommand += " " + getAttribute("remesh").getValue();
	return theCommand;	
	}
}
