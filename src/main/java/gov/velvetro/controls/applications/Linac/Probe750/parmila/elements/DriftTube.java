/*
 * Builds a drift-tube tank block from one XML element: the "dtl" parameter line, an SFDATA table
 * and the tank's quadrupole changes, closed by output and linout commands. The constructor
 * registers the attributes, reads them from the tag and parses ntank. It then reads the SFDataLine
 * children and the child Elements of type changeDriftTubeQuad. Each such quad is placed at its own
 * cell and appended to the caller's distribution-dump list under this structure number, so the
 * list grows during construction. parmillaCommand later asks each quad for its lines in tag order.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.DistributionDump;
import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;

import java.util.ArrayList;
import java.util.Date;

public class DriftTube extends Element {
	/**
	 * Rows of the SFDATA table, in the order of the SFDataLine tags.
	 */
	ArrayList<SFDataLine> sfData;
	/**
	 * Quad changes for this tank, in tag order; each keeps the tank number and date it was given.
	 */
	ArrayList<ChangeDriftTubeQuad> changeDriftTubeQuad;
	Date date;
	int ntank;
	int istructure;

 	public DriftTube( Date date, int structureNumber, SimpleXmlReader element, ArrayList<DistributionDump> distList )
	throws Exception {
		super(element);
		sfData = new ArrayList<SFDataLine>();
		changeDriftTubeQuad = new ArrayList<ChangeDriftTubeQuad>();
		ntank = 0;
		istructure = 0;
		addAttribute("ntank", null, "int");
        addAttribute("Wfinal", null, "double");
        addAttribute("phiS", null, "double");
        addAttribute("Eo", null, "double");
        addAttribute("Ctilt", null, "double");
        addAttribute("E0Max", null, "double");
        addAttribute("Dz", null, "double");
        addAttribute("Dphi", null, "double");
        addAttribute("C0", null, "double");
        addAttribute("C1", null, "double");
        addAttribute("QL", null, "double");
        addAttribute("lat", null, "int");
        addAttribute("Qstart", null, "int");
        addAttribute("QEnd", null, "int");
        addAttribute("Dze", null, "double");
        addAttribute("Rb1", null, "double");
        addAttribute("Rb2", null, "double");
        addAttribute("NNBR", null, "int");
        addAttribute("Pmax", null, "double");
        addAttribute("NBlam", null, "int");
        addAttribute("Rtype", null, "int");
        addAttribute("DNphi", null, "double");
        addAttribute("Nstart", null, "int");
        addAttribute("Nend", null, "int");
        addAttribute("phiSmax", null, "double");
        // numCells is not part of the dtl line; it only fills the trailing output command.
        addAttribute("numCells", null, "int");      // for output command
        getAttribute("name").setValue("DriftTube");
        // date and istructure must be stored before readChangeQuads runs, since each quad keeps
        // the date to resolve its current later.
        this.date = date;
        this.istructure = structureNumber;       
        readXmlTag( element );
        // ntank is parsed before readChangeQuads because each quad copies it for its negative-tank
        // form. Missing or non-integer text makes parseInt throw.
        ntank = Integer.parseInt(getAttribute("ntank").getValue());
        readSFDataTable(element);
        readChangeQuads(element,distList);
	}


	private void readSFDataTable( SimpleXmlReader element ) throws Exception {
		SimpleXmlReader sfDataReader = element.tagsByName("SFDataLine");
		int numTags = sfDataReader.numChildTags();
		for( int i=0; i<numTags; i++ ) {
			sfData.add( new SFDataLine( sfDataReader.tag(i) ) );
		}
	}
	
	
	private void readChangeQuads( SimpleXmlReader element,  ArrayList<DistributionDump> distList ) throws Exception {
		// Only child tags named "Element" are scanned, and those whose type is not exactly
		// "changeDriftTubeQuad" are skipped.
		SimpleXmlReader ntReader = element.tagsByName("Element");
		int numTags = ntReader.numChildTags();
		for( int i=0; i<numTags; i++ ) {
			if( ntReader.tag(i).attribute("type").equals("changeDriftTubeQuad") ) {
				ChangeDriftTubeQuad changeDriftTubeQuad1 = new ChangeDriftTubeQuad( ntank, date, ntReader.tag(i) );
                // These calls set the same range the quad constructor already set, previous = cell
                // - 1 and last = cell. As a result addCellsTodistDumpList adds exactly one dump:
                // cell 7 gives one entry for cell 7.
                int previousCellNumber = changeDriftTubeQuad1.cell;
                changeDriftTubeQuad1.setPreviousCellNumber(previousCellNumber - 1);
                int lastCellNumber = changeDriftTubeQuad1.cell;
                changeDriftTubeQuad1.setLastCellNumber(lastCellNumber);
                changeDriftTubeQuad1.addCellsTodistDumpList(distList, istructure);
				changeDriftTubeQuad.add( changeDriftTubeQuad1);
			} 
		}	
	}
	
	public String parmillaCommand() throws Exception {
		String line = "dtl" + " " + Integer.toString(ntank);
		line = line + " " + getAttribute("Wfinal").getValue();
		line = line + " " + getAttribute("phiS").getValue();
		line = line + " " + getAttribute("Eo").getValue();
		line = line + " " + getAttribute("Ctilt").getValue();
		line = line + " " + getAttribute("E0Max").getValue();
		line = line + " " + getAttribute("Dz").getValue();
		line = line + " " + getAttribute("Dphi").getValue();
		line = line + " " + getAttribute("C0").getValue();
		line = line + " " + getAttribute("C1").getValue();
		line = line + " " + getAttribute("QL").getValue();
		line = line + " " + getAttribute("lat").getValue();
		line = line + " " + getAttribute("Qstart").getValue();
		line = line + " " + getAttribute("QEnd").getValue();
		line = line + " " + getAttribute("Dze").getValue();
		line = line + " " + getAttribute("Rb1").getValue();
		line = line + " " + getAttribute("Rb2").getValue();
		line = line + " " + getAttribute("NNBR").getValue();
		line = line + " " + getAttribute("Pmax").getValue();
		// A literal 0 always sits between Pmax and NBlam; no attribute supplies that field.
		line = line + " " + 0;
		line = line + " " + getAttribute("NBlam").getValue();
		line = line + " " + getAttribute("Rtype").getValue();
		line = line + " " + getAttribute("DNphi").getValue();
		line = line + " " + getAttribute("Nstart").getValue();
		line = line + " " + getAttribute("Nend").getValue();
		line = line + " " + getAttribute("phiSmax").getValue();
		line = line + newline;
		line = line + ";" + newline;
		line = line + "SFDATA" + newline;
		line = line + SFDataLine.printSFDataLineHeader();
		for( int i=0; i<sfData.size(); i++ ) {
			line = line + newline + sfData.get(i).printSFDataLine();
        }
		// Each SFDATA row is preceded by a newline. The negated tank number is appended to the end
		// of the last row, e.g. "   -3" for ntank 3; with no rows it follows the header directly.
		line = line + "   " + Integer.toString(-ntank) + newline + ";" + newline + ";";
		// A quad whose current must be looked up can throw, which is why this method declares
		// Exception.
		for( int i=0; i<changeDriftTubeQuad.size(); i++) {
			line = line + newline + changeDriftTubeQuad.get(i).parmillaCommand();
        }
		// Example: numCells 20 gives "output 2 1 1 20 1".
		line = line + newline + "output 2 1 1 " + getAttribute("numCells").getValue() + " 1";
		line = line + newline + "linout";
		return line;
	}
}
