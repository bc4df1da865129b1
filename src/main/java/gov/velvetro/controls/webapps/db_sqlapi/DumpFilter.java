/*
 * Short-circuits the chain when the request has a dump parameter, replying with XML from
 * Dump.doDump instead of the normal resource; requests without it pass through untouched.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DumpFilter
    extends AbstractFilter
{
    protected void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
        throws ServletException, IOException
    {
        // Presence alone triggers the dump, so an empty value such as ?dump= counts.
        if (request.getParameter("dump") == null) {
            chain.doFilter(request, response);
        } else {
            response.setContentType("text/xml; charset=ISO-8859-1");

            Dump.doDump(response.getWriter(), this, request);
        }
    }
}
