<?xml version="1.0" encoding="UTF-8"?>
<!-- The style sheet db_sqlapi's Servlet names (XmlToHtmlFilter, ?stylesheet=): the plain view of xml.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="xml.xsl"/>
</xsl:stylesheet>
