/*
 * Editable list of comment texts, one per shot, read from column 8 of
 * dataowner.new_sda_supertable_IV and written back on save. loadAll fills the "data holder" panel
 * with a label and textarea pair for each row and wires each textarea's action to changed, which
 * records the shot in changedShots. saveAll then updates only those shots and clears the set when
 * every update succeeds. _import bulk-updates the same column from a tab-separated text file, and
 * login enables the save control once a Kerberos principal is available.
 */
package gov.velvetro.controls.applications.thinlet.SupertableII;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.kerberos.protocol.http.HttpURLConnection;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class CommentsEditor extends CommonThinlet {

    /**
     * Turns on Kerberos authentication for HTTP connections before building the editor, then shows
     * it in a 400 by 750 frame. Closing the window calls destroy and exits with status 0.
     */
    public static void main( String[] args ) {
        HttpURLConnection.enableKerberosAuthentication();
        System.out.println( "new   mark 0" );
        final CommentsEditor sdav = new CommentsEditor();
        System.out.println( "mark 1" );
        FrameLauncher fl = new FrameLauncher( "SupertableIV Comments Editor", sdav, 400, 750 ) {
            @Override
            public void windowClosing( WindowEvent e ) {
                sdav.destroy();
                System.exit( 0 );
            }
        };
        System.out.println( "mark 2" );
        fl.setVisible( true );
    }

    /**
     * A layout parse failure is only logged, and loadAll still runs against whatever widgets
     * exist.
     */
    public CommentsEditor() {
        try {
            add( parse( "CommentsEditor.xml" ) );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        loadAll();
    }


    private boolean loggedIn = false;
    private String theUser = null;
    /**
     * Names of widgets that stay disabled until login succeeds; login enables each of them.
     */
    private String disabledControls[] = { "save" };


    /**
     * Uses an existing Kerberos principal if there is one, and otherwise tries to get one for the
     * given service. On failure it shows a hint and leaves every control as it is.
     */
    public void login() {
        KerberosLoginContext clc = KerberosLoginContext.getInstance();
        if( clc.getPrincipal() == null ) {
            try {
                clc.initSecContext( new ServiceName( "daeset/bd", "service-host.example" ) );
            } catch( Exception exc ) {
                messageBox( "Login unsuccessful!\nRun kinit or leash32 first!" );
                return;
            }
        }
        loggedIn = true;
        // The realm is cut from the principal name: everything from the first @ onward is removed.
        theUser = clc.getPrincipal().getName().replaceAll( "@.+$", "" );
        for( int i = 0; i < disabledControls.length; i++ ) {
            setBoolean( find( disabledControls[ i ] ), "enabled", true );
        }
        // The login button is disabled so login isn't run again.
        setBoolean( find( "login" ), "enabled", false );
        messageBox( "Login sucessful!!!" );
    }

    /**
     * Prints the value to standard output and returns its text, giving "null" for a null value.
     */
    public String pln( Object o ) {
        System.out.println( o );
        return o == null ? "null" : o.toString();
    }


    public String subst( String s ) {
        return s.replaceAll( "'\"\n", " " );
    }


    // Set of shots, which Comments were changed
    private Set<Integer> changedShots = new HashSet<Integer>();


    /**
     * Action target of every textarea built in loadAll, which passes the textarea's name, the shot
     * number as text. Duplicate edits collapse in the set, and a null name is only logged.
     */
    public void changed( String shot ) {
        if( shot != null ) {
            // The name is trimmed and then parsed; a non-numeric name would throw here, but
            // loadAll sets names only from int shots.
            changedShots.add( new Integer( shot.trim() ) );
        }
        pln( "Changed " + shot );
    }


    /**
     * Rebuilds the panel from the database and forgets pending edits, so unsaved text in the old
     * textareas is discarded.
     */
    public void loadAll() {
        changedShots.clear();
        final Object panel = find( "data holder" );
        // Children from index 2 up are removed and the first two items stay; walking down from the
        // count keeps the lower indices stable while removing.
        for( int i = getCount( panel ); i >= 2; i-- ) {
            remove( getItem( panel, i ) );
        }
        ResultSet rs = null;
        try {
            // Rows come newest shot first, so the highest shot is listed at the top of the panel.
            rs = DbServer.Constants.ADBS.executeQuery(
                    "SELECT shot, cell FROM dataowner.new_sda_supertable_IV WHERE column=8 ORDER BY shot DESC"
            );
            while( rs.next() ) {
                final int shot = rs.getInt( 1 );
                final String cell = rs.getString( 2 );
                Object l = create( "label" );
                setString( l, "text", "" + shot );
                add( panel, l );
                Object t = create( "textarea" );
                setString( t, "text", cell );
                // The shot is stored as the textarea name, so changed and saveAll can find the row
                // without a separate map.
                setString( t, "name", "" + shot );
                add( panel, t );
                setMethod( t, "action", "changed( this.name )", this, this );
            }
        } catch( Exception exc ) {
            exc.printStackTrace();
        } finally {
            // The result set is closed even when reading stops part way.
            if( rs != null ) {
                try {
                    rs.close();
                    rs = null;
                } catch( Exception ignore ) {
                }
            }
        }
    }


    public void exit() {
        System.exit( 1 );
    }


    /**
     * Writes back the texts of changed shots only; unchanged rows are not touched.
     */
    public void saveAll() {
        Object panel = find( "data holder" );
        boolean failed = false;
        try {
            // Save changes
            String sql = "UPDATE dataowner.new_sda_supertable_IV SET cell=? WHERE column=8 AND shot=?";
            Connection conn = DbServer.Constants.ADBS.getConnection();
            PreparedStatement update = conn.prepareStatement( sql );
            try {
                // After the two leading items, children alternate label then textarea, so the
                // textareas sit at odd indices. Starting at count-1 and stepping by 2 down to 3
                // visits only them, e.g. with 8 children i = 7, 5, 3.
                for( int i = getCount( panel ) - 1; i > 2; i -= 2 ) {
                    try {
                        Object o = getItem( panel, i );
                        int shot = Integer.parseInt( getString( o, "name" ) );
                        if( changedShots.contains( shot ) ) {
                            pln( "Saving " + shot );
                            // Apostrophes in the text are turned into spaces before the update.
                            update.setString( 1, getString( o, "text" ).replace( '\'', ' ' ) );
                            update.setInt( 2, shot );
                            update.executeUpdate();
                        }
                    } catch( Exception exc ) {
                        pln( sql );
                        exc.printStackTrace();
                        // A failed update is recorded and the remaining saves continue.
                        failed = true;
                    }
                }
            } finally {
                try {
                    update.close();
                } catch( Exception ignore ) {
                }
            }
        } catch( Exception exc ) {
            // Reached when the connection or statement can't be obtained, in which case nothing
            // was saved.
            exc.printStackTrace();
            failed = true;
        }
        // Cleared only after a full success, so failed edits are retried by the next save.
        if( failed ) {
            messageBox( "Some comments could not be saved." );
        } else {
            changedShots.clear();
        }
    }

    private JFileChooser chooser = null;

    /**
     * File chooser filter that accepts directories and files whose name ends with the given
     * extension, matched case-sensitively.
     */
    private static final class MyFilter extends FileFilter {
        private String ext = null;
        private String desc = null;

        public String getExt() {
            return ext;
        }

        MyFilter( String ext, String desc ) {
            this.ext = ext;
            this.desc = desc;
        }

        @Override
        public boolean accept( File f ) {
            return f.isDirectory() || f.getName().endsWith( ext );
        }

        @Override
        public String getDescription() {
            return desc;
        }
    }

    /**
     * Used by _import so the open dialog lists only .txt files.
     */
    private MyFilter txtFilter = new MyFilter( ".txt", "Text files" );

    /**
     * Each file line is "shot<TAB>text" and goes into column 8 of new_sda_supertable_IV in
     * batches.
     */
    public void _import() {
        // The chooser is created once and reused, so later imports start in the last folder.
        if( chooser == null ) {
            chooser = new JFileChooser();
        }
        chooser.setFileFilter( txtFilter );
        int returnVal = chooser.showOpenDialog( getParent() );
        if( returnVal != JFileChooser.APPROVE_OPTION )
            return;

        String fname = chooser.getSelectedFile().getAbsolutePath();
        Connection conn = null;
        PreparedStatement update = null;
        try {
            conn = DbServer.Constants.ADBS.getConnection();
            update = conn.prepareStatement(
                    "UPDATE dataowner.new_sda_supertable_IV SET cell=? WHERE column=8 AND shot=?"
            );
            String line = null;
            int count = 0;
            // Lines are read until end of file or the first blank line; a blank line ends the
            // import even if more lines follow.
            LineNumberReader lnr = new LineNumberReader( new FileReader( fname ) );
            do {
                try {
                    line = lnr.readLine();
                    if( line == null || line.trim().length() == 0 ) break;
                    // Each line is split at its first tab; the text part starts at the tab and
                    // trim removes it. A line without a tab, or with a non-numeric shot, throws,
                    // is logged by the inner catch and is skipped.
                    String n = line.substring( 0, line.indexOf( '\t' ) ).trim();
                    String cell = line.substring( line.indexOf( '\t' ) ).trim();

                    update.setInt( 2, Integer.parseInt( n ) );
                    update.setString( 1, cell );
                    update.addBatch();
                    // The batch is flushed when count passes 50, so each full batch holds 51 rows:
                    // the 51st addBatch makes count 51 and triggers executeBatch.
                    if( ++count > 50 ) {
                        count = 0;
                        update.executeBatch();
                    }
                } catch( Exception exc1 ) {
                    exc1.printStackTrace();
                }
            } while( line != null );
            // Sends any rows left over after the last full batch.
            if( count > 0 ) {
                count = 0;
                update.executeBatch();
            }
            lnr.close();
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
    }

}
