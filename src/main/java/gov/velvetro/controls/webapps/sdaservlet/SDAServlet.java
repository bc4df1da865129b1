/*
 * Lists the files of one report directory as a paged HTML page of links. service reads report,
 * type and pagenumber from the query string and passes them to showList. showList resolves the
 * report directory under fileRootPath and turns away paths that resolve outside it. It filters
 * file names with a wildcard pattern from createFilter, sorts them newest first, and prints at
 * most MAXPERPAGE links, with page links from putPageNav. The root paths are static fields set in
 * init, so every instance shares them.
 */
package gov.velvetro.controls.webapps.sdaservlet;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/*
	File Structure: users specifying a "pagenumber" value out of bounds will be
		shown page 1.
				This is the file structure expected:
				${fileRootPath}/${report}/${type specific info}
				Anything else referenced in the href will not be found.

*/
public class SDAServlet extends HttpServlet {

	// fileRootPath is the directory holding one subdirectory per report.
	static String fileRootPath = null;
	// urlRootPath is the URL (before the / report /...) part
	static String urlRootPath = null;

	// docRootPath is read from the "DocRootPath" init parameter.
	static String docRootPath = null;

	// Number of hits (files) per page
	static final int MAXPERPAGE = 100;
    
    
    /**
     * Each static path is null when its init parameter is missing.
     */
    public void init() throws ServletException 
    {
        super.init();
        
        fileRootPath = getInitParameter( "FileRootPath" );
        
        urlRootPath = getInitParameter( "URLRootPath" );
        
        docRootPath = getInitParameter( "DocRootPath" );
    }
    
    public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
    {
    	String report = null;
    	String type = null;
    	String page = null;
    	int pagenumber = 1;
        // The content type is set before the output stream is taken and before anything is
        // written.
        res.setContentType( "text/html" );
        ServletOutputStream out = res.getOutputStream();
        
        out.println( "<body bgcolor=\"FFFFFF\">" );
        
        String qs = req.getQueryString();
        if (qs == null)
        {
        	// A default applies only when there is no query string at all; a query string without
        	// report or type gets the messages below instead.
        	qs = "report=ColliderShot&type=Emittances";
        }
        // parseQueryString maps each name to an array of values, and only the first value of each
        // is used.
        Hashtable ht = HttpUtils.parseQueryString(qs);
        if (ht.containsKey("page"))
        {
	        String[] itemar = (String[])ht.get("page"); 
	        page = itemar[0];
        }
        if (ht.containsKey("report"))
        {
	        String[] itemar = (String[])ht.get("report"); 
	        report = itemar[0];
        }
       if (ht.containsKey("type"))
        {
	        String[] itemar = (String[])ht.get("type"); 
	        type = itemar[0];
        }
       if (ht.containsKey("pagenumber"))
       {
	        String[] itemar = (String[])ht.get("pagenumber"); 
			try
			{
				// A value that is not a number leaves pagenumber at 1.
				pagenumber = Integer.parseInt(itemar[0]);
			}
			catch(Exception e)
			{
				// It was not set to a number.
			}
       }
        // These messages go out with status 200 and without the footer.
        if (report == null)
        {
        	out.println("Need to specify a report. i.e. collidershot");
        	return;
        }
        if (type == null)
        {
        	out.println("Need to specify a type. i.e. emittances");
        	return;
        }
		showList(report, type, pagenumber, out);
        putFooter(out);
    }
    
    // Builds the wildcard file name pattern for the given report type.
    public String createFilter(String report, String type,
				ServletOutputStream out) throws IOException
	{
        // The type is matched ignoring case. Example: report "X" gives "X_*_*.html" for Summary
        // and "Save_X*.txt" for log, and any other type gives "*", which matches every name.
        StringBuffer filt = new StringBuffer();
        if (type.equalsIgnoreCase("Summary"))
        {
        	filt.append(report);
        	filt.append("_*_*.html");
        }
        else if (type.equalsIgnoreCase("Efficiencies"))
        {
			filt.append(report);
        	filt.append("Efficiencies*.html");
        }
        else if (type.equalsIgnoreCase("Emittances"))
		{
        	filt.append(report);
        	filt.append("Emittances*.html");
		}
        else if (type.equalsIgnoreCase("log"))
        {
        	filt.append("Save_");
			filt.append(report);
        	filt.append("*.txt");
        }
		else
		{
			filt.append("*");
		} 
		return(filt.toString());
	}

