/*
 * Holds a device's id, name, description and list of element ids, and registers each new instance
 * in a static table keyed by id so it can later be found with getDevice.
 */
package gov.velvetro.controls.applications.tevdisplay;

import java.util.Hashtable;
import java.util.Vector;

// support class
public class DisplayDevice {

  public static final boolean debug = false;

  private static Hashtable<Integer, DisplayDevice> deviceTable = new Hashtable<Integer, DisplayDevice>();

  private int id;
  private String name;
  private String description;
  private Vector<Integer> elements; // element ids;

  public DisplayDevice(int id, String name, String description, Vector<Integer> elements) {

    this.id = id;
    this.name = name;
    this.description = description;
    this.elements = elements;

    // A later device built with the same id replaces the earlier one in the table; getDevice
    // returns null for an id never registered.
    DisplayDevice.deviceTable.put(new Integer(id), this);
  }

  int getId() { return id; }
  String getName() { return name; }
  String getDescription() { return description; }
  Vector<Integer> getElements() { return this.elements; }

  public static Hashtable<Integer, DisplayDevice> getDeviceTable() { return deviceTable; }
  public static DisplayDevice getDevice(int id) {
    return deviceTable.get( new Integer(id));
  }

}
