/*
 * Reads a compare element into two Device objects and an optional numeric range. min and max keep
 * their defaults of -1 and 999 when the attribute is absent or fails to parse.
 */
package gov.velvetro.controls.applications.storechecker;

import java.util.List;

import org.jdom.Element;

public class Compare  {

  Device device_1, device_2;
  double min = -1, max = 999;

  public Compare(Element compare) {
      List devices = compare.getChildren("device");
      // With fewer than two device children, get throws IndexOutOfBoundsException.
      device_1 = new Device((Element)devices.get(0));
      device_2 = new Device((Element)devices.get(1));

       if (compare.getAttributeValue("min") != null){
           try{
           min = Double.parseDouble(compare.getAttributeValue("min"));
           } catch(Exception ex){System.out.println("error at min");}
       }
        if (compare.getAttributeValue("max") != null){
           try{
           max = Double.parseDouble(compare.getAttributeValue("max"));
           } catch(Exception ex){System.out.println("error at max");}
       }
  }

}
