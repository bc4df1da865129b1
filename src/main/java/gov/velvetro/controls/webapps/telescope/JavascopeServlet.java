package gov.velvetro.controls.webapps.telescope;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves node information over HTTP: with no path info it returns a "nodes" list of every name in
 * getNodeMap(), and with a path of /node or /node/rest it fetches that node's info via
 * loadNodeInfo, passing rest as the second argument. The fetched root is wrapped in a "node"
 * element carrying the node name and a timestamp, and HTTP failures are sent back as the response
 * status.
 */
public class JavascopeServlet extends AbstractTelescopeServlet {
    /**
     * "/n1" gives node n1 and a null query, "/n1/a/b" gives n1 and "a/b"; "/", "//x" and "/n1/" do
     * not match and get a 400 response.
     */
    private static final Pattern PATH_INFO_PATTERN =
            Pattern.compile("/([^/]+)(?:/(.+))?");

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        final String pathInfo = req.getPathInfo();
        if ( pathInfo == null ) {
            processNodeList(resp);
            return;
        }

        final Matcher m = PATH_INFO_PATTERN.matcher(pathInfo);
        if ( !m.matches() ) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "Bad Request");
            return;
        }

        processNodeInfo(resp, m.group(1), m.group(2));
    }

    private void processNodeList(HttpServletResponse resp)
            throws ServletException, IOException
    {
        final Document doc = createDocumentBuilder().newDocument();

        Element nodesElem = doc.createElement("nodes");
        doc.appendChild(nodesElem);

        for ( String name : getNodeMap().keySet() ) {
            Element e = doc.createElement("node");
            e.setAttribute("name", name);
            nodesElem.appendChild(e);
        }

        appendTimestamp(nodesElem);

        sendDocument(doc, resp);
    }

    private void processNodeInfo(HttpServletResponse resp,
                                 String node, String query)
            throws ServletException, IOException
    {
        try {
            final Document nodeDoc = loadNodeInfo(node, query, null);
            final Element nodeInfo = nodeDoc.getDocumentElement();
            // A document may hold only one document element, so the fetched root is detached
            // before the new root is added, then reattached beneath it in the same document
            // without any adoption.
            nodeDoc.removeChild(nodeInfo);

            final Element rootEl = nodeDoc.createElement("node");
            nodeDoc.appendChild(rootEl);
            rootEl.setAttribute("name", node);

            rootEl.appendChild(nodeInfo);

            appendTimestamp(rootEl);

            sendDocument(nodeDoc, resp);
        } catch ( HttpException e ) {
            // Forwards the code and message of the failed node request as this response's error
            // status.
            resp.sendError(e.getResponseCode(), e.getMessage());
        }
    }
}
