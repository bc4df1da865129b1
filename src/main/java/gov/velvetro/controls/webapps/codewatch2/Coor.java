/*
 * Servlet for the build coordinator list: GET shows the coordinator page, and POST replaces the
 * whole list with the names submitted under "coor" and forwards to a goodbye page.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Coor extends AbstractServlet
{
    static final long serialVersionUID = -2509559503397367852L;

    // Show the build coordinator page.
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        RequestDispatcher view = req.getRequestDispatcher("coor.jsp");
        view.forward(req, resp);
    }

    // Reset and update the build coordinator list.
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        try
        {
            getLogger().info("Clearing the build coordinator list");
            Developers developers =
                (Developers)getServletContext().getAttribute("Developers");
            // All coordinator rows and cached flags are cleared before any name is set, so a POST
            // with no "coor" values leaves the list empty.
            developers.clearCoord();
            String[] values = req.getParameterValues("coor");
            if (values != null)
            {
                for (String name : values) // For each developer set the coor flag
                {
                    getLogger().info("Setting build coordinator: " + name);
                    // Lookup goes through the shared Developers object; in the live implementation
                    // names match ignoring case.
                    Developer dev = developers.get(name);
                    if (dev != null) // Ignore unknown names
                        dev.setCoor();
                }
            }
        }
        catch (SQLException e)
        {
            // Database errors become an IOException, the checked type doPost may throw; the
            // goodbye page is then not shown.
            throw new IOException(e);
        }
        req.getRequestDispatcher("goodbye.html").forward(req, resp);
    }
}
