/*
 * Adds no members to XmlRpcServletHandler, so it behaves exactly as that class does.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

class DefaultXmlRpcServletHandler extends XmlRpcServletHandler
{
}
