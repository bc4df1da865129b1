/*
 * Holds lattice function values at one detector, either as a single alpha, beta and dispersion
 * triple or as horizontal and vertical components that may be coupled. getAlpha, getBeta and
 * getDispersion return copies taken from the plane selected by the horiz flag, or from horizontal
 * when no plane was given. Per-plane getters read the X1 slots for horizontal and the Y2 slots for
 * vertical. They add the second beta component only when coupled() finds both _betaX2 and _betaY1
 * set. Unset values stay NaN, and toString omits them.
 */
package gov.velvetro.controls.applications.storephysics;

public  class LatticeFunctions implements Cloneable {

  private static final double UND = 0./0.;
  
  /**
   * Copies of the selected plane's values, refreshed only by the constructors and
   * setCoupledValues.
   */
  private double theAlpha = Double.NaN;
  private double theBeta = Double.NaN;
  private double theDispersion = Double.NaN;

  /**
   * Every per-plane field starts as NaN, which marks it unset: coupled() tests _betaX2 and _betaY1
   * for NaN, and toString skips NaN entries.
   */
  private double _alphaX1 = Double.NaN;
  private double _alphaX2 = Double.NaN;
  private double _betaX1 = Double.NaN;
  private double _betaX2 = Double.NaN;
  private double _alphaY1 = Double.NaN;
  private double _alphaY2 = Double.NaN;
  private double _betaY1 = Double.NaN;
  private double _betaY2 = Double.NaN;
  private double _dispX = Double.NaN;
  private double _dispY = Double.NaN;
  private double _dspXp = Double.NaN;
  private double _dspYp = Double.NaN;
  
  private final int PLANE_UNDEF = 0;
  private final int PLANE_H = 1;
  private final int PLANE_V = 2;
  /**
   * Stays PLANE_UNDEF for the triple and pair constructors, and setCoupledValues and toString then
   * treat it as horizontal.
   */
  private int _plane = PLANE_UNDEF;
  private boolean _simple = false;


  /**
   * This constructor permits the definition of the alpha, beta, and dispersion lattice function at the detector.
   */
  public LatticeFunctions (double alpha, double beta, double dispersion){
    // Sets only the selected-plane values, so per-plane getters such as getBetaX return NaN.
    // toString then prints no values, only the preferred-plane line.
    theAlpha = alpha;
    theBeta  = beta;
    theDispersion = dispersion;
    _simple = true;
    } // end constructor
  
  public LatticeFunctions (double beta, double dispersion) {
    theAlpha = Double.NaN;
    theBeta  = beta;
    theDispersion = dispersion;
    _simple = true;
    }
  
  
  /**
   * This constructor allows defining only one plane and automatically fills in the
   * other plane with NaN's.
   */
  public LatticeFunctions (double alpha, double beta, double dispersion, boolean horiz) {
    // Horizontal input goes to the X1 slots and vertical input to the Y2 slots, the same slots
    // getBetaX and getBetaY read while uncoupled. For example, (0.5, 60, 2, false) makes getBetaY
    // and getBeta both 60, while getBetaX stays NaN.
    _plane = horiz? PLANE_H:PLANE_V;
    if (_plane == PLANE_H) {
      _alphaX1 = alpha;
      theAlpha = _alphaX1;
      _betaX1 = beta;
      theBeta = _betaX1;
      _dispX = dispersion;
      theDispersion = _dispX;
      }
    else {
      _alphaY2 = alpha;
      theAlpha = _alphaY2;
      _betaY2 = beta;
      theBeta = _betaY2;
      _dispY = dispersion;
      theDispersion = _dispY;
      }
    _simple = true;
    }
  
  public LatticeFunctions (double beta, double dispersion, boolean horiz) {
    this(Double.NaN, beta, dispersion, horiz);
    }
  
  
  public LatticeFunctions(
      double ah1, double bh1, double dh1, 
      double ah2, double bh2, double dhp, 
      double av1, double bv1, double dv1, 
      double av2, double bv2, double dvp,
      boolean horiz)
      {
    //Note that this is H/V-dependent
    _plane = (horiz?PLANE_H:PLANE_V);
    // The plane is set before this call because setCoupledValues picks the selected values from
    // it.
    setCoupledValues( ah1, bh1, dh1, 
                      ah2, bh2, dhp, 
                      av1, bv1, dv1, 
                      av2, bv2, dvp);
    }

  public LatticeFunctions (
      double bh1, double dh, double bh2, 
      double bv1, double dv, double bv2,
      boolean horiz)
      {
    _plane = horiz?PLANE_H:PLANE_V;
    // Alphas and dispersion derivatives become NaN, while dh and dv fill the horizontal and
    // vertical dispersions.
    setCoupledValues(Double.NaN, bh1, dh, Double.NaN, bh2, Double.NaN, Double.NaN, bv1, dv, Double.NaN, bv2, Double.NaN);
    }
  
  /**
   * Every value stays NaN. setCoupledValues can fill them later and will use this plane.
   */
  public LatticeFunctions(boolean horiz) {
    _plane = horiz? PLANE_H:PLANE_V;
    _simple = true;
    }
  
