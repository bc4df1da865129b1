<%-- Stop shows this form on GET (JobInfoFilter puts "JobInfo" in the request, UserNameFilter "remoteDev" in the session);
     a POST of "stop" ("stop", "no", "clear" or "resume") changes the stop list. --%>
<%@ page contentType="text/html; charset=UTF-8" import="gov.velvetro.controls.webapps.codewatch2.*" %>
<%
	JobInfo info = (JobInfo) request.getAttribute("JobInfo");
	Developer remoteDev = (Developer) session.getAttribute("remoteDev");
	Suspend suspend = (Suspend) application.getAttribute("Suspend");
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: stop</title></head>
<body>
<h1>Build stop</h1>
<p>User: <%= remoteDev != null ? remoteDev.getName() + (remoteDev.isStop() ? ", on the stop list" : "") : "(not logged in)" %></p>
<p>Suspended: <%= suspend.isSuspend() %>; next build: <%= suspend.getNextBuild() %>; builds allowed until: <%= suspend.getTempRelease() %></p>
<% if (info != null) { %>
<table border="1">
<tr><td>Running</td><td><%= info.isRunning() ? info.getRunningType() + (info.getRunningAlt() ? " (alternate)" : "") + " since " + info.getRunStart() : "no" %></td></tr>
<tr><td>Scheduled</td><td><%= info.isScheduled() ? info.getSchedType() + (info.getSchedAlt() ? " (alternate)" : "") + " at " + info.getSchedStart() + ", job " + info.getSchedJobId() : "no" %></td></tr>
<tr><td>Wishes</td><td><%= info.getWishCt() %></td></tr>
<tr><td>Stops</td><td><%= info.getStopCt() %></td></tr>
</table>
<% } %>
<form method="post" action="stop"><input type="hidden" name="stop" value="stop" /><input type="submit" value="Stop builds" /></form>
<form method="post" action="stop"><input type="hidden" name="stop" value="no" /><input type="submit" value="Withdraw my stop" /></form>
<form method="post" action="stop"><input type="hidden" name="stop" value="clear" /><input type="submit" value="Clear the stop list" /></form>
<form method="post" action="stop"><input type="hidden" name="stop" value="resume" /><input type="submit" value="Allow builds for now" /></form>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
