<%-- Depend shows this form; with "sn" or "tn" it puts the matching "Sources" and "Targets" (dependencies.txt) in the request. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Collection, org.apache.commons.lang3.StringEscapeUtils" %>
<%
	@SuppressWarnings("unchecked") Collection<String> sources = (Collection<String>) request.getAttribute("Sources");
	@SuppressWarnings("unchecked") Collection<String> targets = (Collection<String>) request.getAttribute("Targets");
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: dependencies</title></head>
<body>
<h1>Dependencies</h1>
<form method="get" action="depend">
<table>
<tr><td>Source</td><td><input type="text" name="sn" value="<%= StringEscapeUtils.escapeHtml4(request.getParameter("sn") != null ? request.getParameter("sn") : "") %>" /> <input type="checkbox" name="sr" value="1" /> regular expression</td></tr>
<tr><td>Target</td><td><input type="text" name="tn" value="<%= StringEscapeUtils.escapeHtml4(request.getParameter("tn") != null ? request.getParameter("tn") : "") %>" /> <input type="checkbox" name="tr" value="1" /> regular expression</td></tr>
<tr><td></td><td><input type="checkbox" name="jdk" value="1" /> include JDK classes</td></tr>
</table>
<input type="submit" value="Find" />
</form>
<% if (sources != null) { %>
<h2>Sources</h2>
<ul>
<% for (String source : sources) { %><li><%= source %></li>
<% } %>
</ul>
<h2>Targets</h2>
<ul>
<% for (String target : targets) { %><li><%= target %></li>
<% } %>
</ul>
<% } %>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
