<?xml version="1.0" encoding="UTF-8"?>
<!-- the block of the solutions in httpd.conf, made from x3world.xml; $$key$$ are then replaced by the configuration -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:param name="WEBSERVERHOST"/>
	<xsl:param name="SYSTEMTYPE"/>
	<xsl:param name="INSTALLVERS"/>
	<xsl:param name="INSTALLPATCH"/>
	<xsl:param name="SERVLETCONTAINER"/>
	<xsl:template match="/">
<xsl:text>#_S_A_G_E_X_3_:_START_CONFIG
# web server of the solutions - host </xsl:text><xsl:value-of select="$WEBSERVERHOST"/>
<xsl:text> - </xsl:text><xsl:value-of select="$SYSTEMTYPE"/><xsl:text> - version </xsl:text><xsl:value-of select="$INSTALLVERS"/>
<xsl:text> patch </xsl:text><xsl:value-of select="$INSTALLPATCH"/><xsl:text> - </xsl:text><xsl:value-of select="$SERVLETCONTAINER"/><xsl:text>
ProxyPass $$configuration.appsettings.srvvirtualpath$$ http://$$all.host.localhost$$:$$all.tomcat.tomcathttpport$$/WAWEBSERVER
ProxyPassReverse $$configuration.appsettings.srvvirtualpath$$ http://$$all.host.localhost$$:$$all.tomcat.tomcathttpport$$/WAWEBSERVER
</xsl:text>
		<xsl:for-each select="//solution">
<xsl:text># solution </xsl:text><xsl:value-of select="@id"/><xsl:text> (</xsl:text><xsl:value-of select="@product"/><xsl:text>)
</xsl:text>
			<xsl:for-each select="http[@httpalias != '' and @filepath != '']">
<xsl:text>Alias /</xsl:text><xsl:value-of select="@httpalias"/><xsl:text> "</xsl:text><xsl:value-of select="@filepath"/><xsl:text>"
</xsl:text>
			</xsl:for-each>
		</xsl:for-each>
<xsl:text>#_S_A_G_E_X_3_:_END_CONFIG
</xsl:text>
	</xsl:template>
</xsl:stylesheet>
