<%-- Wish shows this form on GET (JobInfoFilter puts "JobInfo" in the request, UserNameFilter "remoteDev" in the session);
     a POST of "wish" (a build type name, "none" or "clear") and "alt" changes the wish list. --%>
<%@ page contentType="text/html; charset=UTF-8" import="gov.velvetro.controls.webapps.codewatch2.*" %>
<%
	JobInfo info = (JobInfo) request.getAttribute("JobInfo");
	Developer remoteDev = (Developer) session.getAttribute("remoteDev");
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: wish</title></head>
<body>
<h1>Build wish</h1>
<p>User: <%= remoteDev != null ? remoteDev.getName() : "(not logged in)" %><%= remoteDev != null && remoteDev.isWish() ? ", wishes " + remoteDev.getWishtype() + (remoteDev.isAlt() ? " (alternate)" : "") : "" %></p>
<% if (info != null) { %>
<table border="1">
<tr><td>Running</td><td><%= info.isRunning() ? info.getRunningType() + (info.getRunningAlt() ? " (alternate)" : "") + " since " + info.getRunStart() : "no" %></td></tr>
<tr><td>Scheduled</td><td><%= info.isScheduled() ? info.getSchedType() + (info.getSchedAlt() ? " (alternate)" : "") + " at " + info.getSchedStart() + ", job " + info.getSchedJobId() : "no" %></td></tr>
<tr><td>Wishes</td><td><%= info.getWishCt() %></td></tr>
<tr><td>Stops</td><td><%= info.getStopCt() %></td></tr>
</table>
<% } %>
<form method="post" action="wish">
Build type: <input type="text" name="wish" />
<input type="checkbox" name="alt" value="alt" /> alternate
<input type="submit" value="Wish" />
</form>
<form method="post" action="wish"><input type="hidden" name="wish" value="none" /><input type="submit" value="Withdraw my wish" /></form>
<form method="post" action="wish"><input type="hidden" name="wish" value="clear" /><input type="submit" value="Clear the wish list" /></form>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
