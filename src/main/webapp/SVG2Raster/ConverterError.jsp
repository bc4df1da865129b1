<%-- SVG2RasterConverter redirects here with the error text in "mess"; the form posts an SVG file to it again. --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang3.StringEscapeUtils" %>
<!DOCTYPE html>
<html>
<head><title>SVG to raster: error</title></head>
<body>
<h1>SVG to raster conversion failed</h1>
<p><%= StringEscapeUtils.escapeHtml4(request.getParameter("mess") != null ? request.getParameter("mess") : "") %></p>
<form method="post" action="SVG2RasterConverter" enctype="multipart/form-data">
<table>
<tr><td>SVG file</td><td><input type="file" name="svgfile" /></td></tr>
<tr><td>Format</td><td><select name="format"><option>png</option><option>jpeg</option><option>tiff</option></select></td></tr>
<tr><td>Width</td><td><input type="text" name="width" value="auto" /></td></tr>
<tr><td>Height</td><td><input type="text" name="height" value="auto" /></td></tr>
</table>
<input type="submit" value="Convert" />
</form>
</body>
</html>
