package gov.velvetro.controls.applications.osdaphysics;

/** Accelerator Parameter Object
 *
 */
public class AccelPar {

    private String machName;
    protected int harmonic;
    protected double revFreq;
    protected double slipFactor;
    protected double voltage;
    protected double energy;
    protected double sbdCabAtt;
    
    // proton mass
    protected final static double PROTON_MASS = 938.27199800e6;    // in eV
    
    /**
     * The name is set to "undefined"; all numeric parameters keep the default 0.
     */
    public AccelPar () {
        machName = "undefined";
    }

    /**
     * Voltage comes before slip factor in the arguments, unlike the field order above. Callers
     * must pass volt, then slip.
     */
    public AccelPar (String aName, int harm, double rev, double volt, double slip, double e, double sbd) {
        
        machName = aName;
        harmonic = harm;
        revFreq = rev;
        voltage = volt;
        slipFactor = slip;
        energy = e;
        sbdCabAtt = sbd;
        
    }

    /** getEnergy method returns energy for which the information is precise
    *
    *@return double  energy
    */
   public double getEnergy() {
        
    return energy;

   }


   
 /** getHarmonic method returns harmonic
   *
   *@return int 		harmonic 		harmonic number
   */
  public int getHarmonic() {
        
   return harmonic;

  }


  /** getRevFreq method returns revFreq
  *
  *@return double 		rev.frequency
  */
 public double getRevFreq() {
       
  return revFreq;

 }


 /** getVoltage method returns voltage
   *
   *@return double 		voltage
   */
  public double getVoltage() {
        
   return voltage;

  }


  /** getSlipFactor method returns slipFactor
   *
   *@return double 		slip factor
   */
  public double getSlipFactor() {
        
   return slipFactor;

 }


 /** getSBDAttenFac method returns SBD attenuation factor
   *
   *@return double 	SBD Cable attenuation factor
   */
  public double getSBDAttenFac() {
    
    return sbdCabAtt;

 }
 
 

}
