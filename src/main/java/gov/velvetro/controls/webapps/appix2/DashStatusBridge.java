/*
 * Fetches XML from the URL given in the server parameter and streams it through the XSLT named by
 * the xslt init parameter into the response. Caching is disabled, a non-200 status from the
 * upstream is relayed to the client, and any exception is logged and turned into a 500 carrying
 * its message.
 */
package gov.velvetro.controls.webapps.appix2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fetches from specified server XML data specifying application status
 * and converts them according to specified XSLT to produce a representation
 * of current status.
 * @ServletPackage gov.velvetro.controls.webapps.appix2
 * @ServletComponent DashStatusBridge
 */
public class DashStatusBridge extends HttpServlet
{
	/////////////////////////////////////////////
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			URLConverter converter = new URLConverter(request.getRequestURL().toString(), request.getContextPath());
			String xsltParam = getInitParameter( "xslt" );
			XMLTransformer xslt = (xsltParam == null)?
				new XMLTransformer( (URL)null ) :
				new XMLTransformer( new URL( converter.convert( xsltParam ) ) );

			String mimeType = getInitParameter( "mime-type" );
			if( mimeType == null )
				mimeType = "text/xml";

			response.setHeader( "Pragma", "no-cache" );
			response.setDateHeader( "Expires", System.currentTimeMillis() );

			response.setContentType( mimeType );
			String server = request.getParameter( "server" );
			if( server != null )
			{
				// The parameter is used as a complete URL; a scheme whose connection is not an
				// HttpURLConnection fails the cast, which the catch block turns into a 500.
				HttpURLConnection urlc = (HttpURLConnection) (new URL(server)).openConnection();
				urlc.setRequestMethod( "GET" );
				urlc.connect();
				// The upstream's own status code and message are passed to the client.
				if( urlc.getResponseCode() != HttpServletResponse.SC_OK )
					response.sendError( urlc.getResponseCode(), urlc.getResponseMessage() );
				else
				{
					InputStream is = urlc.getInputStream();
					// The finally block closes the upstream stream even when the transform throws.
					try { xslt.transform(is, response.getWriter()); } finally { is.close(); }
				}
			}
			else
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Server name not specified");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getMessage());
		}
	}
}
