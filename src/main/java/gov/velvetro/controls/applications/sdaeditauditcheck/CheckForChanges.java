/*
 * Runs one audit pass per instance, all from the constructor. getData counts sdaedit audit rows
 * dated within the last day, and haveDeviceInfoChanges checks whether any db_audit rows since the
 * same point match device and property pairs drawn from the scalar and snapshot tables. The
 * constructor turns the two results into at most one summary mail: query errors and device-only
 * changes go to the keeper, and counted sdaedit changes go to the group. Query failures also send
 * their own keeper mail from inside the two check methods.
 */
package gov.velvetro.controls.applications.sdaeditauditcheck;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

class CheckForChanges implements DbServer.Constants{

    /**
     * Milliseconds per second; converts the look-back window to milliseconds and epoch
     * milliseconds to seconds.
     */
    public static final int MILLISECONDS = 1000;
    public static final int ONEDAY = 60*60*24;  // number of seconds in a day
    public static final int DEFAULTDAYSOLD = 1; // default number of days to look back


    CheckForChanges()
    {
        long currenttime = System.currentTimeMillis();
        long querydate = 0;
        long daysold = CheckForChanges.DEFAULTDAYSOLD;

        // With the default of one day this subtracts 1 * 86,400 * 1,000 = 86,400,000 ms from the
        // current time; the product is computed as a long because daysold is a long.
        querydate = currenttime - (daysold * CheckForChanges.ONEDAY * CheckForChanges.MILLISECONDS) ;

        Date newDate = new Date(querydate);
        // Formats the cutoff in the default locale's medium-date, short-time style, and getData
        // places this text directly into its SQL comparison, so the database must accept this
        // format as a date.
        String datequerystring = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(newDate);
        int foundsome = getData(datequerystring);
        String message = "";
        // The device-information notice is only mailed below when no sdaedit changes were counted;
        // with a positive count the group mail is sent instead and this notice is dropped.
        if (haveDeviceInfoChanges(daysold))
            message = "New audit records for SDA device information have been detected.  More information on this is available at http://www-bd.example/sdaeditaudit/audit?db_audit=1 \n";
        // A negative count (getData returns -99 on a query error) mails the keeper a general
        // error. Zero with a device notice mails that notice, and one or more mails the group,
        // using singular wording for exactly one. The group text always says 24 hours, whatever
        // DEFAULTDAYSOLD holds.
        if (foundsome < 0)
            mailMe("An error occured while checking for changes to the database tables and the keeper has been notified.  More information can be accessed by visiting http://www-bd.example/sdaeditaudit/audit .");
        else
            if ((foundsome == 0) && (!message.equals("")))
                mailMe(message);
            else
                if (foundsome != 0)
                    if (foundsome == 1)
                        mailGroup("One change has been found in the sdaedit database tables within the last 24 hours.  More information can be accessed by visiting http://www-bd.example/sdaeditaudit/audit .");
                    else
                    mailGroup(foundsome+" changes have been found in the sdaedit database tables within the last 24 hours.  More information can be accessed by visiting http://www-bd.example/sdaeditaudit/audit .");
    }


    /**
     * Counts rows by stepping through the whole result set, since only the number of matches is
     * used. It returns that count, or -99 after mailing the keeper if the query throws
     * SQLException.
     */
    private int getData(String dateof)
    {
        int foundsome = 0;
        String sqlcmd = "select datedone from apvdb.sdaowner.sdaeditaudit where datedone >= '"+dateof+"'";
        ResultSet rs = null;
        try{
            rs = ADBS.executeQuery(sqlcmd);
            foundsome = 0;
            while (rs.next())
                foundsome++;
        }
        catch (SQLException e){
            mailMe("Something happened quering the database or opening '"+sqlcmd+"'");
            return(-99);
        }
        return(foundsome);
    }

