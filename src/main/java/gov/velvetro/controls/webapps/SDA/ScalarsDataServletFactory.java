/*
 * JDOM factory that pools element and attribute names through one static map, so repeated names in
 * parsed documents share a single String. It also builds every element named "device", in any
 * letter case, as a DeviceElementForCashe instead of a plain Element.
 */
package gov.velvetro.controls.webapps.SDA;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.DefaultJDOMFactory;

public class ScalarsDataServletFactory extends DefaultJDOMFactory
{
 // shared pool so equal element and attribute names reuse one String instance
 public static Map strings = new HashMap();
 public Attribute attribute(String name, String value)
 {
  // The first time a name is seen it becomes the pooled instance; later equal names are swapped
  // for that instance.
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.attribute(name, value);
 }

 public Attribute attribute(String name, String value, int type)
 {
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.attribute(name, value, type);
 }

 /**
  * Only the name is pooled; the value, type and namespace pass through unchanged.
  */
 public Attribute attribute(String name, String value, int type, Namespace namespace)
 {
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.attribute(name, value, type, namespace);
 }

 public Attribute attribute(String name, String value, Namespace namespace)
 {
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.attribute(name, value, namespace);
 }

 public Element element(String name)
 {
  if("device".equalsIgnoreCase(name))
  {
   // The subclass is built with no arguments, so the name, prefix, uri or namespace given here are
   // not applied to it.
   return new DeviceElementForCashe();   
  }
  // "device" names return above and never enter the pool.
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.element(name);
 }

 public Element element(String name, String uri)
 {
  if("device".equalsIgnoreCase(name))
  {
   return new DeviceElementForCashe();   
  }
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.element(name, uri);
 }

 public Element element(String name, String prefix, String uri)
 {
  if("device".equalsIgnoreCase(name))
  {
   return new DeviceElementForCashe();   
  }
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.element(name, prefix, uri);
 }

 public Element element(String name, Namespace namespace)
 {
  if("device".equalsIgnoreCase(name))
  {
   return new DeviceElementForCashe();   
  }
  if(strings.containsKey(name)) name = (String)strings.get(name);
  else strings.put(name, name);
  return super.element(name, namespace);
 }
}
