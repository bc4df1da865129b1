/*
 * Serves one client socket on its own thread: it reads a line-based key=value protocol and posts
 * the collected fields as an entry through one of three SendPost classes, chosen by the class of
 * the log object. run() reads lines through LineReader and routes each prefix to a processInput
 * method that parses it into a field. A blank line ends a request: the log is looked up by type
 * and name, the thread is handed to the server's scheduler and polls until released, then
 * process() calls processSend() to validate, fetch any URL content and dispatch. The fields are
 * per-connection state that processSend clears after a successful send, and every reply starts
 * with VERSION.
 */
package gov.velvetro.controls.servers.sendpost;

import gov.velvetro.controls.tools.sendpost.ElogObject;
import gov.velvetro.controls.tools.sendpost.ElogObjectBD2013;
import gov.velvetro.controls.tools.sendpost.ElogObjectBDOriginal;
import gov.velvetro.controls.tools.sendpost.ElogObjectECL;
import gov.velvetro.controls.tools.sendpost.SendPostElogBD2013;
import gov.velvetro.controls.tools.sendpost.SendPostElogBDOriginal;
import gov.velvetro.controls.tools.sendpost.SendPostElogECL;
import gov.velvetro.controls.tools.sendpost.SendPostReturnData;
import gov.velvetro.controls.tools.sendpost.SendPostUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class ServerPostThread extends Thread {

    /**
     * Protocol tag that begins every reply written to the client.
     */
    private final String VERSION = "MTTP=2.0";
    private final String REALHOST = "elog-server.example";
    private final String TESTHOST = "elog-test.example";
    /**
     * Replaced by TESTHOST in the constructor when the server runs in debug mode; only the BD
     * original sender receives it.
     */
    private String HOSTNAME = REALHOST;

    /**
     * Formatted creation time that prefixes every message this connection writes through
     * server.printMessage, so its log lines can be grouped.
     */
    String startDate = null;

    private Socket socket = null;
    private SendPostServer server;

    String client;
    PrintWriter out;
    BufferedInputStream in;
    /**
     * Reads from in directly rather than from the Reader it wraps, so binary image bytes can be
     * read from in straight after a header line.
     */
    LineReader lin;
    /**
     * Set from SendPostUtil.notebookList when a blank line ends a request; processSend rejects the
     * request while it is null.
     */
    ElogObject log = null;
    String entryID = null;

    String logName = null;
    String logType = null;
    String chapter = null;
    String comments = null;
    String author = null;
    String user_name = null;
    String password = null;
    String source = null;
    String subsource = null;
    String system = null;
    String page = null;
    /**
     * Reset to "normal" whenever an empty or "" value arrives and after each successful send.
     */
    String visibility = "normal";

    byte[] imagedata = null;

    /**
     * Parallel lists: the image at index i in imagear has its type string ("gif" or "png") at
     * index i in imagetypear.
     */
    ArrayList imagear = new ArrayList();
    ArrayList imagetypear = new ArrayList();

    /**
     * Loop condition for run(); cleared by process() and closeConnection() so no more lines are
     * read.
     */
    boolean stillRunning = true;
    /**
     * Set true before scheduling; the wait loop in run() only ends once other code sets it to
     * false.
     */
    boolean stillWaiting = true;

    // values for sending data
    private static final int ENTRY = 0;
    /**
     * Each action value is chosen by a chapter= or url= line and tells processSend how to treat
     * comments.
     */
    private static final int CHAPTER = 1;
    private static final int URLSVG = 2;
    private static final int URL = 3;
    private static final int URLPNG = 4;
    private static final int URLGIF = 5;

    int action = ENTRY;

    /**
     * Collects one message for each input line that run() does not recognise.
     */
    private StringBuffer returnMessage = new StringBuffer();


    /**
     * Picks the target host from server.debug and stamps startDate using the server's date format.
     */
    public ServerPostThread( Socket socket, SendPostServer server ) {
        super("ServerPostThread");
        this.socket = socket;
        this.server = server;
        client = new String();

        if ( this.server.debug )
            HOSTNAME = TESTHOST;
        startDate = this.server.dateformat.format( new Date() );
        System.out.println("Connecting to host '" + HOSTNAME + "' (" +  startDate + ")");
    }

    /**
     * Order matters: the streams close first, then stillRunning is cleared so run() stops looping,
     * the thread leaves the server's list and the socket closes. Last, the log's currentAccess
     * entry is cleared, keyed by its short name. An IOException prints and skips the steps after
     * it.
     */
    public void closeConnection() {
        try {
            out.close();
            in.close();
            server.printMessage( startDate + " - Before close this socket connection for " + client );
            stillRunning = false;
            server.removeThread( this );
            socket.close();
            if ( log != null )
                SendPostServer.currentAccess.put( log.getShortName(), Boolean.FALSE );
        } catch (IOException e) {
            System.err.println(e);
        }
    }


    /**
     * Converts one hex digit of either case to 0 to 15, for example 'b' gives 11; any other
     * character throws IllegalArgumentException.
     */
    private static int charToNibble( char c ) {
        if ( '0' <= c && c <= '9' )
            return c - '0' ;
        else if ( 'a' <= c && c <= 'f' )
            return c - 'a' + 10 ;
        else if ( 'A' <= c && c <= 'F' )
            return c - 'A' + 10 ;
        else
            throw new IllegalArgumentException ("Invalid hex character: " + c) ;
    }

    // returns the buffer unchanged
    private StringBuffer fixUpRelative( StringBuffer data ) {
        return data;
    }

    /**
     * Decodes pairs of hex digits, high digit first, into bytes. For example, "0aFF" gives {10,
     * -1}, because 15 << 4 | 15 is 255, which wraps to -1 as a byte. An odd length throws before
     * any decoding.
     */
    public static byte[] fromHexString( String s )  {
        int stringLength = s.length() ;
        if ( (stringLength & 1) != 0 ) {
            throw new IllegalArgumentException ("fromHexString requires an even number of hex characters") ;
        }
        byte[] b = new byte[stringLength / 2] ;

        for ( int i = 0, j = 0 ; i < stringLength; i += 2, j++ ) {
            int high = charToNibble(s.charAt(i)) ;
            int low = charToNibble(s.charAt(i + 1)) ;
            b[j] = (byte) ((high << 4) | low) ;
        }
        return b;
    }

    private byte[] getData() {
        // Passes the comments text with a size of 800 by 600 to SVG2PNG and returns its PNG bytes,
        // or null, which processSend reports as an error.
        return new SVG2PNG().convert( comments, 800, 600 );
    }

    private byte[] getGIFFromURL() {
        // For url=gif_graphic the comment= value holds the location of the image, not text.
        return SendPostUtil.getImageFromFile( comments );
    }

    private byte[] getPNGFromURL() {
        return SendPostUtil.getImageFromFile( comments );
    }

    /**
     * Treats comments as a URL and returns its whole body as one string. Lines are joined with no
     * separator because readLine drops their terminators. Returns null if the URL is malformed,
     * the stream cannot be opened or read, or the body is empty.
     */
    private String getTextData() {

        java.io.InputStream   istream = null;
        java.net.URL  url = null;

        StringBuffer data = new StringBuffer();
        try {
            url = new java.net.URL( comments);
        } catch ( java.net.MalformedURLException e ) {
            e.printStackTrace();
            server.printMessage( startDate + " - Couldn't open url at '" + comments + "'" );
            return null;
        }

        try {
            istream  =  url.openStream( );
        } catch ( java.io.IOException e ) {
            e.printStackTrace();
            server.printMessage( startDate + " - Couldn't open stream to '" + comments + "'" );
            return null;
        }

        String str;

         java.io.InputStreamReader isr = new java.io.InputStreamReader( istream );
         java.io.BufferedReader    br = new java.io.BufferedReader( isr );

         try {
             while ( ( str = br.readLine() ) != null )
                 data.append( str );
         } catch (java.io.IOException e) {
             e.printStackTrace();
             server.printMessage( startDate + " - Couldn't read stream '" + comments + "'" );
             return null;
         }
         StringBuffer returnstr = fixUpRelative( data );
         if ( returnstr.length() > 0 )
             return returnstr.toString();
         else
             return null;
    }

    /**
     * An empty value or "" clears the author. A leading quote strips the first and last
     * characters, so "\"Ann\"" gives Ann. Any other value is kept as sent.
     */
    private void processInputAuthor( String line ) {

        if ( line.equals("\"\"") || line.trim().equals("") )
            author = null;
        else {
            if ( line.startsWith("\"") )
                author = line.substring( 1, line.length()-1 );
                else
                    author = line;
        }
    }

    /**
     * Only "new", in any case, switches action to CHAPTER. Any other value sets chapter to "",
     * which is still non-null, so a BD original log is routed to newChapter in processSend.
     */
    private void processInputChapter( String line ) {

        if ( ! line.equalsIgnoreCase("new") ) {
            chapter = "";
        }
        else {
            chapter = "new";
            action = CHAPTER;
        }
    }

    private void processInputEntryID( String line ) {

        // Keeps the id only for BD 2013 posts; an empty value means none.
        if ( line.equals("") )
            entryID = null;
        else
            entryID = line;
    }

    private void processInputComment( String line ) {

        // An empty comment becomes a single space rather than null, the same default processSend
        // applies.
        if ( line.equals("") ) {
            comments = " ";
        }
        else {
            if ( line.startsWith("\"") )
                comments = line.substring( 1, line.length()-1 );
            else
                comments = line;
        }
    }

    private int processInputGIF( String line ) {
        // Returns the declared byte count of a binary GIF block, or -1 if the value is not an
        // integer; run() skips the read unless the count is positive.
        int bytelen = -1;
        try {
            bytelen = Integer.parseInt( line );
        } catch ( NumberFormatException e ) {
            // not a number - length stays -1
        }
        return bytelen;
    }

    private void processInputGIFString( String line ) {
        // The hex text is taken from the line after gif_image=, and the value after '=' is
        // ignored.
        imagedata = fromHexString( line );
        imagear.add( imagedata );
        imagetypear.add( "gif" );
    }


    private void processInputLog( String line ) {
        if ( line.trim().equals("") ) {
            logName = null;
            return;
        }

        // Trimmed name is combined with logType in run() to build the notebookList key.
        logName = line.trim();
    }

    /**
     * Maps a type name, in any case, to the code used in the notebookList key: bdoriginal is "0",
     * ecl is "1" and bd2013 is "2". An unknown name prints a notice and leaves logType null, so
     * the later lookup fails.
     */
    private void processInputLogType( String line ) {
        if ( line.trim().equals("") ) {
            logType = null;
            return;
        }
        logType = line.trim();
        if ( logType.equalsIgnoreCase("bdoriginal") ) {
            logType = "0";
        }
        else if ( logType.equalsIgnoreCase("bd2013") ) {
            logType = "2";
        }
        else if ( logType.equalsIgnoreCase("ecl") ) {
            logType = "1";
        }
        else {
            System.out.println("Don't know  log type '" + logType + "'");
            logType = null;
        }
    }

    private void processInputPage( String line ) {
        // Accepts "last" or any text Integer.parseInt takes after trimming: " 12 " is kept as
        // "12", while "abc" becomes null, which processSend reports as a missing page.
        String tmppage = line.trim();
        if ( tmppage.equals("last") ) {
            page = tmppage;
            return;
        }
        else {
            try {
                Integer.parseInt( tmppage  );
                page = tmppage;
            } catch ( NumberFormatException e ) {
                page = null;
            }
        }

    }

    private void processInputPassword( String line ) {

        if ( line.equals("\"\"") || line.trim().equals("") )
            password = null;
        else {
            if ( line.startsWith("\"") )
                password = line.substring( 1, line.length()-1 );
                else
                    password = line;
        }
    }

    /**
     * Trimmed; a quoted value is unquoted and trimmed again, and a result that is empty either way
     * becomes null.
     */
    private void processInputSubSource( String line ) {

        line = line.trim();

        if ( line.equals("") )
            subsource = null;

        else if ( line.startsWith("\"") ) {
            subsource = line.substring( 1, line.length()-1 );
            subsource = subsource.trim();
            if ( subsource.equals("") )
                subsource = null;
        }
        else {
            subsource = line;
        }
    }

    /**
     * Fills source, not system; processSend copies it into system before appending the subsystem.
     */
    private void processInputSystem( String line ) {

        line = line.trim();

        if ( line.equals("") )
            source = null;

        else if ( line.startsWith("\"") ) {
            source = line.substring( 1, line.length()-1 );
            source = source.trim();
            if ( source.equals("") )
                source = null;
        }
        else {
            source = line;
        }
        System.out.println("What is my source: '" + source + "'");

    }

    private void processInputURL( String line ) {
        // Only the kind of URL is taken from this line; the address itself comes from comment=.
        // Values other than the three graphic names, in any case and with or without quotes,
        // select a plain text URL.
        line = line.trim();

        if ( line.startsWith("\"") )
            line = line.substring( 1, line.length()-1 );
        line = line.trim();

        if ( line.equalsIgnoreCase("svg_graphic") )
            action = URLSVG;
        else if ( line.equalsIgnoreCase("png_graphic") )
            action = URLPNG;
        else if ( line.equalsIgnoreCase("gif_graphic") )
            action = URLGIF;
        else
            action = URL;
    }


    private void processInputUserName( String line ) {

        if ( line.equals("\"\"") || line.trim().equals("") )
            user_name = null;
        else {
            if ( line.startsWith("\"") )
                user_name = line.substring( 1, line.length()-1 );
                else
                    user_name = line;
        }
    }

    private void pricessInputVisibility( String line ) {

        // An empty value or "" restores "normal"; anything else is kept untrimmed and only the BD
        // 2013 sender uses it.
        if ( line.equals("\"\"") || line.trim().equals("") )
            visibility = "normal";
        else {
            visibility = line;
        }
    }


    /**
     * Marks the log as in use and records the access time in the server's static maps under
     * logKey, then sends, marks it free again and writes VERSION, the status and the return info
     * before closing. Each request is therefore answered once, and the connection ends after it.
     */
    public void process( String logKey ) {

        System.out.println("In process with start time of '" + startDate + "' for log '" + log.getShortName() + "' and set currentAccess true");
        SendPostServer.currentAccess.put( logKey, Boolean.TRUE );
        SendPostServer.lastAccess.put( logKey, System.currentTimeMillis() );
        SendPostReturnData spdata = processSend();
        System.out.println("Returned '" + spdata + "' and Putting to false at '" + log.getShortName() + "'");
        SendPostServer.currentAccess.put( logKey, Boolean.FALSE );
        log = null;
        sendMessage( VERSION + "\n" + "status="+ spdata.getError() + "\n" + spdata.getReturnInfo() );
        stillRunning = false;
        closeConnection();
    }

    private void processRelease( String line ) {
        // Asks the server to release the named log and confirms with status 200; run() then closes
        // the connection.
        server.release( line );
        sendMessage( VERSION + "\nRelease message sent for " + line +"\nstatus=200");
    }

    private void processRestartServer( ) {
        // Confirms with status 200; run() returns afterwards without calling closeConnection.
        server.restartServer();
        sendMessage( VERSION + "\nRestart Server\nstatus=200");
    }


    /**
     * Validates the collected fields and gathers every problem in errorbuffer, so one reply can
     * list several. Any error returns before the reset at the end, leaving the fields as they
     * were.
     */
    private synchronized SendPostReturnData processSend() {

        StringBuffer errorbuffer = new StringBuffer();
        SendPostReturnData senddata = new SendPostReturnData();

        if ( comments == null )
            comments = " ";

        if ( page == null ) {
            errorbuffer.append("\nDon't have a page value");
        }

        // Keeps the bare system name before source gains the subsystem: system=BPM with
        // subsystem=H1 leaves system as "BPM" and source as "BPM.H1".
        system = source;

        if ( subsource != null ) {
            if ( source == null ) {
                errorbuffer.append("\nHave a subsource but no source");
            }
            else
                source = source + "." + subsource;
        }

        if ( log == null ) {
            errorbuffer.append("\nDon't have a log");
        }
        if ( author == null ) {
            errorbuffer.append("\nDon't have an author");
        }
        if ( action == CHAPTER && chapter != null && !chapter.equals("new") ) {
            errorbuffer.append("\nDon't have a valid chapter designation - should be 'new'");
        }
        if ( action == URLSVG ) {
            byte[] data = getData();
            if ( data == null )
                errorbuffer.append("\nCouldn't get image data");
            else {
                imagear.add( data );
                imagetypear.add( "png" );
                // The comment is replaced by a fixed label chosen from the query text; because the
                // test is > 0, a match at index 0 does not count.
                if ( comments.indexOf("which=proton") > 0 )
                    comments = "Proton Intensities";
                else if ( comments.indexOf("which=pbar") > 0 )
                    comments = "Pbar Intensities";
                else
                    comments = " ";
            }
        }
        else if ( action == URLPNG ) {
            byte[] data = getPNGFromURL();
            if ( data == null )
                errorbuffer.append("\nCouldn't get image data");
            else {
                imagear.add( data );
                imagetypear.add( "png" );
            }
            comments = " ";
        }
        else if ( action == URLGIF ) {
            byte[] data = getGIFFromURL();
            if ( data == null )
                errorbuffer.append("\nCouldn't get image data");
            else {
                imagear.add( data );
                imagetypear.add( "gif" );
            }
            comments = " ";
        }
        else if ( action == URL ) {
            comments = getTextData();
            if ( comments == null )
                errorbuffer.append("\nCouldn't get data");
        }

        if ( errorbuffer.length() != 0 ) {
            senddata.setErrorText(errorbuffer.toString());
            return senddata;
        }


        // The branch is chosen by the class of the log object. BD original and ECL posts use page,
        // author and source, while BD 2013 posts use system, user_name, visibility and entryID
        // instead. Only BD original can start a chapter.
        if ( log instanceof ElogObjectBDOriginal ) {
            System.out.println("Got a new original");
            SendPostElogBDOriginal elogbdorig = new SendPostElogBDOriginal(HOSTNAME,80,false,server.debug );

            if ( chapter == null ) {
                if ( !imagear.isEmpty() ) {
                    System.out.println("IN send entry with images");
                    senddata = elogbdorig.sendImage( imagear,comments,log.getShortName(), page, author,imagetypear,source,startDate,password );
                }
                else {
                    System.out.println("IN send entry with out images");
                    senddata = elogbdorig.sendEntry(comments,log.getShortName(), page, author,source,password);
                }
            }
            else {
                senddata = elogbdorig.newChapter(comments,log.getShortName(),author,page,null );
            }
        }
        else if ( log instanceof ElogObjectECL ) {
            System.out.println("Got an ECL");
            SendPostElogECL sendelog = new SendPostElogECL(false,server.debug);
            if ( !imagear.isEmpty() ) {
                System.out.println("IN send entry with images");
                senddata = sendelog.sendImage( imagear,comments,log.getShortName(), page, author,imagetypear,source, password );
            }
            else {
                System.out.println("IN send entry with out images");
                senddata = sendelog.sendEntry(comments,log.getShortName(), page, author,source,password);
            }
        }
        else if ( log instanceof ElogObjectBD2013 ) {
            System.out.println("Got a new BD 2013");
            SendPostElogBD2013 sendbd = new SendPostElogBD2013( false,server.debug);
            if ( !imagear.isEmpty() ) {
                System.out.println("IN send entry with images");
                senddata = sendbd.sendImage( imagear,comments,log.getShortName(), system, user_name, imagetypear,visibility, password, entryID );
            }
            else {
                System.out.println("IN send entry with out images");
                senddata = sendbd.sendEntry(comments,log.getShortName(), system, user_name,visibility, password, entryID);
            }
        }
        else {
            System.out.println("==== Don't know type of elog to send to ====");
            senddata.setErrorText("Don't know type of elog");
            return senddata;
        }

        // Clears per-entry fields after a send. logName, logType, entryID and action are not reset
        // here.
        chapter = null;
        comments = null;
        author = null;
        user_name = null;
        password = null;
        source = null;
        subsource = null;
        system = null;
        page = null;
        visibility = "normal";

        imagedata = null;
        imagear.clear();
        imagetypear.clear();

        senddata.appendErrorText(errorbuffer.toString());
        return senddata;
    }

    @Override
    public synchronized void run() {

        // The client address is needed before any input is read, for the address check below.
        client = socket.getInetAddress().getHostAddress();

        try {
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedInputStream(socket.getInputStream());
            lin = new LineReader( new InputStreamReader(in) );

            server.printMessage( startDate + " - new client is '" + client + "'");

            // Prefix match on the address text: any client whose address begins with one of these
            // strings is served, and all others are closed without reading input.
            if ( client.startsWith("203.0.113.10") || client.startsWith("203.0.113.68")
                 || client.startsWith("203.0.113.69") || client.startsWith("203.0.113.70")
                 || client.startsWith("203.0.113.71") ) {
                ;
            }
            else {
                stillRunning = false;
                System.out.println("Service not provided outside lab.  Client IP " + client );
                closeConnection();
                return;
            }

            String inputLine;
            while ( stillRunning && ((inputLine = lin.readLine()) != null) ) {

                java.util.Date date = new java.util.Date( System.currentTimeMillis() );

                // Lines carrying a password are logged as a placeholder, so the value never
                // reaches the server log.
                if ( inputLine.contains("password=") )
                    server.printMessage( startDate + " - " + "'NOT PUTTING OUT PASSWORD' at " + date.toString() );
                else
                    server.printMessage(  startDate + " - " +"'" + inputLine + "' at " + date.toString() );

                // The client's protocol version line is ignored.
                if ( inputLine.startsWith("MTTP") ) {
                    continue;
                }
                else if ( inputLine.startsWith("releaseLog=") ) {
                    // The release, restart and stat commands act at once and end the session
                    // without waiting for a blank line.
                    processRelease( inputLine.substring(11) );
                    closeConnection();
                    return;
                }
                else if ( inputLine.startsWith("restartServer") ) {
                    processRestartServer();
                    return;
                }
                else if ( inputLine.startsWith("statLog=") ) {
                    statLog( inputLine.substring(8) );
                    closeConnection();
                    return;
                }
                else if ( inputLine.startsWith("chapter=") )
                    processInputChapter( inputLine.substring(8) );
                else if ( inputLine.startsWith("entry_id=") )
                    processInputEntryID( inputLine.substring(9) );
                else if ( inputLine.startsWith("log=") )
                    processInputLog( inputLine.substring(4) );
                else if ( inputLine.startsWith("log_type=") )
                    processInputLogType( inputLine.substring(9) );
                else if ( inputLine.startsWith("author=") )
                    processInputAuthor( inputLine.substring(7) );
                else if ( inputLine.startsWith("user_name=") )
                    processInputUserName( inputLine.substring(10) );
                else if ( inputLine.startsWith("password=") )
                    processInputPassword( inputLine.substring(9) );
                else if ( inputLine.startsWith("page=") )
                    processInputPage( inputLine.substring(5) );
                else if ( inputLine.startsWith("system=") )
                    processInputSystem( inputLine.substring(7) );
                else if ( inputLine.startsWith("subsystem=") )
                    processInputSubSource( inputLine.substring(10) );
                else if ( inputLine.startsWith("comment=") )
                    processInputComment( inputLine.substring(8) );
                else if ( inputLine.startsWith("gif_image=") )
                    processInputGIFString( lin.readLine() );
                else if ( inputLine.startsWith("gif_dataimage=") ) {
                    // Reads exactly len2 raw bytes from in, looping because read may return fewer.
                    // A stream that ends early leaves the remaining bytes zero, and the partial
                    // image is still added. The following readLine discards the terminator after
                    // the binary block.
                    int len2 = processInputGIF( inputLine.substring(14) );
                    if ( len2 > 0 ) {
                        byte[] data = new byte[len2];
                        int off = 0;
                        while ( off < len2 ) {
                            int n = in.read( data, off, len2 - off );
                            if ( n < 0 )
                                break;
                            off += n;
                        }
                        lin.readLine();
                        imagear.add( data );
                        imagetypear.add("gif");
                    }
                }
                else if ( inputLine.startsWith("url=") )
                    processInputURL( inputLine.substring(4) );
                else if ( inputLine.equals("") ) {

                    stillWaiting = true;
                    String logKey = logType + " === " + logName;
                    if ( SendPostUtil.notebookList.containsKey( logKey ) ) {
                        System.out.println("Found a log");
                        log = (ElogObject)SendPostUtil.notebookList.get( logKey );
                    }
                    else {
                        System.out.println("Can't find '" + logKey + "'");
                        server.printMessage( startDate + " - +++ Invalid log specified '" + logKey + "'" );
                        log = null;
                        // An unknown log returns at once with no reply sent.
                        return;
                    }

                    server.scheduler.schedule( this,logKey );

                    // Polls every 250 ms until stillWaiting is cleared; an interruption is printed
                    // and polling continues.
                    while ( stillWaiting ) {
                        try {
                            Thread.sleep( 250 );
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                    process( logKey );
                }
                else
                    returnMessage.append("\nDon't know what to do with '" + inputLine + "'");
            }
        } catch (IOException e ) {
            e.printStackTrace();
            closeConnection();
        } catch (Exception ee) {
            System.out.println("Caught - is everything ok? ");
            ee.printStackTrace();
            closeConnection();
        }

    }

    public void sendBreakMessage( String message ) {
        // Prefixes the message with VERSION and status=500, followed by CRLF.
        out.println(VERSION + "status=500\r\n" + message );
        out.flush();
    }


    public void sendMessage( String message ) {
        out.println(message);
        out.flush();
    }

    private void statLog( String logname ) {
        String statStr = server.statLog( logname );
        server.printMessage( "Stat for '" + logname + "' yielded '" + statStr + "'" );
        sendMessage( VERSION + "\n" + statStr );
    }


    // reads a line ended by '\n' or by '\r' plus one more character
    class LineReader extends FilterReader {

        public LineReader( Reader source ) {
            super( source );
        }

        /**
         * Reads bytes from in one at a time, so no input is buffered beyond the line. A '\r' also
         * consumes the next byte, expected to be '\n'. At end of stream, any partial line is
         * returned, and null is returned only when nothing was read. Each byte is kept as a single
         * character in the platform's default charset.
         */
        public String readLine() throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream( 80 );
            boolean needNewLine = false;
            while ( ! needNewLine ) {
                int ch = ServerPostThread.this.in.read();
                switch (ch) {
                  case -1:
                    if (buffer.size() > 0)
                        return buffer.toString();
                    return null;
                  case '\n':
                    needNewLine = true;
                    break;
                  case '\r':
                    ServerPostThread.this.in.read();
                    needNewLine = true;
                    break;
                  default:
                    buffer.write( ch );
                }
            }
            return buffer.toString();
        }
    }

}
