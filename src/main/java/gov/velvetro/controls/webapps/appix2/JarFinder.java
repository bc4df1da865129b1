/*
 * Lists the jar files reachable under one download path, mapping each link text to a download
 * path. The codebase URL and its qualifier come from the configuration properties table. The HTTP
 * directory listings starting at codebase/path are fetched and scraped with a regular expression,
 * recursing into relative subdirectory links. Each stored value is finally prefixed with
 * qualifier/path/. One shared instance serves all callers; it holds only the compiled pattern.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
	Returns all Java archive files the server has for download.
*/
public class JarFinder
{
	/**
	 * The shared instance keeps no per-call state; each call builds its own map.
	 */
	private static final JarFinder sharedInstance = new JarFinder();

	public static void main(String[] args)
	{
		try
		{
			// main prints the download paths found for one fixed path, as a manual check.
			Iterator it = getJarList("devhost!example!N!!new_controls!test_d80").values().iterator();
			while ( it.hasNext() )
			{
				System.out.println(it.next());
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static Map getJarList(String path) throws Exception
	{
		return sharedInstance.getJarList_(path);
	}
	
	/**
	 * MULTILINE lets ^ match at each line start and . does not cross newlines, so each match lies
	 * within one line; group 1 is the href of an anchor that follows an img tag, and group 2 is
	 * the link text.
	 */
	private final Pattern PATTERN = Pattern.compile("^\\s*<img.*>\\s*<a\\s*href=\"(.*)\".*>\\s*(.*)\\s*</a\\s*>", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	private JarFinder() {};

	private static final String SQL_CODEBASE =
		"SELECT p1.value || \"/\" || p2.value, p2.value "+
		"FROM appdb.appadmin.af_properties p1, "+
		"appdb.appadmin.af_properties p2 "+
		"WHERE p1.name=\"jws.codebase\" AND "+
		"p1.app_class=\"$APPIX-CONFIG$\" AND "+
		"ltrim(p1.user_name)=null AND "+
		" p2.name=\"zpage.codebase.qualifier\" AND "+
		"p2.app_class=\"$APPIX-CONFIG$\" AND "+
		"ltrim(p2.user_name)=null";

	/////////////////////////////////
	// PostgreSQL queries ///////////
	/////////////////////////////////
	private final static String SQL_CODEBASE_P =
		"SELECT p1.value || '/' || p2.value, p2.value "+
		"FROM appadmin.af_properties p1, "+
		"appadmin.af_properties p2 "+
		"WHERE p1.name=$q$jws.codebase$q$ AND "+
		"p1.app_class=$q$$APPIX-CONFIG$$q$ AND "+
		"ltrim(p1.user_name) IS null AND "+
		" p2.name=$q$zpage.codebase.qualifier$q$ AND "+
		"p2.app_class=$q$$APPIX-CONFIG$$q$ AND "+
		"ltrim(p2.user_name) IS null";
	
	private Map getJarList_(String path) throws Exception
	{
		Map ret = new HashMap();
		CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery( SQL_CODEBASE_P );
		// Only the first configuration row is used; with no row an exception is thrown.
		if ( rs.next() )
		{
			String root = rs.getString(1) + "/" + path;
			String prefix = rs.getString(2) + "/" + path + "/";
			appendJars( ret, root, "/" );
			// Replacing the value of an existing key is not a structural change, so iterating the
			// key set while putting is allowed.
			Iterator it = ret.keySet().iterator();
			while ( it.hasNext() )
			{
				String key = (String)it.next();
				ret.put( key, prefix + ret.get( key ) );
			}
		}
		else throw new Exception("JarFinder constants not found");
		return ret;
	}

	// recursive
	private void appendJars(Map jArs, String root, String path) throws Exception
	{
		// The whole listing page is read in 255-byte chunks until read returns -1.
		InputStream stream = (new URL(root+path)).openStream();
		byte[] input = new byte[255];
		StringBuffer buff = new StringBuffer();
		int count;
		do
		{
			count = stream.read(input);
			if ( count > 0 )
				buff.append( new String( input, 0, count ) );
		} while ( count >= 0 );
		// now we have whole content in the buff
		Matcher matcher = PATTERN.matcher(buff);
		while (matcher.find())
		{
			String key = matcher.group(1);
			String value = matcher.group(2);
			// Entries whose link text mentions the parent directory are skipped so the walk does
			// not climb back up.
			if (value.toLowerCase().indexOf("parent directory")!=-1) // the item says "Parent Directory"
				continue;
			if (key.toLowerCase().endsWith(".jar"))
			{
				// The value drops the leading slash of path, e.g. path "/lib/" with href "x.jar"
				// gives "lib/x.jar"; a jar with the same link text in a later directory overwrites
				// the earlier entry.
				jArs.put( value, path.substring(1) + key );
			}
			else if (!key.startsWith("/") && key.endsWith("/"))
			{
				// Only relative links ending in "/" are followed; absolute links are ignored.
				appendJars(jArs, root, path + key);
			}
		}
	} // appendJars
}
