/*
 * Serves the catalog as XML built by TreeBuilder and passed through an optional XSLT, both chosen
 * by servlet init parameters. The type init parameter selects the tree kind and where its extra
 * argument comes from: a search request parameter, a history cookie, or nothing. POST requests are
 * handled exactly like GET.
 */
package gov.velvetro.controls.webapps.appix2;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * Implements APPIX catalog browsing service.
 * Possible optional init parameters: mime-type, xslt, type
 * Possible values for "type": "HIST_ADV", "SEARCH", null
 * @ServletPackage gov.velvetro.controls.webapps.appix2
 * @ServletComponent CatalogProvider
 */
public class CatalogProvider extends HttpServlet
{
	//////////////////////////////////////////////
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		try
		{
			// The converter is built from this request's URL and context path and is used to turn
			// the xslt init parameter into a URL.
			URLConverter converter = new URLConverter(request.getRequestURL().toString(), request.getContextPath());
			String xsltParam = getInitParameter( "xslt" );
			XMLTransformer xslt;
			if( xsltParam == null )
				xslt = new XMLTransformer( (URL)null );
			else
				xslt = new XMLTransformer( new URL( converter.convert( xsltParam ) ));

			String mimeTypeParam = getInitParameter( "mime-type" );
			if( mimeTypeParam == null )
				mimeTypeParam = "text/xml";
			String mimeType = mimeTypeParam;

			String typeParam = getInitParameter( "type" );
			String param = null;
			int type;
			// SEARCH gives type 1 with the search parameter, which may be null; HIST_ADV gives
			// type 2 with the APPIX_HISTORY cookie value, or "" if that cookie is absent; anything
			// else gives type 0 with a null argument.
			if ( "SEARCH".equals( typeParam ))
			{
				type = 1;
				param = request.getParameter("search");
			}
			else if ( "HIST_ADV".equals( typeParam ) )
			{
				type = 2;
				param = "";
				Cookie[] cks = request.getCookies();
				if ( cks != null )
					for ( int i = 0; i < cks.length; ++i )
						if ( "APPIX_HISTORY".equals( cks[i].getName() ) )
						{
							param = cks[i].getValue();
							break;
						}
			}
			else
				type = 0;

			// getRemoteUser is null when the request was not authenticated.
			Element top = TreeBuilder.buildTree( converter, request.getRemoteUser(), type, param );

			// Any Throwable is only printed to the server log, so the client receives whatever had
			// been written before the failure.
			response.setContentType( mimeType );
			xslt.transform( top, response.getWriter() );
		}
		catch( Throwable e ) { e.printStackTrace(); }
	}
	//////////////////////////////////////////////
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		doGet( req, res );
	}
}
