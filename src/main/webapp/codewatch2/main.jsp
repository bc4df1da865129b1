<%-- The codewatch main page: Main forwards here with the request attribute "Release" (the deploy folder's current.version,
     when it exists), the session's "historySize" and "hide", and the context's BuildHistory, Suspend, Developers and MOTD. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, java.nio.file.*, java.nio.charset.StandardCharsets, org.apache.commons.lang3.StringEscapeUtils, gov.velvetro.controls.webapps.codewatch2.*" %>
<%
	BuildHistory history = (BuildHistory) application.getAttribute("BuildHistory");
	Suspend suspend = (Suspend) application.getAttribute("Suspend");
	Developers developers = (Developers) application.getAttribute("Developers");
	MessageOfTheDay motd = (MessageOfTheDay) application.getAttribute("MOTD");
	int historySize = Integer.parseInt(String.valueOf(session.getAttribute("historySize")));
	boolean hide = Boolean.TRUE.equals(session.getAttribute("hide"));
	Path release = (Path) request.getAttribute("Release");
%>
<!DOCTYPE html>
<html>
<head><title>codewatch</title></head>
<body>
<h1>codewatch</h1>
<p><a href="wish">Wish</a> | <a href="stop">Stop</a> | <a href="coor">Coordinators</a> | <a href="motd">Message of the day</a> | <a href="depend">Dependencies</a> | <a href="logoff">Log off</a></p>
<% if (motd != null && motd.getMessage() != null) { %>
<h2>Message of the day</h2>
<pre><%= StringEscapeUtils.escapeHtml4(motd.getMessage()) %></pre>
<% } %>
<% if (release != null) { %>
<h2>Release</h2>
<pre><%= StringEscapeUtils.escapeHtml4(new String(Files.readAllBytes(release), StandardCharsets.UTF_8)) %></pre>
<% } %>

<h2>Builds</h2>
<p>Suspended: <%= suspend.isSuspend() %>; next build: <%= suspend.getNextBuild() %>; builds allowed until: <%= suspend.getTempRelease() %></p>

<h2>Developers</h2>
<p><a href="main?hide=<%= !hide %>"><%= hide ? "Show" : "Hide" %> inactive developers</a></p>
<table border="1">
<tr><th>Name</th><th>Full name</th><th>Email</th><th>Coordinator</th><th>Wish</th><th>Alternate</th><th>Stop</th></tr>
<%
	for (Developer developer : developers.getAll()) {
		if (hide && developer.isInactive())
			continue;
%>
<tr><td><%= developer.getName() %></td><td><%= developer.getFullname() %></td><td><%= developer.getEmail() %></td>
<td><%= developer.isCoor() ? "yes" : "" %></td><td><%= developer.isWish() ? developer.getWishtype() : "" %></td>
<td><%= developer.isWish() && developer.isAlt() ? "yes" : "" %></td><td><%= developer.isStop() ? "yes" : "" %></td></tr>
<%
	}
%>
</table>

<h2>History</h2>
<p>Show <a href="main?hist=10">10</a> | <a href="main?hist=50">50</a> | <a href="main?hist=all">all</a></p>
<table border="1">
<tr><th>Tag</th><th>Type</th><th>Start</th><th>Finish</th><th>Result</th><th></th></tr>
<%
	int shown = 0;
	for (BuildRecord record : history.getHistory()) {
		if (shown++ >= historySize)
			break;
%>
<tr><td><%= record.getTag() %></td><td><%= record.getType() %></td><td><%= record.getStart() %></td><td><%= record.getFinish() %></td>
<td><%= record.getResult() %></td><td><a href="logfile?tag=<%= record.getTag() %>">log</a> <a href="diff?tag=<%= record.getTag() %>">diff</a></td></tr>
<%
	}
%>
</table>
</body>
</html>
