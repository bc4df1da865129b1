/*
 * Builds an XML report of job managers and jobs on one or more nodes, for the nodes named in
 * repeated "node" request parameters or, when there are none, every node in getNodeMap(). For each
 * node it first lists manager objects through loadNodeInfo with MANAGER_QUERY, then fetches each
 * manager's details, and only when that listing succeeds lists and fetches the jobs matched by
 * JOB_QUERY. Each fetched object's child elements are copied under a "job-manager" or "job"
 * element, and attributes such as uptime and size are derived from the copied data. HTTP failures
 * become "error" elements inside the node rather than failing the whole response.
 */
package gov.velvetro.controls.webapps.telescope;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BunnyscopeServlet extends AbstractTelescopeServlet {
    /**
     * Object-name pattern with wildcards, passed to loadNodeInfo to list job managers on a node.
     */
    private static final String MANAGER_QUERY = "gov.velvetro.controls.service.dmq:name=*,type=ServerJobManager";
    /**
     * Matches any owner and name and any type starting with Server and ending with Job, so types
     * beyond the two mapped in appendJobInfo can appear.
     */
    private static final String JOB_QUERY = "gov.velvetro.controls.service.dmq:owner=*,name=*,type=Server*Job";
    /**
     * Shared SimpleDateFormat, which is not thread-safe; findCreationTime is static synchronized
     * so every use of it is serialized. The zone part expects a numeric offset such as +0100.
     */
    private static final DateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final Logger log = Logger.getLogger(BunnyscopeServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        // Empty or null parameter values are dropped, so a request whose only node parameters are
        // empty yields a root with no node elements.
        final String[] nodes = req.getParameterValues("node");
        final Collection<String> t_nodes;
        if ( nodes == null ) {
            t_nodes = getNodeMap().keySet();
        } else {
            t_nodes = new ArrayList<String>();
            for ( String node : nodes ) {
                if ( node != null && !node.isEmpty() )
                    t_nodes.add(node);
            }
        }

        Document doc = createDocumentBuilder().newDocument();
        Element root = doc.createElement("bunnies");
        doc.appendChild(root);

        // The node element is attached before appendNodeInfo runs, so error elements added on
        // failure still appear in the output.
        for ( String node : t_nodes ) {
            Element nodeEl = doc.createElement("node");
            nodeEl.setAttribute("name", node);
            root.appendChild(nodeEl);
            appendNodeInfo(nodeEl, node);
        }

        // Added after all nodes, so it follows them as the last child of the root.
        appendTimestamp(root);

        sendDocument(doc, resp);
    }

    private void appendNodeInfo(Element nodeEl, String node)
            throws IOException, ServletException
    {
        // Jobs are fetched only when the manager listing succeeded and returned an "objects" root.
        if ( !appendManagersInfo(nodeEl, node) )
            return;

        appendJobsInfo(nodeEl, node);
    }

    /**
     * Returns false after adding an error element on an HTTP failure, or with nothing added when
     * the root is not "objects". Failures while fetching a single manager add their own error
     * elements but do not change the true result.
     */
    private boolean appendManagersInfo(Element nodeEl, String node)
            throws IOException, ServletException
    {
        Document nodeDoc;
        final Document doc = nodeEl.getOwnerDocument();

        try {
            nodeDoc = loadNodeInfo(node, null, MANAGER_QUERY);
        } catch ( HttpException e ) {
            Element failEl = doc.createElement("error");
            failEl.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            nodeEl.appendChild(failEl);
            return false;
        }

        final Element nodeInfoEl = nodeDoc.getDocumentElement();
        if ( !"objects".equals(nodeInfoEl.getTagName()) )
            return false;

        for ( Node child = nodeInfoEl.getFirstChild();
              child != null;
              child = child.getNextSibling() )
        {
            if ( child instanceof Element ) {
                final Element elem = (Element) child;
                if ( "object".equals(elem.getTagName()) ) {
                    final String objName = elem.getAttribute("name");
                    // Each named "object" entry triggers a separate request for that object's full
                    // details.
                    if ( objName != null && !objName.isEmpty() ) {
                        appendManagerInfo(nodeEl, node, objName);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns false without adding a job-manager element when the fetch fails or the root is not
     * "object"; otherwise appends one.
     */
    private boolean appendManagerInfo(Element nodeEl, String node, String objName)
            throws IOException, ServletException
    {
        Element nodeInfoEl;
        final Document doc = nodeEl.getOwnerDocument();
        try {
            nodeInfoEl = loadNodeInfo(node, objName, null).getDocumentElement();
        } catch ( HttpException e ) {
            Element failEl = doc.createElement("error");
            failEl.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            nodeEl.appendChild(failEl);
            return false;
        }

        if ( !"object".equals(nodeInfoEl.getTagName()) )
            return false;

        final Element jobEl = doc.createElement("job-manager");
        jobEl.setAttribute("object-id", objName);
        nodeEl.appendChild(jobEl);

        try {
            // A name that does not parse is logged and skipped; the job-manager element stays,
            // only without a name attribute.
            final ObjectName name = new ObjectName(objName);
            final String propName = name.getKeyProperty("name");
            if ( propName != null ) {
                jobEl.setAttribute("name", propName);
            }
        } catch ( Exception e ) {
            // Ignore name parse error.
            log.throwing(BunnyscopeServlet.class.getName(), "appendJobInfo", e);
        }

        for (Node child = nodeInfoEl.getFirstChild();
              child != null;
              child = child.getNextSibling())
        {
            // Children are cloned, then adopted into the output document, because nodes from the
            // fetched document cannot be appended to another document directly, and cloning leaves
            // the fetched document intact.
            final Node copy = jobEl.getOwnerDocument().adoptNode(child.cloneNode(true));
            jobEl.appendChild(copy);
        }

        // Searched in the copied children, so the CreationTime attribute must be among them;
        // uptime is present only when it was found and parsed.
        final Date created = findCreationTime(jobEl);
        if ( created != null ) {
            final long now = System.currentTimeMillis();
            jobEl.setAttribute("uptime", formatDurationHumanReadable(now - created.getTime()));
        }

        return true;
    }

    /**
     * Mirrors appendManagersInfo with JOB_QUERY, fetching each listed job through appendJobInfo.
     */
    private boolean appendJobsInfo(Element nodeEl, String node)
            throws IOException, ServletException
    {
        Document nodeDoc;
        final Document doc = nodeEl.getOwnerDocument();

        try {
            nodeDoc = loadNodeInfo(node, null, JOB_QUERY);
        } catch ( HttpException e ) {
            Element failEl = doc.createElement("error");
            failEl.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            nodeEl.appendChild(failEl);
            return false;
        }

        final Element nodeInfoEl = nodeDoc.getDocumentElement();
        if ( !"objects".equals(nodeInfoEl.getTagName()) )
            return false;

        for ( Node job = nodeInfoEl.getFirstChild();
              job != null;
              job = job.getNextSibling() )
        {
            if ( job instanceof Element ) {
                final Element jobEl = (Element) job;
                if ( "object".equals(jobEl.getTagName()) ) {
                    final String objName = jobEl.getAttribute("name");
                    if ( objName != null && !objName.isEmpty() ) {
                        appendJobInfo(nodeEl, node, objName);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Same fetch-and-copy steps as appendManagerInfo, plus owner, type and size attributes taken
     * from the object name and the copied data.
     */
    private boolean appendJobInfo(Element nodeEl, String node, String objName)
            throws IOException, ServletException
    {
        Element nodeInfoEl;
        final Document doc = nodeEl.getOwnerDocument();
        try {
            nodeInfoEl = loadNodeInfo(node, objName, null).getDocumentElement();
        } catch ( HttpException e ) {
            Element failEl = doc.createElement("error");
            failEl.setAttribute("response-code", String.valueOf(e.getResponseCode()));
            nodeEl.appendChild(failEl);
            return false;
        }

        if ( !"object".equals(nodeInfoEl.getTagName()) )
            return false;

        final Element jobEl = doc.createElement("job");
        jobEl.setAttribute("object-id", objName);
        nodeEl.appendChild(jobEl);

        try {
            final ObjectName name = new ObjectName(objName);
            final String owner = name.getKeyProperty("owner");
            if ( owner != null )
                jobEl.setAttribute("owner", owner);
            final String jobName = name.getKeyProperty("name");
            if ( jobName != null )
                jobEl.setAttribute("name", jobName);
            final String jobType = name.getKeyProperty("type");
            // Only these two types get a type attribute; any other Server*Job type is left without
            // one.
            if ( "ServerReadingJob".equals(jobType) ) {
                jobEl.setAttribute("type", "READING");
            } else if ( "ServerSettingJob".equals(jobType) ) {
                jobEl.setAttribute("type", "SETTING");
            }
        } catch ( Exception e ) {
            // Ignore name parse error.
            log.throwing(BunnyscopeServlet.class.getName(), "appendJobInfo", e);
        }

        for (Node child = nodeInfoEl.getFirstChild();
              child != null;
              child = child.getNextSibling())
        {
            final Node copy = jobEl.getOwnerDocument().adoptNode(child.cloneNode(true));
            jobEl.appendChild(copy);
        }

        final Date created = findCreationTime(jobEl);
        if ( created != null ) {
            final long now = System.currentTimeMillis();
            jobEl.setAttribute("uptime", formatDurationHumanReadable(now - created.getTime()));
        }

        // Size is the number of space-separated entries in the data request.
        final String dataRequest = findElement(jobEl, "DataRequest");
        if ( dataRequest != null ) {
            // Counts spaces plus one, so "A B C" gives 3; an empty string still gives 1 and each
            // extra space adds one.
            int cnt = 1;
            for ( char ch : dataRequest.toCharArray() ) {
                if ( ch == ' ' )
                    cnt ++;
            }
            jobEl.setAttribute("size", String.valueOf(cnt));
        }

        return true;
    }

    /**
     * Returns null when there is no CreationTime value or it does not match DATE_FORMAT, logging
     * the bad text in the latter case.
     */
    private static synchronized Date findCreationTime(Element root) {
        assert root != null;
        final String time = findElement(root, "CreationTime");
        if ( time == null )
            return null;
        try {
            return DATE_FORMAT.parse(time);
        } catch ( ParseException e ) {
            log.info("Illegal date format: " + time);
        }
        return null;
    }

    /**
     * Depth-first search returning the text of the first "value" child of the first "attribute"
     * element whose name matches. An attribute element with another name ends that branch without
     * searching inside it, and the first match in document order wins.
     */
    private static String findElement(Element root, String elementName) {
        assert root != null;
        assert elementName != null;
        if ( "attribute".equals(root.getTagName()) ) {
            final String name = root.getAttribute("name");
            if ( !elementName.equals(name) )
                return null;
            for ( Node child = root.getFirstChild();
                  child != null;
                  child = child.getNextSibling() )
            {
                if ( child instanceof Element ) {
                    final Element el = (Element) child;
                    if ( "value".equals(el.getTagName()) ) {
                        return child.getTextContent();
                    }
                }
            }
        } else {
            for ( Node child = root.getFirstChild();
                  child != null;
                  child = child.getNextSibling() )
            {
                if ( child instanceof Element ) {
                    final Element el = (Element) child;
                    final String val = findElement(el, elementName);
                    if ( val != null ) {
                        return val;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds an ISO 8601 style duration from milliseconds, dropping zero days, hours and minutes
     * but always writing T and seconds: 90061000 gives 90061 s, which splits into 1 day, 1 hour, 1
     * minute and 1 second as "P1DT1H1M1S". The absolute value is used, so the sign is lost.
     */
    private static String formatDuration(long diff) {
        int period = Math.abs((int) (diff / 1000));
        final StringBuilder sb = new StringBuilder();
        sb.append("P");

        int tmp = period / (24 * 60 * 60);
        if ( tmp != 0 ) {
            period -= tmp * (24 * 60 * 60);
            sb.append(tmp).append('D');
        }
        sb.append('T');
        tmp = period / (60 * 60);
        if ( tmp != 0 ) {
            period -= tmp * (60 * 60);
            sb.append(tmp).append('H');
        }
        tmp = period / 60;
        if ( tmp != 0 ) {
            period -= tmp * 60;
            sb.append(tmp).append('M');
        }
        sb.append(period).append('S');

        return sb.toString();
    }

    /**
     * Formats milliseconds as day:hh:mm:ss with days padded to three digits and shown only when
     * above zero: 90061000 gives "001:01:01:01", and 3661000 gives "01:01:01".
     */
    private static String formatDurationHumanReadable(long diff) {
        final long  sec   = diff / 1000 % 60;
        final long  min   = diff / (60*1000) % 60;
        final long  hour  = diff / (60*60*1000) % 24;
        final long  day   = diff / (24*60*60*1000);

        final StringBuilder dayBuilder = new StringBuilder();
        final StringBuilder builder = new StringBuilder();
        // The Formatter writes into dayBuilder, which is cleared before each field so earlier
        // output is not carried into the next part.
        final Formatter formatter = new Formatter( dayBuilder, Locale.US);

        if (day > 0) {
            formatter.format("%1$03d", day);
            builder.append(dayBuilder.toString());
            builder.append(":");
        }

        dayBuilder.setLength(0);
        formatter.format("%1$02d", hour);
        builder.append(dayBuilder.toString());
        builder.append(":");

        dayBuilder.setLength(0);
        formatter.format("%1$02d", min);
        builder.append(dayBuilder.toString());
        builder.append(":");

        dayBuilder.setLength(0);
        formatter.format("%1$02d", sec);
        builder.append(dayBuilder.toString());

        return builder.toString();
    }
}
