/*
 * Turns one quadrupole-change XML element inside a drift-tube tank into "Change" command lines.
 * The constructor reads the attributes and pins the element to a single cell, with previous = cell
 * - 1 and last = cell. parmillaCommand scales length, aperture and gradient, then writes a
 * per-cell or a per-tank form. The current may be a plain number or a variable name that
 * checkForD44Variable resolves for the stored date.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;
import java.util.Date;

public class ChangeDriftTubeQuad extends Element {
	Date date;
	int cell;
	int ntank;

	
	public ChangeDriftTubeQuad( int ntank, Date date, SimpleXmlReader element )  {
		super(element);
        addAttribute("length", null, "double");
        addAttribute("radialAperture", null, "double");
        addAttribute("gradient", null, "double");
        addAttribute("current", null, "double");
        addAttribute("cell", null, "int");
        getAttribute("name").setValue("ChangeDriftTubeQuad");
        readXmlTag( element );
        this.date = date;
        this.ntank = ntank;
        // cell must be an integer attribute; a missing value makes parseInt throw. last = (cell -
        // 1) + 1 = cell, so the element covers exactly one cell.
        cell = Integer.parseInt(getAttribute("cell").getValue());
        setPreviousCellNumber(cell - 1);
        int lastCellNumber = getPreviousCellNumber() + 1;
        setLastCellNumber(lastCellNumber);
	}
	
	public String parmillaCommand() throws Exception {
        DecimalFormat fp = new DecimalFormat("###.###");
        double length = Double.parseDouble(getAttribute("length").getValue());
        length = 0.1*length;
        double radialAperture = Double.parseDouble(getAttribute("radialAperture").getValue());
        radialAperture = 0.05*radialAperture;                                    // from diameter to radius, scaled
        double current = checkForD44Variable("current",date);
        double gradient = Double.parseDouble(getAttribute("gradient").getValue());
        gradient = gradient*100.0;
        // Example: gradient 0.5 with current 2.0 gives 0.5 * 100 * 2 = 100.
        gradient = gradient*current;
        String line = "";
        // A positive cell targets that cell and also writes the aperture line. Zero or negative
        // targets the negated tank number and writes no aperture line.
        if( cell > 0 ) {
            line = "Change 2, " + Integer.toString(cell) + ", " + fp.format(gradient) + newline;
            line = line + "Change 13, " + Integer.toString(cell) + ", " + fp.format(length) + newline;
        	line = line + "Change 12, "+ Integer.toString(cell)+ ", " + Integer.toString(cell) + ", " + fp.format(radialAperture);
        } else {
            line = "Change 2, " + Integer.toString(-ntank) + ", "  + fp.format(gradient) + newline;
            line = line + "Change 13, " + Integer.toString(-ntank) + ", "  + fp.format(length) + newline;
        }
        // In the else branch the text ends with a newline, so the last-cell comment lands on its
        // own line. Its padding is measured on the whole multi-line string, not on the last line.
        line = line + addLastCellComment(line,70);
		return line;
	}

}