	public void putFooter(ServletOutputStream out) throws IOException
	{
        out.println("<p><a href=\"/sda/\">Return to SDA Homepage</a>");
		out.println("<p><center><font size=2><a href=\"http://www.lab.example/pub/disclaim.html\"><u>Security, Privacy, Legal</u></a></font></center>");
		out.println("</body>");    		
	}

	// Escapes text for safe inclusion in HTML output.
	private static String escapeHtml(String s)
	{
		// Null gives null; the five characters below become entities and all others pass through
		// unchanged.
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	//	size is the total size of the results before subdividing
	// into pages.
	public void putPageNav(int size, int pagenum, 
			String report, String type, 
			ServletOutputStream out) throws IOException
	{
		// If there is more than one page, put up a navigation page bar.
    	int maxpages = (size / MAXPERPAGE);
    	// Ceiling division: 250 files give 2 full pages plus 1, which is 3 pages. With one page or
    	// none, no bar is printed.
    	if ((size % MAXPERPAGE) > 0)
    	{
    		maxpages += 1;
    	}
    	if (maxpages <= 1)
    	{
    		return;
    	}
		out.println("<table width=100%><tr><td align=right>");
		int p = 0;
		for (int i=0; i<maxpages; i++)
		{
			p = i+1;
			// The current page shows as plain text and every other page as a link, with report and
			// type escaped inside the href.
			if (p != pagenum)
			{
				out.println("<a href=\"/sdaservlet/SDA?report=" +
				escapeHtml(report) + "&type=" + escapeHtml(type) + 
				"&pagenumber=" + p + "\">" + p + "</a> " );
			}
			else
			{
				out.println(p + " ");
			}
		}
		out.println("</td></tr></table>");
	}
	public void showList(String report, String type, 
		int pagenum, ServletOutputStream out) throws IOException
	{
		int startnum = 0;

        // Prepare a File object.
		StringBuffer pathto = new StringBuffer();
		pathto.append(fileRootPath);
		pathto.append("/");
		pathto.append(report);
		File f = new File( pathto.toString() );
		if (f == null)
		{
			out.println("can't get new file object");
			return;
		}
		// Comparing canonical paths turns away reports such as "../x" that resolve outside the
		// root. Requiring the separator after the root also turns away a sibling such as "/data2"
		// under the root "/data", as well as an empty report, which resolves to the root itself.
		String rootCanon = new File(fileRootPath).getCanonicalPath();
		if (!f.getCanonicalPath().startsWith(rootCanon + File.separator))
		{
			out.println("Can't get list from path given");
			return;
		}
		// listFiles returns null when the path is not a readable directory.
		if (f.listFiles() == null)
		{
			out.println("Can't get list from path given");
			return;
		}
		String filterfor = createFilter(report, type, out);
		File[] listof = f.listFiles(new WildcardFilter(filterfor));
		DirArrayList dirlist = new DirArrayList(Arrays.asList(listof)); 

		// The list is from latest to oldest.
		dirlist.sortNewestFirst();

        // From here on, size is the end index (exclusive) of the loop below. Example: with 250
        // files and pagenum 3, there are 3 pages, startnum is 200 and size is min(300, 250), which
        // is 250, so entries 200 to 249 are shown. A pagenum of 5 falls back to page 1.
        int size = dirlist.size();
        int maxpages = 1;
		// The title and heading are printed only when some file matches. With up to 100 matches,
		// every entry is listed on a single page.
		if (size > 0)
		{
        	if (size > MAXPERPAGE)
        	{
        		maxpages = (size / MAXPERPAGE);
        		if ((size % MAXPERPAGE) > 0)
        		{
        			maxpages +=1;
        		}
                if (pagenum == 1)
                {
                    size = MAXPERPAGE;
                }
        		else if (pagenum > maxpages)
        		{
        			// Bad parameter, show page 1.
        			size = MAXPERPAGE;
        			startnum = 0;
        			pagenum = 1;
                	
                }
                else
                {
                	startnum = (pagenum - 1) * MAXPERPAGE;
                	if (startnum > size)
                	{
                		startnum = 0;
                		size = MAXPERPAGE;
                	}
                	else
                	{
						size = (MAXPERPAGE * pagenum);
						if (size > dirlist.size())
						{
    						size = dirlist.size();
						}
                	}
                }
        		// The page bar is printed only when there are more than MAXPERPAGE matches, and it
        		// comes before the title.
        		putPageNav(dirlist.size(), pagenum, report, type, out);
			}
    	    out.println("<title>"+escapeHtml(type)+" "+escapeHtml(report)+" Page " + pagenum +
    	      		" of " + maxpages + "</title>" );
            out.println("<h2>"+escapeHtml(type)+" "+escapeHtml(report)+"</h2>" );
		}

		for (int i=startnum; i < size; i++)
		{
			// Each link points to urlRootPath/report/ followed by the file name, which is also the
			// link text.
			out.print("<a href=\""+urlRootPath+"/"+escapeHtml(report)+"/");
			out.print(((File)dirlist.get(i)).getName() + "\">");
			out.print(((File)dirlist.get(i)).getName());
			out.println("</a><br>");
		}
	}
	class FilterNameContents implements FilenameFilter
    {
		String filteron = "";
        FilterNameContents(String filter)
        {
        	filteron = filter;
        }

        public boolean accept(File dir, String name) 
		{
			// Accepts names that contain the filter text anywhere, with case significant, unlike
			// WildcardFilter.
			if (name.indexOf(filteron) < 0)
				return false;
			return true;
        }
    }


	class DirArrayList extends ArrayList
	{
		DirArrayList(List lst)
		{
			super(lst);
		}
		public void sortNewestFirst()
		{
			// The list is from latest to oldest.
       		Collections.sort(this, new Comparator()
				{
            		public int compare(Object o1, Object o2)
            		{
                		File f1 = (File)o1;
                		File f2 = (File)o2;
                		long l1 = f1.lastModified();
                		long l2 = f2.lastModified();
                		// Returning the sign of the long difference, rather than casting it to
                		// int, keeps large gaps in time from overflowing. A file modified later
                		// gets a negative result, so it sorts first.
                		long result = (l2 - l1);
                		if (result < 0)
                			return(-1);
                		else if (result > 0)
                			return 1;
                		return 0;
            		}
				}
			);
		}
	}

	class WildcardFilter implements FilenameFilter
    {
        private String filter;

        //-------------------------------------------------------
        public WildcardFilter(String filter)
        {
            // All tests will be case-insensitive.
            this.filter = filter.toLowerCase();
        }

        //-------------------------------------------------------
        public boolean accept(File dir, String name)
        {
            // All tests will be case-insensitive.
            name = name.toLowerCase();

            // idx is the position in the name matched so far, and wild marks that the previous
            // token was '*'.
            int idx = 0;
            boolean wild = false;

            // Passing true as the third argument returns each '*' as a token of its own, between
            // the literal pieces.
            StringTokenizer tokens = new StringTokenizer(filter,"*",true);
            while (tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();

                // If previous token was a wildcard character...
                if (wild)
                {
                    // After a '*', idx jumps to the next place the literal appears, and the check
                    // below then requires it to start exactly there.
                    wild = false;

                    // ...advance to the next occurrence of this token.
                    if (name.indexOf(token,idx) > idx)
                        idx = name.indexOf(token,idx);
                }

                // If current token is a wildcard character.
                if (token.equals("*"))
                    wild = true;

                // Else compare token with same-length substring.
                else
                {
                    // Example: filter "x_*_*.html" and name "x_a_b.html". "x_" matches at 0, so
                    // idx is 2. "_" is found at 3, so idx is 4. ".html" is found at 5, so idx is
                    // 10, the name's length, and the name is accepted.
                    if (name.indexOf(token,idx) != idx)
                        break;
                    idx += token.length();
                }

                // Last token: accept a trailing wildcard or a matching suffix.
                if (! tokens.hasMoreTokens())
                    if (token.equals("*") || name.endsWith(token))
                        idx = name.length();
            }

            // A name is accepted only when the tokens have used up the whole name.
            return (idx==name.length());
        }
    }
}
