<%-- CDServlet redirects here after search, delete and update; a found device comes with "devName", "di" and "devices". --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang3.StringEscapeUtils" %>
<%
	String devName = request.getParameter("devName") != null ? StringEscapeUtils.escapeHtml4(request.getParameter("devName")) : "";
	String di = request.getParameter("di") != null ? StringEscapeUtils.escapeHtml4(request.getParameter("di")) : "";
	String devices = request.getParameter("devices") != null ? StringEscapeUtils.escapeHtml4(request.getParameter("devices")) : "";
%>
<!DOCTYPE html>
<html>
<head><title>Composite devices</title></head>
<body>
<h1>Composite devices</h1>
<form method="post" action="CDServlet">
<table>
<tr><td>Device</td><td><input type="text" name="devName" value="<%= devName %>" /> <%= di.length() > 0 ? "(index " + di + ")" : "" %></td></tr>
<tr><td>Devices</td><td><textarea name="devices" rows="10" cols="80"><%= devices %></textarea></td></tr>
</table>
<input type="submit" name="search" value="Search" />
<input type="submit" name="update" value="Update" />
<input type="submit" name="delete" value="Delete" />
</form>
<p><a href="CDServlet?getAll=1">All composite devices</a></p>
</body>
</html>
