/*
 * Holds one efficiency value per line element, matched by index to a LineElementArray, with a
 * current array and an original array. subtractEfficiencies reduces the current values in place,
 * while the originals change only through the constructors and setEfficiency. Lookups by name scan
 * in order and return the first match or null. Cloning gives the copy its own arrays but shares
 * the element list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;

import java.util.Arrays;

public class BoosterEffData implements Cloneable {

    private float[]  efficiency;
    private float[]  origEfficiency;
    private LineElementArray lineElements;

    /**
     * The given array is kept by reference, so caller changes show up in efficiency, while
     * origEfficiency gets its own copy.
     */
    public BoosterEffData(float[] efficiency, LineElementArray lineElements) {
        this.efficiency = efficiency;
        this.lineElements = lineElements;

        origEfficiency = new float[efficiency.length];
        for(int i = 0; i < efficiency.length; i++)
           origEfficiency[i] = efficiency[i];

    }

    /**
     * Both arrays are sized to the element count and start at zero.
     */
    public BoosterEffData(LineElementArray lineElements) {
        this.efficiency = new float[lineElements.size()];
        this.origEfficiency = new float[lineElements.size()];
        Arrays.fill ( efficiency, 0 );
        Arrays.fill ( origEfficiency, 0 );
        this.lineElements = lineElements;
    }

    public Float getEfficiency(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          // Matches on name only; index i also indexes efficiency, so that array must be at least
          // as long as the element list.
          if(lineElement.getName().equals(name))
             return new Float(efficiency[i]);
        }
        return null;
    }

    public float getEfficiency(int i) { return efficiency[i]; }
    /**
     * Sets both arrays, so the value also becomes the new original.
     */
    public void setEfficiency(int i, float value) { efficiency[i] = value; origEfficiency[i] = value;   }

    public float[] getEfficiencies() { 
       // Returns a copy, so the stored values cannot be changed through it.
       float[] temp  = new float[efficiency.length];
       for(int i=0; i<temp.length; i++)
         temp[i] = efficiency[i];
       return temp;
    }

    public LineElement getLineElement(int i) { return lineElements.get(i); }
    public LineElementArray getLineElementArray() { return lineElements; }

    public String getName(int i) { return lineElements.get(i).getName(); }

    public int numEfficiency() { return efficiency.length; }
 
    public Object clone() {
        try {
           // After the shallow super.clone, both arrays are replaced so that subtracting on the
           // copy leaves this object alone.
           BoosterEffData obj = (BoosterEffData)super.clone();
           obj.efficiency = efficiency.clone();
           obj.origEfficiency = origEfficiency.clone();
           return obj;
        } catch(CloneNotSupportedException e) {
          System.out.println("BoosterEffData clone problem");
        }
        return null;
    }

    /**
     * In-place element-wise subtraction that does nothing on null or a size mismatch; for example
     * 0.9 minus 0.1 leaves 0.8 in the current array, while the original keeps 0.9.
     */
    public void subtractEfficiencies(BoosterEffData inEffObj) {
      if(inEffObj == null) return;
      if(efficiency.length != inEffObj.numEfficiency()) return;
      for(int i=0; i<efficiency.length; i++) {
        efficiency[i] = efficiency[i] - inEffObj.getEfficiency(i);
      }
      return;
    }


// Accessors for the original efficiencies, which subtractEfficiencies leaves unchanged.
// ======================================================================

    public Float getOrigEfficiency(String name) {
        // Same first-match-by-name scan as getEfficiency, but it reads the original array.
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getName().equals(name))
             return new Float(origEfficiency[i]);
        }
        return null;
    }

    public float getOrigEfficiency(int i) { return origEfficiency[i]; }
    public float[] getOrigEfficiencies() { 
       float[] temp  = new float[origEfficiency.length];
       for(int i=0; i<temp.length; i++)
         temp[i] = origEfficiency[i];
       return temp;
    }


}