    /**
     * Returns true at the first batch of db_audit rows, at or after the clinks cutoff, that
     * matches a (di, pi) pair from the scalar table, then from the snapshot table. Pairs are OR-ed
     * into one query per batch, and a batch runs when it exceeds MAXPERQUERY pairs and once more
     * for each table's remainder. Any SQLException mails the keeper and returns false, which the
     * caller cannot tell apart from no changes.
     */
    private boolean haveDeviceInfoChanges(long daysold)
    {
        StringBuffer auditcmd;
        Calendar tmpcal = null;
        int startofint = 0;
        int currenttimeint = 0;
        int MAXPERQUERY = 100;

        auditcmd = new StringBuffer();

        tmpcal = Calendar.getInstance();
        // The anchor is midnight at the start of January 1, 1972. findclinks is counted in seconds
        // from this instant.
        tmpcal.set(1972,0,1,0,0,0);
        tmpcal.set(Calendar.MILLISECOND,0);

        // Calendar.getInstance uses the default time zone, so the anchor is local midnight;
        // dividing by MILLISECONDS gives seconds since the Java epoch, cast to int.
        startofint = (int)(tmpcal.getTimeInMillis() / CheckForChanges.MILLISECONDS);

        currenttimeint = (int)(System.currentTimeMillis() / CheckForChanges.MILLISECONDS);

        // Seconds from the anchor to now, minus the look-back window; with daysold = 1 the cutoff
        // is 86,400 seconds before the current instant.
        int findmillisint = (currenttimeint - startofint) - (((int)daysold) * CheckForChanges.ONEDAY);

        int findclinks = findmillisint;
        int i=0, cnt=0;
        // Selects distinct device and property index pairs, splitting each atom_index with a mask
        // for di and a division for pi, and joins them to the device table through a flags filter.
        String sqlcmd = "select distinct b.di, convert(int, b.pi) from accdb.dbo.device a, accdb.dbo.property b, apvdb.sdaowner.scalar s where b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and a.di = b.di and (a.flags & 192) = 0";
        ResultSet rs = null;
        ResultSet rssub = null;
        int rownum = 0;

        String partialcmd = "select * from accdb.dbo.db_audit where clinks >= " + findclinks +
                    " and (";
        String orString = "";
        auditcmd.append(partialcmd);
        try{
            rs = ADBS.executeQuery(sqlcmd);
            i = 0;
            while (rs.next())
            {
            	// rownum counts the pairs already in the current batch. The test is strict, so a
            	// batch is sent once it holds 101 pairs, before the 102nd pair is added, and
            	// orString is cleared so the new batch does not begin with ' or '.
            	if (rownum > MAXPERQUERY)
            	{
            		auditcmd.append(")");
                    try
                    {
                        rssub = ADBS.executeQuery(auditcmd.toString());
                        cnt = 0;
                        while (rssub.next())
                            cnt++;
                        if (cnt > 0)
                            return true;
                    }
                    catch(java.sql.SQLException e){
                        mailMe("Something happened quering the database or opening '" +auditcmd.toString() + "' " + e.toString());
                        return false;
                    }
                    /* start all over */
                    auditcmd = new StringBuffer();
                    auditcmd.append(partialcmd);
                    rownum = 0;
                    orString = "";
            	}
            	auditcmd.append(orString);
            	auditcmd.append("(di=" + rs.getInt(1) + " and pi=" + rs.getInt(2) + ")");
            	orString = " or ";
                rownum += 1;
                i += 1;
            }
        	auditcmd.append(")");
            try
            {
                rssub = ADBS.executeQuery(auditcmd.toString());
                cnt = 0;
                while (rssub.next())
                    cnt++;
                if (cnt > 0)
                    return true;
            }
            catch(java.sql.SQLException e){
                mailMe("Something happened quering the database or opening '" +auditcmd.toString() + "' " + e.toString());
                return false;
            }

            /* start all over */
            auditcmd = new StringBuffer();
            auditcmd.append(partialcmd);
            rownum = 0;
            orString = "";
            // Second source: the same pair query against the snapshot table, batched exactly like
            // the scalar loop.
            sqlcmd = "select distinct b.di, convert(int, b.pi) from accdb.dbo.device a, accdb.dbo.property b, apvdb.sdaowner.snapshot s where b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and a.di = b.di and (a.flags & 192) = 0";

            rs = ADBS.executeQuery(sqlcmd);
            while (rs.next())
            {
            	if (rownum > MAXPERQUERY)
            	{
            		auditcmd.append(")");
                    try
                    {
                        rssub = ADBS.executeQuery(auditcmd.toString());
                        cnt = 0;
                        while (rssub.next())
                            cnt++;
                        if (cnt > 0)
                            return true;
                    }
                    catch(java.sql.SQLException e){
                        mailMe("Something happened quering the database or opening '" +auditcmd.toString() + "' " + e.toString());
                        return false;
                    }
                    /* start all over */
                    auditcmd = new StringBuffer();
                    auditcmd.append(partialcmd);
                    rownum = 0;
                    orString = "";
            	}
            	auditcmd.append(orString);
            	auditcmd.append("(di=" + rs.getInt(1) + " and pi=" + rs.getInt(2) + ")");
            	orString = " or ";
                rownum += 1;
            }
       }
        catch (SQLException e){
            // Covers the two pair queries and their result-set reads; failures of the audit
            // queries are caught separately above, each with its own mail.
            mailMe("Something happened quering the database or opening '"+sqlcmd+"'" + e.toString());
            return(false);
        }
        auditcmd.append(")");
        try
        {
            rssub = ADBS.executeQuery(auditcmd.toString());
            cnt = 0;
            while (rssub.next())
                cnt++;
            if (cnt > 0)
                return true;
            else
                return false;
        }
        catch(java.sql.SQLException e){
            mailMe("Something happened quering the database or opening '" +auditcmd.toString() + "' " + e.toString());
            return false;
        }
    }

