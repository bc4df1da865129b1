/*
 * Answers program-launch requests from a program database. doGet takes a program reference and an
 * optional node either from the path or from query parameters, reads the program row, and moves
 * the program to the front of a history cookie. Then, by the stored application type, it
 * redirects, writes a JNLP XML document through buildJNLP, or writes a plain-text command line
 * through buildCommandLine. Both builders read configuration rows, the ordered library list from
 * getLibraries and the JDK properties from getJdkProps. One DocumentBuilder and one Transformer
 * serve every request under synchronization, and a ThreadLocal carries the per-request test flag
 * from doGet into buildJNLP.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StartServlet extends HttpServlet {
	
	/**
	 * Cookie that holds recently launched "program/node" pairs, most recent first, each wrapped in
	 * "*" separators, for example "*12/3*5/1*".
	 */
	private static final String COOKIE_NAME = "APPIX_HISTORY";
	private static final String DB_NAME = "adbs";
	/**
	 * Library reference that getLibraries replaces with the jars JarFinder lists for the program's
	 * zpage id, instead of adding it literally.
	 */
	private static final String ZPAGE_LIB = "$ZPAGE-LIB$";
	
	private static final String SQL_DISCOVER =
	    	"SELECT n.id, ltrim(a.name), r.reftype_id, r.reference, ltrim(n.params), ltrim(a.zpage_id) "+
	    	"FROM appdb.appdata.af_app a, "+
	    	" appdb.appdata.af_appref r, "+
	    	" appdb.appdata.af_nodes n "+
	    	"WHERE r.void=\"0\" AND a.void=\"0\" AND "+
	    	" a.id = r.app_id AND "+
	    	" a.id=n.app_id AND "+
	    	" r.id={0} AND "+
	    	" (\"{1}\" = \"\" OR n.id = CONVERT( int, \"{1}\")) ";

	private static final String SQL_CONST =
	    	"SELECT p1.value codebase, p2.value jdk_version, p3.value jdk_url "+
	    	"FROM appdb.appdata.af_properties p1, "+
	    	" appdb.appdata.af_properties p2, "+
	    	" appdb.appdata.af_properties p3 "+
	    	"WHERE "+
	    	" p1.name = \"jws.codebase\" AND "+
	    	" p1.app_class = \"$APPIX-CONFIG$\" AND ltrim( p1.user_name ) = null AND "+
	    	" p2.name = \"jws.jdk.version\" AND "+
	    	" p2.app_class = \"$APPIX-CONFIG$\" AND ltrim( p2.user_name ) = null AND "+
	    	" p3.name = \"jws.jdk.url\" AND "+
	    	" p3.app_class = \"$APPIX-CONFIG$\" AND ltrim( p3.user_name ) = null ";

	private static final String SQL_SYNOPTIC =
	    		"SELECT p.value mask "+
	    		"FROM appdb.appdata.af_properties p "+
	    		"WHERE p.name = \"synoptic.start.mask\" AND "+
	    		" p.app_class = \"$APPIX-CONFIG$\" AND ltrim( p.user_name ) = null ";

	private static final String SQL_LIB =
	    	"SELECT l.reference "+
	    	"FROM appdb.appdata.af_libapp x, "+
	    	"     appdb.appdata.af_lib l "+
	    	"WHERE x.appref_id={0} AND x.lib_id = l.id ORDER BY x.ord";

	private static final String SQL_PROP =
		    "SELECT name, value "+
		    "FROM appdb.appdata.af_properties "+
		    "WHERE app_class=\"$JDK-PROPERTY$\" AND ltrim(user_name)=null ";

	private static final String SQL_CODEBASE =
			"SELECT value "+
	    	"FROM appdb.appdata.af_properties "+
	   	    "WHERE app_class=\"$APPIX-CONFIG$\" AND ltrim(user_name)=null AND "+
	   	    " (name=\"console.codebase\" OR name=\"console.codebase\"||\"{0}\") "+
	   	    "ORDER BY datalength( name ) DESC";

	/**
	 * MessageFormat pattern used when no node is given; {0} is the quoted program reference. doGet
	 * reads its six columns by position (node id, app name, type, reference, params, zpage id), so
	 * the column order must stay fixed.
	 */
	private static final String SQL_DISCOVER_P_1 = 
		"SELECT n.id, ltrim(a.name), r.reftype_id, r.reference, ltrim(n.params), ltrim(a.zpage_id) "+
    	"FROM appdata.af_app a, "+
    	" appdata.af_appref r, "+
    	" appdata.af_nodes n "+
    	"WHERE r.void=$q$0$q$ AND a.void=$q$0$q$ AND "+
    	" a.id = r.app_id AND "+
    	" a.id=n.app_id AND "+
    	" r.id={0} ";
	
	/**
	 * Same lookup narrowed to one node; {1} is the quoted node id, cast to an integer in the
	 * query.
	 */
	private static final String SQL_DISCOVER_P_2 = 
		"SELECT n.id, ltrim(a.name), r.reftype_id, r.reference, ltrim(n.params), ltrim(a.zpage_id) "+
		"FROM appdata.af_app a, "+
		" appdata.af_appref r, "+
		" appdata.af_nodes n "+
		"WHERE r.void=$q$0$q$ AND a.void=$q$0$q$ AND "+
		" a.id = r.app_id AND "+
		" a.id=n.app_id AND "+
		" r.id={0} AND "+
		" n.id = {1}::INT ";
		
	/**
	 * Joins three configuration rows into one result row; buildJNLP reads codebase, JDK version
	 * and JDK URL by position 1 to 3.
	 */
	private static final String SQL_CONST_P =
    	"SELECT p1.value codebase, p2.value jdk_version, p3.value jdk_url "+
    	"FROM appdata.af_properties p1, "+
    	" appdata.af_properties p2, "+
    	" appdata.af_properties p3 "+
    	"WHERE "+
    	" p1.name = $q$jws.codebase$q$ AND "+
    	" p1.app_class = $q$$APPIX-CONFIG$$q$ AND ltrim( p1.user_name ) IS null AND "+
    	" p2.name = $q$jws.jdk.version$q$ AND "+
    	" p2.app_class = $q$$APPIX-CONFIG$$q$ AND ltrim( p2.user_name ) IS null AND "+
    	" p3.name = $q$jws.jdk.url$q$ AND "+
    	" p3.app_class = '$APPIX-CONFIG$' AND ltrim( p3.user_name ) IS null ";

	/**
	 * Row whose value is the MessageFormat mask that getSynopticPath fills with a program's
	 * reference.
	 */
	private static final String SQL_SYNOPTIC_P =
    		"SELECT p.value mask "+
    		"FROM appdata.af_properties p "+
    		"WHERE p.name = $q$synoptic.start.mask$q$ AND "+
    		" p.app_class = $q$$APPIX-CONFIG$$q$ AND ltrim( p.user_name ) IS null ";

	/**
	 * Ordering by x.ord fixes the order of jar elements in the JNLP and of classpath entries in
	 * the command line.
	 */
	private static final String SQL_LIB_P =
    	"SELECT l.reference "+
    	"FROM appdata.af_libapp x, "+
    	"     appdata.af_lib l "+
    	"WHERE x.appref_id={0} AND x.lib_id = l.id ORDER BY x.ord";

	/**
	 * Name/value pairs emitted as JNLP property elements or as -D options.
	 */
	private static final String SQL_PROP_P =
	    "SELECT name, value "+
	    "FROM appdata.af_properties "+
	    "WHERE app_class=$q$$JDK-PROPERTY$$q$ AND ltrim(user_name) IS null ";

	/**
	 * {0} is the quoted OS suffix such as ".linux", or an empty string. Sorting by name length
	 * descending puts "console.codebase.linux" ahead of the generic "console.codebase", so the
	 * first row is the OS-specific value when one exists and the generic one otherwise.
	 */
	private static final String SQL_CODEBASE_P =
		"SELECT value "+
    	"FROM appdata.af_properties "+
   	    "WHERE app_class=$q$$APPIX-CONFIG$$q$ AND ltrim(user_name) IS null AND "+
   	    " (name=$q$console.codebase$q$ OR name=$q$console.codebase$q$||{0} ) "+
   	    "ORDER BY datalength( name ) DESC";

	// cache for DocumentBuilder and Transformer:
	private final DocumentBuilder builder;
	/**
	 * Shared by all request threads; buildJNLP synchronizes on it and on builder because neither
	 * object is thread-safe.
	 */
	private final Transformer tr;
	/**
	 * Builds the cached XML objects once. The builder is non-validating and not namespace-aware,
	 * and the transformer writes indented, standalone UTF-8 XML. Any failure is wrapped in a
	 * RuntimeException, so the servlet cannot be created without them.
	 */
	public StartServlet(){
		try {
	    	DocumentBuilderFactory factory = DocumentBuilderFactory. newInstance();
	    	factory.setValidating( false );
	    	factory.setNamespaceAware( false );
			builder = factory.newDocumentBuilder();
	        tr = TransformerFactory.newInstance().newTransformer();
	        tr.setOutputProperty( OutputKeys.METHOD, "xml" );
	        tr.setOutputProperty( OutputKeys.INDENT, "yes" );
	        tr.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
	        tr.setOutputProperty( OutputKeys.STANDALONE, "yes" );
		} catch ( Throwable t ) {
			throw new RuntimeException( "Can not initialize StartServlet", t );
		}
	}
	
	/**
	 * Per-thread because the servlet instance is shared. doGet sets it on every request that
	 * reaches the lookup, before either builder runs, which overwrites any value left on a pooled
	 * thread.
	 */
	private final ThreadLocal<Boolean> testRelease = new ThreadLocal<Boolean>();
    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        String req_uri = request.getRequestURL().toString();

        // base URL of the appix web application, ending with '/'
        String srvrURL = req_uri.substring(0, req_uri.indexOf( "/", req_uri.indexOf( "appix" ) ) + 1 );
        
        String prgid = null;
        String nodeid = null;
        String arg = null;
        
        String pathInfo = request.getPathInfo();
        
        // initialize prgid and nodeid
        if ( pathInfo != null ) {
        	// The path form is case-insensitive and may carry a leading slash and a .jnlp or
        	// .jnlpx suffix; "/12-3.jnlpx" becomes "12-3". A ".jnlpx" path does not end with
        	// ".jnlp", so the second suffix check is what removes it.
        	pathInfo = pathInfo.toLowerCase();
        	if ( pathInfo.startsWith( "/" ) )		pathInfo = pathInfo.substring( 1 );
        	if ( pathInfo.endsWith(".jnlp") )		pathInfo = pathInfo.substring( 0, pathInfo.length() - 5 );
        	if ( pathInfo.endsWith(".jnlpx") )		pathInfo = pathInfo.substring( 0, pathInfo.length() - 6 );
        	
        	// Splits at the first dash: "12-3" gives prgid "12" and nodeid "3", and "12" leaves
        	// nodeid null. "12-" gives an empty nodeid, which then fails the integer check and
        	// returns 400.
        	int idx = pathInfo.indexOf( "-" );
        	if ( idx<0 ) {
        		prgid = pathInfo;
        	} else {
        		prgid = pathInfo.substring( 0, idx );
        		if ( idx < pathInfo.length() )
        			nodeid = pathInfo.substring( idx+1 );
        	}
			// A non-numeric program reference is replaced by "0" rather than rejected, while a
			// blank one is kept and goes on to the query.
			if ( !prgid.trim().equals("") ) {
				try {
					Integer.parseInt( prgid );
				} catch (Exception ex) {
					System.out.println("wrong prgid format '"+prgid+"'");
					prgid = "0";
				}
			}
        } else { // if pathInfo == null
			// Query form: p is the program reference and n the node. An empty n counts as absent.
			prgid = request.getParameter( "p" );
			if ( prgid != null && !prgid.trim().equals("") ) {
				try {
					Integer.parseInt( prgid );
				} catch (Exception ex) {
					System.out.println("wrong prgid format '"+prgid+"'");
					prgid = "0";
				}
			}
			nodeid = request.getParameter( "n" );
			if ( nodeid != null && "".equals( nodeid ) ) nodeid = null;
        }
        
        // Reached only in the query form when p is missing, because the path form always sets
        // prgid.
        if ( prgid==null ) {
        	response.sendError( HttpServletResponse.SC_BAD_REQUEST, "Program ID not specified." );
        	return;
        }
        
        // The node must parse as an int before it is placed into SQL; otherwise the request gets
        // 400.
        if ( nodeid != null ) {
        	try {
        		Integer.parseInt( nodeid );
        	} catch ( NumberFormatException ex ) {
        		response.sendError( HttpServletResponse.SC_BAD_REQUEST, "Wrong node ID format." );
        		return;
        	}
        }
        
        // "a" takes precedence over "arg", and an empty value means no argument override.
        arg = request.getParameter("a");
        if( arg==null || "".equals(arg) ) arg = request.getParameter("arg");
        if ( "".equals( arg ) ) arg=null;
        
        {
            String s = request.getParameter("test");
            System.out.println("new debug : testrelease = '"+s+"'  "+nodeid );
        	// Any value of "test", even an empty one, turns the test release on for this request.
        	testRelease.set( Boolean.valueOf( s!=null ) );
        }
        
        String url = null;
        int apptype = 0;
        String zpage_id = null;
        String cmdline = null;
        try {
            // find nodeid and URL of a program by its refId
            String sql;
            // Both values pass through DbServer.PQLQuote before substitution into the pattern.
            if ( nodeid==null ) sql = MessageFormat.format( SQL_DISCOVER_P_1, DbServer.PQLQuote(prgid) );
	        	else sql = MessageFormat.format( SQL_DISCOVER_P_2 , DbServer.PQLQuote(prgid), DbServer.PQLQuote(nodeid) );
            
            System.out.println("doget sql = "+sql.toString());
	        CachedResultSet prgsRS = DbServer.getDbServer(DB_NAME).executeQuery(sql);
            // Only the first matching row is used; without a node filter that row decides which
            // node is launched.
            if( prgsRS.next() ) {
                String name = prgsRS.getString(2);
                apptype = prgsRS.getInt(3);
                url = prgsRS.getString(4);
                zpage_id =  prgsRS.getString(6);
                // An explicit argument replaces the params stored for the node.
                cmdline = (arg==null) ? prgsRS.getString(5) : arg;
                // Fills in the node, so both the history entry and the JNLP redirect name a
                // concrete node.
                if ( nodeid==null ) nodeid = prgsRS.getString(1);
                
                // working with history cookie
                Cookie[] cookies = request.getCookies();
                String cookieValue = null;
                if ( cookies != null ) for( Cookie cookie : cookies ) if ( COOKIE_NAME.equals( cookie.getName() ) ) {
                	cookieValue = cookie.getValue();
                	break;
                }
                List<String> prgsWithNodes = new ArrayList<String>();
                if ( cookieValue != null ) {
	                StringTokenizer st = new StringTokenizer( cookieValue, "*" );
	                while( st.hasMoreTokens() ) prgsWithNodes.add( st.nextToken() );
                }
                // Removing the entry before inserting it at index 0 keeps each pair in the history
                // once, in most-recent-first order.
                String prgWithNode = prgid+"/"+nodeid;
                prgsWithNodes.remove( prgWithNode );
                prgsWithNodes.add( 0, prgWithNode );
                StringBuffer buf = new StringBuffer();
                buf.append( "*" );
                // len counts the leading "*" plus each entry and its trailing "*": "12/3" brings
                // it to 6 and "5/1" to 10. The first entry that would pass 255 is dropped,
                // together with every entry after it.
                int len = 1;
                for( String prgNode: prgsWithNodes ) {
                	len += prgNode.length()+1;
                	if ( len > 255 ) break;
                	buf.append( prgNode );
                	buf.append( "*" );
                }
                Cookie cookie = new Cookie( COOKIE_NAME, buf.toString() );
                cookie.setPath( "/" );
                // Integer.MAX_VALUE seconds makes the cookie effectively permanent, and path "/"
                // sends it to the whole host.
                cookie.setMaxAge( Integer.MAX_VALUE );
                response.addCookie( cookie );
                
                // Types 3, 1 and 6 redirect straight to the stored reference, and type 4 redirects
                // to the reference placed into the synoptic mask.
                if ( apptype==3 ) {
                	response.sendRedirect( url );
                	return;
                }
                if ( apptype==1 ) {
                	response.sendRedirect( url );
                	return;
                } 
                if ( apptype==6 ) {
                	response.sendRedirect(url);
                	return;
                }    
                if ( apptype==4 ) {
                	response.sendRedirect( getSynopticPath( url ) );
                	return;
                }
                // Type 2 launched through query parameters is first redirected to the path form,
                // so the fetched resource name ends in .jnlp, or .jnlpx when x is present. For
                // request URI "/appix/start", p=12 and node 3, the target is
                // "/appix/start/12-3.jnlp", followed by "?a=..." and "&test" or "?test" as needed.
                // That second request has path info and builds the descriptor.
                if ( apptype==2 ) {
                    if ( pathInfo == null ) {
                    	if ( request.getParameter("x")!=null )
                    		url = request.getRequestURI()+"/"+prgid+"-"+nodeid+".jnlpx";
                    	else
                    		url = request.getRequestURI()+"/"+prgid+"-"+nodeid+".jnlp";
                    	if ( arg != null )
                    		url = url + "?a="+ arg;
                    	if ( Boolean.TRUE.equals( testRelease.get() ) )
                    		url = url + ( arg != null ? "&" : "?" ) + "test";
                        response.sendRedirect( url );
                        return;                                            
                    }
                    String xml = request.getParameter("xml");
                    // xml=1 or xml=true returns the same document as text/xml so it can be viewed
                    // rather than launched.
                    if ( "1".equals( xml ) || "true".equals( xml ) ) response.setContentType( "text/xml" );
                    else response.setContentType( "application/x-java-jnlp-file" );
        	        // No-cache headers and an Expires value of the current time stop clients from
        	        // reusing a descriptor built for other arguments or settings.
        	        response.setHeader("Pragma", "no-cache");
        	        response.setDateHeader("Expires", System.currentTimeMillis() );
                    // The stored reference is passed in as the main class name.
                    buildJNLP( response.getWriter(), name, prgid, url, cmdline, zpage_id, srvrURL, apptype );
                    return;
                }
                // Type 0 returns a plain-text command line; the X-OSName header selects an
                // OS-specific codebase.
                if ( apptype==0 ) {
                    response.setContentType( "text/plain" );
        	        response.setHeader("Pragma", "no-cache");
        	        response.setDateHeader("Expires", System.currentTimeMillis() );
        	        String osName = request.getHeader("X-OSName");
                    buildCommandLine( response.getWriter(), osName, prgid, url, cmdline, zpage_id);
                    return;
                }
                // Any other type gets 409, as does a reference with no matching row.
                response.sendError( HttpServletResponse.SC_CONFLICT, "Application type " + apptype + " not supported" );
                return;
            } else {
            	response.sendError( HttpServletResponse.SC_CONFLICT, "Requested program not found." );
            	return;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "something wrong on SQL" );
        }
    }
    
    public void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
    	doGet( request, response );
    }    
    
    /**
     * Builds the JNLP document as a jnlp root holding information, security, application-desc and
     * resources elements, in that order. It throws if the configuration row is missing, which
     * doGet turns into 500.
     */
    private void buildJNLP( PrintWriter writer, String name, String prgref, String class_name, String cmdline, String zpage_id, String srvrURL, int apptype ) throws Exception {
        CachedResultSet aRS = DbServer.getDbServer(DB_NAME).executeQuery(SQL_CONST_P);
		if ( aRS.next() ) {
	    	String codebase = aRS.getString(1);
	    	String jdk_version = aRS.getString( 2 );
	    	String jdk_href = aRS.getString( 3 );
			
			List<String> libs = getLibraries( prgref, zpage_id );
			Map<String,String> jdkProps = getJdkProps();
			
		    Document doc;
		    Element el = null;
			// newDocument is called under a lock on the shared builder.
			synchronized ( builder ) { doc = builder.newDocument(); }

		    // codebase
		    if(Boolean.TRUE.equals( testRelease.get() )) codebase = "https://apps.example/testrelease";
		    System.out.println("build codebase = "+codebase);
			
			// The root is never appended to doc; the transform at the end serializes it directly
			// through DOMSource.
			final Element jnlp_on;
			el = doc.createElement( "jnlp" );
			jnlp_on = el;
		    el.setAttribute( "codebase", codebase );

		    el = doc.createElement( "information" );
		    jnlp_on.appendChild( el );

		    	Element el2 = doc.createElement( "title" );
		    	el2.appendChild( doc.createTextNode( name ) );
		    el.appendChild( el2 );
		    
		    	el2 = doc.createElement( "vendor" );
		    	el2.appendChild( doc.createTextNode( "Example Lab" ) );
		    el.appendChild( el2 );

		    el2 = doc.createElement( "icon" );
		    	el2.setAttribute("href", srvrURL+"images/fnal-logo-64.gif");
		    el.appendChild( el2 );
		    
		    el2 = doc.createElement("icon");
		    	el2.setAttribute("kind", "splash");
		    	el2.setAttribute("href", srvrURL+"images/jws-splash.gif");
		    el.appendChild(el2);

		    el = doc.createElement( "security" );
		    jnlp_on.appendChild( el );
		    el.appendChild( doc.createElement( "all-permissions" ) );

		    el = doc.createElement( "application-desc" );
		    jnlp_on.appendChild( el );
		    el.setAttribute( "main-class", class_name );
		    // Counts the arguments written here; the count also selects the program jar name
		    // below.
		    int cntargs = 0;
		    if ( cmdline != null ) {
		        // Arguments are split on spaces only, so quoting is not honored and runs of spaces
		        // produce no empty arguments.
		        StringTokenizer tok = new StringTokenizer( cmdline, " " );
				while ( tok.hasMoreTokens() ) {
				        el2 = doc.createElement( "argument" );
				        el2.appendChild( doc.createTextNode( tok.nextToken() ) );
				    el.appendChild( el2 );
				    cntargs++;
				}
		    }

		    el = doc.createElement( "resources" );
		    jnlp_on.appendChild( el );

		    // The JDK version and URL come from configuration. The listed program references get
		    // fixed heap sizes and, for some of them, VM arguments; any other reference gets no
		    // heap attributes.
		    el2 = doc.createElement( "j2se" );
		    	el2.setAttribute( "version", jdk_version );
		    	el2.setAttribute( "href", jdk_href );
		    	// per-program JVM memory settings
		    	if ("20000027".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
		    	} else if ("20000056".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
		    	} else if ("60000369".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "128m");
		    		el2.setAttribute("max-heap-size", "256m");
		    	} else if ("60000353".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "128m");
		    		el2.setAttribute("max-heap-size", "256m");
		    	} else if ("60000331".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
                } else if ("60000358".equals(prgref)) {
                    el2.setAttribute("initial-heap-size", "256m");
                    el2.setAttribute("max-heap-size", "512m");
                } else if ("60000361".equals(prgref)) {
                    el2.setAttribute("initial-heap-size", "256m");
                    el2.setAttribute("max-heap-size", "512m");
		    	} else if ("60000393".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
		    		el2.setAttribute("java-vm-args", "-Xincgc");
		    	} else if ("60000528".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
		    		el2.setAttribute("java-vm-args", "-Xincgc");
		    	} else if ("60000414".equals(prgref)) {
		    		el2.setAttribute("initial-heap-size", "32m");
		    		el2.setAttribute("max-heap-size", "256m");
		    }
		    el.appendChild( el2 );
		    
		    // Copying the keys into a TreeSet emits properties in sorted name order, so output is
		    // stable regardless of HashMap ordering.
		    for ( String name2 : new TreeSet<String>( jdkProps.keySet() ) ) {
		    	String value = jdkProps.get(name2);
		    	el2 = doc.createElement("property");
		    		el2.setAttribute("name", name2);
		    		el2.setAttribute("value", value);
		        el.appendChild(el2);
		    }
		    
		    // DMQ broker address as system property
		    if ("60000528".equals(prgref)) {
                el2 = doc.createElement("property");
                    el2.setAttribute("name", "dmq.broker-address");
                    el2.setAttribute("value", "broker.example:5672");
                el.appendChild(el2);
		    }
		    
		    // The program jar name combines the reference with the two-digit argument count,
		    // relative to the codebase: reference "12" with 3 arguments gives
		    // "jars/jnlp/12-03.jar".
		    el2 = doc.createElement( "jar" );
		    	el2.setAttribute("href", String.format("jars/jnlp/%s-%02d.jar", prgref, cntargs ) );
		    el.appendChild( el2 );

		    // Library jars follow the program jar, in the order getLibraries returns them.
		    for ( String lib : libs ) {
		        el2 = doc.createElement( "jar" );
		        	el2.setAttribute( "href", lib );
		        el.appendChild( el2 );
		    }
		    // Serialization runs under a lock on the shared transformer and writes straight to the
		    // response writer.
		    synchronized ( tr ) { tr.transform( new DOMSource( jnlp_on ), new StreamResult( writer ) ); }
		} else throw new Exception( "JnlpBuilder constants not found" );
    }
    
    /**
     * Writes a single line: optional -classpath, the sorted -D options, the main class, then any
     * arguments. It throws if no codebase row is found.
     */
    private void buildCommandLine( PrintWriter writer, String osName, String prgref, String classname, String cmdline, String zpage_id) throws Exception {
    	
    	// keep only the first word of the OS name, lower-cased
    	if ( osName != null ) {
        	// "Windows XP" becomes "windows". A value that is empty or blank after trimming counts
        	// as no OS.
        	int idx = osName.indexOf( " " );
	    	if ( idx > 0 ) osName = osName.substring( 0, idx );
	    	osName = osName.trim().toLowerCase();
	    	if ( osName.length() == 0 ) osName = null;
    	}
	    
	    // For "windows" the suffix is ".windows"; with no OS it is empty, so only the generic
	    // codebase name matches.
	    String searchPath = osName == null ? "" : "." + osName;
	    String sSQL = MessageFormat.format( SQL_CODEBASE_P, DbServer.PQLQuote( searchPath ) );
	    CachedResultSet aRS  = DbServer.getDbServer(DB_NAME).executeQuery( sSQL );
		if ( aRS.next() ) {
	    	// Gets a trailing slash so relative library paths can be appended directly.
	    	String codebase = aRS.getString( 1 ) + "/";
	    	
			List<String> libs = getLibraries( prgref, zpage_id );
			Map<String,String> jdkProps = getJdkProps();
			
		    StringBuffer cmd = new StringBuffer();
		    
		    // Entries are joined with "<;>", and every slash or backslash becomes "</>" instead of
		    // a platform separator. A path starting with "/", or with ":/" at its second character
		    // as in "c:/lib/a.jar", is kept as is. Anything else gets the codebase prefix, so
		    // "lib/a.jar" with codebase "x/y/" becomes "x</>y</>lib</>a.jar".
		    if ( libs.size() > 0 ) {
		        cmd.append( "-classpath " );
		        boolean first = true;
				for ( String lib : libs ) {
					if ( first ) {
						first = false;
					} else {
						cmd.append("<;>");
					}
					if ( !lib.startsWith( "/" ) )
						if ( !(lib.length()>2 && ":/".equals( lib.substring(1,3) )) )
							lib = codebase + lib;
					cmd.append(lib.replaceAll("/|\\\\","</>"));
				}
		        cmd.append( " " );
		    }
		    for ( String name2 : new TreeSet<String>( jdkProps.keySet() ) ) {
		    	String value = jdkProps.get(name2);
		        // Sorted like the JNLP properties. Names and values are inserted without quoting.
		        cmd.append( "-D" + name2 + "=" + value + " " );
		    }
		    cmd.append( classname );
		    if ( cmdline != null ) {
		        cmd.append( " " );
		        cmd.append( cmdline );
		    }
		    writer.println( cmd );
		} else throw new Exception( "CommandLineBuilder constants not found" );
    }

    /**
     * Returns library references for a program in x.ord order, with the placeholder expanded to
     * the zpage jars. A failure in the query itself propagates to the caller, while a failure
     * during iteration or jar lookup is printed and the partial list is returned.
     */
    private List<String> getLibraries( String prgref, String zpage_id ) throws Exception {
    	List<String> libs = new ArrayList<String>();
    	String sql;
    	sql = MessageFormat.format( SQL_LIB_P, DbServer.PQLQuote( prgref ) );
    	CachedResultSet aRS  = DbServer.getDbServer(DB_NAME).executeQuery( sql );
        try {
		    while ( aRS.next() ) {
		    	String href = aRS.getString( 1 );
		    	// Null references are skipped rather than added to the list.
		    	if ( href == null ) continue;
			    if ( href.equals(ZPAGE_LIB) ) {
			    	// placeholder expands to the jars of the program's z-page
			    	Map<String,String> jars = JarFinder.getJarList( zpage_id );
			    	for ( String name2: jars.values() ) {
				    	libs.add( name2 );
			    	}
			    } else {
			    	libs.add( href );
			    }
		    }
        } catch ( Exception ex ) {
        	ex.printStackTrace();
        }
    	return libs;
    }

    /**
     * Fills {0} of the configured mask with the stored reference. A missing row or a null value
     * throws, so the request ends with 500.
     */
    private String getSynopticPath( String svpath ) throws Exception {
    	String mask = null;
        CachedResultSet rs = DbServer.getDbServer(DB_NAME).executeQuery( SQL_SYNOPTIC_P );
    	if ( rs.next() ) mask = rs.getString( 1 );
	    if ( mask == null ) throw new Exception( "A property `synoptic.start.mask` not defined" );
	    return MessageFormat.format( mask, svpath );
    }
    
    /**
     * Reads all JDK property rows into a map; when a name occurs twice, the later row's value
     * wins.
     */
    private Map<String,String> getJdkProps() throws Exception {
    	Map<String,String> jdkProps = new HashMap<String,String>();
    	CachedResultSet rs = DbServer.getDbServer(DB_NAME).executeQuery( SQL_PROP_P );
        while ( rs.next() ) jdkProps.put( rs.getString( 1 ), rs.getString( 2 ) );
    	return jdkProps;
    }
}
