package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.HTML.ElogHTML;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBException;

public class ElogApiServlet extends HttpServlet {
	
	private ElogConfiguration configuration; 

	
	private void toggleEntryMemo(ElogHttpServletRequest request, ElogHttpServletResponse response) throws JAXBException, IOException, SQLException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException {
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
			
		String f = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("format"), false, false);
		String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
		String a = request.getHeader("accept") != null ? request.getHeader("accept") : "application/json";
		
		ElogEntry ele;
		
		if(request.getContentType().equalsIgnoreCase("application/xml")) {
			ele = getEntry(ElogXML.unmarshal(request.getInputStream(), ElogEntry.class).getId(),user);
			ele.setIsMemo(!ele.isMemo());
		}
		else {
			ele = getEntry(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false),user);
			ele.setIsMemo(!ele.isMemo());
		}
		
		//Authentication checks
		if(!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
		if(!user.hasLogs(ele.getLogs()) && !user.isSuperAdmin())
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to toggle an entry memo.");
			
		ElogEntry returnEle = ElogDataBase.editEntry(ele);
		
		if(returnEle!=null) {
			if("XML".equalsIgnoreCase(f) || a.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnEle));
			}
			else if(cb != null && cb.length() > 0) { //Set as JSONP if Callback is present. 
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb,returnEle));
			}
			else {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnEle));
			}
		}
	}

		
	private synchronized void editCategory(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException{
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Get Properties
		ElogCategory category = new ElogCategory();
		category.setId(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false));
		category.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false));
		category.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		category.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
		category.setIsShared(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isShared"), false, false));
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		if(user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a category. ");
		if((category.isShared() && !user.isSuperAdmin()) || (ElogDataBase.getCategory(category.getId()).isShared() && !user.isSuperAdmin()) ) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a shared category. ");

		//Name must have length...
		if(category.getName() == null || category.getName().length() == 0) throw new ElogInvalidInputException("A category name must be supplied to edit a category.");
		
		//Edit category
		ElogCategory returnCategory = ElogDataBase.editCategory(category);
		
		//Send back results
		if(returnCategory!= null) {
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb, returnCategory));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnCategory));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnCategory));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnCategory));
			}
		}
	}

	
	private synchronized void editCategoryLogs(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException{
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Get properties
		Integer categoryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
		Integer logIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		if(logIds == null) logIds = new Integer[0];
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		if(user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit category logs. ");

		//Check category
		if(categoryId == null) throw new ElogInvalidInputException("A category id must be specified to edit category logs.");
		
		//Edit logs
		ElogLog[] returnLogs = ElogDataBase.editCategoryLogs(categoryId, logIds);
	
		//Send back returnLogs
		if(returnLogs!=null) {
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb, returnLogs));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnLogs));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnLogs, "logs"));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnLogs));
			}
		}
	}

	
	private synchronized void editComment(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Load Properties
		ElogComment comment;
		if(request.getContentType().equalsIgnoreCase("application/xml")) { //Comment will only be loaded from the database for html form edits
			comment = ElogXML.unmarshal(request.getInputStream(), ElogComment.class);
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(comment.getText())));
			comment.setAuthor(user.getAdminLevel() >= 3 && comment.getAuthor() != null ? comment.getAuthor(): null);
			comment.setCreationDate(user.getAdminLevel() >= 3 && comment.getCreationDate() != null ? comment.getCreationDate() : null);
			comment.setModifiedDate(user.getAdminLevel() >= 3 && comment.getModifiedDate() != null ? comment.getModifiedDate() : null);
			for(ElogFile file : comment.getFiles() != null ? comment.getFiles() : new ElogFile[0])
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
		}
		else {
			Integer commentId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			Integer fileIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String fileCaptions[] = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			Integer authorId = (user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false): null);
			Integer coAuthorIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer participantIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = (user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null);
			Timestamp modifiedDate = (user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null);
	
			comment = ElogDataBase.getComment(commentId);
			if(authorId != null) comment.setAuthor(new ElogUser(authorId));
			if(creationDate != null) comment.setCreationDate(creationDate);
			if(modifiedDate != null) comment.setModifiedDate(modifiedDate);
			if(isImported != null) comment.setIsImported(isImported);
			comment.setText(ElogHTML.cleanHTML(text));
			comment.setIsHidden(isHidden != null ? isHidden : false);
			for(Integer id : coAuthorIds != null ? coAuthorIds : new Integer[0])
				comment.addCoAuthor(new ElogUser(id));
			for(Integer id : participantIds != null ? participantIds : new Integer[0])
				comment.addParticipant(new ElogUser(id));
			for(int i=0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				ElogFile file = new ElogFile(fileIds[i]);
				if(fileCaptions[i] != null) file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				comment.addFile(file);
			}	
		}
		
		//Text checks
		if(comment.getText() == null || comment.getText().length() < configuration.commentsMinTextLength || comment.getText().length() > configuration.commentsMaxTextLength)
			throw new ElogInvalidInputException(String.format("Comment text must not be null and between %1$d and %2$d in character length.",configuration.commentsMinTextLength,configuration.commentsMaxTextLength));
	
		//Check co authors
		if(comment.getCoAuthors() != null && comment.getCoAuthors().length > 0) {
			for(ElogUser u : comment.getCoAuthors())
				if(u == null || u.getId() == null || u.getId() < 1)
					throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
		}

		//Check participants
		if(comment.getParticipants() != null && comment.getParticipants().length > 0) {
			for(ElogUser u : comment.getParticipants())
				if(u == null || u.getId() == null || u.getId() < 1)
					throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
		}

		//Check files
		if(comment.getFiles() != null && comment.getFiles().length > 0) {
			for(ElogFile f : comment.getFiles())
				if(f == null || f.getId() == null || f.getId() < 1)
					throw new ElogInvalidInputException("Files must not be null and have a valid id.");
		}
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		if(comment.getId() == null || comment.getId() < 1) throw new ElogInvalidInputException("Comment id must not be null and greater than zero.");
		ElogComment storedComment = ElogDataBase.getComment(comment.getId());
		if(!Arrays.asList(storedComment.getCoAuthors() != null ? storedComment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(storedComment.getAuthor()) && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient author permissions to edit comment: " + comment.getId() + ".");
		if((new Date().getTime() - comment.getCreationDate().getTime() > configuration.commentsMaxModifyTimeInterval && !user.isSuperAdmin())) throw new ElogPermissionsException("The maximum time span to edit comment: " + comment.getId() + " has elapsed.");
	
		//Edit comment
		ElogComment returnComment = ElogDataBase.editComment(comment);
		
		//Send back results
		if(returnComment != null) {
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb,returnComment));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnComment));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnComment));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnComment));
			}
		}
	}

}
