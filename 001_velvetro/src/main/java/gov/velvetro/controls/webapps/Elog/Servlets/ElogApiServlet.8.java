package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import java.sql.SQLException;
import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBException;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Request handlers that read, list, and change categories, comments, entries, files,
 * and user filters, and write the result back as JSON, JSONP, XML, or plain text.
 */
public class ElogApiServlet extends HttpServlet
{
	private void editUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		if(!ArrayUtils.contains(ElogDataBase.getUserClientFilters(user.getId()), filter)){
			if(!user.isSuperAdmin()) throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to edit client filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		filter=ElogDataBase.editUserClientFilter(user,filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}

	private void addUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		filter=ElogDataBase.addUserSubscriptionFilter(user, filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}

	private void editUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		if(!ArrayUtils.contains(ElogDataBase.getUserSubscriptionFilters(user.getId()), filter)){
			if(!user.isSuperAdmin())throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to edit subscription filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		filter=ElogDataBase.editUserSubscriptionFilter(user,filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}

	private void getCategoryLogs(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		String format=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("format"), false,false);
		String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
		String accept=null;
		if(request.getHeader("accept")!=null)accept=request.getHeader("accept");
		else accept="application/json";
		Integer categoryId=request.getInteger((String[])ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false,false);
		String categoryName=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false,false);
		if(categoryId==null&&categoryName==null)throw new ElogInvalidInputException("A category id or category name must be supplied.");
		ElogLog[] logs=null;
		if(categoryId!=null)logs=ElogDataBase.getCategoryLogs(categoryId);
		else logs=ElogDataBase.getCategoryLogs(categoryName);
		if(logs!=null){
			if("XML".equalsIgnoreCase(format)||accept.toUpperCase().contains("XML")){
				response.setContentType("application/xml");
				response.getOutputStream().println(ElogXML.marshal(logs,"logs"));
			} else {
				if(callback!=null&&callback.length()>0){
					response.setContentType("text/javascript");
					response.getOutputStream().println(ElogJSON.marshal(callback,logs));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(ElogJSON.marshal(logs));
				}
			} 
		}
	}

	private void addUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		filter=ElogDataBase.addUserClientFilter(user, filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}

	private void removeUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogPermissionsException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		if(!ArrayUtils.contains(ElogDataBase.getUserSubscriptionFilters(user.getId()), filter)){
			if(!user.isSuperAdmin())throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to remove subscription filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		ElogDataBase.removeFilter(filter.getId());
		response.setContentType("text/plain");
		response.getOutputStream().print("User subscription filter removed.");
		response.setStatus(200);
	}

	private void removeUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		if(!ArrayUtils.contains(ElogDataBase.getUserClientFilters(user.getId()), filter)){
			if(!user.isSuperAdmin()) throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to remove client filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		ElogDataBase.removeFilter(filter.getId());
		response.setContentType("text/plain");
		response.getOutputStream().print("User client filter removed.");
		response.setStatus(200);
	}

	private void removeFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException
	{
		Integer filterId=request.getInteger((String[])ElogHttpServletRequest.getParameterNamesMap().get("filterId"), false,false);
		if(filterId!=null){
			ElogDataBase.removeFilter(filterId);
		} else {
			throw new ElogInvalidInputException("Filter id must not be null.");
		}
	}

	private void searchEntries(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException
	{
		ElogUser user=null;
		ElogFilter filter=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		if("application/xml".equalsIgnoreCase(request.getContentType())){
			filter=ElogXML.unmarshal(request.getInputStream(), ElogFilter.class);
		} else {
			filter=request.getClientFilter();
		}
		ElogEntry[] entries=searchEntries(filter,user);
		if(entries!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entries));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entries,"entries"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			}
		}
	}

	private void getFile(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer fileId=request.getInteger((String[])ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false,false);
		if(fileId==null)throw new ElogInvalidInputException("A file id must be supplied.");
		ElogFile file=ElogDataBase.getFile(fileId);
		if(file!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,file));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(file));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(file));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(file));
			}
		}
	}

	private void getEntries(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer[] entryIds=request.getIntegers((String[])ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false,false);
		if(entryIds==null)throw new ElogInvalidInputException("Entry ids must be specified.");
		ElogEntry[] entries=getEntries(entryIds,user);
		if(entries!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entries));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entries,"entries"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			}
		}
	}

	private void getEntry(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer entryId=request.getInteger((String[])ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false,false);
		if(entryId==null)throw new ElogInvalidInputException("An entry id must be specified.");
		ElogEntry entry=getEntry(entryId,user);
		if(entry!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entry));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entry));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entry));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entry));
			}
		}
	}

	private void getComment(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer commentId=request.getInteger((String[])ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false,false);
		if(commentId==null)throw new ElogInvalidInputException("An comment id must be specified.");
		ElogComment comment=getComment(commentId,user);
		if(comment!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString((String[])ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,comment));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(comment));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(comment));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(comment));
			}
		}
	}
}
