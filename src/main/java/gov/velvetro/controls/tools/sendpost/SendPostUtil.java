/*
 * Builds the request bodies posted to an electronic logbook's CGI scripts, and supplies helpers
 * around those posts: a multipart image upload, URL-encoded new-chapter and text-edit forms, a
 * check of the reply's status line, a local-address permission check, and readers for files, URLs
 * and images. Static fields shared by all methods choose the target. hostname and scriptLoc are
 * switched by setDebugging and by each builder through setScriptLoc, and debug also picks which
 * database schema is queried. getConfig runs a SendPostConfigHandler and then fills notebookList
 * from the log header table; checkPermission calls it the first time, while MINIP is still null.
 * createSendPostElog looks up a log's type in the same table to choose the SendElog
 * implementation.
 */
package gov.velvetro.controls.tools.sendpost;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class SendPostUtil implements DbServer.Constants
{
    public static final String URLROOT = "/MCRlog/notebooks/";
    /**
     * buildImageUpload compiles this token as a regular expression. It has no metacharacters, so
     * it matches literally inside pagecontent.
     */
    public static final String PAGEMARKER = "PAGEMARKER";
    /**
     * Each multipart part starts with this divider on its own line, and boundary carries the same
     * text without its two leading dashes for the Content-Type header, as multipart requires.
     */
    public static final String divide = "---------------------------3387320274911";
    public static final String boundary = "boundary=" + divide.substring(2);

    /**
     * Multipart headers and parts are separated by CRLF, so every line break in the built bodies
     * uses this pair rather than a bare newline.
     */
    public static final String nl = "\r\n";
    public static final String uploadtype = "multipart/form-data";

    public static final String content = "Content-Disposition: form-data; name=";
    /**
     * A complete form part: the header, a blank line, then the value "graphic" for the action
     * field.
     */
    public static final String graphiccontent =
        content + "\"action\"" + nl + nl + "graphic";

    // The PAGEMARKER is replaced with the page id when the upload is built
    public static String pagecontent =
        content + "\"page\"" + nl + nl + PAGEMARKER;

    /**
     * Ends after a single CRLF. buildImageUpload appends the Content-Type header right after it.
     * The filename sent is fixed and does not depend on the real file.
     */
    public static final String imagecontent =
        content + "\"upfile\"; filename=\"dontneed.gif\"" + nl;

    /**
     * Codes stored in SendPostReturnData. checkHTTP writes a literal 0 for success, which equals
     * SUCCESS.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    /**
     * These strings are compared with the text of the log_type column in fillNotebookList.
     * createSendPostElog compares the same column parsed as int against 0, 1 and 2.
     */
    public static final String TYPEBDORIGINAL = "0";
    public static final String TYPEBD2013 = "2";
    public static final String TYPEECL = "1";
    /**
     * Chunk size, in bytes, of the buffer getImageFromFile reads into.
     */
    final static int READCOUNT = 30000;

    public static String GIFText = "image/gif";
    public static String JPEGText = "image/jpeg";
    public static String PNGText = "image/png";

    /**
     * checkPermission takes a null MINIP to mean getConfig has not run yet.
     */
    public static String MINIP = null;
    public static String MAXIP = null;

    /**
     * Keys are "<log_type> === <log_name>", so the map sorts first by type and then by name.
     * Values are ElogObject subclasses built by fillNotebookList.
     */
    public static TreeMap notebookList = new TreeMap();

    public static final String TESTHOST = "testhost.example";
    public static final String REALHOST = "elog.lab.example";

    /**
     * Not final: setDebugging swaps it between TESTHOST and REALHOST.
     */
    public static String hostname = REALHOST;
    public static int port = 80;
    public static final String TESTSCRIPT = "/cgi-mach/machlog.pl";
    public static final String REALSCRIPT = "/cgi-mach/machlog.pl";
    public static final String MCRSCRIPT = "/cgi-mcr/elog.pl";
    /**
     * Not final: setScriptLoc sets it to MCRSCRIPT, and setDebugging sets it back to TESTSCRIPT or
     * REALSCRIPT.
     */
    public static String scriptLoc = REALSCRIPT;

    /**
     * Besides printing stack traces, this flag makes both database queries read the devuser schema
     * instead of produser.
     */
    public static boolean debug = false;
    public static boolean guiMode = true;
    public static boolean ExitOnCancel = false;

    /**
     * Builds the multipart body in this part order: action, nb, page, author, an override part for
     * notebooks starting with "20", comments, then the upfile part's headers. Every part is closed
     * by the divide line. The body ends with the blank line that ends the image part's headers, so
     * the image bytes must be appended directly after it. Building the body also updates scriptLoc
     * through setScriptLoc.
     */
    static public String buildImageUpload(String comments, 
        String notebook, String pageid, String author,
        String filetype)
    {
        StringBuffer userdata = new StringBuffer();

        userdata.append(divide);
        userdata.append(nl);

        userdata.append(graphiccontent);
        userdata.append(nl);

        userdata.append(divide);
        userdata.append(nl);

        userdata.append(content + "\"nb\"");
        userdata.append(nl + nl);

        userdata.append(notebook);
        userdata.append(nl);

        userdata.append(divide);
        userdata.append(nl);

        // pageid is used as a Matcher replacement string, so any '$' or backslash in it is read as
        // a group reference or escape, not as literal text.
        Pattern pattern = Pattern.compile(PAGEMARKER);
        Matcher matcher = pattern.matcher(pagecontent);

        userdata.append(matcher.replaceAll(pageid));
        userdata.append(nl);

        userdata.append(divide);
        userdata.append(nl);

        userdata.append(content + "\"author\"");
        userdata.append(nl + nl);

        userdata.append(author);
        userdata.append(nl);

        userdata.append(divide);
        userdata.append(nl);

        // If a 20* ELOG, need the override option
        if (notebook.startsWith("20")) {
            // notebook must be non-null. Appending null above writes the text "null", but the
            // startsWith call just before this line then throws NullPointerException.
            userdata.append(content + "\"override\"");
            userdata.append(nl + nl);

            userdata.append("yes");
            userdata.append(nl);

            userdata.append(divide);
            userdata.append(nl);
        }

        userdata.append(content + "\"comments\"");
        userdata.append(nl + nl);

        userdata.append(comments);
        userdata.append(nl);

        userdata.append(divide);
        userdata.append(nl);

        userdata.append(imagecontent);

        userdata.append("Content-Type: ");
        
        // Normalises the MIME type. "PNG" becomes "image/png", "image/jpeg" is kept as it is, and
        // null falls back to "image/gif". The case check uses the original string, so "IMAGE/PNG"
        // fails startsWith("image/") and becomes "image/image/png".
        if (filetype != null)
            if (filetype.startsWith("image/"))
                userdata.append(filetype.toLowerCase());
            else 
                userdata.append("image/" + filetype.toLowerCase());
        else
            userdata.append("image/gif");
            
        // The first CRLF ends the Content-Type line. The second gives the blank line that
        // multipart requires between a part's headers and its data.
        userdata.append(nl);

        userdata.append(nl);

        // The switch to MCRSCRIPT stays in the static field. Only setDebugging resets it, so a
        // later call for a notebook not starting with "20" still posts to MCRSCRIPT.
        setScriptLoc(notebook);
        return userdata.toString();
    }

    /**
     * Builds an application/x-www-form-urlencoded string with action=add that starts a new
     * chapter. It returns null when title is null or cannot be encoded. Only title and comments
     * are URL-encoded; notebook, cc and pageid are inserted unchanged. For example, title "Day
     * shift" becomes "title=Day+shift".
     */
    static public String buildNewChapter(String title, 
        String notebook, String cc, String pageid, String comments)
    {
        StringBuffer userdata = new StringBuffer();
        String title_enc = null;
        String comments_enc = null;

        if (title == null)
            return null;

        // We should do a better job of encoding, but this appears to be all
        // that we need
        try {
            // Every Java platform is required to support UTF-8, so this catch, and the one for
            // comments below, only exist because the checked exception must be handled.
            title_enc = URLEncoder.encode(title, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            if (SendPostUtil.debug) {
                System.out.println("Caught trying to encode title");
                if (SendPostUtil.debug)
                    ex.printStackTrace();
            }
            return null;
        }

        if (comments != null) {
            try {
                comments_enc = URLEncoder.encode(comments, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                if (SendPostUtil.debug) {
                    System.out.println("Caught trying to encode comments");
                    if (SendPostUtil.debug)
                        ex.printStackTrace();
                }
                return null;
            }
        }

        // Field order is nb, title, the optional override, body, cc, action, page, mimetype,
        // submit.
        userdata.append("nb=" + notebook);
        userdata.append("&");

        userdata.append("title=" + title_enc);
        // Need the override for post 2000 logs
        if (notebook.startsWith("20")) {
            userdata.append("&");
            userdata.append("override=yes");
        }

        userdata.append("&");

        userdata.append("body=");
        if (comments != null)
            userdata.append("\"" + comments_enc + "\"");

        userdata.append("&");

        userdata.append("cc=" + cc);
        userdata.append("&");

        userdata.append("action=add");

        userdata.append("&");
        userdata.append("page=" + pageid); 

        userdata.append("&");
        // These values are written already form-encoded, with '+' standing for spaces and the
        // quotes kept as part of the value.
        userdata.append("mimetype=\"Text,+HTML\"");

        userdata.append("&");
        userdata.append("submit=\"Start+this+shift\"");

        setScriptLoc(notebook);
        return userdata.toString();
    }

    /**
     * Builds a URL-encoded form with action=edit that sets a page's body. title is optional and is
     * sent as the source field. comments is encoded without a null check. The fields come out as
     * nb, page, source (only when a title is given), action, author, override for "20" notebooks,
     * and body. Like the other builders, it updates scriptLoc.
     */
    static public String buildTextUpload(String comments, String title, 
        String notebook, String pageid, String author)
    {
        StringBuffer userdata = new StringBuffer();
        String title_enc = null;
        String comments_enc = null;

        if (title != null) {
            try {
                title_enc = URLEncoder.encode(title, "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                if (SendPostUtil.debug) {
                    System.out.println("Caught trying to encode source");
                    if (SendPostUtil.debug)
                        ex.printStackTrace();
                }
            }
        }
        try {
            comments_enc = URLEncoder.encode(comments, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            if (SendPostUtil.debug) {
                System.out.println("Caught trying to encode body");
                if (SendPostUtil.debug)
                    ex.printStackTrace();
            }
        }

        if ( (comments_enc != null) && (comments_enc.trim().equals(""))) {
        }

        // Printed on every call, whether or not debug is set.
        System.out.println("Body to send *********** '" + 
            comments_enc + "' ************");

        userdata.append("nb=" + notebook);

        userdata.append("&");
        userdata.append("page=" + pageid); 

        userdata.append("&");
        if (title_enc != null) {
            // The trailing '&' is added only inside this branch, so no empty separator appears
            // when no title is given.
            userdata.append("source=" + title_enc + "");
            userdata.append("&");
        }
        userdata.append("action=edit");

        userdata.append("&");
        userdata.append("author=" + author);

        // Need the override for post 2000 logs
        if (notebook.startsWith("20")) {
            userdata.append("&");
            userdata.append("override=yes");
        }

        userdata.append("&");
        // If encoding failed, comments_enc is still null and the text "body=null" is sent.
        userdata.append("body=" + comments_enc);

        setScriptLoc(notebook);
        return userdata.toString();
    }

    /**
     * Splits the reply header on "\n" and reads the status from the second line, not the first.
     * That line is split on spaces and token 1 is taken as the status code. For example, a second
     * line of "HTTP/1.1 302 Found" gives "302", which counts as success. Only 200 and 302 succeed.
     * Any other code returns FAILURE with the whole header in the error text, and a header with
     * fewer than two lines returns FAILURE with no text.
     */
    static public SendPostReturnData checkHTTP(String header)
    {
        String[] lines = header.split("\n");
        String[] firstline = null;
        SendPostReturnData retval = null;

        if (lines.length > 1)
            firstline = lines[1].split(" ");
        else {
            retval = new SendPostReturnData();
            retval.setErrorCode(SendPostUtil.FAILURE);
            return retval;
        }

        System.out.println("http info 0 is '" + firstline[0] + "'");

        if (firstline.length <= 0)
            return retval;

        if (firstline[1].equals("200")) {
            System.out.println("Return http success - 200");
            retval = new SendPostReturnData();
            retval.setErrorCode(0);
            retval.setErrorText("200 value indicating success");
        } else if (firstline[1].equals("302")) {
            System.out.println("Return http success - 302");
            retval = new SendPostReturnData();
            retval.setErrorCode(0);
            retval.setErrorText("302 value indicating moved by success");
        } else {
            System.out.println("Don't have success");
            retval = new SendPostReturnData();
            retval.setErrorCode(SendPostUtil.FAILURE);
            retval.setErrorText("header with failure:\n" + header);
        }

        return retval;
    }

    /**
     * Allows a post only if the local machine's IP address, taken as a string, starts with one of
     * the listed prefixes. This is a text prefix test, not a numeric subnet comparison. A host
     * name lookup failure returns FAILURE with an explanatory text, and an address that passes
     * returns SUCCESS.
     */
    static public SendPostReturnData checkPermission()
    {
        SendPostReturnData retval = null;
        retval = new SendPostReturnData();
        String user = null;

        try {
            user = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ex) {
            System.out.println("Caught trying to get host name");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            retval.setErrorCode(FAILURE);
            retval.setErrorText("Don't know who is trying to make an entry.");
            return retval;
        }
        if (user == null) {
            System.out.println("Don't know who is trying to make an entry");
            retval.setErrorCode(FAILURE);
            retval.setErrorText("Don't know who is trying to make an entry");
            return retval;
        }

        // Loads the configuration and the notebook list once. Later calls skip this step, as long
        // as MINIP is no longer null after the first load.
        if (MINIP == null)
            getConfig();

        // Only allow entries from the known subnets
        if (!user.startsWith("203.0.113") &&
            !user.startsWith("203.0.113.68.") &&
            !user.startsWith("203.0.113.69.") &&
            !user.startsWith("203.0.113.70.") &&
            !user.startsWith("203.0.113.71.")) {
            System.out.println("IP must be a lab.example machine: user '" +
                user + "'");
            retval.setErrorText("IP must be a lab.example machine for updating");
            retval.setErrorCode(FAILURE);
            return retval;
        }

        retval.setErrorCode(SendPostUtil.SUCCESS);

        return retval;
    }

    
    /**
     * Returns null when lookupLogType gives -1, which happens when the log is not found or the
     * query fails, and also for any type other than 0, 1 or 2. Only the original-type sender
     * receives data and type. The debug parameter shadows the static field inside this method.
     */
    static public SendElog createSendPostElog(String logname, String data,
        int type, boolean cgicheck, boolean debug)
    {
        SendElog obj = null;

        // The log type decides which sender is used
        int scripttype = lookupLogType(logname);
        if (scripttype == 0)
            obj = new SendPostElogBDOriginal(data, type, cgicheck, debug);
        else if (scripttype == 1)
            obj = new SendPostElogECL(cgicheck, debug);
        else if (scripttype == 2)
            obj = new SendPostElogBD2013(cgicheck, debug);

        return obj;
    }

    private static void fillNotebookList()
    {
        ElogObject entry = null;
        CachedResultSet crset = null;
        String query1 = "select log_name, log_id_string, log_type from ";
        boolean protected_access = false;
        String displayhost = System.getenv("DISPLAY");

        if (displayhost == null || 
            displayhost.equals(":0.0") ||
            displayhost.contains("localhost") || 
            displayhost.matches("cns\\d+pc(:.*)?") ||
            displayhost.contains("127.0.0.1")) {          
            System.out.println(" === Can have access to password protected logs");
            protected_access = true;
        } else {
            System.out.println(" === NO access to password protected logs");
            protected_access = false;
        }

        if (SendPostUtil.debug)
            query1 += "devuser";
        else
            query1 += "produser";

        query1 += ".web_log_header";

        System.out.println("Getting log list with '" + query1 + "'");

        try {
            crset = DbServer.getDbServer("adbs").executeQuery(query1);
            for (int i=0; i < crset.size(); i++) {
                Object[] data = crset.getRow(i);
                entry = null;
                // Column 0 is log_name and column 1 is log_id_string. Each ElogObject constructor
                // takes the id first and the name second.
                if (data[2].toString().equals(TYPEBDORIGINAL))
                    entry = new ElogObjectBDOriginal(data[1].toString(),
                                                     data[0].toString());
                else if (data[2].toString().equals(TYPEECL)
                    && protected_access == true) {
                    entry = new ElogObjectECL(data[1].toString(),
                                              data[0].toString());
                }
                else if (data[2].toString().equals(TYPEBD2013)
                    && protected_access == true) {
                    entry = new ElogObjectBD2013(data[1].toString(),
                                                 data[0].toString());
                }
                if (entry != null)
                    notebookList.put(data[2].toString() + " === " + data[0].toString(),
                        entry);
            }
        }
        catch (SQLException ex) {
            // On a query failure the stack trace is printed and notebookList keeps whatever it
            // held before.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the format name of the first ImageIO reader that recognises the file's content,
     * whatever its extension. It returns null when no input stream can be created, no reader
     * matches, or an IOException occurs. The stream is closed only on the path where a reader is
     * found.
     */
    public static String findImageType(String filename)
    {
        try {
            File imageFile = new File(filename);
            ImageInputStream iis = ImageIO.createImageInputStream(imageFile);
            if (iis != null) {
                Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);
                ImageReader reader = null;
                if (iter.hasNext()) {
                    reader = iter.next();
                    // This closes the input stream so it isn't hanging around
                    iis.close();
                    System.out.println("Returning type '"+reader.getFormatName()+"'");
                    return reader.getFormatName();
                }
            }
        }
        catch (IOException ex) {
            System.out.println("Couldn't get type");
            if (SendPostUtil.debug)
                ex.printStackTrace();
        }

        return null;
    }

    public static void getConfig()
    {
        // The handler is constructed only for whatever its constructor does, and the instance is
        // discarded. It runs before fillNotebookList, which needs the debug setting to choose the
        // schema.
        new SendPostConfigHandler();

        fillNotebookList();
    }

    /**
     * Names starting with "http:" are opened as URLs; anything else, including "https:" names, is
     * treated as a local path. The stream is read into a byte array in READCOUNT-sized chunks.
     * Null is returned for a null name, a bad URL, a stream that cannot be opened, or a read
     * error.
     */
    public static byte[] getImageFromFile(String filename)
    {
        InputStream img_stream = null;
        DataInputStream in = null;
        byte[] b = new byte[SendPostUtil.READCOUNT];
        int length = 0;
        ByteArrayOutputStream bout = null;

        if (filename == null)
            return null;

        //If we have a real URL, parse it out, otherwise assume
        // local file name specified
        if (filename.startsWith("http:")) {
            URL fileURL = null;
            try {
                fileURL = new URL(filename);
            } catch (MalformedURLException ex) {
                System.out.println("Don't have a valid url for the filename '"+filename+"'");
                if (SendPostUtil.debug)
                    ex.printStackTrace();
                return null;
            }
            img_stream = getStream(fileURL);
        } else
            img_stream = getStream(filename);

        if (img_stream == null) {
            System.out.println("Can't get valid input stream");
            return null;
        }

        try {
            in = new DataInputStream(img_stream);
            bout = new ByteArrayOutputStream();
            length = in.read(b);
            // The loop stops when read returns -1 at end of stream. A 70000-byte file, for
            // example, arrives in at least three reads: 30000 + 30000 + 10000.
            while(length > 0) {
                bout.write(b, 0, length);
                length = in.read(b);
            }
            in.close();
        } catch (IOException ex) {
            System.out.println("Problem reading stream");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        }
        return bout.toByteArray();
    }

    /**
     * Returns null instead of throwing when the file cannot be opened. getImageFromFile checks for
     * that null.
     */
    public static InputStream getStream(String fname)
    {
        InputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(fname);
        } catch (FileNotFoundException ex) {
            System.out.println("Can't open file '" + fname + "'");
            if (SendPostUtil.debug)
                ex.printStackTrace();
        }
        return fInputStream;
    }

    /**
     * Any exception while opening the URL, not just an IOException, results in null.
     */
    public static InputStream getStream(URL in)
    {
        InputStream stream = null;

        if (in == null) {
            System.out.println("Don't have a valid url");
            return null;
        }

        try {
            stream = in.openStream();
        } catch (IOException ex) {
            System.out.println("Caught opening stream");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            System.out.println("Caught opening stream");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        }
        return stream;
    }

    /**
     * Compares dotted addresses field by field as integers, so an address ending in 9 sorts before
     * one ending in 10, where plain string order would put it after. The loop runs over ip1's
     * fields, so ip2 needs at least as many. A field that is not numeric throws
     * NumberFormatException.
     */
    public static int myIPCompare(String ip1, String ip2)
    {
        String[] ip1numstr = ip1.split("\\.");
        String[] ip2numstr = ip2.split("\\.");

        for (int i=0; i<ip1numstr.length; i++) {
            int val1 = Integer.parseInt(ip1numstr[i]);
            int val2 = Integer.parseInt(ip2numstr[i]);
            if (val1 < val2)
                return -1;
            if (val1 > val2)
                return 1;
        }

        return 0;
    }
    /**
     * Returns the log_type column of the row whose log_id_string equals logid, quoted through
     * DbServer.PQLQuote. If several rows match, the last one wins. It returns -1 when there is no
     * row or the query throws SQLException.
     */
    private static int lookupLogType (String logid)
    {

        String query1 = "select log_type from ";
        CachedResultSet crset = null;
        int retval = -1;

        if (SendPostUtil.debug)
            query1 += "devuser";
        else
            query1 += "produser";

        query1 += ".web_log_header";
        query1 += " where log_id_string = " + DbServer.PQLQuote(logid);

        try {
            crset = DbServer.getDbServer("adbs").executeQuery(query1);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            return retval;
        }
        for (int i=0; i < crset.size(); i++) {
            Object[] data = crset.getRow(i);
            retval = Integer.parseInt(data[0].toString());
        }
        return retval;
    }

    /**
     * Reads the URL's content as lines using the platform default charset. It returns null if the
     * URL is malformed or cannot be opened or read. An error while closing is only printed, and
     * the lines already read are still returned.
     */
    public static ArrayList readFile(String source)
    {
        URL sourceURL = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        String line = null;
        ArrayList content = new ArrayList();

        try {
            sourceURL = new URL(source);
            is = sourceURL.openStream();
        } catch (MalformedURLException ex) {
            System.out.println("Couldn't get the TOC '" + source + "'");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            System.out.println("Couldn't open stream to url '" + source + "'");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        }
        isr = new InputStreamReader(is);
        reader = new BufferedReader(isr);
        try {
            while ( (line = reader.readLine()) != null)
                content.add(line);
        } catch (IOException ex) {
            System.out.println("Can't read ");
            if (SendPostUtil.debug)
                ex.printStackTrace();
            return null;
        }
        try {
            is.close();
            isr.close();
            reader.close();
        } catch (IOException ex) {
            System.out.println("Can't close");
            if (SendPostUtil.debug)
                ex.printStackTrace();
        }
        return content;
    }

    /**
     * Sets the debug flag, host and script together. TESTSCRIPT and REALSCRIPT hold the same path,
     * so the script location changes here only if setScriptLoc had switched it to MCRSCRIPT.
     */
    public static void setDebugging(boolean doit)
    {
        if (doit == true) {
            SendPostUtil.debug = true;
            SendPostUtil.hostname = TESTHOST;
            SendPostUtil.scriptLoc = TESTSCRIPT;
        } else {
            SendPostUtil.debug = false;
            SendPostUtil.hostname = REALHOST;
            SendPostUtil.scriptLoc = REALSCRIPT;
        }
    }

    /**
     * Only ever switches to MCRSCRIPT. For other notebooks it leaves scriptLoc as it was, so the
     * value depends on earlier calls.
     */
    static private void setScriptLoc(String notebook)
    {
        if (notebook.startsWith("20"))
            SendPostUtil.scriptLoc = SendPostUtil.MCRSCRIPT;
        System.out.println("scriptLoc is '" + scriptLoc + "'");
    }
}
