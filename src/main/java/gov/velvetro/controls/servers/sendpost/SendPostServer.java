package gov.velvetro.controls.servers.sendpost;

import gov.velvetro.controls.tools.sendpost.SendPostUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Accepts electronic log posts over TCP: each connection gets a ServerPostThread, which reads the
 * "name=value" lines of one entry and, after the blank line, waits for its turn on that log (one
 * post at a time per log) before sending it on. Besides entries a client can ask "statLog=KEY",
 * "releaseLog=KEY" and "restartServer". A log key is "type === log name" as in
 * SendPostUtil.notebookList.
 *
 * Arguments: [-debug] [-port N]; the port defaults to PortNum.
 */
public class SendPostServer {

    public static int PortNum = 6110;

    /**
     * Per log key: TRUE while a post to that log is under way.
     */
    public static Hashtable<String,Boolean> currentAccess = new Hashtable<String,Boolean>();

    /**
     * Per log key: when the last post to that log started (milliseconds).
     */
    public static Hashtable<String,Long> lastAccess = new Hashtable<String,Long>();

    static SendPostServer server = null;

    boolean debug;
    SimpleDateFormat dateformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
    Vector<ServerPostThread> threads = new Vector<ServerPostThread>();
    LogScheduler scheduler;
    int port;
    ServerSocket listener = null;
    volatile boolean restartRequested = false;

    SendPostServer( boolean debug, int port ) {
        this.debug = debug;
        this.port = port;
        SendPostUtil.setDebugging( debug );
        SendPostUtil.guiMode = false;
        SendPostUtil.getConfig();
        scheduler = new LogScheduler();
        scheduler.start();
    }

    public static void main( String... args ) {
        boolean debug = false;
        int port = PortNum;

        for ( int ii = 0; args != null && ii < args.length; ii++ ) {
            if ( args[ii].equals("-debug") )
                debug = true;
            else if ( args[ii].equals("-port") && ii + 1 < args.length )
                port = Integer.parseInt( args[++ii] );
        }

        server = new SendPostServer( debug, port );
        server.serve();
    }

    /**
     * The accept loop. A restart closes the listening socket; the loop then reloads the log list
     * and listens again.
     */
    void serve() {
        while ( true ) {
            try {
                listener = new ServerSocket( port );
            } catch ( IOException e ) {
                System.err.println( "Could not listen on port: " + port );
                return;
            }
            printMessage( dateformat.format( new Date() ) + " - SendPostServer listening on port " + port );
            try {
                while ( true ) {
                    Socket socket = listener.accept();
                    ServerPostThread thread = new ServerPostThread( socket, this );
                    threads.addElement( thread );
                    thread.start();
                }
            } catch ( IOException e ) {
                if ( !restartRequested ) {
                    e.printStackTrace();
                    return;
                }
            }
            restartRequested = false;
            printMessage( dateformat.format( new Date() ) + " - SendPostServer restarting" );
            SendPostUtil.notebookList.clear();
            SendPostUtil.getConfig();
        }
    }

    /**
     * Reloads the log list and listens again; posts under way go on.
     */
    public static void restartServer() {
        if ( server == null || server.listener == null )
            return;
        server.restartRequested = true;
        try {
            server.listener.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    void printMessage( String message ) {
        System.out.println( message );
    }

    void removeThread( ServerPostThread thread ) {
        threads.removeElement( thread );
    }

    /**
     * Frees a log that a failed post left busy.
     */
    void release( String logKey ) {
        currentAccess.put( logKey.trim(), Boolean.FALSE );
        printMessage( dateformat.format( new Date() ) + " - released '" + logKey.trim() + "'" );
    }

    /**
     * The state of one log: "status=200" with busy, last access and waiting posts, or
     * "status=404" for a log not in the list.
     */
    String statLog( String logKey ) {
        String key = logKey.trim();
        if ( !SendPostUtil.notebookList.containsKey( key ) )
            return "status=404\nUnknown log '" + key + "'";
        Long last = lastAccess.get( key );
        return "status=200\nlog=" + key
            + "\nbusy=" + Boolean.TRUE.equals( currentAccess.get( key ) )
            + "\nlastAccess=" + ( last == null ? "never" : dateformat.format( new Date( last.longValue() ) ) )
            + "\nwaiting=" + scheduler.waiting( key );
    }

    /**
     * Lets the posts of one log through one at a time, first come first served: a waiting thread
     * is let go when its log is not busy.
     */
    class LogScheduler extends Thread {

        private final LinkedList<ServerPostThread> queue = new LinkedList<ServerPostThread>();
        private final LinkedList<String> keys = new LinkedList<String>();

        LogScheduler() {
            super( "SendPostScheduler" );
            setDaemon( true );
        }

        synchronized void schedule( ServerPostThread thread, String logKey ) {
            queue.addLast( thread );
            keys.addLast( logKey );
            notify();
        }

        synchronized int waiting( String logKey ) {
            int count = 0;
            for ( String key : keys )
                if ( key.equals( logKey ) )
                    count++;
            return count;
        }

        @Override
        public void run() {
            while ( true ) {
                synchronized ( this ) {
                    for ( int ii = 0; ii < queue.size(); ii++ ) {
                        String key = keys.get( ii );
                        if ( !Boolean.TRUE.equals( currentAccess.get( key ) ) ) {
                            ServerPostThread thread = queue.remove( ii );
                            keys.remove( ii );
                            currentAccess.put( key, Boolean.TRUE );
                            thread.stillWaiting = false;
                            ii--;
                        }
                    }
                    try {
                        wait( 250 );
                    } catch ( InterruptedException e ) {
                        return;
                    }
                }
            }
        }
    }
}
