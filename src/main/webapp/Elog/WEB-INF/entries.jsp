<%-- The entries page: EntriesServlet puts the page's fragments in the session bean "entriesBean" before it forwards. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Elog Entries</title></head>
<body>
<h1>Elog Entries</h1>
<p><a href="statistics">Statistics</a> | <a href="user">User</a> | <a href="administrators">Administrators</a></p>

<h2>Search</h2>
<form method="get" action="searchEntries">
<table>
<tr><td>Start date</td><td><input type="text" name="startDate" value="${entriesBean.startDate}" /></td></tr>
<tr><td>End date</td><td><input type="text" name="endDate" value="${entriesBean.endDate}" /></td></tr>
<tr><td>Entry ids</td><td>${entriesBean.searchEntriesHTML}</td></tr>
<tr><td>Logs</td><td>${entriesBean.searchLogsHTML}</td></tr>
<tr><td>Categories</td><td>${entriesBean.searchCategoriesHTML}</td></tr>
<tr><td>Users</td><td>${entriesBean.searchUsersHTML}</td></tr>
<tr><td>Subjects</td><td>${entriesBean.searchSubjectsHTML}</td></tr>
<tr><td>Importance</td><td>${entriesBean.isImportantHTML}</td></tr>
<tr><td>Regular expression</td><td><input type="text" name="regex" value="${entriesBean.regex}" /></td></tr>
<tr><td>Words</td><td><input type="text" name="lexeme" value="${entriesBean.lexeme}" /></td></tr>
</table>
<input type="submit" value="Search" />
</form>

<h2>Refine</h2>
${entriesBean.refinementHTML}

<h2>Dates</h2>
${entriesBean.dateSpanHTML}
${entriesBean.dateIndexHTML}

<h2>Entries</h2>
<p>${entriesBean.limitHTML} ${entriesBean.sortingHTML}</p>
${entriesBean.entriesHTML}
<p>${entriesBean.offsetHTML}</p>

<h2>Add Entry</h2>
<form method="post" action="addEntry" enctype="multipart/form-data">
<table>
<tr><td>Logs</td><td>${entriesBean.addLogsHTML}</td></tr>
<tr><td>Categories</td><td>${entriesBean.addCategoriesHTML}</td></tr>
<tr><td>Users</td><td>${entriesBean.addUsersHTML}</td></tr>
<tr><td>Subject</td><td>${entriesBean.addSubjectHTML}</td></tr>
<tr><td>Text</td><td><textarea name="text" rows="8" cols="80"></textarea></td></tr>
<tr><td>File</td><td><input type="file" name="file" /></td></tr>
</table>
<input type="submit" value="Add Entry" />
</form>

<h2>Email Entry</h2>
<form method="post" action="emailEntry">
<table>
<tr><td>Entry id</td><td><input type="text" name="entryID" /></td></tr>
<tr><td>To</td><td><input type="text" name="tos" /></td></tr>
<tr><td>Cc</td><td><input type="text" name="ccs" /></td></tr>
<tr><td>Text</td><td><textarea name="text" rows="4" cols="80"></textarea></td></tr>
</table>
<input type="submit" value="Email" />
</form>
</body>
</html>
