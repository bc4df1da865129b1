/*
 * Emits one "displace" line from an XML element and counts it as one cell (last = previous + 1).
 * The line holds two fixed zeros, the output flag as 1 or 0, then deltaX and deltaY scaled by 0.1
 * and rounded to two decimals. deltaThetaR and the padded last-cell comment follow.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;

public class Displace extends Element {
	
	public Displace( int previousCellnumber, SimpleXmlReader element ) 
	{
		super(element);
        addAttribute("deltaX", null, "double");
        addAttribute("deltaY", null, "double");
        addAttribute("deltaThetaR", null, "double");
        getAttribute("name").setValue("Displace");
        setPreviousCellNumber(previousCellnumber);
        readXmlTag( element );
        int lastCellNumber = getPreviousCellNumber() + 1;
        setLastCellNumber(lastCellNumber);
    }

	public String parmillaCommand() {
        DecimalFormat fp = new DecimalFormat("###.##");
        String line = "displace 0 0";
        // Any outputFlag other than the exact string "true", including null, writes 0.
        if( "true".equals(getAttribute("outputFlag").getValue()) )
            line = line + " 1";
        else
        	line = line + " 0";
        double deltaX = Double.parseDouble(getAttribute("deltaX").getValue());  // Convert mm to cm
        deltaX = 0.1*deltaX;
		// Example: deltaX 12.345 becomes 1.2345 and prints as "1.23".
		line = line + " " + fp.format(deltaX);
        double deltaY = Double.parseDouble(getAttribute("deltaY").getValue());  // Convert mm to cm
        deltaY = 0.1*deltaY;
		line = line + " " + fp.format(deltaY);
		// deltaThetaR is copied as raw text, with no scaling or rounding.
		line = line + " " + getAttribute("deltaThetaR").getValue();
		line = line + addLastCellComment(line,70);
		return line;
	}
}
