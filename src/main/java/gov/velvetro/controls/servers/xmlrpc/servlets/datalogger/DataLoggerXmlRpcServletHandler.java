package gov.velvetro.controls.servers.xmlrpc.servlets.datalogger;

import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.util.Date;

/**
 * DataLoggerXmlRpcServletHandler is used by XmlRpcServlet to provide
 * a database-logger data request implementation.
 *
 */
public class DataLoggerXmlRpcServletHandler extends XmlRpcServletHandler
{
	/**
	 * DataLoggerXmlRpcServletHandler constructor comment.
	 */
	public DataLoggerXmlRpcServletHandler()
	{
	} // DataLoggerXmlRpcServletHandler constructor


    /**
     * XMLRPC_getData
     * @param collection String
     * @param device String
     * @param startPeriod Date
     * @param endPeriod Date
     * @param url String
     * @param method String
     * @throws Exception
     * @return int
     */
    public int XMLRPC_getData (String collection, String device, Date startPeriod,
                                Date endPeriod, String url, String method) throws Exception
    {
        // Results are delivered asynchronously through the callback url
        return new LoggerDataJob(this.getXmlRpcServletRequest().getDaqUser(), collection, device, startPeriod, endPeriod, url, method).hashCode();
    } // XMLRPC_getData

} // DataLoggerXmlRpcServletHandler
