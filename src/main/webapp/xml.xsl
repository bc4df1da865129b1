<?xml version="1.0" encoding="UTF-8"?>
<!-- A plain HTML view of any XML document: each element a list item with its name, attributes and text. The style
     sheet of XSLTFilter on /status (?noxml), of XMLOutputFilter on /ParameterPage/Page, of DbServlet's replies, and
     imported by the db_sqlapi style sheets (bugs.xsl, db_sqlapi.xsl, dump.xsl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body><ul><xsl:apply-templates select="*"/></ul></body></html>
  </xsl:template>
  <xsl:template match="*">
    <li><b><xsl:value-of select="local-name()"/></b>
      <xsl:for-each select="@*"><xsl:value-of select="concat(' ', name(), '=', .)"/></xsl:for-each>
      <xsl:if test="normalize-space(text())"><xsl:value-of select="concat(': ', text())"/></xsl:if>
      <xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
