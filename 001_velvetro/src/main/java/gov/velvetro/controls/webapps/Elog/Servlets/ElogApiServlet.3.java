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
import java.net.URLConnection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.Part;
import javax.xml.bind.JAXBException;

/**
 * This class is the Servlet used by the ELog client API's to interface with the
 * ELog database. It functions by receiving requests to do an action, doing the
 * action, and returning the resulting ElogData objects.
 */
public class ElogApiServlet extends HttpServlet {
	/** The regular expression that allowed file names must match. */
	private String FILE_EXTENSIONS_REGEX;
	/** The Logger for messages. */
	static private final Logger logger = Logger.getLogger(ElogApiServlet.class.getName());
	/** The Elog configuration. */
	private ElogConfiguration configuration;

	/**
	 * Adds an Elog entry.
	 * 
	 * @param request
	 *            The request with the information for the entry.
	 * @param response
	 *            The response to write the status of the request.
	 * @throws SQLException
	 *             Thrown when there is a database exception.
	 * @throws IOException
	 *             Thrown when there is an Input/Output exception.
	 * @throws ServletException
	 *             Thrown when there is a servlet exception.
	 * @throws ElogAuthenticationException
	 *             Thrown if the user has is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown if the user has is not authorized.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user input is invalid.
	 * @throws JAXBException
	 *             Thrown when there is a JAXB marshaling/unmarshaling
	 *             exception.
	 */
	private synchronized void addEntry(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException,
			ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();
		ElogEntry entry = null;
		if (request.getContentType().equalsIgnoreCase("application/xml")) {
			// Unmarshal the xml put into the action stream.
			entry = ElogXML.unmarshal(request.getInputStream(), ElogEntry.class);
			entry.setSubject(ElogHTML.removeHTML(entry.getSubject()));
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(entry.getText())));
			entry.setAuthor(user.getAdminLevel() >= 3 && entry.getAuthor() != null ? entry.getAuthor() : user);
			entry.setCreationDate(user.getAdminLevel() >= 3 && entry.getCreationDate() != null ? entry.getCreationDate() : null);
			entry.setModifiedDate(user.getAdminLevel() >= 3 && entry.getModifiedDate() != null ? entry.getModifiedDate() : null);
			for (ElogFile file : entry.getFiles() != null ? entry.getFiles() : new ElogFile[0]) {
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
			}
		} else {
			// Get the request parameters.
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isImportant = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImportant"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			Boolean isMemo = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isMemo"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			String subject = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("subject"), false, false);
			Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
			Integer[] categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;
			
			// Put the information into an entry object.
			entry = new ElogEntry();
			if(authorId != null) {
				entry.setAuthor(new ElogUser(authorId));
			} else {
				entry.setAuthor(user);
			}
			if(creationDate != null) {
				entry.setCreationDate(creationDate);
			}
			if(modifiedDate != null) {
				entry.setModifiedDate(modifiedDate);
			}
			if(isImported != null) {
				entry.setIsImported(isImported);
			}
			entry.setSubject(ElogHTML.removeHTML(subject));
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			entry.setIsHidden(isHidden != null ? isHidden : false);
			entry.setIsMemo(isMemo != null ? isMemo : false);
			entry.setIsImportant(isImportant != null ? isImportant : false);
			for (Integer coAuthorId : coAuthorIds != null ? coAuthorIds : new Integer[0]) {
				entry.addCoAuthor(new ElogUser(coAuthorId));
			}
			for (Integer participantId : participantIds != null ? participantIds : new Integer[0]) {
				entry.addParticipant(new ElogUser(participantId));
			}
			for(Integer logId : logIds != null ? logIds : new Integer[0]) {
				entry.addLog(new ElogLog(logId));
			}
			for(Integer categoryId : categoryIds != null ? categoryIds : new Integer[0]) {
				entry.addCategory(new ElogCategory(categoryId));
			}
			for(int i = 0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				ElogFile file = new ElogFile(fileIds[i]);
				if(fileCaptions[i] != null)
					file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				entry.addFile(file);
			}
		}

		// Validate the user input.
		if (entry.getText() != null && entry.getText().length() >= configuration.entriesMinTextLength && entry.getText().length() <= configuration.entriesMaxTextLength) {
			if(entry.getSubject() == null || entry.getSubject().length() <= configuration.entriesSubjectsMaxTextLength) {
				if(entry.getCoAuthors() != null && entry.getCoAuthors().length > 0) {
					for(ElogUser coAuthor : entry.getCoAuthors()) {
						if(coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1) {
							throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
						}
					}
				}

				if(entry.getParticipants() != null && entry.getParticipants().length > 0) {
					for(ElogUser participant : entry.getParticipants()) {
						if(participant == null || participant.getId() == null || participant.getId() < 1) {
							throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
						}
					}
				}

				if (entry.getLogs() != null && entry.getLogs().length > 0) {
					for (ElogLog log : entry.getLogs()) {
						if (log == null || log.getId() == null || log.getId() < 1) {
							throw new ElogInvalidInputException("Logs must not be null and have a valid id.");
						}
					}

					if(entry.getCategories() != null && entry.getCategories().length > 0) {
						for(ElogCategory category : entry.getCategories()) {
							if(category == null || category.getId() == null || category.getId() < 1) {
								throw new ElogInvalidInputException("Categories must not be null and have a valid id.");
							}
						}
					}

					if(entry.getFiles() != null && entry.getFiles().length > 0) {
						for(ElogFile file : entry.getFiles()) {
							if(file == null || file.getId() == null || file.getId() < 1) {
								throw new ElogInvalidInputException("Files must not be null and have a valid id.");
							}
						}
					}

					// Make sure that the user is valid.
					if (user.isUser()) {
						// Make sure that the user can edit the logs being added to.
						if (!user.hasLogs(entry.getLogs()) && !user.isSuperAdmin()) {
							throw new ElogPermissionsException("User: " + user.getName()
									+ " has insufficient log permissions to add an entry.");
						} else {
							if (entry.isImported() == null || !entry.isImported() || user.isSuperAdmin()) {
								ElogEntry newEntry = ElogDataBase.addEntry(entry);

								if (newEntry != null) {
									if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
										String callback = request.getString(
												ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,
												false);
										response.setContentType("text/javascript");
										response.getOutputStream().print(ElogJSON.marshal(callback, newEntry));
									} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
										response.setContentType("application/json");
										response.getOutputStream().print(ElogJSON.marshal(newEntry));
									} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
										response.setContentType("application/xml");
										response.getOutputStream().print(ElogXML.marshal(newEntry));
									} else {
										response.setContentType("text/plain");
										response.getOutputStream().print(ElogJSON.marshal(newEntry));
									}
								}
							} else {
								throw new ElogPermissionsException("User: " + user.getName() +
										" has insufficient admin privileges to import an entry.");
							}
						}
					} else {
						throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
					}
				} else {
					throw new ElogInvalidInputException("One log must be specified at minimum.");
				}
			} else {
				throw new ElogInvalidInputException(String.format("Entry subjects must be less than %1$d in character length.", configuration.entriesSubjectsMaxTextLength));
			}
		} else {
			throw new ElogInvalidInputException(String.format("Entry text must not be null and between %1$d and %2$d in character length.", configuration.entriesMinTextLength, configuration.entriesMaxTextLength));
		}
	}

	/**
	 * Adds files to the Elog file system.
	 * 
	 * @param request
	 *            The request with the files to upload.
	 * @param response
	 *            The response to write the status of the request.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user gave a input that was invalid for the
	 *             reason indicated in the exception's message.
	 * @throws JAXBException
	 *             Thrown when there is a problem with JAXB
	 *             marshalling/unmarshalling.
	 * @throws IOException
	 *             Throw when there is a input/output exception
	 * @throws ServletException
	 *             Thrown when there is an error with the servlet.
	 * @throws SQLException
	 *             Thrown when there is a database error.
	 * @throws ElogAuthenticationException
	 *             Thrown when the user making the request is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown when the user making the request does not have
	 *             sufficient premissions for the request.
	 */
	private synchronized void addFiles(ElogHttpServletRequest request, ElogHttpServletResponse response)
			throws ElogInvalidInputException, JAXBException, IOException, ServletException, SQLException,
			ElogAuthenticationException, ElogPermissionsException {
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();
		ArrayList<ElogFile> files = new ArrayList<ElogFile>();
		try {
			if (request.getContentType().equalsIgnoreCase("application/xml")) {
				ElogFile[] tempFiles = ElogXML.unmarshalArray(request.getInputStream(), ElogFile[].class);
				files.addAll(Arrays.asList(tempFiles));

				for (ElogFile file : files) {
					if (file.getBytes() != null && file.getSize() == null) {
						file.setSize(file.getBytes().length);
					}
					if (file.getName() != null && (file.getMimeType() == null || file.getMimeType().length() == 0)) {
						file.setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
					}
				}
			} else if (request.getContentType().toLowerCase().contains("multipart/form-data")) {
				for (Part part : request.getParts()) {
					if (part.getName().equalsIgnoreCase("file")) {
						ElogFile file = new ElogFile();
						file.setMimeType(part.getContentType());
						file.setInputStream(part.getInputStream());
						file.setSize((int)part.getSize());
						for(String cd : part.getHeader("Content-Disposition").split(";")) {
							logger.log(Level.FINE, cd);
							if (cd.trim().startsWith("filename")) {
								// Strip any path from the file name.
								String[] tokens = cd.split("\\\\|/|=");
								String fileName = tokens[tokens.length - 1].trim().replace("\"", "");
								file.setName(fileName);
								logger.log(Level.FINE, "Final file name: " + fileName);
								break;
							}
						}
						files.add(file);
					}
				}
			}
			
			logger.log(Level.FINE, Arrays.toString(files.toArray(new ElogFile[files.size()])));

			// Make sure that the user is valid.
			if (user.isUser()) {
				// Make sure that the user has log permissions.
				if (user.hasLogs()) {
					// Make sure that the file array is not empty.
					if (files.size() != 0) {
						// Validate the file array's individual fields.
						StringBuilder errors = new StringBuilder();
						for (int i = 0; i < files.size(); i++) {
							if (files.get(i) != null) {
								if (files.get(i).getName() != null && files.get(i).getName().length() != 0) {
									// Make sure that there is actually a file being uploaded with the name.
									if (files.get(i).getInputStream() != null && files.get(i).getInputStream().available() != 0) {
										if (files.get(i).getMimeType() == null || files.get(i).getMimeType().length() == 0) {
											errors.append(String.format("File %1$s must declare a mime/content type. ", files.get(i).getName()));
										}

										if (!files.get(i).getName().matches(FILE_EXTENSIONS_REGEX)) {
											errors.append(String.format("File %1$s is not an allowed file type. ", files.get(i).getName()));
										}
									} else {
										errors.append(String.format("File %1$s is empty or the byte stream is closed. ", files.get(i).getName()));
									}
								} else {
									errors.append(String.format("File %1$d must have a name. ", i));
								}
							} else {
								errors.append(String.format("File %1$d is null. ", i));
							}
						}

						if (errors.length() <= 0) {
							// Add each file to the system.
							for (int i = 0; i < files.size(); i++) {
								files.set(i, ElogDataBase.addFile(files.get(i)));
							}

							if (files != null) {
								// Send back the new file data.
								if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
									String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
									response.setContentType("text/javascript");
									response.getOutputStream().print(ElogJSON.marshal(callback, files.toArray(new ElogFile[files.size()])));
								} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
									response.setContentType("application/json");
									response.getOutputStream().print(ElogJSON.marshal(files.toArray(new ElogFile[files.size()])));
								} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
									response.setContentType("application/xml");
									response.getOutputStream().print(ElogXML.marshal(files.toArray(new ElogFile[files.size()]), "files"));
								} else {
									response.setContentType("text/plain");
									response.getOutputStream().print(ElogJSON.marshal(files.toArray(new ElogFile[files.size()])));
								}
							}
						} else {
							throw new ElogInvalidInputException(errors.toString());
						}
					} else {
						throw new ElogInvalidInputException("No file(s) information was supplied.");
					}
				} else {
					throw new ElogPermissionsException("User: " + user.getName()
							+ " does not have sufficient log permissions to add files.");
				}
			} else {
				throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
			}
		} catch (IllegalStateException e) {
			throw new ElogInvalidInputException("The file upload is too large. Maximum individual file size: 100 MB. Maximum total upload size: 100 MB.");
		}
	}

	/**
	 * Adds a log to the Elog logs.
	 * 
	 * @param request
	 *            The request used to add the log.
	 * @param response
	 *            The response for the request.
	 * @throws SQLException
	 *             Thrown when there is a database exception.
	 * @throws ElogAuthenticationException
	 *             Thrown when the user is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown when the user is not authorized to do the operation.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user give iput that wasn't valid.
	 * @throws IOException
	 *             Thrown when there is a Input/Output exception.
	 * @throws JAXBException
	 *             Thrown when there is a problem with JAXB
	 *             marshalling/unmarshalling.
	 */
	private synchronized void addLog(ElogHttpServletRequest request, ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException {
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();

		// Set the properties of the new log.
		ElogLog log = new ElogLog();
		log.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
		log.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		log.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));

		// Make sure that the user is valid.
		if (user.isUser()) {
			// Make sure that the user is an administrator or above for the logs.
			if (user.getAdminLevel() >= 3) {
				if(log.getName() != null && log.getName().length() != 0) {
					// Add the log.
					ElogLog newLog = ElogDataBase.addLog(log);

					// Send back the new log data.
					if (newLog != null) {
						if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
							String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
							response.setContentType("text/javascript");
							response.getOutputStream().print(ElogJSON.marshal(callback, newLog));
						} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
							response.setContentType("application/json");
							response.getOutputStream().print(ElogJSON.marshal(newLog));
						} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
							response.setContentType("application/xml");
							response.getOutputStream().print(ElogXML.marshal(newLog));
						} else {
							response.setContentType("text/plain");
							response.getOutputStream().print(ElogJSON.marshal(newLog));
						}
					}
				} else {
					throw new ElogInvalidInputException("A log name must be supplied to add a log.");
				}
			} else {
				throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a log. ");
			}
		} else {
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
		}
	}
}
