package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import org.apache.commons.lang3.StringUtils;

public class ElogApiServlet extends HttpServlet
{
	private ArrayList<String> FILE_EXTENSIONS;
	private String FILE_EXTENSIONS_REGEX;

	private ElogConfiguration configuration;

	public static ElogSubscriptionFilter getSubscriptionFilter(Integer id) throws SQLException, ElogInvalidInputException {
		// Returns the first filter fetched for the id. If nothing comes back, indexing [0] throws.
		return ElogApiServlet.getSubscriptionFilters(new Integer[] {id})[0];
	}

	public static ElogClientFilter getClientFilter(Integer id) throws SQLException, ElogInvalidInputException {
		return ElogApiServlet.getClientFilters(new Integer[] {id})[0];
	}

	public static ElogSubscriptionFilter[] getSubscriptionFilters(Integer[] ids) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			ArrayList<ElogSubscriptionFilter> filters = new ArrayList<ElogSubscriptionFilter>(Arrays.asList(ElogDataBase.getSubscriptionFilters(ids)));

			if (filters != null) {
				for (ElogSubscriptionFilter filter: filters) {
					for (String logic: ElogFilter.LOGICS) {
						//------------------------ get entry & comment specific filters here! -------------------------//

						filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
						filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);

						filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
						filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
						filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
						filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
						filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

						// Entry ids, comment ids, files and subjects are loaded only for the OR
						// and NOR logics. For the other logics those lists stay as the filter
						// holds them.
						if ("OR".equals(logic) || "NOR".equals(logic)) {
							filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
							filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
							filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
							filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
						}
					}
				}
			}

			return filters.toArray(new ElogSubscriptionFilter[filters.size()]);
		} else throw new ElogInvalidInputException("User ids must be specified.");
	}

	public static ElogClientFilter[] getClientFilters(Integer[] ids) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			ArrayList<ElogClientFilter> filters = new ArrayList<ElogClientFilter>(Arrays.asList(ElogDataBase.getClientFilters(ids)));

			if (filters != null) {
				for (ElogClientFilter filter: filters) {
					for (String logic: ElogFilter.LOGICS) {
						//------------------------ get entry & comment specific filters here! -------------------------//

						filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
						filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);

						filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
						filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
						filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
						filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
						filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

						// Same rule as for subscription filters: entry, comment, file and subject
						// lists are loaded only for OR and NOR.
						if ("OR".equals(logic) || "NOR".equals(logic)) {
							filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
							filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
							filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
							filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
						}
					}
				}
			}

			return filters.toArray(new ElogClientFilter[filters.size()]);
		} else throw new ElogInvalidInputException("User ids must be specified.");
	}

	public static ElogEntry[] getEntries(Integer[] ids, ElogUser user) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			ArrayList<ElogEntry> entries = new ArrayList<ElogEntry>(Arrays.asList(ElogDataBase.getEntries(ids)));

			if (entries != null) for (Iterator<ElogEntry> entryIter = entries.iterator(); entryIter.hasNext();) {
				ElogEntry entry = entryIter.next();

				entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
				entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

				// A hidden entry stays only for its author, a co-author or a super admin; anyone
				// else has it removed from the result. The author and co-authors are loaded just
				// above because this check reads them. For hidden entries the user is
				// dereferenced, so callers must pass a non-null user.
				if (!entry.isHidden() || Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[] {}).contains(user) || user.equals(entry.getAuthor()) || user.isSuperAdmin()) {
					entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
					entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
					entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
					entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
					entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

					ArrayList<ElogComment> comments = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entry.getId())));

					for (Iterator<ElogComment> commentIter = comments.iterator(); commentIter.hasNext();) {
						ElogComment comment = commentIter.next();

						comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
						comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

						// Comments follow the same visibility rule as entries: a hidden comment is
						// dropped unless the user is its author, a co-author or a super admin. A
						// visible entry can therefore come back with fewer comments than are
						// stored.
						if (!comment.isHidden() || Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[] {}).contains(user) || user.equals(comment.getAuthor()) || user.isSuperAdmin()) {
							comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
							comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
						} else commentIter.remove();
					}

					entry.setComments(comments.toArray(new ElogComment[comments.size()]));
				} else entryIter.remove();
			}

			return entries.toArray(new ElogEntry[entries.size()]);
		} else throw new ElogInvalidInputException("Entry ids must be specified.");
	}

	public static ElogLog getLog(Integer id, String name) throws SQLException, ElogInvalidInputException {
		// The id wins when both an id and a name are given.
		if (id != null) return ElogDataBase.getLog(id);
		else if (name != null) return ElogDataBase.getLog(name);
		else throw new ElogInvalidInputException("Log name or id must be specified.");
	}

	public static ElogLog[] getLogs(Integer[] ids, String[] names) throws SQLException, ElogInvalidInputException {
		// An empty array counts as missing. Ids are used in preference to names.
		if (ids != null && ids.length > 0) return ElogDataBase.getLogs(ids);
		else if (names != null && names.length > 0) return ElogDataBase.getLogs(names);
		else throw new ElogInvalidInputException("Log names or ids must be specified.");
	}

	public static ElogFile[] getFiles(Integer[] ids, String[] names, Boolean thumbs) throws SQLException, ElogInvalidInputException {
		if (ids != null && ids.length > 0) return ElogDataBase.getFiles(ids, thumbs);
		else if (names != null && names.length > 0) return ElogDataBase.getFiles(names, thumbs);
		else throw new ElogInvalidInputException("File names or ids must be specified.");
	}

	public static ElogUser getUser(Integer id, String name) throws SQLException, ElogInvalidInputException {
		if (id != null) return ElogDataBase.getUser(id);
		else if (name != null) return ElogDataBase.getUser(name);
		else throw new ElogInvalidInputException("User name or id must be specified.");
	}

	public static ElogUser[] getUsers(Integer[] ids, String[] names) throws SQLException, ElogInvalidInputException {
		if (ids != null && ids.length > 0) return ElogDataBase.getUsers(ids);
		else if (names != null && names.length > 0) return ElogDataBase.getUsers(names);
		else throw new ElogInvalidInputException("User names or ids must be specified.");
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Wraps the raw request and response and passes them to the Elog-typed overload.
		this.doGet(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The configuration must already be stored under "configuration" in the servlet context
		// before this servlet initialises; the next line reads its fields.
		this.configuration = (ElogConfiguration)config.getServletContext().getAttribute("configuration");
		this.FILE_EXTENSIONS = new ArrayList<String>(Arrays.asList(configuration.filesExtensions));
		// Builds a case-insensitive pattern that needs at least one character before one of the
		// configured extensions. For extensions jpg and png it becomes
		// (?i)^(.)+((\.jpg)|(\.png))$, which matches "a.JPG" but not ".png".
		this.FILE_EXTENSIONS_REGEX = "(?i)^(.)+((\\." + StringUtils.join(FILE_EXTENSIONS, ")|(\\.") + "))$";
	}

	/**
	 * A null callback passes through unchanged. Dotted identifiers such as app.onData are
	 * accepted; anything with brackets, parentheses or spaces is rejected before it is written
	 * into the response.
	 */
	private static String checkCallback(String callback) throws ElogInvalidInputException {
		if (callback != null && !callback.matches("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$")) {
			throw new ElogInvalidInputException("Callback must be a valid JavaScript function name.");
		}
		return callback;
	}


	/**
	 * Synchronized on the servlet instance, so all category and comment adds through this servlet
	 * run one at a time. If no clientUser is in the session, a blank ElogUser is used; it fails
	 * the isUser check below.
	 */
	private synchronized void addCategory(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException {
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser();
		ElogCategory category = new ElogCategory();

		category.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false));
		category.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		category.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
		category.setIsShared(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isShared"), false, false));

		if (!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
		// Any admin level of 1 or higher may add a category. Shared categories also require a
		// super admin.
		if (user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a category. ");
		if (category.isShared() && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a shared category. ");

		// A null or empty name is rejected before the database is called.
		if (category.getName() != null && category.getName().length() != 0) {
			category = ElogDataBase.addCategory(category);
		} else throw new ElogInvalidInputException("A category name must be supplied to add a category.");

		if (category != null) {

			// JSONP wraps the JSON in the checked callback. Any unrecognised format falls back to
			// JSON sent as text/plain.
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = checkCallback(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false));
				response.setContentType("text/javascript"); response.getOutputStream().print(ElogJSON.marshal(callback, category));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json"); response.getOutputStream().print(ElogJSON.marshal(category));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml"); response.getOutputStream().print(ElogXML.marshal(category));
			} else {
				response.setContentType("text/plain"); response.getOutputStream().print(ElogJSON.marshal(category));
			}
		}
	}

	private synchronized void addComment(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser();
		ElogComment comment;

		if ("application/xml".equalsIgnoreCase(request.getContentType())) {
			comment = ElogXML.unmarshal(request.getInputStream(), ElogComment.class);
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(comment.getText())));

			//cannot set author, creationDate, or modifiedDate unless user has admin level 3 or higher
			comment.setAuthor(user.getAdminLevel() >= 3 && comment.getAuthor() != null ? comment.getAuthor() : user);
			comment.setCreationDate(user.getAdminLevel() >= 3 && comment.getCreationDate() != null ? comment.getCreationDate() : null);
			comment.setModifiedDate(user.getAdminLevel() >= 3 && comment.getModifiedDate() != null ? comment.getModifiedDate() : null);

			for (ElogFile file: comment.getFiles() != null ? comment.getFiles() : new ElogFile[] {}) file.setCaption(ElogHTML.removeHTML(file.getCaption()));
		} else {
			Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);

			//can only set author, creationDate, or modifiedDate if user has admin level 3 or higher
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;

			comment = new ElogComment();

			if (authorId != null) comment.setAuthor(new ElogUser(authorId));
			else comment.setAuthor(user);
			if (creationDate != null) comment.setCreationDate(creationDate);
			if (modifiedDate != null) comment.setModifiedDate(modifiedDate);
			if (isImported != null) comment.setIsImported(isImported);

			comment.setEntryId(entryId);
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			// A missing isHidden means the comment is visible.
			comment.setIsHidden(isHidden != null ? isHidden.booleanValue() : false);

			for (Integer coAuthorId: coAuthorIds != null ? coAuthorIds : new Integer[] {}) comment.addCoAuthor(new ElogUser(coAuthorId));
			for (Integer participantId: participantIds != null ? participantIds : new Integer[] {}) comment.addParticipant(new ElogUser(participantId));

			// Files are attached only when both fileId and fileCaption are present. Captions are
			// read by the same index as ids, so the caption array must be at least as long as the
			// id array.
			for (int i = 0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				ElogFile file = new ElogFile(fileIds[i]);
				if (fileCaptions[i] != null) file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				comment.addFile(file);
			}
		}

		// The length limits apply to the text after cleaning and trimming, not to the raw input.
		// With limits of 1 and 500, a 520-character body that cleans down to 480 characters is
		// accepted.
		if (comment.getText() != null && comment.getText().length() >= configuration.commentsMinTextLength && comment.getText().length() <= configuration.commentsMaxTextLength) {
			// Every co-author, participant and file needs a non-null id of 1 or more. One bad item
			// rejects the whole comment before anything is written.
			if (comment.getCoAuthors() != null && comment.getCoAuthors().length > 0) for (ElogUser coAuthor: comment.getCoAuthors()) {
				if (coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1) {
					throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
				}
			}

			if (comment.getParticipants() != null && comment.getParticipants().length > 0) for (ElogUser participant: comment.getParticipants()) {
				if (participant == null || participant.getId() == null || participant.getId() < 1) {
					throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
				}
			}

			if (comment.getFiles() != null && comment.getFiles().length > 0) for (ElogFile file: comment.getFiles()) {
				if (file == null || file.getId() == null || file.getId() < 1) {
					throw new ElogInvalidInputException("Files must not be null and have a valid id.");
				}
			}

			if (!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
			if (comment.getEntryId() == null || comment.getEntryId() < 1) throw new ElogInvalidInputException("Entry id must not be null and greater than zero.");
			// The user must hold at least one of the entry's logs, unless they are a super admin.
			// This lookup needs a valid entry id, which is why the id check comes first.
			if (!user.hasSomeLogs(ElogDataBase.getEntryLogs(comment.getEntryId())) && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to add a comment to entry " + comment.getEntryId() + ". ");
			// Only super admins may mark a comment as imported. A null or false isImported passes.
			if (comment.isImported() != null && comment.isImported() && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to import a comment. ");

			comment = ElogDataBase.addComment(comment);

			if (comment != null) {

				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
					String callback = checkCallback(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false));
					response.setContentType("text/javascript"); response.getOutputStream().print(ElogJSON.marshal(callback, comment));
				} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
					response.setContentType("application/json"); response.getOutputStream().print(ElogJSON.marshal(comment));
				} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
					response.setContentType("application/xml"); response.getOutputStream().print(ElogXML.marshal(comment));
				} else {
					response.setContentType("text/plain"); response.getOutputStream().print(ElogJSON.marshal(comment));
				}
			}
		} else throw new ElogInvalidInputException(String.format("Comment text must not be null and between %1$d and %2$d in character length.", configuration.commentsMinTextLength, configuration.commentsMaxTextLength));
	}

}
