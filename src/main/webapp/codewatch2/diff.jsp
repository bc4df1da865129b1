<%-- Diff puts "DiffInfo" in the request: the tag and the readers of its head, alpha and deletia listings (read here, during the forward). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, java.io.*, org.apache.commons.lang3.StringEscapeUtils" %>
<%!
	private static String read(Object reader) throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader in = new BufferedReader((Reader) reader);
		for (String line; (line = in.readLine()) != null; )
			text.append(line).append('\n');
		return StringEscapeUtils.escapeHtml4(text.toString());
	}
%>
<%
	@SuppressWarnings("unchecked") Map<String, Object> info = (Map<String, Object>) request.getAttribute("DiffInfo");
%>
<!DOCTYPE html>
<html>
<head><title>codewatch: <%= StringEscapeUtils.escapeHtml4((String) info.get("tag")) %></title></head>
<body>
<h1>Build <%= StringEscapeUtils.escapeHtml4((String) info.get("tag")) %></h1>
<h2>Head</h2>
<pre><%= read(info.get("diffHead")) %></pre>
<h2>Alpha</h2>
<pre><%= read(info.get("alpha")) %></pre>
<h2>Deleted</h2>
<pre><%= read(info.get("deleted")) %></pre>
<p><a href=".">Back to codewatch</a></p>
</body>
</html>
