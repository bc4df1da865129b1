/*
 * Serves device readings over HTTP by keeping one ReadingJob per request key as a servlet context
 * attribute. The data goes out either as an HTML table or as XML, optionally as a diff against the
 * XML this client last received. doGet builds the key, reuses or creates the job, and records a
 * "last_" timestamp per key and a "prev_xml_" document per key and client. A static timer,
 * scheduled by the first instance, calls checkSCForDeadJobs every liveTime seconds to clear and
 * remove jobs that have gone idle or are one-shot. getXMLDiff and recXMLDiff walk the old and new
 * documents in parallel to build the change list.
 */
package gov.velvetro.controls.webapps.ReadingJob;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ReadingJobServlet extends HttpServlet {
	/**
	 * Static, so every constructed instance overwrites it from the LiveTime key of the rjServlet
	 * bundle; it is both the idle lifetime of a job and the cleanup period.
	 */
	protected static int liveTime=30;    // in seconds

  public ReadingJobServlet() {
	try {
		// A missing key ends loading at that point through the catch below, so later keys and the
		// notification are skipped and the field defaults stay.
		ResourceBundle configResours = ResourceBundle.getBundle("rjServlet");

		ReadingJobServlet.liveTime = Integer.parseInt(configResours.getString("LiveTime"));
		DAEUser=configResours.getString("DAEUser");
		DAEngine=configResours.getString("DAEngine");
		ADBSUser=configResours.getString("ADBSUser");
		ADBSPass=configResours.getString("ADBSPass");
		sendEmail("test 120");

	} catch (MissingResourceException e){}

	// needTimerJob is static, so only the first instance schedules the task and later ones share
	// the timer; the first run and the period are both liveTime seconds, e.g. 30000 ms for 30.
	if (needTimerJob) {
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run() {
				checkSCForDeadJobs(getServletContext(), liveTime);
			}
		},liveTime*1000L, liveTime*1000L);
		needTimerJob=false;
	}
  }
  public void finalize() {
	  timer.cancel();
  }

  /**
   * Prefers the X-Forwarded-For header over the remote address and resolves it by reverse lookup;
   * if the lookup throws, the raw header or address is returned.
   */
  public String clientHostName(HttpServletRequest req) {
	  String clientHostName = req.getHeader("X-Forwarded-For");
	  if (clientHostName == null)
		  clientHostName = req.getRemoteAddr();
	  try {
		  clientHostName=InetAddress.getByName(clientHostName).getHostName();
	  } catch(Exception e) { }

	  return clientHostName;
  }
  public static void pln(Object o) {
	  System.out.println(o);
  }

  /**
   * devices is required; evt defaults to DEFAULT and properties to R; errorAsNum, doNotFormat and
   * errorAsRaw shape the data, and xml or xmldiff selects XML output.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException {

	  String _evt   = req.getParameter("evt");
	  String _item  = req.getParameter("devices");
	  String _prop  = req.getParameter("properties");
	  String _srcs  = req.getParameter("source");

	  if(_item == null || _item.length()==0) {
		  resp.sendError(500, "Incomplete parameters for ReadingJobServlet - item is not specified!");
		  return;
	  }

	  String _item1 = _item.toUpperCase();

	  String evt;
	  if(_evt==null)
		  evt="DEFAULT";
	  else evt=_evt.toUpperCase().trim();

	  String prop;
	  if(_prop==null)
		  prop="R";
	  else prop=_prop.toUpperCase().trim();

	  // Example: evt=e, devices=a,b, no properties and source=s give "E|A,B|R|s"; source keeps its
	  // case while the other parts are upper-cased.
	  String jobKey = evt+"|"+_item1+"|"+prop;
	  if(_srcs!=null)
		  jobKey+="|"+_srcs;
	  final ServletContext servCntxt = getServletContext();
	  ReadingJob job=null;

	  boolean n=false;
	  Document xmlData, prevXml;
	  try {
		  // The job is built with no lock held, so the key is checked again afterwards; if another
		  // request stored a job meanwhile, the new one is cleared and the stored one used.
		  if(servCntxt.getAttribute(jobKey)==null) {
			  pln("new job:"+jobKey);
			  job = new ReadingJob(ADBSUser, ADBSPass, evt, _item1, prop, new DaqUser("readingJobLocal"), _srcs);
			  if(servCntxt.getAttribute(jobKey)==null) {
				  // One-shot jobs are never put in the context, so no other request shares them.
				  if(!job.isOnce()) {
					  servCntxt.setAttribute(jobKey, job);
					  servCntxt.setAttribute("last_" + jobKey, new Long(System.currentTimeMillis()));
				  }
			  } else { // situation in multi-threaded environoment
				  job.clear();
				  job=(ReadingJob)servCntxt.getAttribute(jobKey);
				  servCntxt.setAttribute("last_" + jobKey, new Long(System.currentTimeMillis()));
			  }
			  // Set whenever the key was absent at the first check, so this request waits for the
			  // first repetitive read before taking data.
			  n=true;
		  } else {
			  job= (ReadingJob)servCntxt.getAttribute(jobKey);
			  servCntxt.setAttribute("last_" + jobKey, new Long(System.currentTimeMillis()));
		  }
		  if(n) {
			  job.waitForRepetetiveComplete();
		  }
		  xmlData= job.getXMLData("true".equals(req.getParameter("errorAsNum")),"true".equals(req.getParameter("doNotFormat")), "true".equals(req.getParameter("errorAsRaw")));
		  // The previous document is kept per key and per remote user@host, so each client diffs
		  // against what it last received; one-shot jobs never update it.
		  prevXml=(Document)servCntxt.getAttribute("prev_xml_"+jobKey+"|"+req.getRemoteUser()+"@"+req.getRemoteHost());
		  if(!job.isOnce())
			  servCntxt.setAttribute("prev_xml_"+jobKey+"|"+req.getRemoteUser()+"@"+req.getRemoteHost(), xmlData);
	  } catch(Exception e){
		  e.printStackTrace();
		  pln(" \r\n\r\n process socket error..");
		  Object o = null;
		  Object g = o;

		  // Any failure drops all DAQ connections, not only this job's, and the client gets a 500.
		  DaqUser.disconnectAll();
		  if(job!=null)
			  job.clear();

		  resp.sendError(500, "Socket connection error!");
		  return;
	  }

	  // The HTML path writes one row per device with alternating background and a nested table of
	  // property name, value and optional units, all escaped.
	  if(req.getParameter("xml")==null && req.getParameter("xmldiff")==null) { // old way...
		  Writer os = resp.getWriter();

		  os.write("<html><body><table border=1>\n");
		  boolean isOdd=true;
		  for(Element devEl : (List<Element>)xmlData.getRootElement().getChildren()) {
			  os.write("<tr");
			  if ( isOdd) {
				  os.write(" style='background:#ededf8'");
			  }
			  os.write("><td>");
			  os.write(escapeHtml(devEl.getAttributeValue("device")));
			  os.write("</td>");
			  os.write("<td>");
			  os.write("<table>");
			  for(Element elem:(List<Element>)devEl.getChildren()) {

				  os.write("<tr><td>");
				  os.write(escapeHtml(elem.getName()));
				  os.write("</td>");
				  os.write("<td>");
				  os.write(escapeHtml(elem.getText()));
				  os.write("</td>");
				  if (elem.getAttributeValue("units")!=null) {
					  os.write("<td>(");
					  os.write(escapeHtml(elem.getAttributeValue("units")));
					  os.write(")</td>");
				  }
				  os.write("</tr>");
			  }
			  os.write("</table>");
			  os.write("</td></tr>");
			  isOdd=!isOdd;
		  }
		   os.write("</table></body></html>\n");
		 os.flush();
         os.close();
		 
	  } else { // new way
		  Document xmlToSend=null;
		  // With xmldiff but no stored previous document, the full data is sent.
		  if(req.getParameter("xmldiff")!=null && prevXml!=null)
			  xmlToSend= getXMLDiff(prevXml, xmlData);
		  else xmlToSend = xmlData;
		  // With noask=true, an askDoc answer is replaced by the full data; askDoc is compared by
		  // reference because it is a single static instance.
		  if("true".equals(req.getParameter("noask")) && xmlToSend==askDoc && xmlData!=null)
			  xmlToSend=xmlData;

		  resp.setContentType("text/xml");

		  XMLOutputter outputter = new XMLOutputter(); // will use default compact xml format
		  OutputStream os = resp.getOutputStream();
		  if(xmlToSend!=null)
			  outputter.output(xmlToSend, os);
		  else os.write("<error/>".getBytes());

		  os.close();
	  }
	  // One-shot jobs were never stored, so they are released here after use.
	  if(job!=null && job.isOnce())
		  job.clear();
  }
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException {
	  doGet(req, resp);
  }
  /**
   * Replaces the five characters & < > " ' with entities; null comes back as null.
   */
  private static String escapeHtml(String s) {
	  if (s == null)
		  return null;
	  StringBuilder sb = new StringBuilder(s.length());
	  for (int i = 0; i < s.length(); i++) {
		  char ch = s.charAt(i);
		  switch (ch) {
			  case '&': sb.append("&amp;"); break;
			  case '<': sb.append("&lt;"); break;
			  case '>': sb.append("&gt;"); break;
			  case '"': sb.append("&quot;"); break;
			  case '\'': sb.append("&#39;"); break;
			  default: sb.append(ch);
		  }
	  }
	  return sb.toString();
  }
  /**
   * Sends the text to a fixed recipient list with a fixed subject through TextMessage.
   */
  public static void sendEmail(String text) {
	  pln("begin sendemail");
	 TextMessage tm = new TextMessage("notify1@mail.example;notify2@mail.example");
	 tm.setMessageText(text);
	 tm.setSubject("ReadingJob notify");
	 tm.send();
	 pln("sent email");
  }

  /**
   * Works in two passes over the attribute names. The first collects each key whose last_ time is
   * older than ReadingJobServlet.liveTime seconds (e.g. 31 s with 30) or whose stored job is
   * one-shot. The second selects every attribute whose name contains any such key, covering the
   * job, its last_ entry and its prev_xml_ entries. Each selected ReadingJob is cleared before it
   * is removed.
   */
  public  static void checkSCForDeadJobs(ServletContext servletContext, long liveTime) {
	  timerCount++;
	  int c =0;
	  if(servletContext==null) return;
	  ArrayList<String> al   = new ArrayList<String>();
	  ArrayList<String> altwo= new ArrayList<String>();
	  Enumeration en = servletContext.getAttributeNames();
	  while(en.hasMoreElements()) {
		  String next = (String)en.nextElement();
		  ++c;
		  if(next.startsWith("last_")) {
			  Long time = (Long)servletContext.getAttribute(next);
			  if( System.currentTimeMillis()-time > ReadingJobServlet.liveTime*1000 ) {
				  al.add(next.substring(5));
			  } else {
				  String nns = next.substring(5);
				  if(servletContext.getAttribute(nns)!=null
					  && ((ReadingJob)servletContext.getAttribute(nns)).isOnce()
				  )
					  al.add(nns);
			  }
		  }
	  }
	  if(al.size()>0) {
		  en = servletContext.getAttributeNames();
		  while(en.hasMoreElements()) {
			  String o = (String)en.nextElement();
			  boolean doit=false;
			  for(int i=0; i<al.size();i++) {
				 if(o.toString().indexOf(al.get(i))>=0) {
					 doit=true;
					 break;
				 }
			  }
			  if(doit)
				altwo.add(o);
		  }
	  }
	  if(altwo.size()>0) {
		  for(int i=0; i<altwo.size(); i++) {
			Object o = altwo.get(i);
			Object obj = servletContext.getAttribute(o.toString());
			if(obj instanceof ReadingJob)
				((ReadingJob)obj).clear();
			pln("removing "+o);
			servletContext.removeAttribute(o.toString());
		  }
	  }
	  // The summary line is printed only on every 120th call.
	  if(timerCount%120==0)
      pln("new count="+c+" al.size = "+al.size()+" altwo.size = "+altwo.size());
	  al.clear();
	  altwo.clear();
  }
  protected String DAEUser="rjob";
  protected String DAEngine="localhost";
  protected String ADBSUser="GUEST";
  protected String ADBSPass="<ADBS_PASSWORD>";
  /**
   * One timer shared by all instances; finalize on any instance cancels it, which stops cleanup
   * for all.
   */
  protected static Timer timer = new Timer();
  protected static boolean needTimerJob=true;
  public static int timerCount=0;

  /**
	* Main method that diffs two XMLDocument;
	*
	* @param n  = new document;
	* @param od = cached old document;
	* Return Diff
	*/
   static Document askDoc = new Document(new Element("ask"));
   /**
    * Returned when the walk records nothing; like askDoc it is one shared instance, so callers can
    * compare by reference.
    */
   static Document noChangesDoc = new Document(new Element("no_changes"));
   /**
    * Returns askDoc when there is no old document or when the walk throws on a structural
    * mismatch, noChangesDoc when nothing changed, and otherwise a "changes" root holding
    * new_attr_value and new_content entries.
    */
   public static Document getXMLDiff(Document od, Document n) {
		if(od==null)
			return askDoc;
		Element orEl=od.getRootElement();
		Element  nEl= n.getRootElement();

		Element dEl= new Element("changes");

		try {
			recXMLDiff(dEl, orEl, nEl); // diff, old, new
		} catch(Exception e) {
			return askDoc;
		}
		if(dEl.hasChildren()) {
			return new Document(dEl);
		}
		return noChangesDoc;
   }

   /**
	* recursive walk through two XML elements
	*/
   static void recXMLDiff(Element dEl, Element orEl, Element nEl) {
	   // Attributes are compared only when the new element has an id; the ids must match and the
	   // attribute counts be equal, otherwise the exception makes getXMLDiff answer askDoc. Values
	   // are compared ignoring case, so "On" to "ON" is not reported.
	   if(nEl.getAttributeValue("id")!=null) {
		  if(!nEl.getAttributeValue("id").equals(orEl.getAttributeValue("id"))) {
			  throw new RuntimeException("different id's in two elements"+" n is "+nEl.getAttribute("id")+"\n and od is "+orEl.getAttribute("id"));
		  }
		  final List orlist = orEl.getAttributes();
		  if(orlist.size() != nEl.getAttributes().size())
			 throw new RuntimeException("different n of Attributes in two elements");
		  for(Attribute oa:(List<Attribute>)orlist) {
			  String nv = nEl.getAttributeValue(oa.getName());
			  if(nv==null) {
				  throw new RuntimeException("attribute not defined in new version ");
			  }
			  if(nv.equalsIgnoreCase(oa.getValue())) continue; // no change...
			  Element ce = new Element("new_attr_value");
			  ce.setAttribute("id", nEl.getAttributeValue("id"));
			  ce.setAttribute("attr_name", oa.getName());
			  ce.setAttribute("new_value", nv);
			  dEl.addContent(ce);
		  }

	   }

      String otxt = orEl.getTextTrim();
	  String ntxt = nEl.getTextTrim();

	  // Text is compared trimmed and ignoring case, in the same way as attribute values.
	  if((ntxt!=null && !ntxt.equalsIgnoreCase(otxt))) {
			Element ce = new Element("new_content");
		  ce.setAttribute("id", nEl.getAttributeValue("id"));
		  ce.setAttribute("new_value", ntxt);
		  dEl.addContent(ce);
	  }

	  // Children are paired by position, so a different count throws and leads to askDoc; if only
	  // one side has children, they are not visited.
	  if(orEl.hasChildren()&&nEl.hasChildren()) {
		  List orll = orEl.getChildren();
		  List nll = nEl.getChildren();

		  if(orll.size()!=nll.size()) {
			  throw new RuntimeException("different number of children in two elements");


		  }
		  Iterator itOr = orll.iterator();
		  Iterator itN  = nll.iterator();
		  while(itOr.hasNext()&&itN.hasNext()) {
			  recXMLDiff(dEl, (Element)itOr.next(), (Element)itN.next());
		  }
	  }
   }

}
