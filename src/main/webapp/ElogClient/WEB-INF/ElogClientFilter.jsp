<%-- The Elog client page: ElogClientServlet forwards a GET of /client/filter here; the filter is the request's parameters
     (the names ElogHttpServletRequest reads), and the entries it selects come from the API (/api/search/entries). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, org.apache.commons.lang3.StringEscapeUtils" %>
<!DOCTYPE html>
<html>
<head><title>Elog Client</title></head>
<body>
<h1>Elog Client</h1>
<p><a href="${pageContext.request.contextPath}/authentication/force">Log in</a> | <a href="${pageContext.request.contextPath}/authentication/destroy">Log out</a></p>

<h2>Filter</h2>
<table border="1">
<tr><th>Parameter</th><th>Value</th></tr>
<%
	for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
		for (String value : parameter.getValue()) {
%>
<tr><td><%= StringEscapeUtils.escapeHtml4(parameter.getKey()) %></td><td><%= StringEscapeUtils.escapeHtml4(value) %></td></tr>
<%
		}
	String query = request.getQueryString() != null ? "?" + request.getQueryString() : "";
%>
</table>
<p><a href="${pageContext.request.contextPath}/api/search/entries<%= StringEscapeUtils.escapeHtml4(query) %>">Entries of this filter</a></p>

<form method="post" action="${pageContext.request.contextPath}/client/filter">
<table>
<tr><td>Start date</td><td><input type="text" name="startDate" value="${param.startDate}" /></td></tr>
<tr><td>End date</td><td><input type="text" name="endDate" value="${param.endDate}" /></td></tr>
<tr><td>Log name</td><td><input type="text" name="logName" value="${param.logName}" /></td></tr>
<tr><td>Category name</td><td><input type="text" name="categoryName" value="${param.categoryName}" /></td></tr>
<tr><td>Author name</td><td><input type="text" name="authorName" value="${param.authorName}" /></td></tr>
<tr><td>Subject</td><td><input type="text" name="subject" value="${param.subject}" /></td></tr>
<tr><td>Important</td><td><input type="text" name="isImportant" value="${param.isImportant}" /></td></tr>
<tr><td>Entries per page</td><td><input type="text" name="entryLimit" value="${param.entryLimit}" /></td></tr>
<tr><td>Sorting field</td><td><input type="text" name="sortingField" value="${param.sortingField}" /></td></tr>
<tr><td>Sorting direction</td><td><input type="text" name="sortingDirection" value="${param.sortingDirection}" /></td></tr>
</table>
<input type="submit" value="Filter" />
</form>

<h2>Search</h2>
<form method="post" action="${pageContext.request.contextPath}/client/search">
<input type="text" name="searchString" value="${param.searchString}" />
<input type="submit" value="Search" />
</form>
</body>
</html>
