/*
 * Holds the beam parameters read from one XML tag and renders them as a single Linac command line.
 * The constructor registers five double attributes, reads the tag, and then keeps the date that
 * later beam-current lookups pass to checkForD44Variable.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.util.Date;

public class Linac extends Element {
	Date date;
	
	public Linac(Date date, SimpleXmlReader xmlTag ) {
		super( xmlTag );
		addAttribute("kineticEnergy", null, "double");
		addAttribute("bunchFrequency", null, "double");
		addAttribute("beamCurrent", null, "double");
		addAttribute("restEnergy", null, "double");
		addAttribute("charge", null, "double");
		readXmlTag(xmlTag);
		this.date = date;
	}
	
	public double gamma() {
		double kineticEnergy = Double.parseDouble(getAttribute("kineticEnergy").getValue());
	    double restEnergy = Double.parseDouble(getAttribute("restEnergy").getValue());
	    // Ratio of total energy to rest energy: a kinetic energy of 2.5 and a rest energy of
	    // 938.27 give 940.77 / 938.27 ≈ 1.00266. Both values must be in the same units.
	    return ((kineticEnergy + restEnergy) / restEnergy);	   
	}
	
	public double bunchFrequency() {
		return Double.parseDouble(getAttribute("bunchFrequency").getValue());
	}
	
	public String parmillaCommand() throws Exception {
		String theCommand = "Linac " + " " + getAttribute("kineticEnergy").getValue();
	    theCommand += " " + getAttribute("bunchFrequency").getValue();
	    // The current field does not come from the attribute text. It comes from
	    // checkForD44Variable at the stored date and is printed in Double.toString form.
	    double current = checkForD44Variable("beamCurrent", date);
	    theCommand += " " + Double.toString(current);
	    theCommand += " " + getAttribute("restEnergy").getValue();
	    theCommand += " " + getAttribute("charge").getValue();
	    return theCommand;
	}
	
	public double beamCurrent() throws Exception{
		return checkForD44Variable("beamCurrent", date);
	}
}
