/*
 * Holds one transverse position per element of a LineElementArray, together with the plane and a
 * timestamp string. The plane is read once, from the first element, and the timestamp is set to
 * the current time at construction unless setTimestamp replaces it. subtractOrbit subtracts
 * another orbit in place only when the planes and sizes agree. Unlike the loss holders, no
 * original copy is kept, so subtraction cannot be undone here.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.BPMElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElement;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class BPMOrbit implements Cloneable {
   /**
    * Placeholder that both constructors overwrite with the formatted current time.
    */
   private String             timestamp               = "00/00/00 00:00:00";
   private float[]            positions;
   private LineElementArray   lineElements;
   private String             plane;
   /**
    * Formats as two-digit month/day/year and 24-hour time; the instance is per object, and a clone
    * shares it.
    */
   private SimpleDateFormat   simpleDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");


   /**
    * The positions array is stored by reference, and get(0) requires a non-empty element list.
    */
   public BPMOrbit(float[] positions, LineElementArray lineElements) {
      this.positions = positions;
      this.lineElements = lineElements;
      // Assume the array of lineElements contains only one plane.
      LineElement lineElement = lineElements.get(0);
      // An element that is not a BPMElement leaves the plane as "unknown", which still takes part
      // in the plane check in subtractOrbit.
      if(lineElement instanceof BPMElement)
         plane = ((BPMElement)lineElement).getPlane();
      else
         plane = "unknown";
      timestamp = simpleDateFormat.format(new Date()); // Initialize with time stamp.
   }

   public BPMOrbit(LineElementArray lineElements) {
      this.positions = new float[lineElements.size()];
      Arrays.fill ( positions, 0 );
      this.lineElements = lineElements;
      // Assume the array of lineElements contains only one plane.
      LineElement lineElement = lineElements.get(0);
      if(lineElement instanceof BPMElement)
         plane = ((BPMElement)lineElement).getPlane();
      else
         plane = "unknown";
      timestamp = simpleDateFormat.format(new Date()); // Initialize with time stamp.
   }

   /**
    * Matches on name only, with no generic-name fallback, and returns null when nothing matches.
    */
   public Float getPosition(String name) {
         LineElement lineElement;
         for(int i=0; i<lineElements.size(); i++) {
            lineElement = lineElements.get(i);
            if(lineElement.getName().equals(name))
               return new Float(positions[i]);
         }
         return null;
   }
   public float getPosition(int i) { return positions[i]; }
   public void setPosition(int i, float value) { positions[i] = value; }
   public float[] getPositions() { 
      float[] temp  = new float[positions.length];
      for(int i=0; i<temp.length; i++)
         temp[i] = positions[i];
      return temp;
   }

   public LineElement getLineElement(int i) { return lineElements.get(i); }
   public double getZPosition(int i) { return lineElements.get(i).getPosition(); }
   /**
    * The cast throws ClassCastException if the element at i is not a BPMElement.
    */
   public int getType(int i) { return ((BPMElement)lineElements.get(i)).getType(); }
   public String getElementType(int i) { BPMElement lineElement = (BPMElement)lineElements.get(i);
                        if(lineElement == null) return ""; else return lineElement.getElementType(); 
   }
   public String getName(int i) { return ((BPMElement)lineElements.get(i)).getName(); }

   public int numBPM() { return positions.length; }
 
   public void setTimestamp(String stamp) { timestamp = stamp; }
   public String getTimestamp() { return timestamp; }

   public String getPlane() { return plane; }

   public Object clone() {
      try {
         // Gives the copy its own positions array; the element list, plane, timestamp and
         // formatter stay shared.
         BPMOrbit obj = (BPMOrbit)super.clone();
         obj.positions = positions.clone();
         return obj;
      } catch(CloneNotSupportedException e) {
         System.out.println("BPMOrbit clone problem");
      }
      return null;
   }

   /**
    * Changes nothing unless the other orbit is non-null, has an equal plane string and has the
    * same count; for example positions 1.5 and -0.5 minus 0.5 and 0.5 become 1.0 and -1.0. The
    * timestamp is not changed.
    */
   public void subtractOrbit(BPMOrbit orbit) {
      if(orbit == null) return;
      if(plane.equals(orbit.getPlane()) == false  ) return;
      if(positions.length != orbit.numBPM()) return;
      for(int i=0; i<positions.length; i++) {
         positions[i] = positions[i] - orbit.getPosition(i);
      }
      return;
   }

}
