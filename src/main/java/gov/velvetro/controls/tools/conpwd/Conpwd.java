/*
 * Sets or checks a console user's stored password hash in a database table. The private
 * constructor logs in through Kerberos, strips the default realm from the principal name, looks up
 * the user's id and full name, then logs out. main then runs either changePaswd, which prompts
 * twice and replaces the stored row, or tryPaswd, which compares the hash of a typed password with
 * the stored one. Both go through hash, which mixes userName into the digest, so the constructor
 * must have filled the fields first.
 */
package gov.velvetro.controls.tools.conpwd;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.security.MessageDigest;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.security.auth.login.LoginException;

import org.apache.commons.codec.binary.Base64;

public final class Conpwd
{
    // ###############################################################
    // #                         Constants                           #
    // ###############################################################   
    
    static
    { System.setProperty( "SuppressClientDatabaseStatistics", "true" ) ; }

    /**
     * Shorter first entries are rejected and the prompt starts over.
     */
    private static final int    MIN_PASWD_LENGTH = 5 ;
    /**
     * Name given to MessageDigest.getInstance; the Base64 text of its output is what keyval holds.
     */
    private static final String DIGEST_ALGORITHM_NAME = "SHA" ;    
    /**
     * Passed as the first argument of every DbServer query and update here.
     */
    private static final String DB_USER_NAME = "PASSUT" ;    

    private static final String SELECT_USER = "SELECT console_user_id, rtrim(full_name) FROM accdb.dbo.console_user WHERE name like \"{0}\"" ;    


    /**
     * The _p statements are the ones executed. MessageFormat fills {0}/{1}. {0,number,####} prints
     * the id without grouping, e.g. 12345 stays "12345", not "12,345". Text values are passed quoted
     * (Util.pQLQuote): MessageFormat takes quotes in the pattern as its own and leaves '{0}' unfilled.
     */
    private static final String SELECT_USER_p = "SELECT console_user_id, rtrim(full_name) FROM accdb.console_user WHERE name similar to {0}" ;
    
    private static final String DELETE_PASWD = "DELETE FROM accdb.dbo.validation_data WHERE console_user_id = {0,number,####}" ;


    /**
     * Runs before the insert and removes every existing row for the id, so after both statements
     * the user has just the new row.
     */
    private static final String DELETE_PASWD_p = "DELETE FROM accdb.validation_data WHERE console_user_id = {0,number,####}" ;
    
    private static final String INSERT_PASWD = "INSERT INTO accdb.dbo.validation_data( console_user_id, keyval, modify_date) VALUES( {0,number,####}, \"{1}\", getdate() )" ;

    /**
     * {1} receives the hash already quoted, so the pattern has no quotes of its own.
     */
    private static final String INSERT_PASWD_p= "INSERT INTO accdb.validation_data( console_user_id, keyval, modify_date) VALUES( {0,number,####}, {1}, getdate() )" ;
    
    
    private static final String SELECT_PASWD = "SELECT keyval FROM accdb.dbo.validation_data WHERE console_user_id = {0,number,####}" ;

    /**
     * tryPaswd reads only the first row returned.
     */
    private static final String SELECT_PASWD_p = "SELECT keyval FROM accdb.validation_data WHERE console_user_id = {0,number,####}" ;

    

    // ###############################################################
    // #                          Main                               #
    // ###############################################################
    
