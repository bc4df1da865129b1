/*
 * Accumulates running sums and sums of squares per element over many BPMOrbits to give each
 * element's mean and sample standard deviation. update adds an orbit unless outlier rejection
 * turns it away, mean and sigma read the running totals, and zero resets them. The plane comes
 * from the first element, as in BPMOrbit.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.BPMElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;

public class BPMOrbitStat {
   private int               norbit = 0;
   private double[]          sums;
   private double[]          sumsqs;
   private LineElementArray  lineElements;
   private String            plane;

   public BPMOrbitStat(LineElementArray lineElements) {
      this.lineElements = lineElements;
      // Assume the array of lineElements contains only one plane.
      LineElement lineElement = lineElements.get(0);
      if(lineElement instanceof BPMElement)
         plane = ((BPMElement)lineElement).getPlane();
      else
         plane = "unknown";
      sums =  new double[lineElements.size()];  
      sumsqs =  new double[lineElements.size()];  
      for(int i=0; i<sums.length; i++) {
         sums[i] =  0.0;  
         sumsqs[i] =  0.0;  
      }
   }

   public void update(BPMOrbit orbit) {
      // Once enough orbits are collected, reject an orbit with any reading beyond 5 sigma.
      if(norbit > 10) {
        for(int i=0; i<sums.length; i++) {
          // Elements whose type is 4 are left out of the rejection test but are still summed
          // below.
          if(orbit.getType(i) == 4) continue;
          double sigma = sigma(i);
          // A zero sigma is skipped so the division on the next line never divides by zero.
          if(sigma <= 0.0) continue;
          // One outlying element rejects the whole orbit; nothing is summed and norbit is not
          // incremented.
          if(Math.abs((orbit.getPosition(i)-mean(i))/sigma) > 5.0) return;
        }
      }
      // The loop runs over this object's size, so the orbit must have at least that many
      // positions.
      for(int i=0; i<sums.length; i++) {
        double value = orbit.getPosition(i);
        sums[i] += value;
        sumsqs[i] += value*value;
      }
      norbit++;
   }

   public double mean(int i) { 
      // Returns 0 before any orbit is accepted instead of dividing by zero.
      if(norbit < 1) return 0.0;
      return sums[i]/norbit;
   }

   public double sigma(int i) { 
      if(norbit < 2) return 0.0;
      double norb = norbit;
      double mean = mean(i);
      // Sample variance computed as n/(n-1) times (mean of squares minus squared mean); for the
      // values 1 and 3: sums 4, squares 10, mean 2, 10/2 - 4 = 1, times 2/1 = 2, so sigma is about
      // 1.414.
      double var = (norb/(norb-1.0))*((sumsqs[i]/norb) - mean*mean);
      // Rounding can make the difference slightly negative, so it is clamped to zero before the
      // square root.
      if(var < 0.0)
        return 0.0;
      else
        return Math.sqrt(var);
   }

   public int numOrbits() { return norbit; }

   public void zero() {
      for(int i=0; i<sums.length; i++) {
         sums[i] =  0.0;  
         sumsqs[i] =  0.0;  
      }
      norbit =  0;  
   }

   public LineElement getLineElement(int i) { return lineElements.get(i); }
   public double getZPosition(int i) { return lineElements.get(i).getPosition(); }
   public int getType(int i) { return ((BPMElement)lineElements.get(i)).getType(); }
   public String getElementType(int i) { BPMElement lineElement = (BPMElement)lineElements.get(i);
                        if(lineElement == null) return ""; else return lineElement.getElementType(); 
   }
   public String getName(int i) { return ((BPMElement)lineElements.get(i)).getName(); }

   public int numBPM() { return sums.length; }

   public String getPlane() { return plane; }

}
