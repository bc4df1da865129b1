/*
 * Static helpers that turn generic arrays, such as those from a list's toArray(), into arrays of
 * concrete element types by casting each element in turn. Each typed method allocates a result of
 * the input's length, so an empty input gives an empty array, a null element stays null, and an
 * element of another type throws ClassCastException.
 */
package gov.velvetro.controls.applications.linacWireScan;

import java.util.ArrayList;

/*______________________________________________________________________________
**  Class ConvertArray
**
**  Utility class to convert arrays of various types. Casts are done
**  individually, element by element.
*/

public class ConvertArray {

  /**
   * Flattens a two-level array row by row into one array, so {{a,b},{c}} becomes {a,b,c}; rows may
   * differ in length but every inner array must be non-null.
   */
  static String[] convertDoubleStringArray(String[][] array) {
    ArrayList a = new ArrayList();
    String[] s;

    for (int i = 0; i < array.length; i++) {
      for (int j = 0; j < array[i].length; j++) {
        a.add(array[i][j]);
      }
    }
    s = (String[]) a.toArray(new String[0]);
    return (s);
  }

  static String[] convertObjectStringArray(Object[] array) {
    String[] s = new String[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (String) array[i];
    }
    return (s);
  }

  static LinacSourceType[] convertObjectSourceArray(Object[] array) {
    LinacSourceType[] s = new LinacSourceType[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (LinacSourceType) array[i];
    }
    return (s);
  }

  static LinacBeamType[] convertObjectBeamTypeArray(Object[] array) {
    LinacBeamType[] s = new LinacBeamType[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (LinacBeamType) array[i];
    }
    return (s);
  }

  static DataType[] convertObjectDataTypeArray(Object[] array) {
    DataType[] s = new DataType[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (DataType) array[i];
    }
    return (s);
  }


  static Wire[] convertObjectWireArray(Object[] array) {
    Wire[] s = new Wire[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (Wire) array[i];
    }
    return (s);
  }


  static Plane[] convertObjectPlaneArray(Object[] array) {
    Plane[] s = new Plane[array.length];

    for (int i = 0; i < s.length; i++) {
      s[i] = (Plane) array[i];
    }
    return (s);
  }

}
