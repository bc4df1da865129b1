/*
 * Turns a quadrupole's XML attributes into one Quad command line for a single cell. The gradient
 * field scales the stored coefficients by a current that checkForD44Variable returns for the
 * stored date. The line ends with the last-cell comment text and a note of that current.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;
import java.util.Date;

public class Quad extends Element {
	Date date;
	
	/**
	 * 
	 * @param date
	 * @param cell - previous cell number
	 * @param xmlTag
	 */
	public Quad(Date date, int cell, SimpleXmlReader xmlTag) {
		super(xmlTag);
		addAttribute("length", null, "double");
		addAttribute("radialAperture", null, "double");
		addAttribute("gradient1", null, "double");
		addAttribute("gradient2", null, "double");
		addAttribute("current", null, "double");
		getAttribute("name").setValue("Quad");
		this.date = date;
		setPreviousCellNumber(cell);
		readXmlTag(xmlTag);
		// The quad occupies one cell, so a previous cell of 12 gives a last cell of 13.
		setLastCellNumber(getPreviousCellNumber() + 1);
	}

	public String parmillaCommand() throws Exception {
		// Prints at most three decimals and no leading zero: 0.25 prints as ".25" and 2.5 prints
		// as "2.5".
		DecimalFormat f = new DecimalFormat("###.###");                                                                                             
		String theCommand = "";
		theCommand += "Quad";
		double len = .1 * Double.parseDouble(getAttribute("length").getValue());
		theCommand += " " + f.format(len);
		double rad = .1 * Double.parseDouble(getAttribute("radialAperture").getValue());
		theCommand += " " + f.format(rad);
		if ("true".equals(getAttribute("outputFlag").getValue())) {
		    theCommand += " 1";
		}
		else {
			theCommand += " 0";
		}
		double current = checkForD44Variable("current", date);
		double gradient2 = 0;
		// The gradient is 100·g1·I, plus 100·g2·I² when gradient2 is set. For example, g1 = 0.5,
		// g2 = 0.01 and I = 10 give 500 + 100 = 600.
		double gradient = 100.00 * Double.parseDouble(getAttribute("gradient1").getValue()) * current;
		String gradient2String = getAttribute("gradient2").getValue();
		if (gradient2String != null) {
		    gradient2 = 100.00 * Double.parseDouble(gradient2String);
		    gradient += gradient2 * current * current;
		}
		theCommand += " " + f.format(gradient);
		theCommand += " " + "0";
		String comment = addLastCellComment(theCommand, 70);
		theCommand += comment + " -  Current = " + f.format(current) + " Amps";
		
		return theCommand;
	}
}
