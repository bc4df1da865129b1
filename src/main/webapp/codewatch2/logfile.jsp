<%-- Logfile puts "LogInfo" in the request: the tag and the reader of its build log (read here, during the forward). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, java.io.*, org.apache.commons.lang3.StringEscapeUtils" %>
<%
	@SuppressWarnings("unchecked") Map<String, Object> info = (Map<String, Object>) request.getAttribute("LogInfo");
	String tag = StringEscapeUtils.escapeHtml4((String) info.get("tag"));
	StringBuilder text = new StringBuilder();
	BufferedReader in = new BufferedReader((Reader) info.get("logfile"));
	for (String line; (line = in.readLine()) != null; )
		text.append(line).append('\n');
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: log of <%= tag %></title></head>
<body>
<h1>Build log of <%= tag %></h1>
<p><a href="logfile?tag=<%= tag %>&amp;update=1">Follow</a></p>
<pre><%= StringEscapeUtils.escapeHtml4(text.toString()) %></pre>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
