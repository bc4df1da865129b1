/*
 * Converts a mode configuration between an XML file and five in-memory collections: mode
 * name/description rows, each mode's value rows keyed by mode name, component rows, component-name
 * lists keyed by mapping key, and limit lists keyed by blm key. parse builds the collections from
 * the file, and write builds a DOM from them and serializes it with indentation, adding the user
 * and current date to the root. Both go through children and element, so only direct children of
 * an element are read or created. parse does not check the root's name or read back user and date.
 */
package gov.velvetro.controls.applications.astamps.modes;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes a mode configuration as an XML file:
 * <pre>
 * &lt;modes user="..." date="..."&gt;
 *   &lt;mode name="..." description="..."&gt; &lt;value name="..." description="..."/&gt; ... &lt;/mode&gt;
 *   &lt;component name="..." description="..." device="..."/&gt;
 *   &lt;mapping key="a:b"&gt; &lt;component name="..."/&gt; ... &lt;/mapping&gt;
 *   &lt;blm key="mode : Analog"&gt; &lt;limit value="..."/&gt; ... &lt;/blm&gt;
 * &lt;/modes&gt;
 * </pre>
 * The lists read back are editable, as the panels change them in place.
 */
public class XmlManager
  {
  /**
   * @return modeNames, modeList, components, mapping and blmMapping, in that order
   */
  public Object[] parse(File file) throws Exception
    {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    Element  root     = document.getDocumentElement();

    List<String[]>                  modeNames  = new LinkedList<String[]>();
    HashMap<String, List<String[]>> modeList   = new HashMap<String, List<String[]>>();
    List<String[]>                  components = new LinkedList<String[]>();
    HashMap<String, List<String>>   mapping    = new HashMap<String, List<String>>();
    HashMap<String, List<String>>   blmMapping = new HashMap<String, List<String>>();

    for(Element mode: children(root, "mode"))
      {
      String         name   = mode.getAttribute("name");
      List<String[]> values = new LinkedList<String[]>();

      // modeNames keeps document order, while modeList is a HashMap and keeps none.
      modeNames.add(new String[] {name, mode.getAttribute("description")});

      for(Element value: children(mode, "value")) values.add(new String[] {value.getAttribute("name"), value.getAttribute("description")});

      // A repeated mode name gives two modeNames rows but only one modeList entry, the later one's
      // values.
      modeList.put(name, values);
      }

    // children looks only at direct children of root, so the component elements nested in mapping
    // are not taken as top-level components.
    for(Element component: children(root, "component"))
      components.add(new String[] {component.getAttribute("name"), component.getAttribute("description"), component.getAttribute("device")});

    for(Element entry: children(root, "mapping"))
      {
      List<String> names = new LinkedList<String>();

      for(Element component: children(entry, "component")) names.add(component.getAttribute("name"));

      // A repeated key keeps only the later mapping's names; the same holds for blm keys.
      mapping.put(entry.getAttribute("key"), names);
      }

    for(Element entry: children(root, "blm"))
      {
      List<String> limits = new LinkedList<String>();

      for(Element limit: children(entry, "limit")) limits.add(limit.getAttribute("value"));

      blmMapping.put(entry.getAttribute("key"), limits);
      }

    // The order matches write's collection parameters, so the array can be unpacked straight into
    // a write call.
    return (new Object[] {modeNames, modeList, components, mapping, blmMapping});
    }

  public void write(File file, String user, List<String[]> modeNames, HashMap<String, List<String[]>> modeList,
                    List<String[]> components, HashMap<String, List<String>> mapping, HashMap<String, List<String>> blmMapping) throws Exception
    {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element  root     = document.createElement("modes");

    root.setAttribute("user", user == null ? "" : user);
    // Date.toString gives local time in the default format; parse ignores this attribute.
    root.setAttribute("date", new Date().toString());
    document.appendChild(root);

    for(String[] modeName: modeNames)
      {
      Element mode = element(document, root, "mode");

      mode.setAttribute("name", modeName[0]);
      mode.setAttribute("description", modeName[1]);

      // Values are written only for modes listed in modeNames; modeList entries under any other
      // name are dropped. A mode with no entry gets no value children.
      List<String[]> values = modeList.get(modeName[0]);

      if(values != null)
        for(String[] value: values)
          {
          Element v = element(document, mode, "value");

          v.setAttribute("name", value[0]);
          v.setAttribute("description", value[1]);
          }
      }

    for(String[] component: components)
      {
      Element c = element(document, root, "component");

      c.setAttribute("name", component[0]);
      c.setAttribute("description", component[1]);
      // Each component row needs at least three elements and each mode row two, else
      // ArrayIndexOutOfBoundsException.
      c.setAttribute("device", component[2]);
      }

    // HashMap order decides the element order, so two writes of equal maps can list mappings
    // differently.
    for(Map.Entry<String, List<String>> entry: mapping.entrySet())
      {
      Element m = element(document, root, "mapping");

      m.setAttribute("key", entry.getKey());

      for(String name: entry.getValue()) element(document, m, "component").setAttribute("name", name);
      }

    for(Map.Entry<String, List<String>> entry: blmMapping.entrySet())
      {
      Element b = element(document, root, "blm");

      b.setAttribute("key", entry.getKey());

      for(String limit: entry.getValue()) element(document, b, "limit").setAttribute("value", limit);
      }

    Transformer transformer = TransformerFactory.newInstance().newTransformer();

    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    // The file is written in full from this DOM, replacing what it held.
    transformer.transform(new DOMSource(document), new StreamResult(file));
    }

  private static Element element(Document document, Element parent, String name)
    {
    Element element = document.createElement(name);

    // Appending at the end keeps the children in creation order, which parse then reads back in
    // the same order.
    parent.appendChild(element);

    return (element);
    }

  /**
   * The direct child elements of parent with the given name, in document order.
   */
  private static List<Element> children(Element parent, String name)
    {
    List<Element> result = new LinkedList<Element>();
    NodeList      nodes  = parent.getChildNodes();

    // getChildNodes also returns text and comment nodes; the instanceof check skips them.
    for(int j = 0; j < nodes.getLength(); ++j)
      if(nodes.item(j) instanceof Element && name.equals(nodes.item(j).getNodeName())) result.add((Element) nodes.item(j));

    return (result);
    }
  }
