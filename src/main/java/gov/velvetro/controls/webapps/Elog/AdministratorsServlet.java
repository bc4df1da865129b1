/*
 * Builds the administrators page, which has Users, Logs and Categories views. doGet turns away
 * requests with no remote user or an admin level below 1 and picks the view from the request. It
 * then reloads any cached users, logs or categories result sets that the session's DBCacheBean
 * flags as changed. Finally it renders HTML fragments from those result sets into an
 * AdministratorsBean and forwards to a JSP. The same cached result set is read by more than one
 * builder in a request, so each builder rewinds it before reading. Dates go through one shared
 * formatter created in init, so formatDate depends on init having run.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.NoPermissionException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministratorsServlet extends HttpServlet {

	private static final long serialVersionUID = 1l;
	private static final Logger logger = Logger.getLogger(AdministratorsServlet.class.getName());
	/**
	 * The pattern comes from the "mediumDateFormat" context parameter. It is set once in init and
	 * shared by every request thread, which is why formatDate locks it.
	 */
	private DateFormat mediumDateFormat;

	/**
	 * Escapes the five characters that are special in HTML text and in both single- and
	 * double-quoted attributes, so the result can go into element content or a title attribute.
	 * For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input returns null.
	 */
	private static String escapeHTML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * SimpleDateFormat keeps mutable state while formatting. Without this lock on the shared
	 * instance, concurrent requests could corrupt each other's dates.
	 */
	private String formatDate(Timestamp date) {
		synchronized (mediumDateFormat) {
			return mediumDateFormat.format(date);
		}
	}

	/**
	 * Returns the add button for the current view, or an empty string when the user's level
	 * doesn't allow it or the view matches none of the three names. Adding logs needs a super
	 * admin, while adding users or categories needs level 1 or above. View names are compared
	 * case-insensitively.
	 */
	private String createActionHTML(AdministratorsBean administratorsBean, User user) throws SQLException {
		StringBuilder html = new StringBuilder();

		if (administratorsBean.getView().equalsIgnoreCase("Users")) {
			if (user.getAdminLevel() >= 1) {
				html.append("<a class=\"button addUser\" onClick=\"showAddUserDialog()\">Add User</a>");
			}
		} else if (administratorsBean.getView().equalsIgnoreCase("Logs")) {
			if (user.isSuperAdmin()) {
				html.append("<a class=\"button addLog\" onClick=\"showAddLogDialog()\">Add Log</a>");
			}
		} else if (administratorsBean.getView().equalsIgnoreCase("Categories")) {
			if (user.getAdminLevel() >= 1) {
				html.append("<a class=\"button addCategory\" onClick=\"showAddCategoryDialog()\">Add Category</a>");
			}
		}

		return html.toString();
	}

	/**
	 * Builds the admin level picker for the add-user form, with 0 (Not Admin) preselected.
	 */
	private String createAddAdminLevelHTML(User user) throws SQLException {
		// For a non-super-admin the select is disabled, and browsers don't submit disabled
		// controls. The hidden input appended after it then sends adminLevel=0, so only a super
		// admin can choose another level.
		StringBuilder html = new StringBuilder("<select " + (!user.isSuperAdmin() ? "disabled=\"disabled\" " : "") + "name=\"adminLevel\">");
		html.append("<option selected=\"selected\" value=\"0\">Not Admin</option>");
		html.append("<option value=\"1\">Log Admin</option>");
		html.append("<option value=\"2\">Admin</option>");
		html.append("<option value=\"3\">Super Admin</option>");
		html.append("</select>" + (!user.isSuperAdmin() ? "<input type=\"hidden\" name=\"adminLevel\" value=\"0\" />" : ""));
		return html.toString();
	}

	/**
	 * Lists each cached log as an option: the value is the log ID, the label is the escaped name
	 * and the tooltip is the escaped description. A null cache yields an empty select.
	 */
	private String createAddLogsHTML(DBCacheBean dbCacheBean) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet logs = dbCacheBean.getLogs();

		html.append("<select name=\"logIDs\" multiple=\"multiple\" size=\"15\">");

		if (logs != null) {
			// Rewinds the cursor because doGet has already walked this same cached logs set in
			// createLogsTableHTML earlier in the request.
			logs.beforeFirst();
			while (logs.next()) {
				Integer logID = logs.getInt("log_id");
				String logName = logs.getString("log_name");
				String description = logs.getString("description");
				html.append("<option title=\"" + escapeHTML(description) + "\" value=\"" + logID + "\">" + escapeHTML(logName) + "</option>");
			}
		}

		html.append("</select>");
		return html.toString();
	}

	private String createAddCategoriesHTML(DBCacheBean dbCacheBean) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet categories = dbCacheBean.getCategories();

		html.append("<select name=\"categoryIDs\" multiple=\"multiple\" size=\"15\">");

		if (categories != null) {
			categories.beforeFirst();
			while (categories.next()) {
				Integer categoryID = categories.getInt("category_id");
				String categoryName = categories.getString("category_name");
				String description = categories.getString("description");
				Boolean isShared = categories.getBoolean("is_shared");
				// Shared categories are left out, so only non-shared categories can be picked.
				if (!isShared) {
					html.append("<option title=\"" + escapeHTML(description) + "\" value=\"" + categoryID + "\">" + escapeHTML(categoryName) + "</option>");
				}
			}
		}

		html.append("</select>");
		return html.toString();
	}

	/**
	 * The option text is "first last (username)", so first "Jo", last "Doe" and username "jdoe"
	 * give "Jo Doe (jdoe)". The tooltip is the fnal_id column.
	 */
	private String createAddUsersHTML(DBCacheBean dbCacheBean) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet users = dbCacheBean.getUsers();

		html.append("<select name=\"userIDs\" multiple=\"multiple\" size=\"15\">");

		if (users != null) {
			users.beforeFirst();
			while (users.next()) {
				String userName = users.getString("user_name");
				String lastName = users.getString("last_name");
				String firstName = users.getString("first_name");
				Integer userID = users.getInt("user_id");
				String fnalID = users.getString("fnal_id");
				html.append("<option title=\"" + escapeHTML(fnalID) + "\" value=\"" + userID + "\">" + escapeHTML(firstName) + " " + escapeHTML(lastName) + " (" + escapeHTML(userName) + ")" + "</option>");
			}
		}

		html.append("</select>");
		return html.toString();
	}

	/**
	 * Renders one row per cached log. Its edit, users and categories actions call client-side
	 * functions with the log ID, followed by the formatted modified date, the ID, the escaped name
	 * and description, and the active flag.
	 */
	private String createLogsTableHTML(DBCacheBean dbCacheBean) throws SQLException {
		StringBuilder html = new StringBuilder("<table><tr><th></th><th>Modified Date</th><th>Log ID</th><th>Log Name</th><th>Description</th><th>Active</th></tr>");
		CachedResultSet logs = dbCacheBean.getLogs();

		if (logs != null) {
			logs.beforeFirst();
			while (logs.next()) {
				Timestamp modifiedDate = logs.getTimestamp("modified_date");
				String logName = logs.getString("log_name");
				String description = logs.getString("description");
				Integer logID = logs.getInt("log_id");
				Boolean isActive = logs.getBoolean("is_active");

				html.append("<tr>" +
						"<td class=\"buttons\">" +
						"<span onClick=\"showEditLogDialog(" + logID + ")\">edit</span>&nbsp" +
						"<span onClick=\"showEditLogUsersDialog(" + logID + ")\">users</span>&nbsp" +
						"<span onClick=\"showEditLogCategoriesDialog(" + logID + ")\">categories</span>" +
						"</td>" +
						"<td>" + formatDate(modifiedDate) + "</td>" +
						"<td>" + logID + "</td>" +
						"<td>" + escapeHTML(logName) + "</td>" +
						"<td>" + escapeHTML(description) + "</td>" +
						"<td>" + isActive + "</td>" +
						"</tr>");
			}
		}

		html.append("</table>");
		return html.toString();
	}

	private String createCategoriesTableHTML(User user, DBCacheBean dbCacheBean) throws SQLException {
		StringBuilder html = new StringBuilder("<table><tr><th></th><th>Modified Date</th><th>Category ID</th><th>Category Name</th><th>Description</th><th>Active</th><th>Shared</th></tr>");
		CachedResultSet categories = dbCacheBean.getCategories();

		if (categories != null) {
			categories.beforeFirst();
			while (categories.next()) {
				Timestamp modifiedDate = categories.getTimestamp("modified_date");
				String categoryName = categories.getString("category_name");
				String description = categories.getString("description");
				Integer categoryID = categories.getInt("category_id");
				Boolean isActive = categories.getBoolean("is_active");
				Boolean isShared = categories.getBoolean("is_shared");

				html.append("<tr>" +
						"<td class=\"buttons\">" +
						(isShared && !user.isSuperAdmin() ? "" : "<span onClick=\"showEditCategoryDialog(" + categoryID + ")\">edit</span>") +
						(!isShared ? "&nbsp<span onClick=\"showEditCategoryLogsDialog(" + categoryID + ")\">logs</span>" : "") +
						"</td>" +
						"<td>" + formatDate(modifiedDate) + "</td>" +
						"<td>" + categoryID + "</td>" +
						"<td>" + escapeHTML(categoryName) + "</td>" +
						"<td>" + escapeHTML(description) + "</td>" +
						"<td>" + isActive + "</td>" +
						"<td>" + isShared + "</td>" +
						"</tr>");
			}
		}

		html.append("</table>");
		return html.toString();
	}

	private String createURL(AdministratorsBean administratorsBean) {
		return createURL(administratorsBean.getView());
	}

	/**
	 * "Users" is the default view, so it maps to the bare "administrators" URL. Any other view is
	 * appended as a query parameter, so "Logs" gives "administrators?view=Logs". The match ignores
	 * case, so "users" also gives the bare URL.
	 */
	private String createURL(String view) {
		StringBuilder url = new StringBuilder();

		if (!view.equalsIgnoreCase("Users"))
			url.append("view=" + view);
		return "administrators" + (url.length() > 0 ? "?" + url.toString() : "");
	}

	private String createUsersTableHTML(DBCacheBean dbCacheBean, User user) throws SQLException {
		StringBuilder html = new StringBuilder("<table><tr><th></th><th>Modified Date</th><th>User ID</th><th>Last Name</th><th>First Name</th><th>Middle</th><th>Username</th><th>FNAL ID</th><th>Email Address</th><th>Admin</th><th>Affiliation</th><th>Active</th><th>Program</th></tr>");
		CachedResultSet users = dbCacheBean.getUsers();

		if (users != null) {
			users.beforeFirst();
			while (users.next()) {
				Timestamp modifiedDate = users.getTimestamp("modified_date");
				String lastName = users.getString("last_name");
				String firstName = users.getString("first_name");
				// A null middle initial or affiliation becomes an empty string, so the cell shows
				// nothing.
				String middleInitial = (users.getString("middle_initial") != null ? users.getString("middle_initial") : "");
				String userName = users.getString("user_name");
				Integer userID = users.getInt("user_id");
				String fnalID = users.getString("fnal_id");
				String affiliation = (users.getString("affiliation") != null ? users.getString("affiliation") : "");
				String emailAddress = users.getString("email_address");
				Integer adminLevel = users.getInt("admin_level");
				Boolean isActive = users.getBoolean("is_active");
				Boolean isProgram = users.getBoolean("is_program");

				// Levels 1, 2 and 3 map to the same names used in the add-admin-level select. Any
				// other value, 0 included, shows "None".
				String adminType = "None";
				if (adminLevel.equals(1)) {
					adminType = "Log Admin";
				} else if (adminLevel.equals(2)) {
					adminType = "Admin";
				} else if (adminLevel.equals(3)) {
					adminType = "Super Admin";
				}

				html.append("<tr>" +
						"<td class=\"buttons\">" + (isProgram && !user.isSuperAdmin() ? "" : "<span onClick=\"showEditUserDialog(" + userID + ")\">edit</span>") +
						"&nbsp<span onClick=\"showEditUserLogsDialog(" + userID + ")\">logs</span>" + "</td>" +
						"<td>" + formatDate(modifiedDate) + "</td>" +
						"<td>" + userID + "</td>" +
						"<td>" + escapeHTML(lastName) + "</td>" +
						"<td>" + escapeHTML(firstName) + "</td>" +
						"<td>" + escapeHTML(middleInitial) + "</td>" +
						"<td>" + escapeHTML(userName) + "</td>" +
						"<td>" + escapeHTML(fnalID) + "</td>" +
						"<td>" + escapeHTML(emailAddress) + "</td>" +
						"<td>" + adminType + "</td>" +
						"<td>" + escapeHTML(affiliation) + "</td>" +
						"<td>" + isActive + "</td>" +
						"<td>" + isProgram + "</td>" +
						"</tr>");
			}
		}

		html.append("</table>");
		return html.toString();
	}

	/**
	 * Each option's value is the URL for its view, and choosing one navigates there. The current
	 * view's option is marked selected. An unrecognized view selects none, so the browser shows
	 * the first option, Users.
	 */
	private String createViewHTML(AdministratorsBean administratorsBean) {
		StringBuilder html = new StringBuilder("<select onChange=\"window.location.href = $(this).val()\">" +
				"<option " + (administratorsBean.getView().equalsIgnoreCase("Users") ? "selected=\"selected\"" : "") + " value=\"" + createURL("Users") + "\">Users</option>" +
				"<option " + (administratorsBean.getView().equalsIgnoreCase("Logs") ? "selected=\"selected\"" : "") + " value=\"" + createURL("Logs") + "\">Logs</option>" +
				"<option " + (administratorsBean.getView().equalsIgnoreCase("Categories") ? "selected=\"selected\"" : "") + " value=\"" + createURL("Categories") + "\">Categories</option>" +
				"</select>");

		return html.toString();
	}

	@Override
	public void destroy() {
		super.destroy();

		logger.info("Destroyed.");
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, NumberFormatException {
		// Session objects are reused when present, and fresh ones are made otherwise. Only the
		// administrators bean is written back to the session below.
		User user = (request.getSession().getAttribute("user") != null ? (User) request.getSession().getAttribute("user") : new User());
		DBCacheBean dbCacheBean = (request.getSession().getAttribute("dbCacheBean") != null ? (DBCacheBean) request.getSession().getAttribute("dbCacheBean") : new DBCacheBean());
		AdministratorsBean administratorsBean = (request.getSession().getAttribute("administratorsBean") != null) ? (AdministratorsBean) request.getSession().getAttribute("administratorsBean") : new AdministratorsBean();

		try {
			// When the container reports no logged-in user, the catch below answers with 401.
			if (request.getRemoteUser() == null)
				throw new AuthenticationException("No user is logged in while trying access the administrators page.");
			// A level below 1 is answered with 403. Past this check every caller is at least level
			// 1, so the level-1 checks in the builders pass.
			if (user.getAdminLevel() < 1)
				throw new NoPermissionException("Insufficient permissions to access the administrators page.");
			// A missing parameter falls back to the Users view.
			String view = (request.getParameter("view") != null ? request.getParameter("view") : "Users");

			administratorsBean.setView(view);
			// The three modified dates are stored before any flag is read, so each reload below is
			// decided on this request's dates.
			dbCacheBean.setLogsModifiedDate(Elog.getLogsModifiedDate());
			dbCacheBean.setCategoriesModifiedDate(Elog.getCategoriesModifiedDate());
			dbCacheBean.setUsersModifiedDate(Elog.getUsersModifiedDate());

			// A cached set is reloaded only when the bean's flags include its date's name.
			// Otherwise the session's existing copy is reused.
			if (dbCacheBean.getFlags().hasFlag("logsModifiedDate")) {
				CachedResultSet logsResultSet = Elog.getLogs();
				dbCacheBean.setLogs(logsResultSet);
				logger.fine("Updated logs db cache.");
			}

			if (dbCacheBean.getFlags().hasFlag("categoriesModifiedDate")) {
				CachedResultSet categoriesResultSet = Elog.getCategories();
				dbCacheBean.setCategories(categoriesResultSet);
				logger.fine("Updated categories db cache.");
			}

			if (dbCacheBean.getFlags().hasFlag("usersModifiedDate")) {
				CachedResultSet usersResultSet = Elog.getUsers();
				dbCacheBean.setUsers(usersResultSet);
				logger.fine("Updated users db cache.");
			}

			// The builders run after the reloads, so every fragment is built from the refreshed
			// cache.
			administratorsBean.setUsersTableHTML(createUsersTableHTML(dbCacheBean, user));
			administratorsBean.setLogsTableHTML(createLogsTableHTML(dbCacheBean));
			administratorsBean.setCategoriesTableHTML(createCategoriesTableHTML(user, dbCacheBean));
			administratorsBean.setAddAdminLevelHTML(createAddAdminLevelHTML(user));
			administratorsBean.setActionHTML(createActionHTML(administratorsBean, user));
			administratorsBean.setViewHTML(createViewHTML(administratorsBean));
			administratorsBean.setAddLogsHTML(createAddLogsHTML(dbCacheBean));
			administratorsBean.setAddUsersHTML(createAddUsersHTML(dbCacheBean));
			administratorsBean.setAddCategoriesHTML(createAddCategoriesHTML(dbCacheBean));
			administratorsBean.setURL(createURL(administratorsBean));

			// The bean is stored before forwarding so the JSP can read the fragments from the
			// session.
			request.getSession().setAttribute("administratorsBean", administratorsBean);
			request.getRequestDispatcher("/WEB-INF/administrators.jsp").forward(request, response);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (SQLException e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (NoPermissionException e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		} catch (AuthenticationException e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
	}

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		// The pattern is read from the web application's context parameters, not from this
		// servlet's own init parameters.
		mediumDateFormat = new SimpleDateFormat(servletConfig.getServletContext().getInitParameter("mediumDateFormat"));
		logger.info("Initialized.");
	}
}
