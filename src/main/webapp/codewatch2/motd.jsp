<%-- Motd shows this form on GET; a POST of "motd" sets the message of the day. --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang3.StringEscapeUtils, gov.velvetro.controls.webapps.codewatch2.MessageOfTheDay" %>
<%
	MessageOfTheDay motd = (MessageOfTheDay) application.getAttribute("MOTD");
	String message = motd.getMessage() != null ? motd.getMessage() : "";
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: message of the day</title></head>
<body>
<h1>Message of the day</h1>
<form method="post" action="motd">
<textarea name="motd" rows="6" cols="80"><%= StringEscapeUtils.escapeHtml4(message) %></textarea><br />
<input type="submit" value="Set" />
</form>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