    public static void main( String[] args )
    {
        // With no argument the tool changes the password; options match case-insensitively, but
        // the error message echoes the text as typed.
        String a = args.length == 0 ? "-c" : args[0].toLowerCase() ;
        try
        {
            // Each branch builds a new Conpwd, so login and user lookup happen before any prompt,
            // and a failure there ends in the catch below.
            if( "-c".equals(a) || "--change".equals(a) )
                new Conpwd().changePaswd() ;
            else
            if( "-t".equals(a) || "--try".equals(a) )
                new Conpwd().tryPaswd() ;
            else
            if( "-h".equals(a) || "--help".equals(a) )
            {
                System.out.println( "\nPassword change utility for LCPP. " ) ;
                System.out.println( "(c) 2005-2007 Example Labs Inc.");
                System.out.println( "Author: Jane Doe <jdoe@mail.example>." ) ;
                System.out.println( "Options:" ) ;
                System.out.println( "     -c     --change     Change Password (default)" ) ;
                System.out.println( "     -t     --try        Try Password" ) ;
                System.out.println( "     -h     --help       Show Help" ) ;
                // Help exits without authenticating.
                System.exit( 0 ) ;
            }
            else
            {
                System.out.println( "Unknown or unsupported argument: "+args[0] ) ;
                System.exit( -1 ) ;
            }
        }
        catch( Exception e )
        {
            System.out.println( "\nOperation failed..." ) ;
            e.printStackTrace( System.out ) ;
        }
        // Reached after success and after a caught failure alike, so both exit with status 0.
        System.exit( 0 ) ;
    }
            
    
    /**
     * Throws if login fails or no user row matches, so an instance always carries a looked-up id;
     * logout runs in finally either way.
     */
    private Conpwd()
        throws Exception
    {
        System.out.println( "\nAuthenticating..." ) ;
        KerberosLoginContext context = KerberosLoginContext.getInstance() ;
        try
        {
            context.login() ;
            // hash later appends this upper-cased name to the digest, so stored hashes depend on
            // exactly this form.
            userName = context.getPrincipal().getName().toUpperCase() ;
            if( userName == null )
                throw new LoginException( "User not logged in" ) ;
            {
                // E.g. with the realm property "lab", the principal JDOE@LAB becomes JDOE.
                String realmName = ( '@'+System.getProperty( "gov.velvetro.controls.kerberos.default_realm" ) )
                                    .toUpperCase() ;
                if( userName.endsWith( realmName ) )
                    userName = userName.substring( 0, userName.length() - realmName.length() ) ;
            }
            // Only the first matching row is used for userId and fullName.
            ResultSet rs =  DbServer.getDbServer( "adbs" ).executeQuery( DB_USER_NAME,
                MessageFormat.format( SELECT_USER_p, Util.pQLQuote(userName) ) ) ;
            if( !rs.next() )
                throw new LoginException( "User " + Util.pQLQuote(userName)+ " not found in the database." ) ;
            userId   = rs.getInt( 1 ) ;
            fullName = rs.getString( 2 ) ;            
        }
        finally
        { context.logout() ; }
    }
    
    /**
     * Loops until two prompts agree on a password of at least MIN_PASWD_LENGTH characters, then
     * deletes and re-inserts the hash row. Both arrays are zeroed when replaced and again in
     * finally, whether the updates succeed or throw.
     */
    private void changePaswd()
        throws Exception
    {
        char[] paswd1 = null ;
        char[] paswd2 = null ;

        try
        {
        do
        {
            System.out.println( "\nChanging LCPP password for "+fullName+" ("+userName+")..." ) ;
            // Clears the attempt from the previous pass before reading a new one.
            if( paswd1 != null)
            { Arrays.fill( paswd1, (char) 0 ) ; paswd1 = null ; }
            paswd1 = System.console().readPassword( "Enter new password: " ) ;
            if( paswd1.length < MIN_PASWD_LENGTH )
            {
                System.out.println( "Minimum password length must be "+ MIN_PASWD_LENGTH +" characters!" ) ;
                // continue in this do-while(true) re-tests the constant condition and starts over
                // at the first prompt.
                continue ;
            }
            if( paswd2 != null)
            { Arrays.fill( paswd2, (char) 0 ) ; paswd2 = null ; }
            paswd2 = System.console().readPassword( "Re-enter new password: " ) ;
            if(! Arrays.equals( paswd1, paswd2 ) )
            {
                System.out.println( "Passwords do not match!" ) ;
                continue ;
            }
            break ;
        }
        while( true ) ;

        // One array fills both statements: DELETE uses only {0}, INSERT uses {0} and {1}; hashing
        // happens while paswd1 still holds the text.
        Object p[] = {
            new Integer( userId ),
            Util.pQLQuote( hash( paswd1 ) ) } ;        
        // The two updates are separate calls, so if the insert throws after the delete, the user
        // is left with no row.
        DbServer.getDbServer( "adbs" ).executeUpdate( DB_USER_NAME,
            MessageFormat.format( DELETE_PASWD_p, p ) ) ;
        DbServer.getDbServer( "adbs" ).executeUpdate( DB_USER_NAME,
            MessageFormat.format( INSERT_PASWD_p, p ) ) ;

        }
        finally
        {
            if( paswd1 != null )
            { Arrays.fill( paswd1, (char) 0 ) ; paswd1 = null ; }
            if( paswd2 != null )
            { Arrays.fill( paswd2, (char) 0 ) ; paswd2 = null ; }
        }        
        // Printed only when both updates returned without throwing.
        System.out.println( "The passwords has been successfully changed.\n" ) ;        
        
    }

