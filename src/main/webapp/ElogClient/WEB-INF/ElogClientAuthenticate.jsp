<%-- ElogClientAuthenticationServlet forwards a browser here to log in (/authentication/force, /authentication/request). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Elog Client Log In</title></head>
<body>
<h1>Elog Log In</h1>
<form method="post" action="${pageContext.request.contextPath}/authentication/authenticate">
<table>
<tr><td>User name</td><td><input type="text" name="userName" /></td></tr>
<tr><td>Password</td><td><input type="password" name="passWord" /></td></tr>
</table>
<input type="submit" value="Log In" />
</form>
</body>
</html>
