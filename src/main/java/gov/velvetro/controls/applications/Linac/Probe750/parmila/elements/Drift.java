/*
 * Emits one "Drift" line from an XML element and counts it as one cell (last = previous + 1). The
 * line carries length and radial aperture, both scaled by 0.1 and rounded to three decimals. Then
 * come the output flag as 1 or 0, nSpaceChargePulses as raw text and the padded last-cell comment.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;

public class Drift extends Element {
	
	
	public Drift( int  previousCellnumber, SimpleXmlReader element ) 
	{
		super(element);
        addAttribute("length", null, "double");
        addAttribute("radialAperture", null, "double");
        addAttribute("nSpaceChargePulses", null, "int");
        getAttribute("name").setValue("Drift");
        setPreviousCellNumber(previousCellnumber);
        readXmlTag( element );
        int lastCellNumber = getPreviousCellNumber() + 1;
        setLastCellNumber(lastCellNumber);
    }

	public String parmillaCommand() {
        DecimalFormat fp = new DecimalFormat("###.###");
        String line = "Drift";
        double length = Double.parseDouble(getAttribute("length").getValue());
        length = 0.1*length;
		// Example: length 123.4567 becomes 12.34567 and prints as "12.346".
		line = line + " " + fp.format(length);
        double radialAperture = Double.parseDouble(getAttribute("radialAperture").getValue());
        radialAperture = 0.1*radialAperture;
		line = line + " " + fp.format(radialAperture);
		// Any outputFlag other than the exact string "true", including null, writes 0.
		if( "true".equals(getAttribute("outputFlag").getValue()) )
			line = line + " 1";
		else
			line = line + " 0";
		line = line + " " + getAttribute("nSpaceChargePulses").getValue();
		line = line + addLastCellComment(line,70);
		return line;
	}
}
