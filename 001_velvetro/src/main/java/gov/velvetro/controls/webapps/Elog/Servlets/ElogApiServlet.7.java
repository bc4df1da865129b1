package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBException;

public class ElogApiServlet extends HttpServlet {

	private ElogConfiguration configuration;

	private synchronized void editUser(
			ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogAuthenticationException, ElogPermissionsException,
			ElogInvalidInputException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		ElogUser user = new ElogUser();
		user.setId(request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("userId"), false, false));
		user.setName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("userName"), false, false));
		user.setFirstName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("firstName"), false, false));
		user.setMiddleInitial(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("middleInitial"), false, false));
		user.setNickName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("nickName"), false, false));
		user.setLastName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("lastName"), false, false));
		user.setAffiliation(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("affiliation"), false, false));
		user.setEmailAddress(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("emailAddress"), false, false));
		user.setSMSAddress(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("smsAddress"), false, false));
		user.setIsActive(request.getBoolean(ElogHttpServletRequest
				.getParameterNamesMap().get("isActive"), false, false));
		user.setIsProgram(request.getBoolean(ElogHttpServletRequest
				.getParameterNamesMap().get("isProgram"), false, false));
		user.setAdminLevel(request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("adminLevel"), false, false));
		user.setFnalId(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("fnalId"), false, false));

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user.");

		// check permissions
		if (clientUser.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + clientUser.getName() + " has insufficent admin permissions to edit a user.");

		// make sure the client user has admin grants if altering another users
		// adminlevel
		if (user.getAdminLevel() != null
				&& user.getAdminLevel() > 0
				&& !ElogDataBase.getUser(user.getId()).getAdminLevel().equals(
						user.getAdminLevel())
				&& !clientUser.getAdminLevel().equals(3))
			throw new ElogPermissionsException(
					"User: "
							+ clientUser.getName()
							+ " does not have sufficient admin privileges to set a users admin level.");

		// make sure the client user has admin privileges if changing a users
		// from personal use --> program use
		if (user.isProgram() != null
				&& user.isProgram()
				&& !ElogDataBase.getUser(user.getId()).isProgram().equals(
						user.isProgram()) && !clientUser.getAdminLevel().equals(3))
			throw new ElogPermissionsException(
					"User: "
							+ clientUser.getName()
							+ " does not have sufficient admin privileges to create a program user.");

		if (user.getId() == null
				|| user.getFirstName() == null
				|| user.getFirstName().trim().length() == 0
				|| (user.getMiddleInitial() != null && user.getMiddleInitial().trim()
						.length() == 0)
				|| (user.getNickName() != null && user.getNickName().trim()
						.length() == 0)
				|| user.getLastName() == null
				|| user.getLastName().trim().length() == 0
				|| user.getEmailAddress() == null
				|| user.getEmailAddress().trim().length() == 0
				|| user.getAdminLevel() == null
				|| (user.getAdminLevel() != null && user.getAdminLevel() < 0)
				|| (user.getAdminLevel() != null && user.getAdminLevel() > 3))
			throw new ElogInvalidInputException(
					"Insufficient or invalid information to add a user.");

		if (ElogDataBase.getUser(user.getName()) != null
				&& !ElogDataBase.getUser(user.getName()).getId()
						.equals(user.getId()))
			throw new ElogInvalidInputException(
					"A user with user name: " + user.getName() + " already exists.");

		if (user.getId().equals(clientUser.getId())) {
			clientUser.setName(user.getName());
			clientUser.setFirstName(user.getFirstName());
			clientUser.setNickName(user.getNickName());
			clientUser.setMiddleInitial(user.getMiddleInitial());
			clientUser.setLastName(user.getLastName());
			clientUser.setFnalId(user.getFnalId());
			clientUser.setEmailAddress(user.getEmailAddress());
			clientUser.setSMSAddress(user.getSMSAddress());
			clientUser.setAdminLevel(user.getAdminLevel());
			clientUser.setAffiliation(user.getAffiliation());
			request.getSession().setAttribute("clientUser", clientUser);
		}

		ElogUser result = ElogDataBase.editUser(user);

		if (result != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, result));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(result));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(result));
			}
		}
	}

	private synchronized void editUserLogs(
			ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogAuthenticationException, ElogPermissionsException,
			ElogInvalidInputException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		Integer userId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("userId"), false, false);

		Integer[] logIDs = request.getIntegers(ElogHttpServletRequest
				.getParameterNamesMap().get("logId"), false, false);

		if (logIDs == null)
			logIDs = new Integer[0];

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName()
					+ " is not an elog user. ");

		// check permissions
		if (clientUser.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + clientUser.getName()
					+ " has insufficent admin permissions to edit user logs. ");

		// a user id is required
		if (userId == null)
			throw new ElogInvalidInputException("A user id must be specified to edit user logs.");

		ElogLog[] result = ElogDataBase.editUserLogs(userId, logIDs);

		if (result != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, result));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(result));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result, "logs"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(result));
			}

		}
	}

	private synchronized void sendEntry(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws AddressException,
			MessagingException, ElogAuthenticationException,
			ElogInvalidInputException, SQLException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		// read request parameters
		Integer entryId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("entryId"), false, false);

		String emailTo = request.getString("to", false, false);

		String emailCc = request.getString("cc", false, false);

		String emailMessage = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("text"), false, false);

		String emailSubject = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("subject"), false, false);

		Boolean bccSelf = request.getBoolean("bccSelf", false, false);

		Boolean includeContext = request.getBoolean("inlcudeContext", false,
				false);

		ArrayList<String> emailAddressTo = new ArrayList<String>();
		if (emailTo != null && emailTo.length() > 0) {
			String EMAIL_PATTERN = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(emailTo);
			while (matcher.find()) {
				emailAddressTo.add(matcher.group());
			}
		}

		ArrayList<String> emailAddressCc = new ArrayList<String>();
		if (emailCc != null && emailCc.length() > 0) {
			String EMAIL_PATTERN = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(emailCc);
			while (matcher.find())
				emailAddressCc.add(matcher.group());
		}

		ElogEntry entry = ElogApiServlet.getEntry(entryId, clientUser);

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user.");

		// check permissions
		if (!entry.isHidden()
				|| entry.getAuthor().equals(clientUser)
				|| Arrays.asList(entry.getCoAuthors()).contains(clientUser)
				|| clientUser.isSuperAdmin())
			;
		else
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " does not have sufficient privileges to send entry.");

		String entryURL = null;
		if (includeContext != null && includeContext) {
			ElogClientFilter filter = new ElogClientFilter();
			filter.setDateSpan("Shift");
			filter.setDateIndex(entry.getCreationDate().getTime() / 1000);

			entryURL = String.format("%1$s/%2$s#entry%3$d", URI.create(
					request.getRequestURL().toString()).resolve(
					request.getContextPath()).toString(), ElogHttpServletRequest
					.getFilterURL(filter), entry.getId());

		} else {
			ElogClientFilter filter = new ElogClientFilter();

			filter.addEntryId(entry.getId(), "OR");

			entryURL = String.format("%1$s/%2$s", URI.create(
					request.getRequestURL().toString()).resolve(
					request.getContextPath()).toString(), ElogHttpServletRequest
					.getFilterURL(filter));

		}

		Properties props = System.getProperties();
		props.put("mail.smtp.host", configuration.emailServerAddress);

		Session session = Session.getDefaultInstance(props, null);
		MimeMessage mimeMessage = new MimeMessage(session);

		mimeMessage.setFrom(new InternetAddress(clientUser.getEmailAddress(),
				clientUser.getFirstName() + " " + clientUser.getLastName()));
		mimeMessage.setSubject(emailSubject);

		/* set to addresses */
		for (String addr : emailAddressTo)
			mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(
					addr));

		/* set cc addresses */
		for (String addr : emailAddressCc)
			mimeMessage.addRecipient(Message.RecipientType.CC,
					new InternetAddress(addr));

		if (bccSelf != null && bccSelf)
			mimeMessage.addRecipient(
					Message.RecipientType.BCC,
					new InternetAddress(clientUser.getEmailAddress(), clientUser
							.getFirstName()
							+ " " + clientUser.getLastName()));

		mimeMessage
				.setContent(
						String.format(
								"<html>%1$s<p style=\"height: 25px\">Please follow this link to view entry: <a href=\"%2$s\">%3$d</a><p style=\"color: gray\">This email originated from the Fermi National Accelerator Laboratory, Accelerator Division Elog. Please contact <a href=\"mailto:%4$s\">%4$s</a> with concerns.</p></html>",
								emailMessage, entryURL, entryId,
								configuration.supportEmailAddress), "text/html");
		Transport.send(mimeMessage);

		if (entry != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, entry));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(((ElogJSON.marshal(entry))));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entry));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(((ElogJSON.marshal(entry))));
			}
		}
	}

	private void getAllCategories(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		ElogCategory[] result = ElogApiServlet.getAllCategories();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result,
								"categories"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}

	private void getAllLogs(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		ElogLog[] result = ElogApiServlet.getAllLogs();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result, "logs"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}

	private void getAllEntriesSubjects(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		String[] result = ElogApiServlet.getAllEntriesSubjects();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result, "subjects"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}

	private void getAllUsers(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		ElogUser[] result = ElogApiServlet.getAllUsers();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result, "users"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}

	private void getCategories(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogInvalidInputException, JAXBException, IOException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		Integer[] categoryIDs = request.getIntegers(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryId"), false, false);

		String[] categoryNames = request.getStrings(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryName"), false, false,
				false);

		ElogCategory[] result = ElogApiServlet.getCategories(categoryIDs,
				categoryNames);

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result,
								"categories"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}

	private void getCategory(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogInvalidInputException, JAXBException, IOException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		Integer categoryId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryId"), false, false);

		String categoryName = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryName"), false, false);

		ElogCategory result = ElogApiServlet.getCategory(categoryId,
				categoryName);

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().println(ElogXML.marshal(result));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}

}
