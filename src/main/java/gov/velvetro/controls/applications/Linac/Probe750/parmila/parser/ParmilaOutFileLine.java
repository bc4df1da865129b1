/*
 * Parses one element's beam statistics from three fixed-column text lines, one line per phase
 * plane, into per-plane arrays plus scalar phase, energy, current and loss values, and renders
 * them as HTML table rows or comma-separated text. The parsing constructor is meant to be called
 * element by element in order, each time passing the previously built object, so that the drop in
 * beam current between neighbours becomes a loss value. getData gives access to the stored numbers
 * by name. The static header builders emit three header rows whose 31 columns line up with the
 * rows that htmlLine and csvLine produce.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import java.text.DecimalFormat;

public class ParmilaOutFileLine {
    private int elementNo;
    /**
     * Taken from columns 4 to 12 of the first line only, and scaled into beamCurrent.
     */
    private int ngood;
    /**
     * Per-plane labels filled by both constructors; every three-element array below uses the same
     * index order, 0 for x-xp, 1 for y-yp and 2 for phi-w.
     */
    private String[] plane = new String[3];
    private double[] emitt100 = new double[3];
    private double[] emitt90  = new double[3];
    private double[] emittRms = new double[3];
    private double[] alpha    = new double[3];
    private double[] beta     = new double[3];
    private double[] coordRms = new double[3];
    private double[] coordMax = new double[3];
    private double designPhase;
    private double averagePhase;
    private double refEnergy;
    /**
     * firstBeamCurrent scaled by ngood and divided by freq, so it carries whatever unit
     * firstBeamCurrent uses; the headers label it mA.
     */
    private double beamCurrent;
    /**
     * Stays 0.0 when the constructor receives no previous line, as for the first element.
     */
    private double lossRate = 0.0;

    /**
     * Needs fileLine to hold at least three strings, with the first at least 124 characters long
     * and the other two at least 93; shorter lines throw StringIndexOutOfBoundsException. Any
     * unparsable field other than alpha throws NumberFormatException out of the constructor.
     */
    public ParmilaOutFileLine(int elementNo, String[] fileLine, double firstBeamCurrent, double freq, ParmilaOutFileLine lastLine) {
    	this.elementNo = elementNo;
    	// Integer.parseInt rejects surrounding whitespace, so leading blanks are stripped here;
    	// the field must still have no trailing blanks, and an all-blank field throws.
    	ngood = Integer.parseInt(fileLine[0].substring(4, 12).replaceAll("^\\s+", ""));

    	plane[0] = "x-xp";
    	plane[1] = "y-yp";
    	plane[2] = "phi-w";

    	// units transferred from cm's (in the output file) to mm's
    	for (int i = 0; i < 3; i++) {
    		// Each plane line uses the same fixed columns, for example characters 22 to 32 for the
    		// 100 percent emittance, and each value read here is multiplied by 10.
    		emitt100[i] = 10.0 * Double.parseDouble(fileLine[i].substring(22, 33).replaceAll("^\\s+", ""));
    		emitt90[i]  = 10.0 * Double.parseDouble(fileLine[i].substring(33, 44).replaceAll("^\\s+", ""));
    		emittRms[i] = 10.0 * Double.parseDouble(fileLine[i].substring(44, 55).replaceAll("^\\s+", ""));
    		//alpha is dimensionless...
    		try {
                // Alpha is the only per-plane field allowed to be unreadable; a blank or malformed
                // field becomes 0.0 instead of aborting the parse.
                alpha[i] = Double.parseDouble(fileLine[i].substring(55, 64).replaceAll("^\\s+", ""));
            } catch (NumberFormatException e) {
                alpha[i] = 0.0;
            }

    		// For the longitudinal plane this scaling is undone right after the loop, so beta[2]
    		// ends up equal to the raw file value: 2.5 becomes 25.0 here and 2.5 again after the
    		// division.
    		beta[i]     = 10.0 * Double.parseDouble(fileLine[i].substring(64, 75).replaceAll("^\\s+", ""));
    		coordRms[i] = 10.0 * Double.parseDouble(fileLine[i].substring(75, 85).replaceAll("^\\s+", ""));
    		coordMax[i] = 10.0 * Double.parseDouble(fileLine[i].substring(85, 93).replaceAll("^\\s+", ""));
    	}

    	// OOPS!  For beta, the last coordinate is RF degrees/MeV  --- so we must
    	// divide it by 10 since the mm values actually SHOULD be transformed to m's
    	beta[2] = beta[2] / 10.0;

    	// and this is in RF degrees...
    	designPhase  =     Double.parseDouble(fileLine[0].substring( 93, 103).replaceAll("^\\s+", ""));
    	// The design phase, average phase and reference energy are read only from the first line;
    	// the other two lines contribute nothing beyond the per-plane columns.
    	averagePhase =     Double.parseDouble(fileLine[0].substring(103, 113).replaceAll("^\\s+", ""));
    	refEnergy    =      Double.parseDouble(fileLine[0].substring(113, 124).replaceAll("^\\s+", ""));

    	// Example: firstBeamCurrent 50, ngood 9900 and freq 10000 give 49.5. The product is a
    	// double, so a freq of 0 yields Infinity or NaN rather than an exception.
    	beamCurrent =  firstBeamCurrent * ngood / freq;

    	// calculate kW loss
    	if (lastLine != null) {
    		// Uses only the previous element's current and this element's energy. Example: 50.0
    		// before, 49.5 now and refEnergy 100 give (50.0 - 49.5) * 100 = 50, shown under the kW
    		// header; a rise in current makes the value negative.
    		lossRate = (lastLine.beamCurrent - beamCurrent) * refEnergy;
        }
    }

    /**
     * Copies element by element into this object's own arrays, which the field initialisers
     * allocated, so changing one object's arrays later does not affect the other.
     */
    public ParmilaOutFileLine(ParmilaOutFileLine copied) {

    	elementNo = copied.elementNo;
        ngood     = copied.ngood;

        // Always copies exactly three entries, matching the fixed array size.
        for (int i = 0; i < 3; i++) {
            plane[i]    = copied.plane[i];
            emitt100[i] = copied.emitt100[i];
            emitt90[i]  = copied.emitt90[i];
            emittRms[i] = copied.emittRms[i];
            alpha[i]    = copied.alpha[i];
            beta[i]     = copied.beta[i];
            coordRms[i] = copied.coordRms[i];
            coordMax[i] = copied.coordMax[i];
        }

        designPhase  = copied.designPhase;
        averagePhase = copied.averagePhase;
        refEnergy    = copied.refEnergy;
        beamCurrent  = copied.beamCurrent;
        lossRate     = copied.lossRate;
    }

    public int getElementNo() {
    	return elementNo;
    }

    public int getNgood() {
    	return ngood;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it show up in this object.
     */
    public String[] getPlane() {
    	return plane;
    }

    /**
     * Matching ignores case and the suffix h, v or e selects index 0, 1 or 2, so "BetaH" returns
     * beta[0]. An unknown name returns 0.0, which cannot be told apart from a stored zero, and a
     * null name throws NullPointerException.
     */
    public double getData(String varName) {

    	if (     varName.toLowerCase().equals("emitt100h"))          return emitt100[0];
    	else if (varName.toLowerCase().equals("emitt100v"))          return emitt100[1];
    	else if (varName.toLowerCase().equals("emitt100e"))          return emitt100[2];

    	else if (varName.toLowerCase().equals("emitt90h"))           return emitt90[0];
    	else if (varName.toLowerCase().equals("emitt90v"))           return emitt90[1];
    	else if (varName.toLowerCase().equals("emitt90e"))           return emitt90[2];

    	else if (varName.toLowerCase().equals("emittrmsh"))          return emittRms[0];
    	else if (varName.toLowerCase().equals("emittrmsv"))          return emittRms[1];
    	else if (varName.toLowerCase().equals("emittrmse"))          return emittRms[2];

    	else if (varName.toLowerCase().equals("alphah"))             return alpha[0];
    	else if (varName.toLowerCase().equals("alphav"))             return alpha[1];
    	else if (varName.toLowerCase().equals("alphae"))             return alpha[2];

    	else if (varName.toLowerCase().equals("betah"))              return beta[0];
    	else if (varName.toLowerCase().equals("betav"))              return beta[1];
    	else if (varName.toLowerCase().equals("betae"))              return beta[2];

    	else if (varName.toLowerCase().equals("coordrmsh"))          return coordRms[0];
    	else if (varName.toLowerCase().equals("coordrmsv"))          return coordRms[1];
    	else if (varName.toLowerCase().equals("coordrmse"))          return coordRms[2];

    	else if (varName.toLowerCase().equals("coordmaxh"))          return coordMax[0];
    	else if (varName.toLowerCase().equals("coordmaxv"))          return coordMax[1];
    	else if (varName.toLowerCase().equals("coordmaxe"))          return coordMax[2];

    	else if (varName.toLowerCase().equals("designphase"))        return designPhase;
    	else if (varName.toLowerCase().equals("averagephase"))       return averagePhase;
    	else if (varName.toLowerCase().equals("refenergy"))          return refEnergy;
    	else if (varName.toLowerCase().equals("ngood"))              return (double) ngood;

    	else if (varName.toLowerCase().equals("beamcurrent"))        return beamCurrent;
    	else if (varName.toLowerCase().equals("lossrate"))           return lossRate;

    	else return 0.0;
    }

    /**
     * Wraps one value in a centred td cell; entry and cellclass are inserted exactly as given.
     */
    public static String tableCell(String entry, String cellclass) {

		String tabCell = "";

		// Each cell ends with a newline, so the produced HTML has one cell per line.
		tabCell = tabCell + "<td><div align=\"center\" class=\"" + cellclass + "\">" + entry + "</div></td>\n";

		return tabCell;
	}

	/**
	 * Builds three tr rows of 31 cells each: quantity group, quantity name and unit. Their order
	 * must stay in step with htmlLine, so adding or reordering a column there needs the same
	 * change in all three rows here.
	 */
	public static String htmlHeaderLine(String cellclass) {

		String headerLine = "";

		// Groups of three columns always run horizontal, vertical, longitudinal, matching plane
		// indices 0, 1 and 2.
		headerLine = headerLine + "<tr>\n" +
		tableCell("Element",   cellclass) +
		tableCell("Name",      cellclass) +
		tableCell("Structure", cellclass) +
		tableCell("Cell",      cellclass) +
		tableCell("Type",      cellclass) +
		tableCell("Current",   cellclass) +
		tableCell("Loss",      cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Ref.",      cellclass) +
		tableCell("Avg.",      cellclass) +
		tableCell("Design",    cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) +
		tableCell("Horz.",     cellclass) +
		tableCell("Vert.",     cellclass) +
		tableCell("Long.",     cellclass) + "</tr>\n";


		// "max u" comes before "rms u" here, matching htmlLine, which writes coordMax before
		// coordRms.
		headerLine = headerLine +
		"<tr>\n" +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell("Rate",      cellclass) +
		tableCell("emit100",   cellclass) +
		tableCell("emit100",   cellclass) +
		tableCell("emit100",   cellclass) +
		tableCell("emit90",    cellclass) +
		tableCell("emit90",    cellclass) +
		tableCell("emit90",    cellclass) +
		tableCell("emitRms",   cellclass) +
		tableCell("emitRms",   cellclass) +
		tableCell("emitRms",   cellclass) +
		tableCell("max u",     cellclass) +
		tableCell("max u",     cellclass) +
		tableCell("max u",     cellclass) +
		tableCell("rms u",     cellclass) +
		tableCell("rms u",     cellclass) +
		tableCell("rms u",     cellclass) +
		tableCell("Energy",    cellclass) +
		tableCell("Phase",     cellclass) +
		tableCell("Phase",     cellclass) +
		tableCell("beta",      cellclass) +
		tableCell("beta",      cellclass) +
		tableCell("beta",      cellclass) +
		tableCell("alpha",     cellclass) +
		tableCell("alpha",     cellclass) +
		tableCell("alpha",     cellclass) + "</tr>\n";


		// The longitudinal coordinate columns are in degrees and the longitudinal beta in deg/MeV;
		// the alpha columns stay blank because alpha has no unit.
		headerLine = headerLine +
		"<tr>\n" +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell("mA",        cellclass) +
		tableCell("kW",        cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm-mrad",   cellclass) +
		tableCell("mm",        cellclass) +
		tableCell("mm",        cellclass) +
		tableCell("deg",       cellclass) +
		tableCell("mm",        cellclass) +
		tableCell("mm",        cellclass) +
		tableCell("deg",       cellclass) +
		tableCell("MeV",       cellclass) +
		tableCell("deg",       cellclass) +
		tableCell("deg",       cellclass) +
		tableCell("meters",    cellclass) +
		tableCell("meters",    cellclass) +
		tableCell("deg/MeV",   cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) +
		tableCell(" ",         cellclass) + "</tr>\n";

		return headerLine;
	}

	/**
	 * name, structure, cell and element are supplied by the caller and fill columns 2 to 5;
	 * everything else comes from the parsed fields, in the same 31-column order as htmlHeaderLine.
	 */
	public String htmlLine(String name, String structure, String cell ,String element, String cellclass) {

		// Keeps at most four fraction digits with the default half-even rounding and requires no
		// integer digit, so 0.5 prints as ".5" and 12.34567 as "12.3457".
		DecimalFormat df4 = new DecimalFormat(".####");

		String fileLine = "";

		// Beyond the string arguments, the column order here is current, loss, the three emittance
		// groups, max and rms coordinates, energy, average and design phase, then beta and alpha.
		fileLine = fileLine + "<tr>\n" +
		tableCell(Integer.toString(elementNo), cellclass) +
		tableCell(name,                        cellclass) +
		tableCell(structure,                   cellclass) +
		tableCell(cell,                        cellclass) +
		tableCell(element,                     cellclass) +
		tableCell(df4.format(beamCurrent),     cellclass) +
		tableCell(df4.format(lossRate),        cellclass) +
		tableCell(df4.format(emitt100[0]),     cellclass) +
		tableCell(df4.format(emitt100[1]),     cellclass) +
		tableCell(df4.format(emitt100[2]),     cellclass) +
		tableCell(df4.format(emitt90[0]),      cellclass) +
		tableCell(df4.format(emitt90[1]),      cellclass) +
		tableCell(df4.format(emitt90[2]),      cellclass) +
		tableCell(df4.format(emittRms[0]),     cellclass) +
		tableCell(df4.format(emittRms[1]),     cellclass) +
		tableCell(df4.format(emittRms[2]),     cellclass) +
		tableCell(df4.format(coordMax[0]),     cellclass) +
		tableCell(df4.format(coordMax[1]),     cellclass) +
		tableCell(df4.format(coordMax[2]),     cellclass) +
		tableCell(df4.format(coordRms[0]),     cellclass) +
		tableCell(df4.format(coordRms[1]),     cellclass) +
		tableCell(df4.format(coordRms[2]),     cellclass) +
		tableCell(df4.format(refEnergy),       cellclass) +
		tableCell(df4.format(averagePhase),    cellclass) +
		tableCell(df4.format(designPhase),     cellclass) +
		tableCell(df4.format(beta[0]),         cellclass) +
		tableCell(df4.format(beta[1]),         cellclass) +
		tableCell(df4.format(beta[2]),         cellclass) +
		tableCell(df4.format(alpha[0]),        cellclass) +
		tableCell(df4.format(alpha[1]),        cellclass) +
		tableCell(df4.format(alpha[2]),        cellclass) + "</tr>\n";

		return fileLine;
	}

	/**
	 * Three comma-separated header rows with the same 31 columns as csvLine. Each label has a
	 * trailing space before its comma; the first two rows end with a newline, but the unit row
	 * ends with a comma and no newline, so the caller must supply the line break before the first
	 * data line.
	 */
	public static String csvHeaderLine() {

		String headerLine = "";

		// Same column sequence as the first HTML header row, written as plain text instead of
		// cells.
		headerLine = headerLine + "Element " + "," +
		"Name " + "," + "Structure " + "," + "Cell " + "," + "Type " + "," +
		"Current " + "," + "Loss " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Ref. " + "," + "Avg. " + "," + "Design " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "," +
		"Horz. " + "," + "Vert. " + "," + "Long. " + "\n";


		headerLine = headerLine +
		"  " + "," + "  " + "," + "  " + "," + "  " + "," +
		"  " + "," + "  " + "," + "Rate " + "," +
		"emit100 " + "," + "emit100 " + "," + "emit100 " + "," +
		"emit90 " + "," + "emit90 " + "," + "emit90 " + "," +
		"emitRms " + "," + "emitRms " + "," + "emitRms " + "," +
		"max u " + "," + "max u " + "," + "max u " + "," +
		"rms u " + "," + "rms u " + "," + "rms u " + "," +
		"Energy " + "," + "Phase " + "," + "Phase " + "," +
		"beta " + "," + "beta " + "," + "beta " + "," +
		"alpha " + "," + "alpha " + "," + "alpha " + "\n";


		// Five blank fields come before "mA" so that the unit lines up under Current in column
		// six, as in the HTML unit row.
		headerLine = headerLine +
		"  " + "," + "  " + "," + "  " + "," + "  " + "," +
		"  " + "," +
		"mA " + "," + "kW " + "," + "mm-mrad " + "," +
		"mm-mrad " + "," + "mm-mrad " + "," + "mm-mrad " + "," +
		"mm-mrad " + "," + "mm-mrad " + "," + "mm-mrad " + "," +
		"mm-mrad " + "," + "mm-mrad " + "," +
		"mm " + "," + "mm " + "," + "deg " + "," +
		"mm " + "," + "mm " + "," + "deg " + "," +
		"MeV " + "," + "deg " + "," + "deg " + "," +
		"meters " + "," + "meters " + "," + "deg/MeV " + "," +
		"  " + "," + "  " + "," + "  " + ",";

		return headerLine;
	}


	/**
	 * Fields are joined without quoting, so the columns stay aligned only if name, structure, cell
	 * and element contain no commas.
	 */
	public String csvLine(String name, String structure, String cell ,String element) {

		// Same formatting as htmlLine, so the HTML and CSV outputs show identical digits for the
		// same value.
		DecimalFormat df4 = new DecimalFormat(".####");

		String fileLine = "";

		// Every field, including the last, is followed by a space and a comma, giving 31 fields
		// and a trailing comma with no newline, which matches the unit row of csvHeaderLine.
		fileLine = fileLine + Integer.toString(elementNo) + " " + "," +
		name + " " + "," + structure + " " + "," +
		cell + " " + "," + element + " " + "," +
		df4.format(beamCurrent) + " " + "," + df4.format(lossRate) + " " + "," +
		df4.format(emitt100[0]) + " " + "," + df4.format(emitt100[1]) + " " + "," + df4.format(emitt100[2]) + " " + "," +
		df4.format(emitt90[0]) + " " + "," + df4.format(emitt90[1]) + " " + "," + df4.format(emitt90[2]) + " " + "," +
		df4.format(emittRms[0]) + " " + "," + df4.format(emittRms[1]) + " " + "," + df4.format(emittRms[2]) + " " + "," +
		df4.format(coordMax[0]) + " " + "," + df4.format(coordMax[1]) + " " + "," + df4.format(coordMax[2]) + " " + "," +
		df4.format(coordRms[0]) + " " + "," + df4.format(coordRms[1]) + " " + "," + df4.format(coordRms[2]) + " " + "," +
		df4.format(refEnergy) + " " + "," + df4.format(averagePhase) + " " + "," + df4.format(designPhase) + " " + "," +
		df4.format(beta[0]) + " " + "," + df4.format(beta[1]) + " " + "," + df4.format(beta[2]) + " " + "," +
		df4.format(alpha[0]) + " " + "," + df4.format(alpha[1]) + " " + "," + df4.format(alpha[2]) + " " + ",";

		// The caller joins successive lines, since no line terminator is added here.
		return fileLine;
	}
}
