package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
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

public class ElogApiServlet extends HttpServlet
{
	private ElogConfiguration configuration;

	private synchronized void editEntry(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException,
			JAXBException
	{
		ElogUser user;
		ElogEntry entry;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ?
				(ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Unmarshal an entry object from the HTTP request input stream, or disseminate an entry object from the underlying
		// servlet request.
		if (request.getContentType().equalsIgnoreCase("application/xml"))
		{
			entry = ElogXML.unmarshal(request.getInputStream(), ElogEntry.class);
			entry.setSubject(ElogHTML.removeHTML(entry.getSubject()));
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(entry.getText())));
			entry.setAuthor((user.getAdminLevel() >= 3) && (entry.getAuthor() != null) ? entry.getAuthor() : null);
			entry.setCreationDate((user.getAdminLevel() >= 3) && (entry.getCreationDate() != null) ? entry.getCreationDate() : null);
			entry.setModifiedDate((user.getAdminLevel() >= 3) && (entry.getModifiedDate() != null) ? entry.getModifiedDate() : null);
			for (ElogFile file : (entry.getFiles() != null ? entry.getFiles() : new ElogFile[0]))
			{
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
			}
		}
		else
		{
			Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isMemo = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isMemo"), false, false);
			Boolean isImportant = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImportant"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			String subject = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("subject"), false, false);
			Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
			Integer[] categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ?
					request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ?
					request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ?
					request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;


			entry = ElogDataBase.getEntry(entryId);
			if (authorId != null)
				entry.setAuthor(new ElogUser(authorId));
			if (creationDate != null)
				entry.setCreationDate(creationDate);
			if (modifiedDate != null)
				entry.setModifiedDate(modifiedDate);
			if (isImported != null)
				entry.setIsImported(isImported);
			entry.setSubject(ElogHTML.removeHTML(subject));
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			entry.setIsHidden(isHidden != null ? isHidden : false);
			entry.setIsMemo(isMemo != null ? isMemo : false);
			entry.setIsImportant(isImportant != null ? isImportant : false);
			for (Integer coAuthorId : (coAuthorIds != null ? coAuthorIds : new Integer[0]))
				entry.addCoAuthor(new ElogUser(coAuthorId));
			for (Integer participantId : (participantIds != null ? participantIds : new Integer[0]))
				entry.addParticipant(new ElogUser(participantId));
			for (Integer logId : (logIds != null ? logIds : new Integer[0]))
				entry.addLog(new ElogLog(logId));
			for (Integer categoryId : (categoryIds != null ? categoryIds: new Integer[0]))
				entry.addCategory(new ElogCategory(categoryId));
			if ((fileIds != null && fileCaptions != null))
			{
				for (int i = 0; i < fileIds.length; i++)
				{
					ElogFile file = new ElogFile(fileIds[i]);
					if (fileCaptions[i] != null)
						file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
					entry.addFile(file);
				}
			}
		}

		// Check the integrity of the input.
		if (entry.getId() != null && entry.getId() >= 1)
		{
			if (entry.getText() != null && entry.getText().length() >= configuration.entriesMinTextLength && entry.getText().length() <= configuration.entriesMaxTextLength)
			{
				if (entry.getSubject() == null || entry.getSubject().length() <= configuration.entriesSubjectsMaxTextLength)
				{
					if ((entry.getCoAuthors() == null) || (entry.getCoAuthors().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogUser coAuthor : entry.getCoAuthors())
						{
							if (coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1)
							{
								throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
							}
						}
					}

					if ((entry.getLogs() == null) || (entry.getLogs().length <= 0))
					{
						throw new ElogInvalidInputException("One log must be specified at minimum.");
					}
					else
					{
						for (ElogLog log : entry.getLogs())
						{
							if (log == null || log.getId() == null || log.getId() < 1)
							{
								throw new ElogInvalidInputException("Logs must not be null and have a valid id.");
							}
						}
					}
					if ((entry.getCategories() == null) || (entry.getCategories().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogCategory category : entry.getCategories())
						{
							if (category == null || category.getId() == null || category.getId() < 1)
							{
								throw new ElogInvalidInputException("Categories must not be null and have a valid id.");
							}
						}
					}
					if ((entry.getParticipants() == null) || (entry.getParticipants().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogUser participant : entry.getParticipants())
						{
							if (participant == null || participant.getId() == null || participant.getId() < 1)
							{
								throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
							}
						}
					}
					if ((entry.getFiles() == null) || (entry.getFiles().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogFile file : entry.getFiles())
						{
							if (file == null || file.getId() == null || file.getId() < 1)
							{
								throw new ElogInvalidInputException("Files must not be null and have a valid id.");
							}
						}
					}

					// Check that the user is logged in.
					if (!user.isUser())
					{
						throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
					}

					// Verify that the user has appropriate permissions.
					if (!(user.hasLogs(entry.getLogs()) || user.isSuperAdmin()))
					{
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to edit an entry.");
					}
					if ((entry.isImported() != null) && entry.isImported() && !user.isSuperAdmin())
					{
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient admin privileges to import an entry.");
					}
					final ElogEntry storedEntry = ElogDataBase.getEntry(entry.getId());
					if (!((storedEntry != null && (Arrays.asList((storedEntry.getCoAuthors() != null ? storedEntry.getCoAuthors() : new ElogUser[0 ])).contains(user) ||
							user.equals(storedEntry.getAuthor()))) || user.isSuperAdmin()))
					{
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient author permissions to edit comment: " + entry.getId() + ".");
					}

					if ((new Date().getTime() - entry.getCreationDate().getTime()) <= configuration.entriesMaxModifyTimeInterval || user.isSuperAdmin())
					{
						entry = ElogDataBase.editEntry(entry);
						if (entry != null)
						{
							// Output the results.
							if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
								response.setContentType("text/javascript");
								response.getOutputStream().print(ElogJSON.marshal(callback, entry));
							}
							else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								response.setContentType("application/json");
								response.getOutputStream().print(ElogJSON.marshal(entry));
							}
							else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								response.setContentType("application/xml");
								response.getOutputStream().print(ElogXML.marshal(entry));
							}
							else
							{
								response.setContentType("text/plain");
								response.getOutputStream().print(ElogJSON.marshal(entry));
							}
						}
					}
					else
					{
						throw new ElogPermissionsException("The maximum time span to edit entry: " + entry.getId() + " has elapsed.");
					}
				}
				else
				{
					throw new ElogInvalidInputException(String.format("Entry subjects must be less than %1$d in character length.", configuration.entriesSubjectsMaxTextLength));
				}
			}
			else
			{
				throw new ElogInvalidInputException(String.format("Entry text must not be null and between %1$d and %2$d in character length.",
						configuration.entriesMinTextLength, configuration.entriesMaxTextLength));
			}
		}
		else
		{
			throw new ElogInvalidInputException("Entry id must not be null and greater than zero.");
		}
	}

	private synchronized void editLog(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogLog log;
		ElogUser user;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log object from the underlying servlet request.
		log = new ElogLog();
		log.setId(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false));
		log.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
		log.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		log.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a log. ");

		// Store the edited log in the database.
		if (log.getId() != null && log.getName() != null && log.getName().length() != 0)
		{
			log = ElogDataBase.editLog(log);
			if (log != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, log));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(log));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					response.getOutputStream().print(ElogXML.marshal(log));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(log));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log name must be supplied to edit a log.");
		}
	}

	private synchronized void editLogCategories(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogCategory[] categorys;
		ElogUser user;
		Integer logId;
		Integer[] categoryIds;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log id and categorys from the underlying servlet request.
		logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
		if (categoryIds == null)
			categoryIds = new Integer[0];

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit log categories. ");

		// Store the given log categories in the database.
		if (logId != null)
		{
			categorys = ElogDataBase.editLogCategories(logId, categoryIds);
			if (categorys != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, categorys));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(categorys));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					response.getOutputStream().print(ElogXML.marshal(categorys, "categories"));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(categorys));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log id must be specified to edit log categories.");
		}
	}

	private synchronized void editLogUsers(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogUser user;
		ElogUser[] users;
		Integer logId;
		Integer[] userIds;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log id and users from the underlying servlet request.
		logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		userIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
		if (userIds == null)
			userIds = new Integer[0];

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit log users. ");

		// Store the given log users in the database.
		if (logId != null)
		{
			users = ElogDataBase.editLogUsers(logId, userIds);
			if (users != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, users));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(users));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					response.getOutputStream().print(ElogXML.marshal(users, "users"));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(users));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log id must be specified to edit log users.");
		}
	}

}
