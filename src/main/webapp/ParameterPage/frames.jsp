<%-- OldPPCatalogServlet's catalog links each page to frames.jsp?page=NAME: the catalog beside the page it generates. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder" %>
<%
	String pageName = request.getParameter("page");
%>
<!DOCTYPE html>
<html>
<head><title>param page</title></head>
<frameset cols="25%,75%">
<frame name="catalog" src="OldPPCatalogServlet" />
<frame name="page" src="<%= pageName != null ? "OldPPCatalogServlet?page=" + URLEncoder.encode(pageName, "UTF-8") : "about:blank" %>" />
</frameset>
</html>
