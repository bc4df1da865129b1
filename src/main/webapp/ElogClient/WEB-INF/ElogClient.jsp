<%-- ElogClientServlet forwards here after linking to an entry: the session holds "clientFilter" and "anchor". --%>
<%@ page contentType="text/html; charset=UTF-8" import="gov.velvetro.controls.webapps.Elog.ElogClientFilter, gov.velvetro.controls.webapps.Elog.Servlets.ElogHttpServletRequest, org.apache.commons.lang3.StringEscapeUtils" %>
<!DOCTYPE html>
<html>
<head><title>Elog Client</title></head>
<body>
<h1>Elog Client</h1>
<%
	ElogClientFilter clientFilter = (ElogClientFilter) session.getAttribute("clientFilter");
	String filterURL = clientFilter != null ? ElogHttpServletRequest.getFilterURL(clientFilter) : "";
%>
<p>Entry: ${anchor}</p>
<p><a href="${pageContext.request.contextPath}/client/filter<%= StringEscapeUtils.escapeHtml4(filterURL) %>">Filter</a></p>
</body>
</html>
