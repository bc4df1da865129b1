<%-- The user page: UserServlet forwards here only for the authenticated session attribute "user". --%>
<%@ page contentType="text/html; charset=UTF-8" import="gov.velvetro.controls.webapps.Elog.User, gov.velvetro.controls.webapps.Elog.Log" %>
<!DOCTYPE html>
<html>
<head><title>Elog User</title></head>
<body>
<h1>Elog User ${user.userName}</h1>
<p><a href="entries">Entries</a> | <a href="unauthenticate">Log out</a></p>
<table border="1">
<tr><td>User name</td><td>${user.userName}</td></tr>
<tr><td>First name</td><td>${user.firstName}</td></tr>
<tr><td>Middle initial</td><td>${user.middleInitial}</td></tr>
<tr><td>Last name</td><td>${user.lastName}</td></tr>
<tr><td>Fermilab id</td><td>${user.fnalID}</td></tr>
<tr><td>Email address</td><td>${user.emailAddress}</td></tr>
<tr><td>Affiliation</td><td>${user.affiliation}</td></tr>
<tr><td>Admin level</td><td>${user.adminLevel}</td></tr>
<tr><td>Modified</td><td>${user.modifiedDate}</td></tr>
</table>
<h2>Logs</h2>
<ul>
<%
	User user = (User) session.getAttribute("user");
	if (user != null && user.getLogs() != null)
		for (Log log : user.getLogs()) {
%>
<li><%= log.getLogName() %></li>
<%
		}
%>
</ul>
</body>
</html>
