/*
 * Renders a structure header: the Structure line with its frequency, a title block, and optional
 * Transport and Bore lines. The frequency is the bunch frequency given at construction multiplied
 * by the harmonic attribute.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;

public class Structure extends Element {
    private double bunchFrequency;
    
	public Structure(double bunchFrequency, SimpleXmlReader xmlTag ) {
		super(xmlTag);
		addAttribute("title", null, "String");
		addAttribute("id", null, "int");
		addAttribute("nlast", null, "int");
		addAttribute("harmonic", null, "int");
		addAttribute("deltaPhi", null, "double");
		addAttribute("boreRadius", null, "double");
		this.bunchFrequency = bunchFrequency;
		readXmlTag(xmlTag);
	}

	public String title() {
		return  getAttribute("title").getValue();
	}

	public String parmillaCommand() {		 
		DecimalFormat f = new DecimalFormat("###.##");
		String theCommand = "";
		theCommand += "Structure";	
		theCommand += " " + getAttribute("id").getValue();
		theCommand += " " + getAttribute("nlast").getValue();	
		// For example, a bunch frequency of 201.25 with harmonic 4 gives 805.0, which is written
		// twice in Double.toString form.
		double freq = bunchFrequency * Double.parseDouble(getAttribute("harmonic").getValue());
		theCommand += " " + Double.toString(freq);
		theCommand += " " + Double.toString(freq);
		theCommand += " " + getAttribute("deltaPhi").getValue();
		theCommand += newline + "title" + newline + title() + newline;
		// Only the type value transport adds the Transport line.
		if (getAttribute("type").getValue().equals("transport")){
			theCommand += "Transport 0.0" + newline;
		}
		
		String boreRadius = getAttribute("boreRadius").getValue();
		if(boreRadius != null){
	        // The bore radius is scaled by 0.1 and printed with at most two decimals, so 18 gives
	        // "1.8". No newline follows it.
	        double rad = .1 * Double.parseDouble(boreRadius);
	        theCommand += "Bore " + f.format(rad);
		}
		return theCommand;
	}
}
