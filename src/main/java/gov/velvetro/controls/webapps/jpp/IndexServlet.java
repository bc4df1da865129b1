package gov.velvetro.controls.webapps.jpp;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * The page index of jpp.JPP (jpp.repository.url) as AcnetIndexParser builds it: without "page" the list of pages,
 * "page=NAME" the subpages of a page, "page=#id" the rows of a subpage. A page that does not exist gives an empty
 * answer.
 */
public class IndexServlet extends HttpServlet {

	public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException {
		rsp.setContentType("text/xml");

		try {
			Element root = AcnetIndexParser.getSharedInstance().getPages(req.getParameter("page"), false);

			if( root != null )
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root), new StreamResult(rsp.getOutputStream()));
		} catch( Exception ex ) {
			throw new ServletException(ex);
		}
	}
}
