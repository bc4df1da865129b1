/*
 * Runs the servlet's stale-job cleanup on the session's servlet context each time an attribute is
 * removed from any session; additions and replacements do nothing.
 */
package gov.velvetro.controls.webapps.ReadingJob.listeners;

import gov.velvetro.controls.webapps.ReadingJob.ReadingJobServlet;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

public class RJAttributeRemoved implements HttpSessionAttributeListener {
		public void attributeAdded(HttpSessionBindingEvent httpSessionBindingEvent) {
		}

	public static void pln(String s) {
		System.out.println(s);
	}

	public void attributeRemoved(HttpSessionBindingEvent httpSessionBindingEvent) {
		HttpSession session=httpSessionBindingEvent.getSession();
		pln("removed from session: "+session+" "+httpSessionBindingEvent.getName());
		// Cleanup thus also follows session activity, not only the timer, and each call advances
		// the shared timerCount.
		ReadingJobServlet.checkSCForDeadJobs(session.getServletContext(), 120);
   }

   public void attributeReplaced(HttpSessionBindingEvent httpSessionBindingEvent) {
   }

}