  public void setCoupledValues(
      double ah1, double bh1, double dh1,
      double ah2, double bh2, double dhp,
      double av1, double bv1, double dv1,
      double av2, double bv2, double dvp)
      {
  
    // All fields are assigned before getBetaX or getBetaY is read below, because those sums depend
    // on coupled() seeing the new _betaX2 and _betaY1. For example, bh1 50, bh2 5, bv1 3 and bv2
    // 100 on a vertical object give getBeta 103, but with bv1 NaN it would be 100.
    _alphaX1 = ah1;
    _betaX1 = bh1;
    _dispX = dh1;
    _alphaX2 = ah2;
    _betaX2 = bh2;
    _alphaY1 = av1;
    _betaY1 = bv1;
    _dispY = dv1;
    _alphaY2 = av2;
    _betaY2 = bv2;
    _dspXp = dhp;
    _dspYp = dvp;
    
    if ((_plane == PLANE_H) || (_plane == PLANE_UNDEF)){
      theAlpha = getAlphaX();
      theBeta = getBetaX();
      theDispersion = _dispX;
      }
    else if (_plane == PLANE_V) {
      theAlpha = getAlphaY();
      theBeta = getBetaY();
      theDispersion = _dispY;
      }
    _simple = false;
    }
  
  public Object clone(){
    try {
      // super.clone copies every instance field, and all are primitives, so the copy shares
      // nothing with the original. Because the class implements Cloneable, the catch branch is not
      // reached.
      return(super.clone());
      } 
    catch (java.lang.CloneNotSupportedException e) {
      System.out.println("Cloning not allowed in class LatticeFunction (?!)");
      return(this);
      }
    }
  
  
  private String addMeIn(String s, double d) {
    // Yields an empty string for NaN; otherwise it yields label, value, comma and space, e.g.
    // "BetaX= 55.0, ".
    String ret = "";
    if (!Double.isNaN(d)) ret = (s+d+", ");
    return ret;
    }
  
  public double getAlpha(){
    return(theAlpha);
    }
  public double getBeta(){
    return(theBeta);
    }
  public double getAlphaH(){
    return(_alphaX1);
    }
  public double getAlphaX(){
    return(_alphaX1);
    }
  public double getBetaH(){
    // When coupled, returns _betaX1 plus _betaX2, so a NaN _betaX1 makes the sum NaN; otherwise it
    // returns _betaX1 alone.
    if (coupled())
      return(_betaX1+_betaX2);
    else
      return(_betaX1);
    }
  public double getBetaX(){
    if (coupled())
      return(_betaX1+_betaX2);
    else
      return(_betaX1);
    }
  public double getAlphaY(){
    return(_alphaY2);
    }
  public double getAlphaV(){
    return(_alphaY2);
    }
  public double getBetaV(){
    if (coupled())
      return(_betaY1+_betaY2);
    else
      return(_betaY2);
    }  
  public double getBetaY(){
    if (coupled()) 
      return(_betaY1+_betaY2);
    else 
      return(_betaY2);
    }
  public double getBetaX1() {
    return(_betaX1);
    }
    
  public double getAlphaX1(){
    return(_alphaX1);
    }
  public double getBetaX2(){
    return(_betaX2);
    }
  public double getAlphaX2(){
    return(_alphaX2);
    }
  public double getBetaY1(){
    return(_betaY1);
    }

  public double getAlphaY1(){
    return(_alphaY1);
    }
  public double getBetaY2(){
    return(_betaY2);
    }
  public double getAlpha2V(){
    return(_alphaY2);
    }
  public double getDispersion(){
    return(theDispersion);
    }
  public double getDispersionX(){
    return(_dispX);
    }
  public double getDispersionY(){
    return(_dispY);
    }
  public double getDispersionXp(){
    return(_dspXp);
    }
  public double getDispersionYp(){
    return(_dspYp);
    }
  public boolean coupled(){
    // Coupling is judged from _betaX2 and _betaY1 alone, and both must be non-NaN. A
    // seven-argument object with bh2 or bv1 NaN is therefore uncoupled and uses only bh1 and bv2.
    return( (!Double.isNaN(_betaX2))  &&  (!Double.isNaN(_betaY1)));
    }
  
  public String toString(){
    StringBuffer text = new StringBuffer(1000);
    // The first line reports the combined per-plane values, whose beta includes the second
    // component when coupled. Raw components and dispersion derivatives appear only in the coupled
    // section.
    text.append(addMeIn("AlphaX= ", getAlphaX()));
    text.append(addMeIn("BetaX= ", getBetaX()));
    text.append(addMeIn("DispersionX= ", getDispersionX()));
    text.append(addMeIn("AlphaY= ", getAlphaY()));
    text.append(addMeIn("BetaY= ", getBetaY()));
    text.append(addMeIn("DispersionY= ", getDispersionY()));
    text.append("Preferred plane: ");
    if (_plane == PLANE_H)       text.append("H\n");
    else if (_plane == PLANE_V)  text.append("V\n");
    else                         text.append("Undefined, assume H\n");
    if (coupled()){
      text.append("Coupled lattice values that are defined:\n");
      text.append(addMeIn("alpha1X= ", _alphaX1)); 
      text.append(addMeIn("beta1X= ", _betaX1)); 
      text.append(addMeIn("alpha2X= ", _alphaX2)); 
      text.append(addMeIn("beta2X= ", _betaX2)); 
      text.append(addMeIn("alpha1Y= ", _alphaY1)); 
      text.append(addMeIn("beta1Y= ", _betaY1)); 
      text.append(addMeIn("alpha2Y= ", _alphaY2)); 
      text.append(addMeIn("beta2Y= ", _betaY2)); 
      text.append(addMeIn("dispXP= ", _dspXp)); 
      text.append(addMeIn("dispYP= ", _dspYp)); 
      }
    text.append("\n");
    return(text.toString());
    }



}
