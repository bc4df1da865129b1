/*
 * Wraps an Elog web service over HTTPS behind one shared, lazily created client. authenticate
 * posts form-encoded credentials, keeps the session cookie from the response along with the
 * unmarshalled user, and each later request sends that cookie back. addComment, addFiles, addEntry
 * and the filter overload of searchEntries write an XML body marshalled by ElogXML and unmarshal
 * the reply. The read methods build a query URL and go through getXML, which returns the response
 * text for ElogXML to unmarshal. The server base URL can change only before a session exists, and
 * the constructor installs the process-wide SSL socket factory before any request is made.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBException;

/**
 * Constructors are private, so instances come only from the getInstance overloads, which all share
 * one static instance.
 */
public final class ElogClient {
	private static final Logger logger = Logger.getLogger(ElogClient.class.getName());

	/**
	 * The one shared instance. Whichever getInstance overload runs first creates it, and it is
	 * kept from then on, so arguments to later calls are ignored.
	 */
	private static ElogClient elogClient;  
	private static final String ELOG1_CONTEXT_PATH = "https://elog-prod.example/Elog/";	// Production
	private static final String ELOG2_CONTEXT_PATH = "https://elog-test.example/Elog/";	// Test
	/**
	 * Used both as the encoding for URLEncoder and as the Charset or Accept-Charset header value.
	 */
	private static final String HEADER_CHARSET = "UTF-8";
	/**
	 * Content type of the XML request bodies; authenticate overrides it because it sends
	 * form-encoded data.
	 */
	private static final String HEADER_CONTENT_TYPE = "application/xml";  
	private static final String HEADER_ACCEPT = "application/xml";
	private static final String HEADER_REFERER = "Elog API";

	// Instance fields
	private Boolean useTestServer = false;
	/**
	 * Base URL that each endpoint path is appended to. It ends in a slash, so paths such as
	 * api/get/entry are added without one. It is switched only through setUseTestServer.
	 */
	private String contextPath = ELOG1_CONTEXT_PATH;
	/**
	 * The whole Set-Cookie header value, attributes included, from the last login that returned a
	 * JSESSIONID cookie. It is sent unchanged as the Cookie header on every request and is null
	 * before any such login.
	 */
	private String sessionId;
	/**
	 * User unmarshalled by authenticate; null before a successful login. Together with sessionId
	 * it decides isAuthenticated.
	 */
	private ElogUser clientUser;

	/**
	 * Returns the shared client and logs in only when it has to create one. If an instance already
	 * exists, the credentials and server flag are ignored and no login happens. If creation fails,
	 * the exception propagates before the field is assigned, so the next call tries again.
	 */
	public static synchronized ElogClient getInstance(String userName, String password, Boolean useTestServer)
			throws ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException, IOException {

		if (elogClient == null)  elogClient = new ElogClient(userName, password, useTestServer);
		return elogClient;
	}  

	/**
	 * Creates an unauthenticated production client if none exists. Otherwise it returns the
	 * existing one, which may already be logged in or point to the test server.
	 */
	public static synchronized ElogClient getInstance() {
		if (elogClient == null)  elogClient = new ElogClient(false);
		return elogClient;
	}  

	/**
	 * Same as the no-argument overload, but the flag picks the server on first creation; it has no
	 * effect once an instance exists.
	 */
	public static synchronized ElogClient getInstance(Boolean useTestServer) {
		if (elogClient == null)  elogClient = new ElogClient(useTestServer);
		return elogClient;
	}

	/**
	 * Picks the server first because setUseTestServer refuses to switch once authenticated; both
	 * session fields are still null here, so that check passes. It then installs the SSL factory
	 * before any request can run.
	 */
	private ElogClient(Boolean useTestServer) {
		// A null flag fails with NullPointerException when setUseTestServer unboxes it.
		setUseTestServer(useTestServer);
		initTrustManager();
	}

