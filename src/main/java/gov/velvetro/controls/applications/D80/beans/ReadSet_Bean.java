/*
 * Loads one reading or setting property of a device into display fields and renders them as an
 * HTML form. The constructor fixes the reading/setting choice. dumpProperty first blanks every
 * field through clearValues, then looks up property 12 or 13 on the UnitDevice. It copies that
 * property's sizes, format, addressing mode and database location, and, when a ReadSetScaling part
 * is present, its attributes, transforms, constants and raw and engineering range. getHtml reads
 * the same fields to build two tables and a script block, so it shows blank cells until a property
 * is loaded. The reading flag also selects the header and label wording, the input names and the
 * script's property list.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.D80Bean;
import gov.velvetro.controls.applications.D80.DeviceProperty;
import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.TransformLibrary;
import gov.velvetro.controls.db.DbServer;

/**
 * Page bean for one reading or setting property of a device. Fields start as "&nbsp;" or zero so
 * that an unloaded bean still renders as a table of blank cells.
 */
public class ReadSet_Bean 
	extends D80Bean
	implements DbServer.Constants 
{
	/**
	 * Null until dumpProperty runs, and still null when the device lacks the chosen property;
	 * getHtml emits its script block only when this is set.
	 */
	private DeviceProperty theProperty;		///< This bean's device property bean.
	/**
	 * Defaults to false, so a bean built with the no-argument constructor behaves as a setting
	 * bean.
	 */
	private boolean isReading;				///< True if ReadBean, false if SetBean.

	/**
	 * Leaves every field at its blank default; a property must be loaded later through dumpDevice
	 * before getHtml shows any data.
	 */
	public ReadSet_Bean () {}

	/**
	 *  Constructs either a ReadBean or a SetBean.
	 *  Must populate with properties using a dumpDevice() call.
	 *  @param isReading True for ReadBean, false for SetBean.
	 */
	public ReadSet_Bean (boolean isReading) {
		this();
		this.isReading = isReading;
	}

	/**
	 *  Constructs either a ReadBean or a SetBean.
	 *  @param device The UnitDevice to get property information from.
	 *  @param isReading True for ReadBean, false for SetBean.
	 */
	public ReadSet_Bean (UnitDevice device, boolean isReading) {
		this();
		this.isReading = isReading;
		// The flag is assigned before dumpDevice runs, so the load already knows whether this is a
		// reading or a setting bean.
		dumpDevice (device);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.D80.D80Bean#dumpProperty(gov.velvetro.controls.applications.D80.UnitDevice)
	 */
	@Override
	protected void dumpProperty (UnitDevice device) {
		// Blanking first means no value from a previously loaded device survives, including on the
		// early return below when the property is missing.
		clearValues();
		// Get the reading (12) or setting (13) property.
		if (isReading)
			theProperty = device.getTheProperty (12);
		else
			theProperty = device.getTheProperty (13);

		// If the property doesn't exist, we're done.
		if (theProperty == null) {
			// Only the two header messages change here while every other field stays blank;
			// getHtml still renders both tables, but without the script block, since theProperty
			// is null.
			blockInfo = "No such property exists.";
			pdbInfo = "No entry for this device.";
			return;
		}
		changeSsdn (theProperty.getSsdn());

		// Get the property 'branch' values.
		dataSize = theProperty.getDefaultSize();
		// The default size read just above also picks the raw range further down, while the
		// maximum array size is only displayed.
		maxArraySize = theProperty.getSize();
		// The raw FTD value is turned into display text by DeviceToolManager.getFtdFormat rather
		// than shown as a number.
		ftd = DeviceToolManager.getFtdFormat (theProperty.getFtd());
		atomicSize = theProperty.getAtomicSize();

		// Populate the transformation fields with PDB information.
		if (theProperty.getPdb() != null) {
			// The cast requires getPdb to hold a ReadSetScaling; any other type throws a
			// ClassCastException and ends the load.
			ReadSetScaling pdb = (ReadSetScaling) theProperty.getPdb();
			int primaryIndex, commonIndex;
			// Bits 5, 6 and 7 of this word each choose one of two labels; for example, attributes
			// 0x60 has bits 5 and 6 set and bit 7 clear, giving long display, scientific notation
			// and a D/A controller.
			short attributes = pdb.getAttributes();

			// Attributes.
			if ((attributes & 1<<6) == 0) display = "short";
			else display = "long";
			if ((attributes & 1<<5) == 0) notation = "decimal";
			else notation = "scientific";
			if ((attributes & 1<<7) == 0) motorCtr = "D/A";
			else motorCtr = "steppper motor";

			// Indices.
			primaryIndex = pdb.getPrimaryIndex();
			// Both indices stay ints for the transform lookups and the 4-byte range test, and are
			// also stored as strings for display.
			commonIndex = pdb.getCommonIndex();

			// Other stuff.
			priUnits = pdb.getPrimaryUnits();
			comUnits = pdb.getCommonUnits();
			priIndex = String.valueOf (primaryIndex);
			comIndex = String.valueOf (commonIndex);
			inputLength = pdb.pdulen();

			// Constants.
			c1 = pdb.getConstants()[0];
			// getConstants must return at least six values; c1 to c6 are shown as doubles in the
			// two constants rows of the second table.
			c2 = pdb.getConstants()[1];
			c3 = pdb.getConstants()[2];
			c4 = pdb.getConstants()[3];
			c5 = pdb.getConstants()[4];
			c6 = pdb.getConstants()[5];

			// Transforms.
			priTransform = TransformLibrary.getPrimaryTransformFormula (primaryIndex);
			// The formulas are looked up by index in TransformLibrary and shown as text in the
			// Primary and Common Transform rows.
			comTransform = TransformLibrary.getCommonTransformFormula (commonIndex);

			// Raw range.
			minimum = 0; maximum = 0;
			// Chooses the raw limits from the default size in bytes: 1 gives -127 to 127, 2 gives
			// -32767 to 32767, and 4 depends on the primary transform index. Any other size,
			// including 0, leaves both limits at zero, so both engineering limits become the
			// converted value of raw 0.
			switch (dataSize) {
				case 1:
					minimum = -127; maximum = 127;
					break;
				case 2:
					minimum = -32767; maximum = 32767;
					break;
				case 4:
					// Analog data.
					if (primaryIndex == 0x10 || primaryIndex == 0x16 || primaryIndex == 0x18
					||	primaryIndex == 0x30 || primaryIndex == 0x32 || primaryIndex == 0x3c) {
						// These listed primary transform indices take this fixed raw range instead
						// of the full int range; every other 4-byte property uses the branch
						// below.
						minimum = -16781312;
						maximum = 2130702336;
					}
					// Integer data.
					else {
						minimum = Integer.MIN_VALUE; maximum = Integer.MAX_VALUE;
					}
					break;
			}
			// Engineering units range.
			try {
				// Converts the raw limits to engineering units. If the conversion of maximum
				// throws, minValue is already set while maxValue stays "&nbsp;". The exception is
				// only printed, never rethrown.
				minValue = String.valueOf (pdb.pdudcu (minimum));
				maxValue = String.valueOf (pdb.pdudcu (maximum));
			}
			catch (Exception e) {
				// A failed conversion is only printed, and dumpProperty carries on to the
				// addressing mode and location fields.
				e.printStackTrace();
			}

			// SnapShot: Not Implemented
			snapShot = "";
		}
		else 
			pdbInfo = "No such property exists.";

		// Addressing mode.
		addrMode = String.valueOf (theProperty.getAddressingMode());
	
		// Where the device is in the device database.
		if (theProperty.getWhatDb().getCrate() != -1) {
			// Crate and slot are shown as upper-case hex, so a crate of 26 displays as 1A; a crate
			// of -1 leaves both cells blank.
			crate = Integer.toHexString (theProperty.getWhatDb().getCrate()).toUpperCase();
			slot = Integer.toHexString (theProperty.getWhatDb().getSlot()).toUpperCase();
		}
		if (theProperty.getWhatDb().getMadcNumber() != -1) {
			// The MADC number and channel are shown in decimal, and a MADC number of -1 leaves
			// both blank. The crate and MADC checks are independent, so both pairs can be filled.
			madc = theProperty.getWhatDb().getMadcNumber()+"";
			channel = theProperty.getWhatDb().getMadcChannel()+"";
		}
		
		if (theProperty.getPdb() == null) {
			// Do something to indicate no PDB part of device database.
		}
	}

	/**
	 *  Sets all transformation fields to "&nbsp;" and all integer fields to zero.
	 *  This provides `blanking out' information when no property is loaded.
	 */
	@Override
	protected void clearValues() {
		// Each field is reset to the same value as its declaration, so a cleared bean renders like
		// a freshly built one. ssdn is inherited, and theProperty and isReading are not touched
		// here.
		dataSize = 0;
		maxArraySize = 0;
		atomicSize = 0;
		ftd = "&nbsp;";
		addrMode = "&nbsp;";
		rawReading = "&nbsp;";
		units = "&nbsp;";
		minValue = "&nbsp;";
		maxValue = "&nbsp;";
		crate = "&nbsp;";
		slot = "&nbsp;";
		channel = "&nbsp;";
		madc = "&nbsp;";
		priUnits = "&nbsp;";
		comUnits = "&nbsp;";
		priIndex = "&nbsp;";
		comIndex = "&nbsp;";
		display = "&nbsp;";
		notation = "&nbsp;";
		inputLength = 0;
		motorCtr = "&nbsp;";
		conSet = "&nbsp;";
		snapShot = "&nbsp;";
		priTransform = "&nbsp;";
		comTransform = "&nbsp;";
		c1 = 0;
		c2 = 0;
		c3 = 0;
		c4 = 0;
		c5 = 0;
		c6 = 0;
		blockInfo = "&nbsp;";
		pdbInfo = "&nbsp;";
		ssdn = "&nbsp;";
	}

	// Get methods for the ReadSet_Bean's fields.

	public int getDataSize() { return dataSize; } 
	public int getMaxArraySize() { return maxArraySize; } 
	public int getAtomicSize() { return atomicSize; } 
	public String getFtd() { return ftd; } 
	public String getAddrMode() { return addrMode; } 
	public String getRawReading() { return rawReading; } 
	/**
	 * rawReading and units are the only fields with setters; getHtml reads neither and uses its
	 * own empty inputs for these values.
	 */
	public void setRawReading (String rawReading) { this.rawReading = rawReading; }
	public String getUnits() { return units; } 
	public void setUnits (String units) { this.units = units; }
	public String getMinValue() { return minValue; } 
	public String getMaxValue() { return maxValue; } 
	public String getCrate() { return crate; } 
	public String getSlot() { return slot; } 
	public String getChannel() { return channel; } 
	public String getMadc() { return madc; } 
	public String getPriUnits() { return priUnits; } 
	public String getComUnits() { return comUnits; } 
	public String getPriIndex() { return priIndex; } 
	public String getComIndex() { return comIndex; } 
	public String getDisplay() { return display; } 
	public String getNotation() { return notation; } 
	public int getInputLength() { return inputLength; } 
	public String getMotorCtr() { return motorCtr; } 
	public String getConSet() { return conSet; } 
	public String getSnapShot() { return snapShot; } 
	public String getPriTransform() { return priTransform; } 
	public String getComTransform() { return comTransform; } 
	public double getC1() { return c1; } 
	public double getC2() { return c2; } 
	public double getC3() { return c3; } 
	public double getC4() { return c4; } 
	public double getC5() { return c5; } 
	public double getC6() { return c6; } 
	public String getBlockInfo() { return blockInfo; } 
	public String getPdbInfo() { return pdbInfo; } 
	public DeviceProperty getTheProperty() { return theProperty; } 
	public boolean isReadBean() { return isReading; } 
	/**
	 * Raw limits from the switch in dumpProperty, before conversion to engineering units.
	 */
	public int getMinimum() { return minimum; } 
	public int getMaximum() { return maximum; } 

	/**
	 *  Builds a table representing the ReadSet_Bean.
	 *  @param compact If true, no space between cells.
	 *  @return A String containing the HTML text representing this bean.
	 */
	public  String getHtml (boolean compact) {
		// Field values go into the HTML as they are, so "&nbsp;" renders as an empty cell.
		StringBuffer buffer = new StringBuffer();

		// <FORM> and first <TABLE> tags.
		buffer.append ("<form name=\"read\" METHOD=\"POST\">\n");
		// compact removes cell padding and spacing, and the second table repeats the same choice.
		if (compact == false)
			buffer.append ("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
		else
			buffer.append ("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
		// Header
		buffer.append ("    <tr>\n");
		// The header spans one plus seven columns, matching the eight cells in each data row of
		// this table.
		buffer.append ("        <th COLSPAN=1 CLASS=\"DataColumn1\">"+ (isReading ? "Reading Block" : "Setting Block") + "</th>\n");
		buffer.append ("        <th COLSPAN=7 CLASS=\"DataColumn3\">" + blockInfo + "</th>\n");
		buffer.append ("    </tr>\n");
		
		buffer.append ("    <tr>\n");
		buffer.append ("        <td WIDTH=\"15%\" CLASS=\"Label\">SSDN</td>\n");
		buffer.append ("        <td WIDTH=\"37.5%\" CLASS=\"Data\" COLSPAN=3>" + ssdn + "</td>\n");
		buffer.append ("        <td WIDTH=\"10%\" CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td WIDTH=\"14%\">&nbsp;</td>\n");
		buffer.append ("        <td WIDTH=\"11%\" CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td WIDTH=\"12.5\">&nbsp;</td>\n");
		buffer.append ("    </tr>\n");
		
		buffer.append ("    <tr>\n");
		buffer.append ("        <td WIDTH=\"15%\" CLASS=\"Label\">Default Size</td>\n");
		buffer.append ("        <td WIDTH=\"13.5%\" CLASS=\"Data\">" + dataSize + "</td>\n");
		buffer.append ("        <td WIDTH=\"24%\" CLASS=\"Label\" COLSPAN=2>Maximum Array Size</td>\n");
		buffer.append ("        <td WIDTH=\"10%\" CLASS=\"Data\" COLSPAN=1>" + maxArraySize + "</td>\n");
		buffer.append ("        <td WIDTH=\"11%\" CLASS=\"Label\" colspan=2>Atomic Size</td>\n");
		buffer.append ("        <td WIDTH=\"12.5%\" CLASS=\"Data\" COLSPAN=1>" + atomicSize + "</td>\n");
		buffer.append ("    </tr>\n");
		
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">FTD</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + ftd + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\" COLSPAN=2>Address Mode</td>\n");
		buffer.append ("        <td CLASS=\"Data\" COLSPAN=1>" + addrMode + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td>&nbsp;</td>\n");
		buffer.append ("    </tr>\n");
		
		buffer.append("    <tr>\n");
		buffer.append("        <td CLASS=\"Label\">"+ (isReading ? "Raw Reading" : "Raw Setting" ) + "</td>\n");
		// Input names join id_0_ with a property suffix; rrhex or rshex here matches the first
		// entry passed to setProperties below. The inputs start empty and read-only.
		buffer.append("        <td COLSPAN=3><input type=text class='DTextUp' value='' name='"
						+ (isReading ? "id_0_rrhex" : "id_0_rshex") + "' readonly=true></td>\n");
		buffer.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td>&nbsp;</td>\n");
		buffer.append("        <td CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append("        <td>&nbsp;</td>\n");
		buffer.append("    </tr>\n");
		
		buffer.append("    <tr>\n");
		buffer.append("        <td CLASS=\"Label\" COLSPAN=2>" + (isReading ? "Reading" : "Setting") + "-Engineering Units</td>\n");
		buffer.append("        <td COLSPAN=2><input type=text value='' class='DTextUp' name='" 
						+ (isReading ? "id_0_r" : "id_0_s") + "' readonly=true>");
		buffer.append("        </td>\n");
		buffer.append("        <td><input type=text value='' class='DText' name='" 
						+ (isReading ? "id_0_r_units" : "id_0_s_units") + "' readonly=true></td>\n");
	
		buffer.append("        <td>&nbsp;</td>\n");
		// Only a setting bean gets the DB Setting submit button; for a reading bean the cell holds
		// just a non-breaking space.
		buffer.append("        <td COLSPAN=2 ALIGN=\"RIGHT\">&nbsp;" 
						+ (isReading ? "" : "<input TYPE=\"submit\" NAME=\"dbSetting\" VALUE=\"DB Setting\">")  + "</td>\n");
		buffer.append("    </tr>\n");
		
		buffer.append("    <tr>\n");
		buffer.append("        <td CLASS=\"Label\">Min Value</td>\n");
		buffer.append("        <td CLASS=\"Data\" COLSPAN=3>" + minValue + "</td>\n");
		buffer.append("        <td CLASS=\"Label\" COLSPAN=1>Max Value</td>\n");
		buffer.append("        <td CLASS=\"Data\" COLSPAN=3>" + maxValue + "</td>\n");
		buffer.append("    </tr>\n");
		
		buffer.append("    <tr>\n");
		buffer.append("        <td CLASS=\"Label\">Crate</td>\n");
		buffer.append("        <td CLASS=\"Data\">" + crate + "</td>\n");
		buffer.append("        <td CLASS=\"Label\" width=10%>Slot</td>\n");
		buffer.append("        <td CLASS=\"Data\" width=14%>" + slot + "</td>\n");
		buffer.append("        <td CLASS=\"Label\">Channel</td>\n");
		buffer.append("        <td CLASS=\"Data\">" + channel + "</td>\n");
		buffer.append("        <td CLASS=\"Label\">MADC</td>\n");
		buffer.append("        <td CLASS=\"Data\">" + madc + "</td>\n");
		buffer.append("    </tr>\n");
		
		buffer.append("</table>\n");
	
		// Second <TABLE> tag, second set of data.
		if (compact == false)
			buffer.append ("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\">\n");
		else
			buffer.append ("<table bgcolor=\"#FFFFCC\" WIDTH=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
		buffer.append ("    <tr>\n");
		// The second table uses six columns: each row holds three label and data pairs, with the
		// header spanning one plus five.
		buffer.append ("        <th CLASS=\"DataColumn1\" COLSPAN=1>" + (isReading ? "Reading" : "Setting")  + " PDB</th>\n");
		buffer.append ("        <th CLASS=\"DataColumn3\" COLSPAN=5>" + pdbInfo + "</th>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\" WIDTH=\"22%\">Primary Units</td>\n");
		// A null or whitespace-only unit string is replaced by "&nbsp;" so the cell still renders.
		buffer.append ("        <td CLASS=\"Data\" WIDTH=\"13%\">" + 
							(priUnits != null && !priUnits.trim().equals("") ? priUnits : "&nbsp;") + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\" WIDTH=\"19%\">Transform Index</td>\n");
		buffer.append ("        <td CLASS=\"Data\" WIDTH=\"13%\">" + priIndex + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\" WIDTH=\"16%\">Display</td>\n");
		buffer.append ("        <td CLASS=\"Data\" WIDTH=\"17%\">" + display + "</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">Common Units</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + 
							(comUnits != null && !comUnits.trim().equals("") ? comUnits : "&nbsp;") + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">Transform Index</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + comIndex + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">Notation</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + notation + "</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">Input Length</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + inputLength + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">Motor Controller</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + motorCtr + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">Con Set</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + conSet + "</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">Primary Transform</td>\n");
		buffer.append ("        <td CLASS=\"Data\" COLSPAN=3>" + priTransform + "</td>\n");
		// The Test Scaling button appears for both reading and setting beans and submits the same
		// form, named read.
		buffer.append ("        <td COLSPAN=2 align=\"right\"><input TYPE=\"submit\" NAME=\"testScaling\" VALUE=\"Test Scaling\"></td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">Common Transform</td>\n");
		buffer.append ("        <td CLASS=\"Data\" COLSPAN=3>" + comTransform + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">&nbsp;</td>\n");
		buffer.append ("        <td>&nbsp;</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">C1</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c1 + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">C2</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c2 + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">C3</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c3 + "</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("    <tr>\n");
		buffer.append ("        <td CLASS=\"Label\">C4</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c4 + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">C5</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c5 + "</td>\n");
		buffer.append ("        <td CLASS=\"Label\">C6</td>\n");
		buffer.append ("        <td CLASS=\"Data\">" + c6 + "</td>\n");
		buffer.append ("    </tr>\n");
		buffer.append ("</table>\n");
		buffer.append ("</FORM>\n");

		// Generate the Javascript code.
		if (theProperty != null) {
			// The script is emitted only for a loaded property. setFormStr names the form built
			// above, and setProperties lists the suffixes of its three inputs, for example rrhex,
			// r and r_units for a reading bean.
			buffer.append ("<script language='Javascript'>\n");
			buffer.append ("    handle_onload();\n");
			buffer.append ("    setFormStr('document.read');\n");
			buffer.append ("    setDevices(\"" + theProperty.getDeviceName() + "\");\n");
			buffer.append ("    setProperties(\"" + (isReading ? "rrhex,r,r_units" : "rshex,s,s_units") + "\");\n");
			buffer.append ("    start();\n");
			buffer.append ("</script>\n");
		}
		
		return buffer.toString();
	}

	/**
	 * Prints to standard output only while the static classBugs flag is true; it is declared true,
	 * so output stays on until some code clears it.
	 */
	public static void pt (String message) {
		if (classBugs == true)
			System.out.println (message);
	}

	/**
	 * Field defaults mirror clearValues: zero for numbers and "&nbsp;" for text, so getHtml shows
	 * empty cells before any load.
	 */
	private int dataSize = 0;
	private int maxArraySize = 0;
	private int atomicSize = 0;
	private String ftd = "&nbsp;";
	private String addrMode = "&nbsp;";
	private String rawReading = "&nbsp;";
	private String units = "&nbsp;";
	private String minValue = "&nbsp;";
	private String maxValue = "&nbsp;";
	private String crate = "&nbsp;";
	private String slot = "&nbsp;";
	private String channel = "&nbsp;";
	private String madc = "&nbsp;";
	private String priUnits = "&nbsp;";
	private String comUnits = "&nbsp;";
	private String priIndex = "&nbsp;";
	private String comIndex = "&nbsp;";
	private String display = "&nbsp;";
	private String notation = "&nbsp;";
	private int inputLength = 0;
	private String motorCtr = "&nbsp;";
	private String  snapShot = "&nbsp;";
	private String priTransform = "&nbsp;";
	private String comTransform = "&nbsp;";
	private double c1 = 0;
	private double c2 = 0;
	private double c3 = 0;
	private double c4 = 0;
	private double c5 = 0;
	private double c6 = 0;
	private String blockInfo = "&nbsp;";
	private String pdbInfo = "&nbsp;";
	/**
	 * Kept as ints so the 4-byte integer case can hold Integer.MIN_VALUE and Integer.MAX_VALUE
	 * exactly before scaling.
	 */
	private int minimum = 0;
	private int maximum = 0;
	private String conSet = "&nbsp;";

	/**
	 * Static, so one flag is shared by every instance; it gates only the output of pt.
	 */
	public static boolean classBugs = true;

}