    /**
     * Reads the stored hash first and prompts only when a row exists, then compares keyval with
     * the Base64 text of the typed password's hash.
     */
    private void tryPaswd()
        throws Exception
    {
        char[] paswd = null ;

        try
        {
            System.out.println( "\nTrying LCPP password for "+fullName+" ("+userName+")..." ) ;

            ResultSet rs =  DbServer.getDbServer( "adbs" ).executeQuery( DB_USER_NAME,
                MessageFormat.format( SELECT_PASWD_p,
                    new Integer( userId ) ) ) ;
            if( !rs.next() )
            {
                System.out.println( "Password does not exist in the database.\n" ) ;
            }
            else
            {
                paswd = System.console().readPassword( "Enter current password: " ) ;
                // hash upper-cases every character, so "Secret" and "SECRET" give the same result
                // and both pass.
                if( rs.getString( 1 ).equals( hash( paswd ) ) )
                    System.out.println( "YES, this is a valid password.\n" ) ;
                else
                    System.out.println( "NO, this password is invalid.\n" ) ;                    
            }
        }
        finally
        {
            if( paswd != null )
            { Arrays.fill( paswd, (char) 0 ) ; paswd = null ; }
        }        
    }
    
    /**
     * Digests each character upper-cased and cut to its low byte (e.g. 'a' becomes 0x41), then the
     * ASCII bytes of userName, and returns the digest as Base64 text.
     */
    private String hash( char[] paswd )
        throws Exception
    {
        // null, e.g. when readPassword hits end of input, never equals a stored string in
        // tryPaswd.
        if( paswd == null ) return null ;

        MessageDigest digest = MessageDigest.getInstance( DIGEST_ALGORITHM_NAME ) ;
        int size = paswd.length ;
        byte[] bytes = new byte[size] ;
        try
        {
            for( int i = 0 ; i < size ; i++ )
                bytes[i] = (byte) ( (int) Character.toUpperCase(paswd[i])&0xFF ) ;
            digest.update( bytes ) ;
            digest.update( userName.getBytes("US-ASCII") ) ;
            // SHA gives 20 bytes, which Base64 pads to 28 characters.
            return new String( Base64.encodeBase64( digest.digest() ), "US-ASCII" ) ;             
        }
        finally
        {
            // Wipes the plain-text bytes even when digesting or encoding throws.
            Arrays.fill( bytes, (byte)0 ) ;
            bytes = null ;
        }
    }

    /**
     * Set by the constructor; changing its case or realm handling changes every computed hash, so
     * existing stored hashes would stop matching.
     */
    private String userName = null ;
    private String fullName = null ;
    private int    userId   = 0 ;
}
