package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

/** 
 * Class for managing (getting/setting) the fields of a BPM database record.
 */

public class PbarDebuncher53MhzBPM10DataBaseRecord {  
	
	/**
	 * These defaults are what retrieveDataBaseRecord returns when the selected number has no rows.
	 */
	private int recordNumber = 0;
	/**
	 * writeDataBaseRecord always stores 0 here; the value is read from column 4 of the header
	 * table.
	 */
	private int recordProtection = 0;
	private String recordTitle = new String();
	private String recordDateTime = new String();
	/**
	 * There are 40 entries, in the column order of the table after the record number.
	 */
	private float[] bpmPositions = new float[40];
	private float[] bpmIntensities = new float[40];

	
 	/**
	* Class constructor for the PbarDebuncher53MhzBPM10DataBaseRecord.
	*/
	public PbarDebuncher53MhzBPM10DataBaseRecord () {

	}
	
 	/**
	* Get the records data fields.
 	* @return record number
	*/

	public int getRecordNumber( ) {
 	    return this.recordNumber;		
	}

 	/**
	* Get the records data fields.
 	* @return record protection
	*/

	public int getRecordProtection( ) {
 	    return this.recordProtection;		
	}

 	/**
	* Get the records data fields.
 	* @return record title
	*/

	public String getRecordTitle( ) {
 	    return this.recordTitle;		
	}

 	/**
	* Get the records data fields.
 	* @return record date and time
	*/

	public String getRecordDateTime( ) {
 	    return this.recordDateTime;		
	}

 	/**
	* Get the records data fields.
 	* @return bpm positions
	*/

	public float[] getBpmPositions( ) {
 	    // The stored array is returned, not a copy, so writes into it alter this record.
 	    return this.bpmPositions;		
	}

 	/**
	* Get the records data fields.
 	* @return bpm intensities
	*/

	public float[] getBpmIntensities( ) {
 	    return this.bpmIntensities;		
	}

	/**
  	* Set the record data fields.
 	* @param recordNumber updated record number passed as an argument
   	*/
 
	public void setRecordNumber(int recordNumber) {
 		this.recordNumber = recordNumber;
 	}

 	/**
	  * Set the record data fields.
 	* @param recordProtection updated record protection passed as an argument
   	*/

	public void setRecordProtection(int recordProtection) {
 		this.recordProtection = recordProtection;
 	}

	 /**
  	* Set the record data fields.
 	* @param recordTitle updated record title passed as an argument
   	*/

	public void setRecordTitle(String recordTitle) {
 		this.recordTitle = recordTitle;
 	}

	 /**
  	* Set the record data fields.
 	* @param recordDateTime updated record date and time passed as an argument
   	*/

	 public void setRecordDateTime(String recordDateTime) {
 		this.recordDateTime = recordDateTime;
 	}

	 /**
  	* Set the record data fields.
 	* @param bpmPositions updated bpm positions passed as an argument
   	*/

	 public void setBpmPositions(float[] bpmPositions) {
 		// The setters store the reference as given, with no copy and no length check.
 		this.bpmPositions = bpmPositions;
 	}

	 /**
  	* Set the record data fields.
 	* @param bpmIntensities updated bpm intensities passed as an argument
   	*/

	 public void setBpmIntensities(float[] bpmIntensities) {
 		this.bpmIntensities = bpmIntensities;
 	}
}
