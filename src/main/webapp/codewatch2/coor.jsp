<%-- Coor shows this form on GET; a POST of the checked "coor" names sets the build coordinators. --%>
<%@ page contentType="text/html; charset=UTF-8" import="gov.velvetro.controls.webapps.codewatch2.*" %>
<!DOCTYPE html>
<html>
<head><title>codewatch: build coordinators</title></head>
<body>
<h1>Build coordinators</h1>
<form method="post" action="coor">
<%
	for (Developer developer : ((Developers) application.getAttribute("Developers")).getAll()) {
%>
<input type="checkbox" name="coor" value="<%= developer.getName() %>"<%= developer.isCoor() ? " checked=\"checked\"" : "" %> /> <%= developer.getName() %> (<%= developer.getFullname() %>)<br />
<%
	}
%>
<input type="submit" value="Set" />
</form>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
