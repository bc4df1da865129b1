/*
 * Servlet for the wish list that requests builds. GET shows the wish2.jsp form, and POST applies
 * the wish parameter under Joblock and then the Suspend monitor before forwarding to goodbye.html.
 * clear empties the list and cancels the job, none removes the current developer, and any other
 * value records that value as their wish and reschedules.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Wish extends AbstractScheduler {
  
  static final long serialVersionUID = 3057731968214634625L;
  
  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException  {
    request.getRequestDispatcher("wish2.jsp").forward(request, response);
  }
  
  @Override
  protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    // Same Joblock monitor as Stop, so changes from the two servlets never interleave; SQL
    // failures are rethrown as IOException.
    synchronized(getServletContext().getAttribute("Joblock")) {
      try { update(request); }
      catch(final SQLException e) { throw new IOException(e); }
    }
    
    request.getRequestDispatcher("goodbye.html").forward(request, response);
  }
  
  private void update(final HttpServletRequest request) throws SQLException, IOException {
    final String wish = Util.normalizeString(request.getParameter("wish"));
    if(wish == null) return;
    
    final boolean alt;
    // alt is set only when the parameter is non-blank and the server is not live; on a live server
    // the request is logged and a normal build is used.
    if(Util.normalizeString(request.getParameter("alt")) == null) alt = false;
    else if(getParameters().isLive()) {
      alt = false;
      getLogger().warning("Alternate build requested in live server. Ignoring");
    }
    else alt = true;
    
    final JobInfo info = (JobInfo)request.getAttribute("JobInfo");
    final Developer remoteDev = (Developer)request.getSession().getAttribute("remoteDev");
    
    // Locked in the same order as Stop, Joblock and then Suspend, which keeps the two servlets
    // from taking the monitors in opposite orders.
    synchronized(getServletContext().getAttribute("Suspend")) {
      if("clear".equals(wish)) {
        if(info.isScheduled()) cancelJob(info);
        getLogger().info("Clearing wish list");
        ((Developers)getServletContext().getAttribute("Developers")).clearWish();
      }
      else if("none".equals(wish)) {
        // Only a developer who holds a wish cancels the job; if other wishes remain (a count above
        // one before this one is cleared), it is scheduled again.
        if(info.isScheduled() && remoteDev.isWish()) {
          cancelJob(info);
          if(info.getWishCt() > 1) scheduleJob(info, info.getSchedType(), info.getSchedAlt());
        }
        getLogger().fine("Clearing: "+remoteDev.getName()+" from wish list");
        remoteDev.clearWish();
      }
      else {
        getLogger().info("Adding: "+remoteDev.getName()+" to wish list");
        remoteDev.setWish(wish, alt);
        
        // Any scheduled job is replaced by one for this wish and alt flag, but no job starts while
        // anyone is on the stop list.
        if(info.isScheduled()) cancelJob(info);
        if(info.getStopCt() == 0) scheduleJob(info, wish, alt);
      }
    }
  }
}
