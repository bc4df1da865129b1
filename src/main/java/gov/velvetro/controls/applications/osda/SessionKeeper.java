package gov.velvetro.controls.applications.osda;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Sends a request to an SDA servlet and waits for its answer. The servlet answers a long request
 * with a "progress" document and a session cookie; the keeper then polls with the cookie and an
 * empty request until the real reply comes.
 */
public class SessionKeeper {

    private String cookie = null;

    /**
     * Posts <code>request</code> to <code>servlet</code> and returns the reply, or null when the
     * servlet cannot be reached or answers with an error.
     *
     * @param pollInterval milliseconds between polls while the servlet is still working
     * @param update       when true, the session cookie of this keeper's previous load is sent
     *                     with the request; when false a new session is started
     * @param out          writes the request to the servlet
     */
    public Document load( String servlet, Element request, long pollInterval, boolean update, XMLOutputter out ) {
        if( !update ) {
            cookie = null;
        }
        boolean first = true;
        SAXBuilderIntern builder = new SAXBuilderIntern();
        try {
            URL url = new URL( servlet );
            while( true ) {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod( "POST" );
                con.setDoOutput( true );
                con.setDoInput( true );
                if( cookie != null ) {
                    con.setRequestProperty( "Cookie", cookie );
                }
                OutputStream os = con.getOutputStream();
                if( first ) {
                    out.output( request, os );
                } else {
                    out.output( new Element( "request" ), os );
                }
                os.close();
                first = false;

                if( con.getResponseCode() != 200 ) {
                    con.disconnect();
                    return null;
                }
                InputStream in = new BufferedInputStream( con.getInputStream() );
                in.mark( 2 );
                int b0 = in.read();
                int b1 = in.read();
                in.reset();
                if( b0 == 0x1f && b1 == 0x8b ) {
                    in = new GZIPInputStream( in );
                }
                Document doc = builder.build( in );
                in.close();
                String setCookie = con.getHeaderField( "Set-Cookie" );
                con.disconnect();
                if( !"progress".equals( doc.getRootElement().getName() ) ) {
                    return doc;
                }
                if( setCookie != null && cookie == null ) {
                    cookie = setCookie.split( ";" )[0];
                }
                if( pollInterval > 0L ) {
                    Thread.sleep( pollInterval );
                }
            }
        } catch( InterruptedException ie ) {
            Thread.currentThread().interrupt();
            return null;
        } catch( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }
}
