package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.DebugPrint;

/**
 Emittance data holder for the 36 bunch values of one set, along with their
 array of quality. Date and statistics are inherited from OSDAVariable36BunchData.
 */
public class EmittanceData extends OSDAVariable36BunchData {
   
    //**************************************************************************
    //                          C O N S T R U C T O R
    //**************************************************************************
    
    /** EmittanceData empty constructor. 
     */
    public EmittanceData() {
       super();
       init();
       // The parent copies the fields first; init then sets ourName from the runtime class.
       DebugPrint.print(40, this);
    }
   
    /** EmittanceData constructor from another EmittanceData */
    public EmittanceData(EmittanceData ed) {

       super(ed);
       
       init();
       
       DebugPrint.print(40, this);

    }
    
    /** EmittanceData constructor from an OSDAVariable36BunchData */
    public EmittanceData(OSDAVariable36BunchData ed) {

       super(ed);
       
       init();
       
       DebugPrint.print(40, this);

    }

    /**
     * For example, "gov.velvetro.controls.applications.osdaphysics.EmittanceData" gives
     * "EmittanceData". A subclass gets its own simple name.
     */
    private void init() {
	
    	String fullName = this.getClass().getName();

    	ourName = fullName.substring(fullName.lastIndexOf(".") + 1);
    }


    //**************************************************************************
    //                              M E T H O D S        
    //**************************************************************************

    
    /** Sets the bunch emittance values and recomputes the statistics.
     */
    public void setBunchEmittanceValues(double[] argBunchEmittanceValues) {
       // The statistics are recomputed on every set so that the average and sigma always match the
       // values.
       setBunchDataValues(argBunchEmittanceValues);
       computeStats();
    }

    /** Returns the array field bunchDataValues.
     */
    public double[] getBunchEmittanceValues(){
        return getBunchDataValues();
    }
    
    /** Returns one element of the bunch data values.
     */
    public double getBunchEmittanceValue(int nn){
        return getBunchDataValue(nn);
    }

    /** Returns the bunch emittance statistical average */
    public double getBunchEmittanceAverage() {
       return getBunchDataAverage();
    }
    
    /** Returns the bunch emittance statistical sigma */
    public double getBunchEmittanceSigma() {
       return getBunchDataSigma();
    }

    /** Sets the array field bunchDataQuality.
     */
    public void setBunchEmittanceQuality(int[] argBunchEmittanceQuality) {
       // Setting the quality does not recompute the statistics.
       setBunchDataQuality(argBunchEmittanceQuality);
    }

    /** Returns the array field bunchDataQuality.
     */
    public int[] getBunchEmittanceQuality(){
        return getBunchDataQuality();
    }
    
    /** Returns one element of the bunch data quality.
     */
    public int getBunchEmittanceQuality(int nn){
        return getBunchDataQuality(nn);
    }
}
