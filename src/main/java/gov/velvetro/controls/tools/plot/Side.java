/*
 * Enumeration of plot sides with exactly two instances, LEFT and RIGHT, each registered by id in a
 * static map. Deserialization maps a copy back to the registered instance so that identity checks
 * keep working, and compareTo orders LEFT before RIGHT.
 */
package gov.velvetro.controls.tools.plot;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Side implements Comparable, Serializable {
  static final  long  serialVersionUID = 9082230193904982004L;

  /**
   * This map must be declared before LEFT and RIGHT, since static initializers run in text order
   * and the constructor stores each instance in it.
   */
  private static final Map<String,Side> instances = new HashMap<String,Side>();
  public  static final Side LEFT  = new Side("left");
  public  static final Side RIGHT = new Side("right");
  private final String id;

  private Side(String id) {
    this.id = id;
    instances.put(id, this);
  }
  public String toString() {
    return id;
  }
  public int compareTo(Object o) {
    // Any Side other than this one compares as 1 unless this is LEFT. A non-Side argument fails
    // the cast.
    return (this == (Side)o ? 0 : this == LEFT ? -1 : 1);
  }
  private Object readResolve() throws ObjectStreamException {
    if (getClass() != Side.class)
      throw new InvalidObjectException("subclass didn't correctly implement readResolve");
    // Looks up the deserialized id to return the shared instance, and rejects ids that are not
    // registered.
    Object resolved = instances.get(id);
    if (resolved == null)
      throw new InvalidObjectException("unknown Side instance");
    return resolved;
  }
}
