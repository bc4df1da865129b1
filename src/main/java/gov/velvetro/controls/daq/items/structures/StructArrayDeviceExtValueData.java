/*
 * Adds an element count to struct-array device value data: the constructor hands the device,
 * index, property, array index and id values to the superclass and keeps numberElements itself,
 * and toString reports the count alongside those inherited fields.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructArrayDeviceExtValueData extends StructArrayDeviceValueData  implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Set only through the constructor and setter; nothing here checks it against other fields.
   */
  int numberElements;

  public StructArrayDeviceExtValueData(int deviceIndex,
      int indexNumber, int propertyIndex, int arrayIndex, int id, int numberElements) {
    super(deviceIndex, indexNumber, propertyIndex, arrayIndex, id);
    this.numberElements = numberElements;
  }

  @Override
  public String toString() {
    return "StructArrayDeviceExtValueData [numberElements=" + numberElements
        + ", deviceIndex=" + deviceIndex + ", indexNumber=" + indexNumber
        + ", propertyIndex=" + propertyIndex + ", arrayIndex=" + arrayIndex
        + ", id=" + id + "]";
  }

  public int getNumberElements() {
    return numberElements;
  }

  public void setNumberElements(int numberElements) {
    this.numberElements = numberElements;
  }
}
