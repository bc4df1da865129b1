package gov.velvetro.controls.applications.osdaphysics;

/** Interface <code>EmittanceInterface</code> defines methods for the emittance fetching, 
 * processing and correction. 
 *
 */
public interface EmittanceInterface {
   
    /** Gets raw emittance variable data strictly from the Store 
     * @return true if data for raw emittance were succesfully fetched
     */
    boolean fetchFrontEndDataForRawEmittance();

 
    /** Gets corrected emittance variable data strictly from the Store. 
     * @return true if corrected emittance data are meaningful
     */
    boolean fetchFrontEndDataForCorrectedEmittance();

    /** Validates emittance after the corrections. 
     * @return true if the emittance data pass the validation criteria. 
     */
    boolean validateData();

    /** Returns the raw emittance data of one set. 
     * @return an EmittanceData object for a given set number
     */
    EmittanceData getRawData(int setNumber);

    /** Returns all raw emittance data at once. 
     * @return an array containing EmittanceData object for all the sets
     */
    EmittanceData[] getRawData();

    /** Sets callibration constants as either default or those from data base. 
     * @return true if the callibration constants were set successfully
     */
    boolean setCallibrationConstans();

    /** Generates corrected data from the raw emittance data and callibration constants. 
     * @return true if the generation was successful
     */
    boolean generateCorrectedData();

    /** Returns the corrected emittance data of one set. 
     * @return an EmittanceData object for a given set number
     */
    EmittanceData getCorrectedData(int setNumber);

    /** Returns all corrected emittance data at once. 
     * @return an array containing EmittanceData object for all the sets
     */
    EmittanceData[] getCorrectedData();

    /** Returns the number of sets for this derivative 
     * @return number of sets
     */
    int getNumberOfSets();
}