    /**
     * Sends msgtext to the group address, prefixed with the current time. A MessagingException is
     * only printed, so the caller never learns that a send failed.
     */
    private void mailGroup(String msgtext)
    {
        /* prepend the time */
        long currenttime = System.currentTimeMillis();
        Date newDate = new Date(currenttime);
        String datequerystring = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(newDate);
        msgtext = datequerystring + "\n" + msgtext;

        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.example");
        // getDefaultInstance returns one JVM-wide session built from the first call's properties,
        // and later calls reuse it.
        Session session = Session.getDefaultInstance(props, null);
        session.setDebug(false);
        try {
        // create a message
        Message msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress("keeper@lab.example"));
        InternetAddress[] address = InternetAddress.parse( "sda-group@lab.example", true);
        msg.setRecipients(Message.RecipientType.TO, address);
        msg.setSubject("SDA database changes");
        msg.setText(msgtext);
        Transport.send(msg);
            }
        catch (MessagingException e) {
            System.out.println("Error sending message");
            e.printStackTrace();
        }
    }


    /**
     * Sends msgtext unchanged, with no time prefix, to the keeper address; send failures are
     * handled as in mailGroup.
     */
    private void mailMe(String msgtext)
    {
        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.example");
        Session session = Session.getDefaultInstance(props, null);
        session.setDebug(false);
        try {
        // create a message
        Message msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress("keeper@lab.example"));
        InternetAddress[] address = InternetAddress.parse( "keeper@lab.example", true);
        msg.setRecipients(Message.RecipientType.TO, address);
        msg.setSubject("SDA database changes");
        msg.setText(msgtext);
        Transport.send(msg);
            }
        catch (MessagingException e) {
            System.out.println("Error sending message");
            e.printStackTrace();
        }
    }


    /**
     *   name : main
     *
     *   @purpose: runs the check once
     *
     *   @inputs: String argv[]
     *
     *   @outputs:  none
     *
     *   @errors: none
     *
     */
    public static void main(String argv[])
    {
        new CheckForChanges();
    }


}
