<%-- ElogClientAuthenticationServlet forwards a browser here when /authentication/authenticate fails. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Elog Client Log In Failed</title></head>
<body>
<h1>Elog Log In Failed</h1>
<p>The user name or password was not accepted.</p>
<form method="post" action="${pageContext.request.contextPath}/authentication/authenticate">
<table>
<tr><td>User name</td><td><input type="text" name="userName" /></td></tr>
<tr><td>Password</td><td><input type="password" name="passWord" /></td></tr>
</table>
<input type="submit" value="Log In" />
</form>
</body>
</html>
