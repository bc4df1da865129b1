/*
 * Builds a one-cell cavity element from an XML tag and renders it as one "cavity" command line.
 * The constructor registers cavity attributes, stores bunch frequency and date, then reads the
 * tag, which overwrites every registered attribute, including the name set just before. The
 * command joins aperture, output flag, energy gain, frequency and phase, then appends the padded
 * last-cell comment.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * A cavity counts as one cell, directly after previousCellNumber.
 */
public class Cavity extends Element {
	private double bunchFrequency;
	/**
	 * Time at which any logged device value named by gradientMultiplier or phiAdj is fetched.
	 */
	Date date;
	
	public Cavity( double bunchFrequency, Date date, 
		       int previousCellNumber, SimpleXmlReader element ) 
	{
		super(element);
        addAttribute("radialAperture", null, "double");
        addAttribute("deltaEnergyMax", null, "double");
        addAttribute("gradientMultiplier", null, "double");
        addAttribute("harmonic", null, "int");
        addAttribute("phiRef", null, "double");
        addAttribute("phiAdj", null, "double");
        getAttribute("name").setValue("Cavity");
        this.bunchFrequency = bunchFrequency;
        this.date = date;
        setPreviousCellNumber(previousCellNumber);
        readXmlTag( element );
        // Exactly one cell: a previous cell of 41 makes this cell 42.
        int lastCellNumber = getPreviousCellNumber() + 1;
        setLastCellNumber(lastCellNumber);
    }

	public String parmillaCommand() throws Exception {
        DecimalFormat fp = new DecimalFormat("###.##");
        String line = "cavity 0";
//      Do radial aperture scaling
        double radialAperture = 0.1*Double.parseDouble(getAttribute("radialAperture").getValue());
        // Scaled by 0.1 and rounded to two decimals, so an aperture of 15 prints as 1.5.
        line = line + " " + fp.format(radialAperture);
        if( "true".equals(getAttribute("outputFlag").getValue()) )
            line = line + " 1";
        else
        	line = line + " 0";
//      Do delta energy variables
        double gradientMultiplier = checkForD44Variable("gradientMultiplier",date);
        // The multiplier is either a literal number or a logged value fetched at date; 2.0 times
        // 0.5 gives 1.0.
        double deltaEnergy =  Double.parseDouble(getAttribute("deltaEnergyMax").getValue())*gradientMultiplier;
        line = line + " " + Double.toString(deltaEnergy);
//      Do rf frequency
        double frequency =  bunchFrequency*Double.parseDouble(getAttribute("harmonic").getValue());
        // Harmonic is parsed as a double; 201.25 times 2 gives 402.5.
        line = line + " " + Double.toString(frequency);
//      Do phase variables
        double phi = checkForD44Variable("phiAdj",date)+Double.parseDouble(getAttribute("phiRef").getValue());
        // Phase is phiRef plus phiAdj, where only phiAdj may come from a logged device.
        line = line + " " + Double.toString(phi);
//      Add the comment
        line = line + addLastCellComment(line,70);
//      Return the command
		return line;
	}
}
