/*
 * Builds the documentation of one XML-RPC service from the handler class behind the request. The
 * constructor gathers the handler's XML-RPC methods and indexes them by signature. It then
 * overlays the owner and the descriptions from an optional XML resource that sits beside the
 * handler class. Any failure in that overlay leaves the values already set in place. writeHTMLDoc
 * and writeXMLDoc render this state to the response, and the XML form uses the same layout the
 * constructor parses.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

@SuppressWarnings("unchecked")

public class XmlRpcServletDoc
{
	XmlRpcServletRequest servletRequest;
	XmlRpcMethod[] xmlRpcMethods;
	HashMap<String,XmlRpcMethod> xmlRpcMethodMap;
	URL xmlRpcDocUrl;
	String serviceDescription;
	String title;
	String serviceOwnerName;
	String serviceOwnerEmail;

	public XmlRpcServletDoc(XmlRpcServletRequest servletRequest)
	{
		this.servletRequest = servletRequest;
		// For handler class a.b.Handler this looks up the class-path resource /a/b/Handler.xml.
		xmlRpcDocUrl = servletRequest.servlet.handlerClass.getResource("/" + servletRequest.servlet.handlerClass.getName().replace('.','/') + ".xml");
		title = "XML-RPC " + servletRequest.getServiceName() + " Service";
		serviceDescription = title;
		serviceOwnerName = "";
		serviceOwnerEmail = "";
		xmlRpcMethods = XmlRpcMethod.getXmlRpcMethods(servletRequest.servlet.handlerClass);
		xmlRpcMethodMap = new HashMap<String,XmlRpcMethod>();
		for (int i=0; i<xmlRpcMethods.length; i++)
		{
			// Keyed by signature, so a documentation entry matches only when its return type, name
			// and parameter types all agree.
			xmlRpcMethodMap.put(xmlRpcMethods[i].getSignature(),xmlRpcMethods[i]);
		}
		// Everything from parsing onward shares one catch. An unreadable or malformed document
		// therefore stops the overlay where it fails and keeps whatever was set before that point.
		try
		{
			SAXBuilder saxb = new SAXBuilder();
			Document doc = saxb.build(xmlRpcDocUrl);
			Element root = doc.getRootElement();
			Element owner = root.getChild("owner");
			if (owner != null)
			{
				serviceOwnerName = owner.getText();
				// An owner element without an email attribute throws here, and the outer catch
				// then skips the desc and method entries as well.
				serviceOwnerEmail = owner.getAttribute("email").getValue();
				// If the owner text is null but an email exists, the email serves as the name. If
				// both are null, both become empty. Otherwise both stay as read.
				if (serviceOwnerName != null || serviceOwnerEmail == null)
				{
					if (serviceOwnerName == null)
					{
						serviceOwnerName = "";
						serviceOwnerEmail = "";
					}
				}
				else
				{
					serviceOwnerName = serviceOwnerEmail;
				}
			}
			Element desc = root.getChild("desc");
			if (desc != null)
			{
				serviceDescription = desc.getText();
			}
			List methodNodes = root.getChildren("method");
			Element nodeMethod, nodeReturn, nodeParam;
			XmlRpcMethod m;
			// Each entry has its own catch, so a missing return element or a missing type or name
			// attribute drops only that entry.
			for (int i=0; i<methodNodes.size(); i++)
			{
				try
				{
					nodeMethod = (Element)methodNodes.get(i);
					nodeReturn = nodeMethod.getChild("return");
					// Built in the same order as getSignature: return type, name, then each param
					// type. A return of int, name add and two int params give intaddintint.
					StringBuffer signature = new StringBuffer(nodeReturn.getAttribute("type").getValue());
					signature.append(nodeMethod.getAttribute("name").getValue());
					List params = nodeMethod.getChildren("param");
					for (int j=0; j<params.size(); j++)
					{
						nodeParam = (Element)params.get(j);
						signature.append(nodeParam.getAttribute("type").getValue());
					}
					// An entry with no matching method is ignored, for example one whose types
					// differ from the Java code.
					m = xmlRpcMethodMap.get(signature.toString());
					if (m != null)
					{
						m.setDesc(nodeMethod.getChildText("desc"));
						m.setReturnDesc(nodeReturn.getChildText("desc"));
						for (int j=0; j<params.size(); j++)
						{
							// Param descriptions apply by position: the j-th param element
							// describes the j-th Java parameter.
							m.setParamDesc(j,((Element)params.get(j)).getChildText("desc"));
						}
					}
				}
				catch (Exception ignore) {}
			}
		} catch (Exception ignoreBadXmlDocuments) { }
	}

	/**
	 * Writes the page straight to the response stream, listing methods in the order
	 * getXmlRpcMethods returned them.
	 */
	public void writeHTMLDoc()
	throws IOException
	{
		ServletOutputStream out = servletRequest.getOutputStream();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>" + title + "</title>");
		out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://docs.example/xmlrpc/xmlrpcdoc.css\">");
		out.println("</head>");
		out.println("<body background=\"http://docs.example/xmlrpc/xmlrpcbg.png\">");
		out.println("<h2>" + title + "</h2>");
		out.println(serviceDescription);
		out.println("<hr>");
		XmlRpcMethod m;
		for (int i=0; i<xmlRpcMethods.length; i++)
		{
			m = xmlRpcMethods[i];
			out.println("<h3><font color=\"#409040\">" + m.getName() + "</font></h3>");
			out.println("<table border=\"0\" cellspacing=\"4\">");
			// The synopsis text comes from XmlRpcMethod.toString.
			out.println("<tr><td align=\"RIGHT\" valign=\"TOP\"><font color=\"#a0a0a0\"><b>synopsis:</b></font></td><td width=\"640\"><tt>" + m + "</tt></td></tr>");
			out.println("<tr><td align=\"RIGHT\" valign=\"TOP\"><font color=\"#a0a0a0\"><b>description:</b></font></td><td>"+ m.getDesc() + "</td></td>");
			out.println("<tr><td align=\"RIGHT\" valign=\"TOP\"><font color=\"#a0a0a0\"><b>parameters:</b></font></td><td>");
				out.println("<table bgcolor=\"black\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
				out.println("<table bgcolor=\"black\" width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\">");
				out.println("<tr bgcolor=\"silver\"><th width=\"10%\" align=\"left\" nowrap>Type</th><th width=\"90%\" align=\"left\">Description</th></tr>");
				for (int j=0; j<m.getParamCount(); j++)
				{
					out.println("<tr class=" + (((j&1)>0) ? "\"odd\"" : "\"odd\"") + "><td valign=\"top\">" + m.getParamType(j) + "</td><td>" + m.getParamDesc(j) + "</td></tr>");
				}
				out.println("</table>");
				out.println("</table>");
			out.println("<tr><td align=\"RIGHT\" valign=\"TOP\"><font color=\"#a0a0a0\"><b>return:</b></font></td><td>");
				out.println("<table bgcolor=\"black\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
				out.println("<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\">");
				out.println("<tr class=\"odd\"><td width=\"10%\" valign=\"top\">" + m.getReturnType() + "</td><td>" + m.getReturnDesc() + "</td></tr>");
				out.println("</table>");
				out.println("</table>");
			out.println("</table>");
		}
		out.println("<hr>");
		out.println("<small>");
		// Uses the owner name and email left by the constructor. Both are empty strings when no
		// owner was documented.
		out.println("Owner: <a href=\"mailto: " + serviceOwnerEmail + "\">" + serviceOwnerName + "</a><br>");
		out.println("Example Lab policy and rules for computing, including appropriate use, may be found <a href=\"http://www.lab.example/cd/main/cpolicy.html\">here</a>.");
		out.println("</small>");
		out.println("</body>");
		out.println("</html>");
	}

	/**
	 * Builds a JDOM tree with the root, desc, owner, method, param and return elements the
	 * constructor reads, so this output has the layout of the handler's documentation resource.
	 */
	public void writeXMLDoc()
	throws IOException
	{
		HttpServletResponse servletResponse = servletRequest.response;
		ServletOutputStream out = servletResponse.getOutputStream();
		Element root = new Element("XmlRpcDoc");
		Document doc = new Document(root);
		root.setAttribute(new Attribute("service",servletRequest.getServiceName()));
		// Wrapped in CDATA, so the text is written as character data rather than escaped.
		root.addContent(new Element("desc").addContent(new CDATA(serviceDescription)));
		Element e = new Element("owner");
		e.setAttribute(new Attribute("email",serviceOwnerEmail));
		root.addContent(e.setText(serviceOwnerName));
		XmlRpcMethod m;
		for (int i=0; i<xmlRpcMethods.length; i++)
		{
			Element methodNode, paramNode, retNode;
			m = xmlRpcMethods[i];
			methodNode  = new Element("method");
			methodNode.addContent(new Element("desc").addContent(new CDATA(m.getDesc())));
			methodNode.setAttribute(new Attribute("name",m.getName()));
			for (int j=0; j<m.getParamCount(); j++)
			{
				paramNode = new Element("param");
				paramNode.setAttribute(new Attribute("type",m.getParamType(j)));
				paramNode.addContent(new Element("desc").addContent(new CDATA(m.getParamDesc(j))));
				methodNode.addContent(paramNode);
			}
			retNode = new Element("return");
			retNode.setAttribute(new Attribute("type",m.getReturnType()));
			retNode.addContent(new Element("desc").addContent(new CDATA(m.getReturnDesc())));
			methodNode.addContent(retNode);
			root.addContent(methodNode);
		}
		// Set before XMLOutputter writes any bytes, so the content type still reaches the client.
		servletResponse.setContentType("text/xml");
		// Indents nested elements by four spaces and puts newlines between them.
		XMLOutputter xout = new XMLOutputter("    ",true);
		xout.output(doc,out);
	}
}
