/*
 * Carries a free-text XML note into the output as a line starting with ";". It occupies no cell:
 * its last cell equals the previous one, so the running cell count passes through unchanged.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

public class Comment extends Element {
	
	public Comment( int previousCellNumber, SimpleXmlReader element ) 
	{
		super(element);
        addAttribute("text", null, "String");
        setPreviousCellNumber(previousCellNumber);
        readXmlTag( element );
        int lastCellNumber = getPreviousCellNumber() + 0;
        setLastCellNumber(lastCellNumber);
    }

	public String parmillaCommand() {
		String line = ";";
		line = line + " " + getAttribute("text").getValue();
		return line;
	}
}
