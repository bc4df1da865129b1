/*
 * A JDOM element for a snap or ftp device that keeps the attributes name, di, pi, ci, err and time
 * in typed fields instead of the attribute list. Each getAttribute and getAttributeValue overload
 * asks getField first and falls back to the inherited attributes only when it returns null. Each
 * setAttribute overload tries setField first and falls back the same way. The element name is
 * forced to "snap" for the string "snap" and to "ftp" for anything else.
 */
package gov.velvetro.controls.applications.SDAViewer;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class PlotDeviceElement extends Element {
	private static final long serialVersionUID = 1L;
	private String name = null;
/**
 * The value -1 marks di, pi and ci as unset; err and time start at 0.
 */
private int di = -1;
private int pi = -1;
private int err = 0;
private long time = 0;
private int ci = -1;
private String type = null;
private static final String snap = "snap";
private static final String ftp = "ftp";

public PlotDeviceElement(String elementName) {
  // Any other name, including null, gives "ftp".
  super(snap.equals(elementName) ? snap : ftp);
  this.type = snap.equals(elementName) ? snap : ftp;
}

/**
 * Only the typed fields are copied. Attributes kept in the inherited list and any children are not
 * carried over, since the copy is built through the constructor.
 */
public Object clone() {
  PlotDeviceElement pde = new PlotDeviceElement(type);
  pde.name = name;
  pde.di = this.di;
  pde.pi = this.pi;
  pde.err = this.err;
  pde.time = this.time;
  pde.ci = this.ci;
  return pde;
}

public Attribute getAttribute(String attributeName) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttribute(attributeName);
  else
    return new Attribute(attributeName, val);
}

public Attribute getAttribute(String attributeName, Namespace namespace) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttribute(attributeName, namespace);
  else
    return new Attribute(attributeName, val);
}

/**
 * Unset name, di and pi report "unknown" instead of null, so they never reach the inherited
 * attributes. An unset ci returns null and so falls through. err and time always have a value, "0"
 * by default. Any other name returns null.
 */
private String getField(String field) {
  if (field.equals("name"))
    return this.name == null ? "unknown" : name;
  if (field.equals("di"))
    return di == -1 ? "unknown" : Integer.toString(di);
  if (field.equals("pi"))
    return pi == -1 ? "unknown" : Integer.toString(pi);
  if (field.equals("ci"))
    return ci == -1 ? null : Integer.toString(ci);
  if (field.equals("err"))
    return Integer.toString(err);
  if (field.equals("time"))
    return Long.toString(time);
  else
    return null;
}

public String getAttributeValue(String attributeName) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttributeValue(attributeName);
  else
    return val;
}

public String getAttributeValue(String attributeName, String defaultValue) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttributeValue(attributeName, defaultValue);
  else
    return val;
}

public String getAttributeValue(String attributeName, Namespace namespace) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttributeValue(attributeName, namespace);
  else
    return val;
}

public String getAttributeValue(String attributeName, Namespace namespace, String defaultValue) {
  String val = getField(attributeName);
  if (val == null)
    return super.getAttributeValue(attributeName, namespace, defaultValue);
  else
    return val;
}

public String getName() {
  return type;
}

/**
 * Always reports no children.
 */
public boolean hasChildren() {
  return false;
}

public Element setAttribute(Attribute attribute) {
  if (setField(attribute.getName(), attribute.getValue()))
    return this;
  else
    return super.setAttribute(attribute);
}

/**
 * Returns true when the attribute went into a field; for example setAttribute("di", "7") stores 7,
 * and getAttributeValue("di") then gives "7". A non-numeric value for di, ci, pi, err or time
 * throws NumberFormatException from parseInt or parseLong.
 */
private boolean setField(String field, String value) {
  if (field.equals("name"))
    setDevName(value);
  else
  if (field.equals("di"))
    this.di = Integer.parseInt(value);
  else
  if (field.equals("ci"))
    this.ci = Integer.parseInt(value);
  else
  if (field.equals("pi"))
    this.pi = Integer.parseInt(value);
  else
  if (field.equals("err"))
    this.err = Integer.parseInt(value);
  else
  if (field.equals("time"))
    this.time = Long.parseLong(value);
  else
    return false;
  return true;
}

public Element setAttribute(String attributeName, String value) {
  if (setField(attributeName, value))
    return this;
  else
    return super.setAttribute(attributeName, value);
}

public Element setAttribute(String attributeName, String value, Namespace namespace) {
  if (setField(attributeName, value))
    return this;
  else
    return super.setAttribute(attributeName, value, namespace);
}

public Element setName(String elementName) {
  // Renaming follows the constructor's rule, so the name can only become snap or ftp.
  return super.setName(type = snap.equals(elementName) ? snap : ftp);
}

public void setDevName(String devName) {
  this.name = devName;
}
}
