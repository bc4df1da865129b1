/*
 * Servlet for the stop list that holds builds back. GET shows the stop2.jsp form. POST applies the
 * stop parameter while holding the context-wide Joblock monitor and then the Suspend monitor, and
 * forwards to goodbye.html. resume grants a temporary release, clear empties the list, no removes
 * the current developer, and any other value adds them and cancels the scheduled job.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Stop extends AbstractScheduler {
  
  static final long serialVersionUID = -7824093642458072432L;
  
  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException  {
    request.getRequestDispatcher("stop2.jsp").forward(request, response);
  }
  
  @Override
  protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    // Joblock is the same monitor Wish takes, so the two servlets never change lists and jobs at
    // once; SQL failures are rethrown as IOException to fit doPost.
    synchronized(getServletContext().getAttribute("Joblock")) {
      try { update(request); }
      catch (final SQLException e) { throw new IOException(e); }
    }
    
    request.getRequestDispatcher("goodbye.html").forward(request, response);
  }
  
  private void update(final HttpServletRequest request) throws SQLException, IOException {
    final String stop = Util.normalizeString(request.getParameter("stop"));
    // A missing or blank stop parameter changes nothing but still leads to the goodbye page.
    if(stop == null) return;
    
    // JobInfo must already be a request attribute; the no and default branches also need a mapped
    // developer in the session.
    final JobInfo info = (JobInfo)request.getAttribute("JobInfo");
    final Developer remoteDev = (Developer)request.getSession().getAttribute("remoteDev");
    
    final Suspend suspend = (Suspend)getServletContext().getAttribute("Suspend");
    synchronized(suspend) {
      if("resume".equals(stop)) {
        getLogger().fine("Temporarily allowing builds");
        suspend.allowTempRelease();
        
        // Wishes are pending and nobody is stopping, so any existing job is cancelled and
        // scheduled again with its stored type and alt flag.
        if(info.getWishCt() > 0 && info.getStopCt() == 0) {
          if(info.isScheduled()) cancelJob(info);
          scheduleJob(info, info.getSchedType(), info.getSchedAlt());
        }
      }
      else if("clear".equals(stop)) {
        // Pending wishes with no job yet are scheduled before the stop list is emptied.
        if(info.getWishCt() > 0 && !info.isScheduled()) scheduleJob(info, info.getSchedType(), info.getSchedAlt());
        getLogger().info("Clearing stop list");
        ((Developers)getServletContext().getAttribute("Developers")).clearStop();
      }
      else if("no".equals(stop)) {
        // If this developer is the only one stopping (count 1 and flagged), removing them unblocks
        // pending wishes, so the job is scheduled now.
        if(info.getWishCt() > 0 && !info.isScheduled() && info.getStopCt() == 1 && remoteDev.isStop()) scheduleJob(info, info.getSchedType(), info.getSchedAlt());
        getLogger().fine("Clearing: "+remoteDev.getName()+" from stop list");
        remoteDev.clearStop();
      }
      else {
        // Adding a stop always removes any scheduled job first.
        if(info.isScheduled()) cancelJob(info);
        getLogger().fine("Adding: "+remoteDev.getName()+" to stop list");
        remoteDev.setStop();
      }
    }
  }
}
