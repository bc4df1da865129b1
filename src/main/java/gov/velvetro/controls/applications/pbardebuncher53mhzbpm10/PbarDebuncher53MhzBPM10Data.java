package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

/** 
 * Class for managing (getting/setting) the data from the BPM sections of Pbar system.
 */

public class PbarDebuncher53MhzBPM10Data {  

	/**
	 * Each array holds a single row, which callers index as [0][i]. Per-plane arrays are 20 wide
	 * and combined arrays are 40 wide.
	 */
	private double horizontalBpmPositions[][] = new double[1][20];
	private double verticalBpmPositions[][] = new double[1][20];
	private double horizontalBpmIntensities[][] = new double[1][20];
	private double verticalBpmIntensities[][] = new double[1][20];
	/**
	 * writeDataBaseRecord reads all 40 entries of row 0, so a narrower array stored here makes
	 * that method throw ArrayIndexOutOfBoundsException.
	 */
	private double allBpmPositions[][] = new double[1][40];
	private double allBpmIntensities[][] = new double[1][40];
	
 	/**
	* Get the BPM data arrays.
 	* @return horizontal bpm position data array
	*/

	public double[][] getHorizontalBpmPositions( ) {
 	    // The getters return the stored array itself, not a copy, so a caller writing into it
 	    // changes this object's data.
 	    return this.horizontalBpmPositions;		
	}
 
  	/**
  	* Get the BPM data arrays.
  	* @return vertical bpm position data array
  	*/
 
 	public double[][] getVerticalBpmPositions( ) {
  	    return this.verticalBpmPositions;		
 	}

  	/**
  	* Get the BPM data arrays.
  	* @return horizontal bpm intensity data array
  	*/
  
  	public double[][] getHorizontalBpmIntensities( ) {
  	    return this.horizontalBpmIntensities;		
  	}

   	/**
   	* Get the BPM data arrays.
   	* @return vertical bpm intensity data array
   	*/
   
   	public double[][] getVerticalBpmIntensities( ) {
   	    return this.verticalBpmIntensities;		
   	}

    	/**
    	* Get the BPM data arrays.
    	* @return all bpm position data array
    	*/
    
    	public double[][] getAllBpmPositions( ) {
    	    return this.allBpmPositions;		
    	}

     	/**
     	* Get the BPM data arrays.
     	* @return all bpm intensity data array
     	*/
     
     	public double[][] getAllBpmIntensities( ) {
     	    return this.allBpmIntensities;		
     	}

      	/**
      	* Set the BPM data arrays.
        * @param horizontalBpmPositions horizontal bpm position data array passed as an argument
      	*/
      
      	public void setHorizontalBpmPositions(double[][] horizontalBpmPositions) {
      		// The setters keep the caller's reference, so later changes by the caller show through
      		// here. A null is accepted here and fails only when the array is read.
      		this.horizontalBpmPositions = horizontalBpmPositions;
      	}

       	/**
       	* Set the BPM data arrays.
        * @param verticalBpmPositions vertical bpm position data array passed as an argument
       	*/
       
       	public void setVerticalBpmPositions(double[][] verticalBpmPositions) {
       		this.verticalBpmPositions = verticalBpmPositions;
       	}

        	/**
        	* Set the BPM data arrays.
        	* @param horizontalBpmIntensities horizontal bpm intensity data array passed as an argument
        	*/
        
        	public void setHorizontalBpmIntensities(double[][] horizontalBpmIntensities) {
        		this.horizontalBpmIntensities = horizontalBpmIntensities;
        	}

         	/**
         	* Set the BPM data arrays.
       		 * @param verticalBpmIntensities vertical bpm  intensity data array passed as an argument
         	*/
         
         	public void setVerticalBpmIntensities(double[][] verticalBpmIntensities) {
         		this.verticalBpmIntensities = verticalBpmIntensities;
         	}

          	/**
          	* Set the BPM data arrays.
       		 * @param allBpmPositions all bpm position data array passed as an argument
          	*/
          
          	public void setAllBpmPositions(double[][] allBpmPositions) {
          		this.allBpmPositions = allBpmPositions;
          	}

           	/**
         	 * Set the BPM data arrays.
       		  * @param allBpmIntensities all bpm intensity data array passed as an argument
           	*/
           
           	public void setAllBpmIntensities(double[][] allBpmIntensities) {
           		this.allBpmIntensities = allBpmIntensities;
           	}
 
}
