/*
 * Builds and writes DOM elements using one non-validating, namespace-unaware builder and a shared
 * owner document, both set up at class load. Elements from newElement belong to that shared
 * document. outputElement writes an element tree as text with its own escaping and can empty the
 * tree as it goes. killSingleSets moves a lone set element into a document the caller supplies.
 */
package gov.velvetro.controls.webapps.SDA;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils{
	private static DocumentBuilder builder;
	private static Document superDoc = null;

	static{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(false);
		try {
			builder = dbf.newDocumentBuilder();
			// superDoc has to be created after builder is assigned, because newDocument reads
			// builder; if configuration fails, both stay null.
			superDoc = newDocument();
		}
		catch (ParserConfigurationException neverHappend) {neverHappend.printStackTrace();}
	}

	private XmlUtils(){};

	public static DocumentBuilder getBuilder(){return builder;}

	/**
	 * The element is owned by the shared document, so under DOM rules it must be imported or
	 * adopted before it is appended into another document.
	 */
	public static Element newElement(String tag){return superDoc.createElement(tag);}

	public static Document newDocument(){return builder.newDocument();}

	public static Element copyEl(Element orig){return (Element)orig.cloneNode(true);}

	public static void outputElement(PrintWriter pw,Element el){outputElement(pw, el, false);}
	public static void outputElement(PrintWriter pw,Element el, boolean detach){
                if (el == null) return;
		StringBuilder sb = new StringBuilder("<");
		// The space after the name stays even with no attributes, so an empty element with no
		// attributes is written as <a />.
		sb.append(el.getNodeName()).append(' ');

		NamedNodeMap attributes = el.getAttributes();
		for (int idx=0;idx<attributes.getLength();idx++) sb.append(attributes.item(idx).getNodeName()).append("=\"").append(escape(attributes.item(idx).getTextContent())).append("\" ");

		if (!el.hasChildNodes()){sb.append("/>");pw.println(sb.toString());return;}
		else {
			sb.append(">");
			pw.println(sb.toString());
			List<Node> children = new LinkedList<Node>();
			// Only element and text children are written, and comments, CDATA and other node types
			// are skipped, but every child is queued when detaching.
			for (Node child = el.getFirstChild();child != null;child = child.getNextSibling()){
				switch (child.getNodeType()){
					case Node.ELEMENT_NODE:outputElement(pw,(Element)child, detach);break;
					case Node.TEXT_NODE:pw.print(escape(child.getNodeValue()));break;
				}
				if (detach) children.add(child);
			}
			pw.printf("</%s>", el.getNodeName());
			Document crapDoc = newDocument();
			//detached children are moved out of el into a throwaway document
			for (Node child : children){
				el.removeChild(child);
				crapDoc.adoptNode(child);
			}
			crapDoc = null;
		}
	}

	private static String escape(String s){
		if (s == null) return "";
		// The & is replaced first so that the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void killSingleSets(Element _case, Document crap){
		// getElementsByTagName searches all descendants, so a lone set is removed from its own
		// parent, which need not be _case.
		NodeList nl = _case.getElementsByTagName("set");
		// With zero or several set descendants, the tree is left unchanged.
		if (nl.getLength() == 1){
			Node set = nl.item(0);
			set.getParentNode().removeChild(set);
			crap.adoptNode(set);
		}
	}
}