	/**
	 * Logs in and stores the session. It posts userName and passWord as a URL-encoded form and
	 * maps a non-200 status to an exception. On success it keeps the JSESSIONID cookie and
	 * unmarshals the body into the ElogUser that becomes clientUser. It can be called again on an
	 * existing client and replaces both fields; after an HTTP failure the previous values remain.
	 */
	public ElogUser authenticate(String userName, String password) 
			throws ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException, IOException {

		HttpsURLConnection httpsUrlConnection = null;

		try {
			// Open the connection
			httpsUrlConnection = (HttpsURLConnection) new URL(contextPath + "authentication/authenticate").openConnection();
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			// Redirects are followed only for this request. The other requests disable them, so a
			// redirect there reaches the error branch.
			httpsUrlConnection.setInstanceFollowRedirects(true);
			httpsUrlConnection.setRequestMethod("POST");
			// Replaces the XML content type used elsewhere because the credentials go out as form
			// fields.
			httpsUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			httpsUrlConnection.setRequestProperty("Charset", HEADER_CHARSET);
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 
			httpsUrlConnection.setUseCaches(false);

			// Build the message and send it 
			try (DataOutputStream stdout = new DataOutputStream(httpsUrlConnection.getOutputStream())) {
				// Each value is URL-encoded so that characters such as & or = cannot split the
				// form; for example, user a&b is sent as userName=a%26b. A null argument reaches
				// String.format as null and is sent as the text null.
				stdout.write(String.format("userName=%1$s&passWord=%2$s",
						userName == null ? null : URLEncoder.encode(userName, HEADER_CHARSET),
						password == null ? null : URLEncoder.encode(password, HEADER_CHARSET)).getBytes(Charset.forName(HEADER_CHARSET)));
				stdout.flush();
			}

			// Handle any failures.
			if (httpsUrlConnection.getResponseCode() != 200) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()))) {
					StringBuilder responseErrorMessageBuilder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) responseErrorMessageBuilder.append(line);

					logger.log(Level.WARNING, String.format("Elog authentication failed. HTTP: %1$s \"%2$s\". %3$s.",
							httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), responseErrorMessageBuilder.toString()));

					// Status mapping shared by the write methods: 403 gives a permissions
					// exception, 401 an authentication exception, 400 invalid input, and anything
					// else the general ElogException carrying the status, message and body.
					if (httpsUrlConnection.getResponseCode() ==  403)
						throw new ElogPermissionsException(responseErrorMessageBuilder.toString());
					else if (httpsUrlConnection.getResponseCode() ==  401)
						throw new ElogAuthenticationException(responseErrorMessageBuilder.toString());
					else if (httpsUrlConnection.getResponseCode() ==  400)
						throw new ElogInvalidInputException(responseErrorMessageBuilder.toString());
					else
						throw new ElogException(String.format("Elog authentication failed. HTTP: %1$s \"%2$s\". %3$s.",
								httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), responseErrorMessageBuilder.toString()));
				}
			}

			// Get the session id.  This will need to be sent for 
			// every subsequent requests.
			Map<String, List<String>> headerKeyValueMap = httpsUrlConnection.getHeaderFields();
			// Scans every header list, skipping the null key that HttpURLConnection uses for the
			// status line. If several Set-Cookie values contain JSESSIONID=, the last one seen
			// wins. If none does, sessionId keeps its previous value.
			for (String headerFieldName : headerKeyValueMap.keySet()) {
				if (headerFieldName != null) {
					for (String headerFieldValue : headerKeyValueMap.get(headerFieldName)) {
						if (headerFieldName.equalsIgnoreCase("Set-Cookie") &&
								headerFieldValue.contains("JSESSIONID="))
							sessionId = headerFieldValue;
					}
				}
			}

			// Load the information about the user.
			clientUser = ElogXML.unmarshal(httpsUrlConnection.getInputStream(), ElogUser.class);

			// Reached only after the body unmarshals, so clientUser is already set when it is
			// logged and returned.
			logger.log(Level.INFO, String.format("Elog authentication successful. User: %1$s.", clientUser.toString()));
			
			return clientUser;
		}
		finally {
			// Disconnecting in finally releases the connection both on success and when any
			// exception is thrown.
			if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
		}
	}

	/**
	 * Used by the credential overload of getInstance. this(...) selects the server and installs
	 * the SSL factory first, so the login request already uses them; a login failure aborts
	 * construction.
	 */
	private ElogClient(String userName, String password, Boolean useTestServer) 
			throws ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException, IOException {

		// Must come before authenticate, because authenticate reads contextPath and needs the
		// default socket factory in place.
		this(useTestServer);
		authenticate(userName, password);
	}

	/**
	 * Sends the comment as an XML body with the stored session cookie. It returns a new object
	 * unmarshalled from the response, not the argument. It needs a prior authenticate for the
	 * cookie, and failures follow the same status mapping as authenticate but are not logged.
	 */
	public ElogComment addComment(ElogComment elogComment) 
			throws ElogPermissionsException, ElogAuthenticationException, ElogInvalidInputException, JAXBException, IOException {

		HttpsURLConnection httpsUrlConnection = null;
		BufferedReader reader = null;
		OutputStreamWriter osWriter = null;

		try {
			// Open the connection
			httpsUrlConnection = (HttpsURLConnection) new URL(contextPath + "api/add/comment").openConnection();
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			// Redirects are not followed, so a 3xx reply goes through the failure branch and
			// becomes a general ElogException.
			httpsUrlConnection.setInstanceFollowRedirects(false);
			httpsUrlConnection.setRequestMethod("POST");
			httpsUrlConnection.setRequestProperty("Cookie", sessionId);		
			httpsUrlConnection.setRequestProperty("Content-Type", HEADER_CONTENT_TYPE);  
			httpsUrlConnection.setRequestProperty("Charset", HEADER_CHARSET);  
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 		
			httpsUrlConnection.setUseCaches(false);

			// Build the message and send it 
			osWriter = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
			osWriter.write(ElogXML.marshal(elogComment));				
			osWriter.flush();

			// Handle any failures.
			if (httpsUrlConnection.getResponseCode() != 200) {
				StringBuilder responseErrorMessageBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()));
				String line;
				while ((line = reader.readLine()) != null) responseErrorMessageBuilder.append(line);

				if (httpsUrlConnection.getResponseCode() ==  403)
					throw new ElogPermissionsException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  401)
					throw new ElogAuthenticationException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  400)
					throw new ElogInvalidInputException(responseErrorMessageBuilder.toString());
				else
					throw new ElogException(String.format("Adding Elog comment failed. HTTP: %1$s \"%2$s\". %3$s.",
							httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), responseErrorMessageBuilder.toString()));
			}

			// Return the comment from the response.
			return ElogXML.unmarshal(httpsUrlConnection.getInputStream(), ElogComment.class); 			
		}
		finally {
			// Close errors are logged, not thrown, so they never replace the returned value or an
			// exception already leaving the try block. Each resource is null-checked because an
			// early failure can leave any of them unset.
			try {
				if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
				if (osWriter != null) osWriter.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "IOException occured while trying close streams.", e);
			}
		}
	}

	/**
	 * Marshals the whole array into one request and returns the array the server sends back, read
	 * through ElogXML.unmarshalArray. Headers, cookie and failure handling match addComment.
	 */
	public ElogFile[] addFiles(ElogFile[] files) 
			throws IOException, ElogPermissionsException, ElogAuthenticationException, JAXBException, ElogInvalidInputException {

		HttpsURLConnection httpsUrlConnection = null;
		BufferedReader reader = null;
		OutputStreamWriter osWriter = null;

		try {
			// Open the connection
			httpsUrlConnection = (HttpsURLConnection) new URL(contextPath + "api/add/files").openConnection();
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			httpsUrlConnection.setInstanceFollowRedirects(false);
			httpsUrlConnection.setRequestMethod("POST");
			httpsUrlConnection.setRequestProperty("Cookie", sessionId);			
			httpsUrlConnection.setRequestProperty("Content-Type", HEADER_CONTENT_TYPE);  
			httpsUrlConnection.setRequestProperty("Charset", HEADER_CHARSET);  
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 		
			httpsUrlConnection.setUseCaches(false);

			// Build the message and send it 
			osWriter = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
			osWriter.write(ElogXML.marshal(files, "files"));				
			osWriter.flush();

			// Handle any failures.
			if (httpsUrlConnection.getResponseCode() != 200) {
				StringBuilder responseErrorMessageBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()));
				String line;
				while ((line = reader.readLine()) != null) responseErrorMessageBuilder.append(line);

				if (httpsUrlConnection.getResponseCode() ==  403)
					throw new ElogPermissionsException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  401)
					throw new ElogAuthenticationException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  400)
					throw new ElogInvalidInputException(responseErrorMessageBuilder.toString());
				else
					throw new ElogException(String.format("Adding Elog files failed. HTTP: %1$s \"%2$s\". %3$s.",
							httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), responseErrorMessageBuilder.toString()));
			}

			// Return the files from the response.
			return ElogXML.unmarshalArray(httpsUrlConnection.getInputStream(), ElogFile[].class); 			
		}
		finally {
			// Same close handling as addComment: a close error is logged so it cannot mask the
			// result or the original exception.
			try {
				if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
				if (osWriter != null) osWriter.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "IOException occured while trying close streams.", e);
			}
		}
	}

	/**
	 * Posts one entry as XML and returns the entry unmarshalled from the reply. Request setup,
	 * cookie and status handling match addComment; only the endpoint and the message text differ.
	 */
	public ElogEntry addEntry(ElogEntry elogEntry) 
			throws ElogPermissionsException, ElogAuthenticationException, ElogInvalidInputException, IOException, JAXBException {

		HttpsURLConnection httpsUrlConnection = null;
		BufferedReader reader = null;
		OutputStreamWriter osWriter = null;

		try {
			// Open the connection
			httpsUrlConnection = (HttpsURLConnection) new URL(contextPath + "api/add/entry").openConnection();
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			httpsUrlConnection.setInstanceFollowRedirects(false);
			httpsUrlConnection.setRequestMethod("POST");
			httpsUrlConnection.setRequestProperty("Cookie", sessionId);			
			httpsUrlConnection.setRequestProperty("Content-Type", HEADER_CONTENT_TYPE);  
			httpsUrlConnection.setRequestProperty("Charset", HEADER_CHARSET);  
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 		
			httpsUrlConnection.setUseCaches(false);

			// Build the message and send it 
			osWriter = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
			osWriter.write(ElogXML.marshal(elogEntry));				
			osWriter.flush();

			// Handle any failures.
			if (httpsUrlConnection.getResponseCode() != 200) {
				StringBuilder responseErrorMessageBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()));
				String line;
				while ((line = reader.readLine()) != null) responseErrorMessageBuilder.append(line);

				if (httpsUrlConnection.getResponseCode() ==  403)
					throw new ElogPermissionsException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  401)
					throw new ElogAuthenticationException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  400)
					throw new ElogInvalidInputException(responseErrorMessageBuilder.toString());
				else
					throw new ElogException(String.format("Adding Elog entry failed. HTTP: %1$s \"%2$s\". %3$s.",
							httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), responseErrorMessageBuilder.toString()));
			}

			// Return the entry from the response.
			return ElogXML.unmarshal(httpsUrlConnection.getInputStream(), ElogEntry.class); 			
		}
		finally {
			try {
				if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
				if (osWriter != null) osWriter.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "IOException occured while trying close streams.", e);
			}
		}
	}

	/**
	 * Looks up one category by name through getXML. The name is URL-encoded, so Beam Ops becomes
	 * categoryName=Beam+Ops. HTTP failures surface as ElogException from getXML; only URL or
	 * encoding problems are logged and turned into a null return.
	 */
	public ElogCategory getCategory(String name) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("categoryName=%1$s", URLEncoder.encode(name, HEADER_CHARSET));
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/category?" + parameters)), ElogCategory.class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + name + "].", e);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getCategory?" + parameters, e);
		}
		return null;
	}

	/**
	 * The id is formatted with %d; a null id is rendered as null, giving commentId=null in the
	 * query.
	 */
	public ElogComment getComment(Integer id) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("commentId=%1$d", id);
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/comment?" + parameters)), ElogComment.class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getComment?" + parameters, e);
		}
		return null;
	}

	/**
	 * Reads entries through getXML with only a count limit; for example, limit 20 requests
	 * api/search/entries?entryLimit=20. A MalformedURLException is logged and gives null.
	 */
	public ElogEntry[] searchEntries(Integer limit) throws JAXBException, ElogException, IOException {
		String parameters = null;
		try {
			parameters = String.format("entryLimit=%1$d", limit);
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/search/entries?" + parameters)), ElogEntry[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getEntries?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Like the limit overload, this request sends the session cookie.
	 */
	public ElogEntry[] searchEntries(ElogFilter elogFilter) 
			throws JAXBException, ElogException, IOException, ElogPermissionsException, ElogAuthenticationException, ElogInvalidInputException {
		// Sends the filter as a marshalled XML body to the same search endpoint instead of using
		// query parameters, and reads the matching entries back as an array. Status handling is as
		// in addComment, except that the general exception message is built by concatenation.
		HttpsURLConnection httpsUrlConnection = null;
		BufferedReader reader = null;
		OutputStreamWriter osWriter = null;

		try {
			// Open the connection
			httpsUrlConnection = (HttpsURLConnection) new URL(contextPath + "api/search/entries").openConnection();
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			httpsUrlConnection.setInstanceFollowRedirects(false);
			httpsUrlConnection.setRequestMethod("GET");
			httpsUrlConnection.setRequestProperty("Cookie", sessionId);
			httpsUrlConnection.setRequestProperty("Content-Type", HEADER_CONTENT_TYPE);
			httpsUrlConnection.setRequestProperty("Charset", HEADER_CHARSET);
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 		
			httpsUrlConnection.setUseCaches(false);

			// Build the filter parameters and send it 
			osWriter = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
			osWriter.write(ElogXML.marshal(elogFilter));				
			osWriter.flush();

			// Handle any failures.
			if (httpsUrlConnection.getResponseCode() != 200) {
				StringBuilder responseErrorMessageBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()));
				String line;
				while ((line = reader.readLine()) != null) responseErrorMessageBuilder.append(line);

				if (httpsUrlConnection.getResponseCode() ==  403)
					throw new ElogPermissionsException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  401)
					throw new ElogAuthenticationException(responseErrorMessageBuilder.toString());
				else if (httpsUrlConnection.getResponseCode() ==  400)
					throw new ElogInvalidInputException(responseErrorMessageBuilder.toString());
				else
					throw new ElogException("HTTP: " + httpsUrlConnection.getResponseCode() + ", " 
							+ httpsUrlConnection.getResponseMessage() + ". " + responseErrorMessageBuilder.toString());
			}

			// Return the entries from the response.
			return ElogXML.unmarshalArray(httpsUrlConnection.getInputStream(), ElogEntry[].class); 			
		}
		finally {
			// Close errors are logged only, as in the other write methods.
			try {
				if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
				if (osWriter != null) osWriter.close();
				if (reader != null) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "IOException occured while trying close streams.", e);
			}
		}
	}

	/**
	 * Fetches one entry by id through getXML. It returns null only when the URL cannot be built;
	 * HTTP failures throw.
	 */
	public ElogEntry getEntry(Integer id) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("entryId=%1$d", id);
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/entry?" + parameters)), ElogEntry.class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getEntry?" + parameters, e);
		}
		return null;
	}

	/**
	 * Same endpoint as the name overload; only the query parameter differs, logId here and logName
	 * there.
	 */
	public ElogLog getLog(Integer id) throws ElogInvalidInputException, JAXBException, ElogException, IOException {
		String parameters = null;
		try {
			parameters = String.format("logId=%1$d", id);
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/log?" + parameters)), ElogLog.class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLog?" + parameters, e);
		}
		return null;
	}

	/**
	 * The name is URL-encoded before it goes into logName, so spaces and & are carried safely.
	 */
	public ElogLog getLog(String name) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("logName=%1$s", URLEncoder.encode(name, HEADER_CHARSET));
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/log?" + parameters)), ElogLog.class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + name + "].", e);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLog?" + parameters, e);
		}
		return null;
	}

	/**
	 * Categories of one log selected by id; the name overload calls the same endpoint with
	 * logName.
	 */
	public ElogCategory[] getLogCategories(Integer id) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("logId=%1$d", id);
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/log/categories?" + parameters)), ElogCategory[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLogCategories?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Encodes the log name as in getLog(String) and reads the category array through getXML.
	 */
	public ElogCategory[] getLogCategories(String name) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("logName=%1$s", URLEncoder.encode(name, HEADER_CHARSET));
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/log/categories?" + parameters)), ElogCategory[].class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + name + "].", e);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLogCategories?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Sends no query parameters and returns every log the endpoint lists, or null if the URL
	 * cannot be built.
	 */
	public ElogLog[] getAllLogs() throws ElogException, JAXBException, IOException {
		try {
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/logs/all")), ElogLog[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLogs", e);
		}
		return null;
	}

	/**
	 * Sends no query parameters and returns every category the endpoint lists.
	 */
	public ElogCategory[] getAllCategories() throws ElogException, JAXBException, IOException {
		try {
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/categories/all")), ElogCategory[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getCategories", e);
		}
		return null;
	}

	/**
	 * Repeats logId once per id, then strips the trailing separator: ids {3, 7} build
	 * logId=3&logId=7&, and deleteCharAt removes the final &. An empty array leaves no & to find,
	 * so deleteCharAt(-1) throws StringIndexOutOfBoundsException. A null element is formatted as
	 * logId=null.
	 */
	public ElogCategory[] getLogsCategories(Integer[] ids) throws ElogInvalidInputException, JAXBException, ElogException, IOException {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (Integer id : ids) stringBuilder.append(String.format("logId=%1$d&", id));
			stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/logs/categories?" + stringBuilder.toString())), ElogCategory[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLogsCategories?" + stringBuilder.toString() + ".", e);
		}
		return null;
	}

	/**
	 * Works like the id overload but URL-encodes each name first. Names {A B, C} give
	 * logName=A+B&logName=C, and an empty array throws in the same way.
	 */
	public ElogCategory[] getLogsCategories(String[] names) throws ElogException, JAXBException, IOException {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (String name : names) stringBuilder.append(String.format("logName=%1$s&", URLEncoder.encode(name, HEADER_CHARSET)));
			stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/logs/categories?" + stringBuilder.toString())), ElogCategory[].class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + Arrays.toString(names) + "].", e);			
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getLogsCategories?" + stringBuilder.toString() + ".", e);
		}
		return null;
	}

	/**
	 * Returns the user cached by the last successful authenticate without making any request; null
	 * if there has been none.
	 */
	public ElogUser getClientUser() throws ElogException, JAXBException, IOException {
		return clientUser;
	}

	/**
	 * Looks up any user by id through getXML; a null id is sent as userId=null.
	 */
	public ElogUser getUser(Integer id) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("userId=%1$d", id);
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/user?" + parameters)), ElogUser.class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getUser?" + parameters, e);
		}
		return null;
	}

	/**
	 * Looks up any user by URL-encoded name through getXML.
	 */
	public ElogUser getUser(String name) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("userName=%1$s", URLEncoder.encode(name, HEADER_CHARSET));
			return ElogXML.unmarshal(getXML(new URL(contextPath + "api/get/user?" + parameters)), ElogUser.class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + name + "].", e);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getUser?" + parameters, e);
		}
		return null;
	}

	/**
	 * Fetches the logs of the logged-in user by name. It needs a prior successful authenticate,
	 * because clientUser is dereferenced and is null before that.
	 */
	public ElogLog[] getUserLogs() throws ElogException, JAXBException, IOException {
		return getUserLogs(clientUser.getName());
	}

	/**
	 * User logs selected by id; the name overload uses the same endpoint with userName.
	 */
	public ElogLog[] getUserLogs(Integer id) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("userId=%1$d", id);
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/user/logs?" + parameters)), ElogLog[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getUserLogs?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Encodes the user name, then reads the log array through getXML.
	 */
	public ElogLog[] getUserLogs(String name) throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			parameters = String.format("userName=%1$s", URLEncoder.encode(name, HEADER_CHARSET));
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/user/logs?" + parameters)), ElogLog[].class);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "UnsupportedEncodingException occured trying to encode query parameters to UTF-8. Parameters: [" + name + "].", e);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getUserLogs?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Lists every user through getXML; no query parameters are sent.
	 */
	public ElogUser[] getAllUsers() throws ElogException, JAXBException, IOException {
		String parameters = null;
		try {
			return ElogXML.unmarshalArray(getXML(new URL(contextPath + "api/get/users/all")), ElogUser[].class);
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "MalformedURLException occured trying to create URL: " + contextPath + "/getUsers?" + parameters + ".", e);
		}
		return null;
	}

	/**
	 * Builds a TLS context with the default key and trust managers (the null arguments). It
	 * installs its factory as the JVM-wide default for HttpsURLConnection, so the factory also
	 * applies to HTTPS connections opened elsewhere in the process afterwards. A failure is only
	 * logged and leaves the previous default in place.
	 */
	private void initTrustManager() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.WARNING, "NoSuchAlgorithmException occured while installing trust manager.", e);
		} catch (KeyManagementException e) {
			logger.log(Level.WARNING, "KeyManagementException occured while installing trust manager.", e);
		}
	}

	/**
	 * GET helper shared by all the read methods. It sends the session cookie and, on status 200,
	 * reads the body line by line, joining lines without separators: a body with <a> and <b/> on
	 * two lines becomes <a><b/> before ElogXML.sanitize runs. Any other status becomes a general
	 * ElogException; 401, 403 and 400 are not mapped to the specific types here.
	 */
	private String getXML(URL url) throws ElogException, IOException {
		String line;
		HttpsURLConnection httpsUrlConnection = null;
		BufferedReader reader = null;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			httpsUrlConnection = (HttpsURLConnection) url.openConnection();
			// A 10000 ms read timeout; exceeding it raises SocketTimeoutException, an IOException
			// passed on to the caller. No connect timeout is set.
			httpsUrlConnection.setReadTimeout(10000);
			httpsUrlConnection.setRequestProperty("Cookie", sessionId);	
			httpsUrlConnection.setRequestProperty("Accept-Charset", HEADER_CHARSET);
			httpsUrlConnection.setRequestProperty("Accept", HEADER_ACCEPT);
			httpsUrlConnection.setRequestProperty("Referer", HEADER_REFERER); 			

			// Error handling
			if (httpsUrlConnection.getResponseCode() !=  200) {
				StringBuilder errorBuilder = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getErrorStream()));
				String html = "";
				while ((line = reader.readLine()) != null) errorBuilder.append(line);
				throw new ElogException(String.format("Elog xml retrieval failed. HTTP: %1$s \"%2$s\". %3$s.",
						httpsUrlConnection.getResponseCode(), httpsUrlConnection.getResponseMessage(), errorBuilder.toString()));
			}

			// Process the xml string.
			reader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getInputStream()));
			while ((line = reader.readLine()) != null) stringBuilder.append(line);
		}
		finally {
			try {
				if (httpsUrlConnection != null) httpsUrlConnection.disconnect();
				if (reader != null) reader.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "IOException occured while trying to close the bufferedreader used during unsuccessful url reads.", e);
			}
		}

		// Runs only after a successful read; the throwing paths never get here.
		return ElogXML.sanitize(stringBuilder.toString());
	}

	public String getContextPath() {
		return contextPath;
	}	

	public Boolean getUseTestServer() {
		return useTestServer;
	}

	/**
	 * Chooses the server base URL. It refuses once isAuthenticated is true, because the stored
	 * cookie came from the current server. Since the method declares no throws clause,
	 * ElogException must be unchecked. A null argument throws NullPointerException when the if
	 * unboxes it.
	 */
	public void setUseTestServer(Boolean useTestServer) {
		if (this.isAuthenticated()) throw new ElogException("Can not toggle test server after the session has been created.");
		this.useTestServer = useTestServer;
		
		if (this.useTestServer)
			contextPath = ELOG2_CONTEXT_PATH;
		else
			contextPath = ELOG1_CONTEXT_PATH;
	}

	/**
	 * True only when both the cookie and the user are present. authenticate can set clientUser
	 * without finding a JSESSIONID cookie, and then this stays false.
	 */
	public Boolean isAuthenticated() {
		return (clientUser != null && sessionId != null) ? true : false;
	}
}
