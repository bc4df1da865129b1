<%-- The administrators page: AdministratorsServlet puts the page's fragments in the session bean "administratorsBean" before it forwards. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Elog Administrators</title></head>
<body>
<h1>Elog Administrators: ${administratorsBean.view}</h1>
<p><a href="entries">Entries</a> | <a href="administrators">Users</a> | <a href="administrators?view=Logs">Logs</a> | <a href="administrators?view=Categories">Categories</a></p>
<p>${administratorsBean.viewHTML} ${administratorsBean.actionHTML}</p>

<h2>Users</h2>
${administratorsBean.usersTableHTML}
<form method="post" action="addUser">
<table>
<tr><td>User name</td><td><input type="text" name="userName" /></td></tr>
<tr><td>First name</td><td><input type="text" name="firstName" /></td></tr>
<tr><td>Middle initial</td><td><input type="text" name="middleInitial" /></td></tr>
<tr><td>Last name</td><td><input type="text" name="lastName" /></td></tr>
<tr><td>Fermilab id</td><td><input type="text" name="fnalID" /></td></tr>
<tr><td>Email address</td><td><input type="text" name="emailAddress" /></td></tr>
<tr><td>Affiliation</td><td><input type="text" name="affiliation" /></td></tr>
<tr><td>Admin level</td><td>${administratorsBean.addAdminLevelHTML}</td></tr>
<tr><td>Logs</td><td>${administratorsBean.addLogsHTML}</td></tr>
<tr><td>Active</td><td><input type="checkbox" name="isActive" value="true" checked="checked" /></td></tr>
<tr><td>Program</td><td><input type="checkbox" name="isProgram" value="true" /></td></tr>
</table>
<input type="submit" value="Add User" />
</form>

<h2>Logs</h2>
${administratorsBean.logsTableHTML}
<form method="post" action="addLog">
<table>
<tr><td>Log name</td><td><input type="text" name="logName" /></td></tr>
<tr><td>Description</td><td><input type="text" name="description" /></td></tr>
<tr><td>Users</td><td>${administratorsBean.addUsersHTML}</td></tr>
<tr><td>Categories</td><td>${administratorsBean.addCategoriesHTML}</td></tr>
<tr><td>Active</td><td><input type="checkbox" name="isActive" value="true" checked="checked" /></td></tr>
</table>
<input type="submit" value="Add Log" />
</form>

<h2>Categories</h2>
${administratorsBean.categoriesTableHTML}
<form method="post" action="addCategory">
<table>
<tr><td>Category name</td><td><input type="text" name="categoryName" /></td></tr>
<tr><td>Description</td><td><input type="text" name="description" /></td></tr>
<tr><td>Active</td><td><input type="checkbox" name="isActive" value="true" checked="checked" /></td></tr>
<tr><td>Shared</td><td><input type="checkbox" name="isShared" value="true" /></td></tr>
</table>
<input type="submit" value="Add Category" />
</form>
</body>
</html>
