/*
 * Holds one loss value per line element, matched by index to a LineElementArray, and looks values
 * up by index, name or generic name. Two parallel arrays are kept: the current losses, which
 * subtractOrbit reduces in place, and the original losses, which only the constructors and setLoss
 * write. Name lookups scan the elements in order and return the first match as a boxed Float, or
 * null when nothing matches. Cloning gives the copy its own arrays but shares the element list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;

import java.util.Arrays;

public class BLMOrbit implements Cloneable {

    private float[]  losses;
    private float[]  origLosses;
    private LineElementArray lineElements;

    /**
     * The given array is stored by reference, so later changes the caller makes to it show up in
     * losses, while origLosses is filled as a separate copy.
     */
    public BLMOrbit(float[] losses, LineElementArray lineElements) {
        this.losses = losses;
        this.lineElements = lineElements;

        origLosses = new float[losses.length];
        for(int i = 0; i < losses.length; i++)
           origLosses[i] = losses[i];

    }

    /**
     * Both arrays are sized to the element count and start at zero, so every index has a value
     * before any setLoss call.
     */
    public BLMOrbit(LineElementArray lineElements) {
        this.losses = new float[lineElements.size()];
        this.origLosses = new float[lineElements.size()];
        Arrays.fill ( losses, 0 );
        Arrays.fill ( origLosses, 0 );
        this.lineElements = lineElements;
    }

    public Float getLossFromName(String name) {
        LineElement lineElement;
        // Index i addresses both the element list and losses, so losses must be at least as long
        // as the element list or a match past its end throws.
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getName().equals(name))
             return new Float(losses[i]);
        }
        return null;
    }

    public Float getLossFromGenericName(String genericName) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getGenericName().equals(genericName))
             return new Float(losses[i]);
        }
        return null;
    }

    public Float getLoss(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          // Each element is tested by name and then by generic name, so the first element matching
          // either wins; an earlier element's generic name beats a later element's exact name.
          if(lineElement.getName().equals(name))
             return new Float(losses[i]);
          if(lineElement.getGenericName().equals(name))
             return new Float(losses[i]);
        }
        return null;
    }

    public float getLoss(int i) { return losses[i]; }
    /**
     * Writes both arrays, so the new value also becomes the original that later subtraction leaves
     * untouched.
     */
    public void setLoss(int i, float value) { losses[i] = value; origLosses[i] = value;   }

    public float[] getLosses() { 
       // Returns a copy, so callers cannot change the stored losses through the result.
       float[] temp  = new float[losses.length];
       for(int i=0; i<temp.length; i++)
         temp[i] = losses[i];
       return temp;
    }

    public LineElement getLineElement(int i) { return lineElements.get(i); }
    public LineElementArray getLineElementArray() { return lineElements; }

    public double getZPosition(int i) { return lineElements.get(i).getPosition(); }

    public String getName(int i) { return lineElements.get(i).getName(); }

    public int numBLM() { return losses.length; }
 
    public Object clone() {
        try {
           // super.clone copies fields shallowly, so the two arrays are replaced next; without
           // that, subtracting on the clone would change this object too. The element list stays
           // shared.
           BLMOrbit obj = (BLMOrbit)super.clone();
           obj.losses = losses.clone();
           obj.origLosses = origLosses.clone();
           return obj;
        } catch(CloneNotSupportedException e) {
          System.out.println("BLMOrbit clone problem");
        }
        return null;
    }

    /**
     * Subtracts element by element in place and does nothing on null or a size mismatch; for
     * example losses 5 and 3 minus 1 and 1 gives 4 and 2, while origLosses stays 5 and 3. Calling
     * it twice subtracts twice.
     */
    public void subtractOrbit(BLMOrbit orbit) {
      if(orbit == null) return;
      if(losses.length != orbit.numBLM()) return;
      for(int i=0; i<losses.length; i++) {
        losses[i] = losses[i] - orbit.getLoss(i);
      }
      return;
    }


// Accessors for the original losses, which subtractOrbit leaves unchanged.
// ======================================================================

    public Float getOrigLossFromName(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getName().equals(name))
             return new Float(origLosses[i]);
        }
        return null;
    }

    public Float getOrigLossFromGenericName(String genericName) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getGenericName().equals(genericName))
             return new Float(origLosses[i]);
        }
        return null;
    }

    public Float getOrigLoss(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          // Same precedence as getLoss(String): an element is matched by name first, then by
          // generic name, in list order.
          if(lineElement.getName().equals(name))
             return new Float(origLosses[i]);
          if(lineElement.getGenericName().equals(name))
             return new Float(origLosses[i]);
        }
        return null;
    }

    public float getOrigLoss(int i) { return origLosses[i]; }
    public float[] getOrigLosses() { 
       float[] temp  = new float[origLosses.length];
       for(int i=0; i<temp.length; i++)
         temp[i] = origLosses[i];
       return temp;
    }

    public String getElementTypeFromName(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getName().equals(name))
              return lineElement.getElementType();
        }
        // Unlike the Float lookups, an unmatched name gives an empty string rather than null.
        return "";

    }
    public String getElementTypeFromGenericName(String name) {
        LineElement lineElement;
        for(int i=0; i<lineElements.size(); i++) {
          lineElement = lineElements.get(i);
          if(lineElement.getGenericName().equals(name))
              return lineElement.getElementType();
        }
        return "";
    }
    public String getElementType(int i) {
       LineElement lineElement = lineElements.get(i);
       // A null element at this index gives an empty string instead of throwing.
       if(lineElement == null)
         return "";
       else
         return lineElement.getElementType();
    }


}
