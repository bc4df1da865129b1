/*
 * Serves the mapping between Java class names and their database accounts as an XML document,
 * handling GET and POST the same way. The "account" parameter is split on whitespace into names.
 * With no names, every row of postgres.class_account_map is listed. Otherwise each name is either
 * looked up or, for an admin POST with create=on, inserted first and then echoed. Every result
 * passes through writeOneAccount, which escapes values with xmlEscape and adds a password
 * attribute only for admin requests. An SQLException stops the output of accounts and is reported
 * after the data section, and the trailer is printed on every path.
 */
package gov.velvetro.controls.db.servlet;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.direct.Jacct;
import gov.velvetro.controls.db.resultset.RestrictedResultSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AcctsServlet extends AbstractServlet
{
	static final long serialVersionUID=1812567342131694529L;
    private static final Logger logger = Logger.getLogger (AcctsServlet.class.getName ( ));
    
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        doContent (request, response);
    }

    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        doContent (request, response);
    }

    private void doContent(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
    	Util.logHeaders(this.getServletConfig(), request);
        final String account = Util.normalizeString(request.getParameter("account"));
        // create is read only from non-GET requests, so a GET can never reach the insert path
        // below.
        final String create = "GET".equals(request.getMethod()) ? null : Util.normalizeString(request.getParameter("create"));
        // Builds one log line from the user id, servlet name, method and whichever of account and
        // create were supplied, such as "<user> <servlet> POST account=a.B create=on".
        StringBuilder sb = new StringBuilder(Util.getUserId(request));
        sb.append(" " + getServletName());
        sb.append(" " + request.getMethod());
        if (account != null) sb.append(" account=" + account);
        if (create  != null) sb.append(" create=" + create);
        logger.info(sb.toString());

        response.setContentType(contentType);
        // A response wrapped for XML-to-HTML conversion gets doXslFile before the writer is
        // obtained.
        if (response instanceof XmlToHtmlResponseWrapper)
        {
        	doXslFile((XmlToHtmlResponseWrapper)response);
        }
        PrintWriter pw = response.getWriter();

        pw.println(xmlversion);
        pw.println(xmlStylesheet);
        pw.println(xmlDtd);
        // String.replace changes every '>' in xmlHeader, so a header such as <h> becomes <h
        // admin="true">.
        pw.println(Util.isAdminReq(request) ? xmlHeader.replace(">", " admin=\"true\">") : xmlHeader);
        try
        {
            // Splitting on runs of whitespace turns "a.B   JA0000ABCD" into two names. A null
            // parameter gives an empty array, which selects the list-all branch below.
            final String[] accounts = (account == null) ? (new String[0]) : account.split("\\s+");
            // The query element echoes all requested names, escaped and joined by single spaces,
            // in one name attribute. The finally closes the element with "/>" even if writing
            // fails part way.
            pw.print("<query");  
            try
            {
                if (accounts.length > 0)
                {
                    pw.print(" name=\"");
                    pw.print(xmlEscape(accounts[0]));
                    for (int count = 1 ; count < accounts.length ; ++count)
                    {
                        pw.print(" ");
                        pw.print(xmlEscape(accounts[count]));
                    }
                   pw.print("\"");
                }
            }
            finally
            {
                pw.println("/>");
            }
            // Because this finally writes </data> before the outer catch runs, any SQL error text
            // follows the closed data element.
            pw.println("<data>");
            try
            {
                // No names lists every mapping. The create path needs both an admin request and
                // create exactly "on", and any other combination looks the names up. The first
                // name that throws ends the loop, and elements already written for earlier names
                // stay in the output.
                if (accounts.length == 0) 
                    writeAllAccounts(request, pw);
                else if (!Util.isAdminReq(request) || !"on".equals(create)) for (String acct : accounts)
                    writeListAccounts(acct, request, pw);
                else for (String acct : accounts)
                    writeCreateAccounts(acct, request, pw); 
            }
            finally
            {
                pw.println("</data>");
            }
        }
        catch (SQLException e)
        {
            // After the error is written the method returns, but the outer finally still prints
            // the trailer first.
            Util.writeSQLException(pw, e);
            logger.info("SQLException thrown: " + e);
            return;
        }
        finally
        {
            pw.print(xmlTrailer);
        }            
    }

    private void writeAllAccounts(final HttpServletRequest request, final PrintWriter pw) throws SQLException
    {            
    	final DbServer accountDbServer = Util.getServerInstance(request, "adbs", null); // WARNING: same code used in several places
        final String sqlstr = "SELECT javaclass, javaaccount FROM postgres.class_account_map"; // all accounts
        // Each row of the wrapped result set yields one account element carrying its class name.
        ResultSet rs = new RestrictedResultSet(accountDbServer.executeQuery(null, null, sqlstr));
        while (rs.next())
            writeOneAccount(rs.getString("javaaccount"), rs.getString("javaclass"), request, pw);
    }
    
    private void writeCreateAccounts(final String classname, final HttpServletRequest request, final PrintWriter pw) throws SQLException
    {            
        // A bare identifier, JA or PW followed by eight uppercase hex digits such as "JA0000ABCD",
        // is rejected because an insert needs a class name. "gov.x.Y" passes both checks.
        if (classname.matches ("\\AJA[0-9A-F]{8}\\z")) throw new SQLException("Need fully-qualified classname: " + classname);
        if (classname.matches ("\\APW[0-9A-F]{8}\\z")) throw new SQLException("Need fully-qualified classname: " + classname);
        // The account name is derived from the class name by Jacct. Both values are quoted with
        // DbServer.PQLQuote before being placed in the INSERT text.
        final String javaAccount = Jacct.getJavaAccount(classname);
        final DbServer dbServer = Util.getServerInstance(request, "adbs", null);
        final String sql = "INSERT INTO postgres.class_account_map (javaclass, javaaccount) VALUES(" + DbServer.PQLQuote(classname) + ", " + DbServer.PQLQuote(javaAccount) + ")";
        // The update runs with an account and password that Jacct derives for its own class name,
        // while the reads in this servlet pass null credentials.
        dbServer.executeUpdate(Jacct.getJavaAccount("gov.velvetro.controls.db.Jacct"), Jacct.getJavaPassword("gov.velvetro.controls.db.Jacct"), sql);
        // Once the insert succeeds, the new mapping is echoed in the same form the list path uses.
        writeOneAccount(javaAccount, classname, request, pw);
    }
    
    private void writeListAccounts(final String account, final HttpServletRequest request, final PrintWriter pw) throws SQLException
    {            
        // An account-shaped name is resolved back to its class through the table. If no row
        // matches, nothing is written for that name.
        if (account.matches("\\AJA[0-9A-F]{8}\\z"))   // java name: look up specific account (if possible) 
        {
            String sqlstr = "SELECT javaclass, javaaccount FROM postgres.class_account_map WHERE javaaccount = " + DbServer.PQLQuote(account);
            final DbServer accountDbServer = Util.getServerInstance(request, "adbs", null); // WARNING: same code used in several places
            ResultSet rs = new RestrictedResultSet(accountDbServer.executeQuery(null, null, sqlstr));
            while (rs.next()) writeOneAccount(rs.getString("javaaccount"), rs.getString("javaclass"), request, pw);
            return;
        }
        // A password-shaped name is refused, since the query can only match the javaclass and
        // javaaccount columns.
        if (account.matches("\\APW[0-9A-F]{8}\\z"))   // java password: cannot be looked up
        {
            throw new SQLException("Unable to look up by password: " + account);
        }
        // Any other name is treated as a class name, and its account is computed by Jacct without
        // a database query, so any class name yields an element.
        writeOneAccount(Jacct.getJavaAccount(account), account, request, pw);  
    }
    
    /**
     * Writes one self-closing account element. A null classname leaves only the name attribute,
     * and the password attribute also requires an admin request.
     */
    private static void writeOneAccount(final String account, final String classname, final HttpServletRequest request, final PrintWriter pw)
    {
        pw.print("<account");
        pw.print(" name=\""); pw.print(xmlEscape(account)); pw.print("\"");        
        if (classname != null)
        {
            if (Util.isAdminReq(request))
            {
                pw.print(" password=\""); pw.print(xmlEscape(Jacct.getJavaPassword(classname))); pw.print("\"");
            }
            pw.print(" app=\""); pw.print(xmlEscape(classname)); pw.print("\"");
        }
        pw.println("/>");        
    }

    /**
     * Escapes the five XML special characters so a value can sit inside a double-quoted attribute,
     * for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null stays null, which
     * PrintWriter.print writes as "null".
     */
    private static String xmlEscape(final String s)
    {
        if (s == null) return null;
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i)
        {
            final char c = s.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
