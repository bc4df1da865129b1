/*
 * Shows the members of a family device, each with its previous and next sibling, as a table of
 * links. setDevice, or the constructor that calls it, runs the database query only for family
 * devices and keeps the result in familyRs. getHtml later reads that result row by row, so a
 * device must be set first; otherwise it returns a message in place of the table. Device names are
 * HTML-escaped before they go into link text or messages.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

public class Family_Bean implements DbServer.Constants
{
    public Family_Bean()
    {

    }
    public Family_Bean(UnitDevice ud)
    {
        setDevice ( ud );
    }

    /**
     * gets the family from the database
     */
    private void getFamily()
    {
        // Repeats the check from setDevice so that a direct call still skips the query for
        // non-family devices.
        if ( theDevice == null || !theDevice.isFamily() )
            return ;
        // The nested RIGHT JOINs keep every family member even when it has no previous or next
        // sibling. Those columns then come back null and render as blank cells.
        String query = "SELECT d.name AS device,c.name AS previous,e.name AS next FROM accdb.family f JOIN accdb.device e RIGHT JOIN accdb.device c RIGHT JOIN accdb.device d ON d.prev_sib_di =c.di ON d.next_sib_di = e.di ON f.member_di = d.di WHERE f.di = " + theDevice.getDi();
        try
        {
            DbServer ds = DbServer.getDbServer ( "adbs" );
            familyRs = ds.executeQuery ( query );
        }
        catch (Exception e)
        {
            // On failure, familyRs keeps its earlier value, null if no query has succeeded, so
            // getHtml then shows only the header row.
            e.printStackTrace();
        }
    }

    /**
     * sets the device and fetches the family for it
     * @param theDevice UnitDevice, the device to use
     */
    public void setDevice(UnitDevice theDevice)
    {
        this.theDevice = theDevice;
        if ( this.theDevice != null && this.theDevice.isFamily() )
            getFamily();
    }

    /**
     * returns the Bean html for use in a JSP file
     * @return String the Bean html
     */
    public String getHtml()
    {
        // The two early returns cover no device and a device that is not a family device; the
        // query result is not read in either case.
        if ( theDevice == null )
            return "<h2>No device is specified. Type a device name.</h2>";
        if ( !theDevice.isFamily() )
            return "<h2>Device " + escapeHtml ( theDevice.getDeviceName() ) + " is not a family device.</h2>";
        StringBuffer html = new StringBuffer();
        html.append (
            "<table bgcolor=\"#FFFFCC\" width=\"100%\" border=\"1\" bordercolor=\"#CCCECC\" CELLPADDING=0 CELLSPACING=0>\n" );
        html.append ( "     <tr>\n" );
        html.append ( "         <th class=\"DataColumn1\" colspan=1>Device</th>\n" );
        html.append ( "         <th class=\"DataColumn1\" colspan=1>Previous</th>\n" );
        html.append ( "         <th class=\"DataColumn1\" colspan=1>Next</th>\n" );
        html.append ( "     </tr>\n" );

        // The null check covers a query that was skipped or failed, leaving a table with just the
        // header row.
        while (familyRs != null && familyRs.next())
        {
            html.append ( "     <tr>\n" );
            html.append ( "         <td width=40%>" + getLinkString ( familyRs.getString ( "device" ) ) +
                          "</td>\n" );
            html.append ( "         <td width=30%>" + getLinkString ( familyRs.getString ( "previous" ) ) +
                          "</td>\n" );
            html.append ( "         <td width=40%>" + getLinkString ( familyRs.getString ( "next" ) ) +
                          "</td>\n" );
            html.append ( "     </tr>\n" );
        }
        html.append ( "</table>\n" );
        return html.toString();
    }

    private String getLinkString (String device)
    {
        // A null name, such as a missing sibling, becomes a blank cell instead of a link.
        if ( device == null )
            return "&nbsp;";
        // The escaped name is used both as the fn parameter in the href and as the link text.
        String text = escapeHtml ( device );
        return "<a href=\"http://controls.example/webD80/read.jsp?fn=" + text + "\">" + text +
               "</a>\n";
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes. Each
     * character is handled once, so "a&<b" becomes "a&amp;&lt;b" with no double escaping. Null
     * returns null.
     */
    private static String escapeHtml (String s)
    {
        if ( s == null )
            return null;
        StringBuilder sb = new StringBuilder ( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt ( i );
            switch ( c )
            {
                case '&': sb.append ( "&amp;" ); break;
                case '<': sb.append ( "&lt;" ); break;
                case '>': sb.append ( "&gt;" ); break;
                case '"': sb.append ( "&quot;" ); break;
                case '\'': sb.append ( "&#39;" ); break;
                default: sb.append ( c );
            }
        }
        return sb.toString();
    }

    public boolean isFamily()
    {
        // False when no device is set, instead of throwing.
        return theDevice == null ? false : theDevice.isFamily();
    }

    private CachedResultSet familyRs = null;
    private UnitDevice theDevice;
}
