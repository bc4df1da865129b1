/*
 * Abstract base for value data that exposes an int through getValue, passing its type id and id to
 * ValueData.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

abstract class NumberValueData extends ValueData  implements Serializable {
  private static final long serialVersionUID = 1L;

  public NumberValueData(int dataTypeId, int id) {
    super(dataTypeId, id);
  }
  
  abstract int getValue();
}
