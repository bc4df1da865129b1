/*
 * Record of one lattice element's optics values: its phases, and for each plane its beta, alpha,
 * dispersion and dispersion derivative, plus S. The copy constructor copies every field except
 * varX and varY. No constructor sets those two, so they stay 0 until assigned.
 */
package gov.velvetro.controls.applications.paint_ap;

public class LatticeElement {
  public String name;
  public double phase;
  public double phaseX;
  public double phaseY;
  public double betaX;
  public double betaY;
  public double alphaX;
  public double alphaY;
  public double DispX;
  public double DispY;
  public double DispXpr;
  public double DispYpr;
  public double  varX;
  public double  varY;
  public double      S;
       
  public LatticeElement(String str)
  {
     name = str;
     phase = 0.0;
     phaseX = 0.0;
     phaseY = 0.0;
     betaX  = 0.0;
     betaY  = 0.0;
     alphaX  = 0.0; 
     alphaY  = 0.0; 
     DispX  = 0.0;
     DispY  = 0.0;
     DispXpr= 0.0;
     DispYpr= 0.0;
      S  = 0.0;
   }
   
   public LatticeElement()
   {
      // Gives an empty name with every numeric field at 0.
      this("");
   }
   
    public LatticeElement(LatticeElement d) 
	{
        name = d.name;
        phase = d.phase;
        phaseX = d.phaseX;
        phaseY = d.phaseY;
        
        betaX  = d.betaX;
        betaY  = d.betaY;
        alphaX  = d.alphaX;
        alphaY  = d.alphaY;
         DispX  = d.DispX;
         DispY  = d.DispY;
        DispXpr = d.DispXpr;
        DispYpr = d.DispYpr;
        S = d.S;
    }
 
}
