/*
 * Base for the lattice elements: it keeps a list of named, string-valued attributes filled from an
 * XML tag, plus a previous and a last cell number. A subclass constructor registers its attributes
 * with addAttribute, calls readXmlTag, then sets the cell range. That range drives
 * addCellsTodistDumpList and the "Last Cell" text from addLastCellComment. checkForD44Variable
 * lets a numeric attribute instead name a logged variable, which is fetched for a given date.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.elements;

import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.DistributionDump;
import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlException;
import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;
import gov.velvetro.controls.applications.Linac.Probe750.utilities.QuickD44Var;

import java.util.ArrayList;
import java.util.Date;

public class Element {
	/**
	 * Taken from the line.separator system property, so output uses the platform's line endings.
	 */
	static final String newline = System.getProperty("line.separator");
	private ArrayList<Attribute> attributeList;
	private int previousCellNumber;
	private int lastCellNumber;
    SimpleXmlReader elementTag;
	
	public Element( SimpleXmlReader element ) {
		attributeList = new ArrayList<Attribute>();
		// -1 for both means no cells: addCellsTodistDumpList loops from 0 to -1 and adds nothing
		// until a subclass sets the range.
		previousCellNumber = -1;
		lastCellNumber = -1;
		addAttribute("type", null, "String");
		addAttribute("outputFlag", null, "boolean");
		addAttribute("logger", null, "String");
		addAttribute("logInt", null, "String");
		addAttribute("name", null, "String");
		elementTag = element;
		
	}
	
	public void addCellsTodistDumpList( ArrayList<DistributionDump> distList, int structureNumber ) {
		// Adds one dump per cell from previous+1 to last, inclusive. Example: previous 4 and last
		// 6 add dumps for cells 5 and 6.
		for( int cell=(previousCellNumber+1); cell<=lastCellNumber; cell++ ) {
			boolean outputFlag = false;
			if( "true".equals(getAttribute("outputFlag").getValue()) )
				outputFlag = true;
			DistributionDump distDump1 = new DistributionDump( structureNumber,
	                                                           cell, 
	                                                           getAttribute("type").getValue(),
	                                                           outputFlag,
	                                                           getAttribute("name").getValue() );
            distList.add(distDump1);
		}
	}

	
	public SimpleXmlReader getElementTag() {
        return elementTag;
	}

	public void setElementTag( SimpleXmlReader element ) {
        this.elementTag = element;
	}

	
	public int getPreviousCellNumber() {
		return previousCellNumber;
	}
	
	public void setPreviousCellNumber( int cell ) {
		previousCellNumber = cell;
	}
	
	public void addAttribute( String name, String value, String type ) {
		attributeList.add( new Attribute(name,value,type) );
	}
	
    public int getLastCellNumber() {
		return lastCellNumber;
	}


	public void setLastCellNumber(int lastCellNumber) {
		this.lastCellNumber = lastCellNumber;
	}

    public String addLastCellComment( String line, int maximumLength )
    {
    	int length = line.length();
    	String comment = "";
        // Pads with spaces so the comment starts at index maximumLength: a 60-character line with
        // maximum 70 gets 10 spaces. Lines that are already that long get none. Only the comment
        // is returned, and callers append it.
        if( length < maximumLength ) {
        	for( int i=(length+1); i<=maximumLength; i++ ) {
        		comment = comment + " ";
        	}
        }
        comment = comment + ";Last Cell = " + Integer.toString(getLastCellNumber()) +
                            " Name = " + getAttribute("name").getValue();
        return comment;
    }

    
	public int numAttributes() {
		return attributeList.size();
	}

	/**
	 * Only attributes registered before this call are read, so addAttribute must come first. A
	 * lookup that throws SimpleXmlException leaves that value null.
	 */
	public void readXmlTag( SimpleXmlReader element ) {
		for( int i=0; i<numAttributes(); i++ ) {
			Attribute attribute = getAttribute(i);
			String name = attribute.getName();
			try {
			    String value = element.attribute(name);
			    attribute.setValue(value);
	        } catch ( SimpleXmlException e ) {
	        	attribute.setValue(null);
	        }
        }
	}
	
	public Attribute getAttribute( int i ) {
        return attributeList.get(i);
	}
	
	/**
	 * Linear search that returns the first match, so when a name is registered twice the earliest
	 * entry wins. Returns null when no attribute has the name.
	 */
	public Attribute getAttribute( String name ) {
		for( int i=0; i<numAttributes(); i++ ) {
			Attribute attribute = getAttribute(i);
			if( attribute.getName().equals(name) ) {
				return attribute;
			}
        }	
		return null;
	}

	
	public double checkForD44Variable( String name, Date date ) throws Exception {
		// logInterval defaults to 10; a set logInt must parse as an integer.
		int logInterval = 10;
		String logInt = getAttribute("logInt").getValue();
		if( logInt != null ) 
			logInterval = Integer.parseInt(logInt);
		String valueString = getAttribute(name).getValue();
		double value = 0.0;
		// A numeric string is used directly. Text that fails parsing is treated as a variable name
		// and fetched through QuickD44Var, with the logger attribute, the given date and the
		// interval. Double.parseDouble throws NullPointerException for a null value, and this
		// catch does not take it.
		try {
			value = Double.parseDouble(valueString);
		} catch (NumberFormatException e) {
			String loggerName = getAttribute("logger").getValue();
			QuickD44Var quickD44Var = new QuickD44Var( valueString, loggerName );
			quickD44Var.retrieveData(date, logInterval);
			value = quickD44Var.getD44Data();
		}
		return value;
	}
}
