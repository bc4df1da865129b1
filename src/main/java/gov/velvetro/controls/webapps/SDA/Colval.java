/*
 * Models one "colval" XML element as a single numeric value, or fallback text when the content
 * does not parse as a number, plus ts, n and color. These three attributes are kept in Java fields
 * instead of on the base JDOM element. setText parses incoming text. The attribute setters divert
 * those three names into the fields, and the attribute getters rebuild Attribute objects from
 * them. Every kind of child content other than text throws, so the element only ever carries its
 * value or text.
 */
package gov.velvetro.controls.webapps.SDA;

import java.util.LinkedList;
import java.util.List;

public class Colval extends org.jdom.Element
{
  /**
   * Leaves value at NaN, ts at 0 and n at -1, which the getters below treat as unset.
   */
  public Colval() {
    super("colval");
  }

  public Colval(double value, long ts) {
    super("colval");
    this.value = value;
    this.ts = ts;
  }

  public Colval(double value, long ts, short n) {
    super("colval");
    this.value = value;
    this.ts = ts;
    this.n = n;
  }

  /**
   * NaN marks "not numeric", and getText then falls back to txt. ts 0 and n -1 are sentinels that
   * make getTS and getN look for the attribute on the base element.
   */
  public double value = Double.NaN;
  public long ts = 0;
  public short n = -1;
  public String txt = null;
  public String color = null;

  public String toString() {
    return getText();
  }

  public String getText() {
    // Example: value 3.5 gives "3.5"; value NaN with txt "off" gives "off"; both unset gives
    // "NaN".
    return (!Double.isNaN(value)) ? Double.toString(value):(txt!=null)?txt:"NaN";
  }

  public org.jdom.Element setText(String text) {
    // A null text throws NullPointerException here, outside the try. " 42 " becomes value 42.0
    // with txt cleared, and "abc" becomes value NaN with txt "abc".
    text = text.trim();
    try {
      value = Double.parseDouble(text);
      txt = null;
    } catch (Exception e) {
      value = Double.NaN;
      txt = text;
    }
    return this;
  }

  public org.jdom.Element addContent(String text) {
    // Replaces rather than appends, since it goes through setText.
    return setText(text);
  }

  public org.jdom.Element addContent(org.jdom.Text t) {
    return addContent(t.getText());
  }

  public short getN() {
    // Looks up the base attribute only while n is still -1 and caches the parsed result;
    // non-numeric attribute text throws NumberFormatException.
    if(n==-1){
      String atr = super.getAttributeValue("n");
      if(atr!=null) n = Short.parseShort(atr);
    }
    return n;
  }

  public long getTS() {
    // Same lazy lookup with 0 as the sentinel, so a timestamp of exactly 0 triggers the lookup on
    // every call.
    if(ts==0){
      String atr = super.getAttributeValue("ts");
      if(atr!=null) ts = Long.parseLong(atr);
    }
    return ts;
  }

  public org.jdom.Element setAttribute(org.jdom.Attribute attribute)
  {
    // Names match case-insensitively. ts and n are parsed, throwing on bad text, and color is
    // stored as is, so none of the three reach the base element through this method.
    if(attribute.getName().equalsIgnoreCase("ts")) {
      ts = Long.parseLong(attribute.getValue());
    } else if (attribute.getName().equalsIgnoreCase("n")) {
      n = Short.parseShort(attribute.getValue());
    } else if (attribute.getName().equalsIgnoreCase("color")) {
      color = attribute.getValue();
    } else {
      super.setAttribute(attribute);
    }
    return this;
  }

  public org.jdom.Element setAttribute(String name,String value){
    if(name.equalsIgnoreCase("ts")) {
      ts = Long.parseLong(value);
    } else if (name.equalsIgnoreCase("n")) {
      n = Short.parseShort(value);
    } else if (name.equalsIgnoreCase("color")) {
      color = value;
    } else {
      super.setAttribute(name, value);
    }
    return this;
  }

  public org.jdom.Attribute getAttribute(String name) {
    // Builds a fresh Attribute from the fields on each call, using the caller's spelling of the
    // name. Color falls through to the base element when unset.
    if(name.equalsIgnoreCase("ts")) {
      return new org.jdom.Attribute(name, Long.toString(getTS()));
    } else if (name.equalsIgnoreCase("n")) {
      return new org.jdom.Attribute(name, Short.toString(getN()));
    } else if (name.equalsIgnoreCase("color") && color!=null) {
      return new org.jdom.Attribute(name, color);
    } else {
      return super.getAttribute(name);
    }
  }
/**
 * This will return the String value of the specified attribute.
 *
 * @param name <code>String</code> name of the attribute to match.
 * @return <code>String</code> value of the attribute or null
 *    if there is no such attribute.
 */
  public String getAttributeValue(String name){
    // For ts and n this returns the field directly, "0" or "-1" when unset, and skips the lookup
    // that getTS and getN do.
    if(name.equalsIgnoreCase("ts")) {
      return Long.toString(ts);
    } else if (name.equalsIgnoreCase("n")) {
      return Short.toString(n);
    } else if (name.equalsIgnoreCase("color") && color!=null) {
      return color;
    } else {
      return super.getAttributeValue(name);
    }
  }


  public List getAttributes() {
    List ret = super.getAttributes();
    if(ret==null) {
      ret = new LinkedList();
    }
    // ts and n are appended on every call, and color only when set.
    ret.add(getAttribute("ts"));
    ret.add(getAttribute("n"));
    if(color!=null) {
      ret.add(getAttribute("color"));
    }
    return ret;
  }

    public String getName() { return "colval"; }
  public boolean hasChildren() { return false; }
  public Object clone() {
    // Only the five fields are carried over; anything stored on the base element is not copied.
    Colval o = new Colval(value,ts,n);
    o.txt = txt;
    o.color = color;
    return o;
  }

  public org.jdom.Element addContent(org.jdom.CDATA cdata)
  {
    // These overrides reject all non-text content, so the element can never hold children.
    throw new RuntimeException("You cannot add CDATA to colval");
  }

  public org.jdom.Element addContent(org.jdom.Comment comment)
  {
    throw new RuntimeException("You cannot add Commen to colval");
  }

  public org.jdom.Element addContent(org.jdom.Element element)
  {
    throw new RuntimeException("You cannot add Element to colval");
  }

  public org.jdom.Element addContent(org.jdom.EntityRef entityRef)
  {
    throw new RuntimeException("You cannot add EntityRef to colval");
  }

  public org.jdom.Element addContent(org.jdom.ProcessingInstruction pr)
  {
    throw new RuntimeException("You cannot add ProcessingInstruction to colval");
  }

  public org.jdom.Element setChildren(List children)
  {
    throw new RuntimeException("You cannot set Children to colval");
  }

  public org.jdom.Element setContent(List content)
  {
    throw new RuntimeException("You cannot set Content to colval");
  }

  public List getContent()
  {
    // Builds a new single-Text list on each call, so editing it does not change value or txt.
    List c = new LinkedList();
    c.add(new org.jdom.Text(getText()));
    return c;
  }
}
