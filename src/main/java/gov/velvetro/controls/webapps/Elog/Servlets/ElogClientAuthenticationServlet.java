/*
 * Handles the Elog client login flow: container login over SSL, the login and login-failed pages,
 * logout, and super-admin user emulation, all chosen by the suffix of the request URI. Each
 * request is wrapped in ElogHttpServletRequest and ElogHttpServletResponse and passed through the
 * overridden service. That method routes /force and /authenticate for any method, and sends other
 * GET requests to the private doGet for /request, /destroy and /emulate/user. The signed-in
 * ElogUser lives in the session attribute clientUser, and requestAuthentication leaves
 * authenticationRedirectUrl in the session for authenticate to redirect to after a browser login.
 * Failures are raised as exceptions that both routers turn into HTTP status codes.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogSecurityException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

public class ElogClientAuthenticationServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	private final Logger logger = Logger.getLogger(ElogClientAuthenticationServlet.class.getName());
    
	/**
	 * Set once in init from the servlet context attribute named configuration, and stays null if
	 * that attribute is absent. Only authenticate reads it, through its apiEnabled flag.
	 */
	private ElogConfiguration configuration;
	
    /**
     * Normal dispatch never reaches this method, because service below is overridden without
     * calling the superclass. Both arguments are wrapped, so the call binds to the private doGet
     * overload that takes the wrapper types rather than recursing into this method.
     */
    @Override
    public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		doGet(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
	}
    
    /**
     * Replaces HttpServlet's method-based dispatch, so every request, whatever its method, is
     * wrapped once here and handled by the private service.
     */
    @Override
    public void service(HttpServletRequest request,HttpServletResponse response) throws IOException {
    	service(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
    }
    
    /**
     * Routes on the URI suffix before looking at the method. Paths ending in /force and
     * /authenticate are served for any method, other GET requests go to doGet, and anything else
     * is a bad request. For example, a POST to a path ending in /entries raises
     * ElogInvalidInputException and is answered with 400.
     */
    private void service(ElogHttpServletRequest request, ElogHttpServletResponse response) throws IOException {
    	try {
        	logger.log(Level.FINEST,String.format("Request URI: %1$s, Request Method: %2$S.",request.getRequestURI(),request.getMethod()));
        	if (request.getRequestURI().endsWith("/force")) {
        		forceAuthentication(request,response);
        	} else if (request.getRequestURI().endsWith("/authenticate")) {
        		authenticate(request,response);
        	} else if ("GET".equalsIgnoreCase(request.getMethod())) {
        		doGet(request,response);
        	} else {
        		throw new ElogInvalidInputException("Request method is not supported. Only GET specific requests are supported.");
        	}
        } catch(ElogPermissionsException e) {
        	//Forbidden
        	logger.log(Level.WARNING,e.getLocalizedMessage() + "User: " + request.getRemoteUser()  + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(),e);
        	// TEXT responses to non-AJAX clients go through sendError so the container renders its
        	// error page. Other formats and AJAX callers get the bare message as the body, with
        	// the status set on the response.
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_FORBIDDEN,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        	}
        } catch(ElogAuthenticationException e) {
        	//Unauthorized
        	logger.log(Level.WARNING,e.getLocalizedMessage() + "Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_UNAUTHORIZED,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	}
        } catch(ElogInvalidInputException e) {
        	//Bad request
        	logger.log(Level.FINE,e.getLocalizedMessage() + "User: " + request.getRemoteUser()  + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_BAD_REQUEST,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        	}
        } catch(Exception e) {
        	logger.log(Level.SEVERE,"Exception occured.",e);
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        } catch(Error e) {
        	logger.log(Level.SEVERE,"Error occured.",e);
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        	// ThreadDeath is rethrown after the 500 is written so the thread can still stop; every
        	// other Error ends here once logged.
        	if (e instanceof ThreadDeath) {
				throw e;
			}        
    	}
	}
    
    /**
     * Runs only over a secure connection, otherwise it throws ElogSecurityException. The container
     * checks the credentials through request.login, and the user is rebuilt from the database by
     * authenticate(String) and stored as clientUser. The reply depends on the caller: browser
     * pages get a redirect, API calls get the marshalled user when the API is enabled, and a
     * disabled API means logout and 401.
     */
    private void authenticate(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException, ElogAuthenticationException, ElogSecurityException, JAXBException {
    	logger.log(Level.FINEST,"Authenticate.");
    	if(request.isSecure()) {
    		// Parameter names come from the shared map in ElogHttpServletRequest. If either value
    		// is missing, the login attempt is skipped and control goes straight to the failure
    		// handling.
    		String userName = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"),false,false);
            String passWord = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("passWord"),false,false);         
            if(userName != null && passWord != null) {
            	try {
					request.login(userName, passWord);
				} catch (ServletException e) {
					// A failed login leaves the remote user null, which is handled below.
				}
            	// The outcome is judged by getRemoteUser rather than by the login call. Any path
            	// that leaves it null, including a swallowed login failure, falls through to the
            	// failure handling after this block.
            	if(request.getRemoteUser() != null) {
            		ElogUser user = authenticate(request.getRemoteUser());
            		// Later requests and emulateUser read this attribute; it replaces any user
            		// stored earlier in the same session.
            		request.getSession().setAttribute("clientUser", user);
            		logger.log(Level.FINEST,String.format("Authenticed user %1$s.",user.getName()));
                	if(request.isBrowserRequest() && !request.isRequestAjax()) {
                		// forceAuthentication stores no target, so a login started from /force
                		// goes to whatever an earlier /request stored in this session, or else to
                		// /Elog/.
                		String redirectUrl = (String) request.getSession().getAttribute("authenticationRedirectUrl");
                		if(redirectUrl == null) {
                			redirectUrl = "/Elog/";
                		}
                		logger.log(Level.FINEST,String.format("Redirecting to %1$s after authentication.",redirectUrl));
                		// The target is the referer stored by requestAuthentication, which is
                		// limited to a local URL or /Elog/, or /Elog/ when none is stored.
                		response.sendRedirect(response.encodeRedirectURL(redirectUrl));
                	} else if (configuration.apiEnabled) {
                		// Format names are compared ignoring case. Any format other than JSONP,
                		// JSON or XML, TEXT included, gets the plain-text confirmation line.
                		if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                			String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"),false,false);
                			response.setContentType("text/javascript");
            				response.getOutputStream().print(ElogJSON.marshal(callback,user));
            			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
            				response.setContentType("application/json");
            				response.getOutputStream().print(ElogJSON.marshal(user));
            			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
            				response.setContentType("application/xml");
            				response.getOutputStream().print(ElogXML.marshal(user));
            			} else {
            				response.setContentType("text/plain");
            				response.getOutputStream().println(String.format("Authenticated user %1$s.", user.getName()));
            			}
                	} else if (!configuration.apiEnabled) {
                		// The container login made above is undone and the session discarded
                		// before the 401, so a disabled API leaves no signed-in state behind.
                		request.logout();
                		request.getSession().invalidate();
                		throw new ElogAuthenticationException("API authentication is not allowed at this time. The API has been disabled.");
                	}
                	// Every successful login ends here; only the failure cases reach the code
                	// below.
                	return;
            	}
            } else {
            	logger.log(Level.FINEST,"Authentication userName and/or password is null");
            }
            // Reached when a credential is missing or the login left no remote user. Browser pages
            // get the failure page, and other callers get 401.
            logger.log(Level.FINEST,String.format("Authentication failed, username %1$s.",userName));
            if(request.isBrowserRequest() && !request.isRequestAjax()) {
            	request.getRequestDispatcher("/WEB-INF/ElogClientAuthenticateFailed.jsp").forward(request,response);
    			return;
        	} else {
        		throw new ElogAuthenticationException("Authentication failed.");
        	}
        } else {
        	throw new ElogSecurityException("SSL encryption is required when authenticating.");
        }
	}
    
  /**
   * Answers a request that has no signed-in user according to where it came from. Browser pages
   * get the login page, AJAX and API callers get 401, and unknown origins get 400. Unlike
   * requestAuthentication, it stores no redirect target.
   */
  private void forceAuthentication(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException, ElogAuthenticationException {
  	logger.log(Level.FINEST,"Force authenitication.");
  	if(request.isBrowserRequest()) { 		
  		if(!request.isRequestAjax()) {
  			request.getRequestDispatcher("/WEB-INF/ElogClientAuthenticate.jsp").forward(request,response);
  			return;
  		} else {
  			throw new ElogAuthenticationException("No user is authenticated. Pre-authentication is required for AJAX requests.");
  		}
  	}
  	
  	if(request.isAPIRequest()) {
  		throw new ElogAuthenticationException("No user is authenticated. Please pre-authenticate before using the Elog API.");
  	}
  	
  	throw new ElogInvalidInputException("No user is authenticated and the request origin is not understood. Possible request origins are the browsers or the Elog API.");
  }
    
    /**
     * Works like forceAuthentication, but browser pages first save the referer in the session as
     * the post-login redirect target. The referer is kept only when isLocalUrl accepts it; an
     * absent, empty or foreign one becomes /Elog/. As a result, authenticate only redirects to a
     * slash-rooted path or to this server's host name.
     */
    private void requestAuthentication(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException, ElogAuthenticationException {
    	logger.log(Level.FINEST,"Request authenitication.");
    	if(request.isBrowserRequest()) { 		
    		if(!request.isRequestAjax()) {
    			String header = request.getHeader("referer");
    			if(header == null || header.length() == 0) {
    				logger.log(Level.WARNING, "Referer header is null! Setting to \"/Elog/\".");
    				header = "/Elog/";
				} else if(!isLocalUrl(request, header)) {
					header = "/Elog/";
				}
    			request.getSession().setAttribute("authenticationRedirectUrl",header);
    			request.getRequestDispatcher("/WEB-INF/ElogClientAuthenticate.jsp").forward(request,response);
    			return;
    		} else {
    			throw new ElogAuthenticationException("No user is authenticated. AJAX requests don't need to request authentication the can authenticate directly.");
    		}
    	}
    	
    	if(request.isAPIRequest()) {
    		throw new ElogAuthenticationException("No user is authenticated. API requests don't need to request authentication the can authenticate directly.");
    	}
    	
    	throw new ElogInvalidInputException("No user is authenticated and the request origin is not understood. Only browsers can request authentication.");
    }
    
    /**
     * Logs out and discards the session only when a clientUser is stored. A second call therefore
     * finds no clientUser and only reports that nothing existed.
     */
    private void destroyAuthentication(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ServletException, IOException {
    	logger.log(Level.FINEST,"Destroy authenitication.");
    	ElogUser clientUser = (ElogUser)request.getSession().getAttribute("clientUser");
    	if(clientUser != null) {
    		request.logout();
    		request.getSession().invalidate();
    		logger.log(Level.FINEST,String.format("Destroyed authentication for user %1$s.",clientUser.getName()));
    	} else {
    		logger.log(Level.FINEST,"No user authentication existed to be destroyed.");
    	}
    	// Browser pages are sent back to the referer under the same isLocalUrl rule as
    	// requestAuthentication. Other callers get a 200 text line in both cases.
    	if(request.isBrowserRequest() && !request.isRequestAjax()) {
    		String header = request.getHeader("referer");
			if(header == null || header.length() == 0) {
				logger.log(Level.WARNING,"Referer header is null! Setting to \"/Elog/\".");
				header = "/Elog/";
    		} else if(!isLocalUrl(request, header)) {
    			header = "/Elog/";
    		}
			logger.log(Level.FINEST,String.format("Redirecting to %1$s after destroying authentication.", header));
			response.sendRedirect(header);
    		return;
    	}
    	// clientUser is a local reference taken before invalidation, so it can still be read here.
    	// A stored user that is not marked authenticated gets the same reply as no user at all.
    	if(clientUser != null && clientUser.isAuthenticated()) {
    		response.getOutputStream().println(String.format("Destroyed authentication for user %1$s.",clientUser.getName()));
    		response.setStatus(HttpServletResponse.SC_OK);
    	} else {
    		response.getOutputStream().println("No user authentication existed to be destroyed.");
    		response.setStatus(HttpServletResponse.SC_OK);
    	}
    }
    
    /**
     * Routes GET requests by URI suffix to the request, destroy and emulate handlers, and any
     * other path is a 400. Its catch blocks map exceptions to statuses and response styles in the
     * same way as service.
     */
    private void doGet(ElogHttpServletRequest request,ElogHttpServletResponse response) throws IOException {
    	try {
        	if (request.getRequestURI().endsWith("/request")) {
        		requestAuthentication(request,response);
        	} else if (request.getRequestURI().endsWith("/destroy")) {
        		destroyAuthentication(request,response);
        	} else if (request.getRequestURI().endsWith("/emulate/user")) {
        		emulateUser(request,response);
        	} else {
        		throw new ElogInvalidInputException("GET request url is incorrect.");
        	}
        }  catch(ElogPermissionsException e) {
        	//Forbidden
        	logger.log(Level.WARNING,e.getLocalizedMessage() + "User: " + request.getRemoteUser()  + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(),e);
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_FORBIDDEN,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        	}
        } catch(ElogAuthenticationException e) {
        	//Unauthorized
        	logger.log(Level.WARNING,e.getLocalizedMessage() + "Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_UNAUTHORIZED,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	}
        } catch(ElogInvalidInputException e) {
        	//Bad request
        	logger.log(Level.FINE,e.getLocalizedMessage() + "User: " + request.getRemoteUser()  + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_BAD_REQUEST,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        	}
        } catch(Exception e) {
        	logger.log(Level.SEVERE,"Exception occured.",e);
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        } catch(Error e) {
        	logger.log(Level.SEVERE,"Error occured.",e);
        	if(request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,e.getLocalizedMessage());
        	} else {
        		response.getOutputStream().print(e.getLocalizedMessage());
        		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	}
        	if (e instanceof ThreadDeath) {
				throw e;
			}
        }
    }
    
    /**
     * Lets a signed-in super admin act as another user by swapping the session's clientUser for
     * that user loaded from the database. Checks run in order: not authenticated raises
     * ElogSecurityException, not a super admin gives 403, and a missing userId gives 400. Only the
     * session attribute changes; request.login is not called, so the container's remote user stays
     * the admin's.
     */
    private void emulateUser(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException, ElogSecurityException, ElogPermissionsException {
		// A fresh ElogUser stands in when the session holds none, so the checks below run on an
		// object rather than on null.
		ElogUser user = (request.getSession().getAttribute("clientUser") != null)?((ElogUser)request.getSession().getAttribute("clientUser")):(new ElogUser());
    	
    	Integer userId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"),false,false);

    	if(!user.isAuthenticated()) {
    		throw new ElogSecurityException("A super admin must be authenticated before attempting to emulate user.");
    	}
    	if(!user.isSuperAdmin()) {
    		throw new ElogPermissionsException(String.format("User: %1$s has insufficient admin privileges to emulate a user.",user.getName()));
    	}
		if(userId != null) {
			ElogUser emulatedUser = ElogDataBase.getUser(userId);
			// The loaded user is marked authenticated and given its logs, as authenticate(String)
			// does for a normal login. Its other fields are used as the database returns them.
			emulatedUser.setIsAuthenticated(true);
			emulatedUser.setLogs(ElogDataBase.getUserLogs(emulatedUser.getId()));
		    request.getSession().setAttribute("clientUser", emulatedUser);
	    	response.sendRedirect(response.encodeRedirectURL("/Elog"));
			return;
		} else {
			throw new ElogInvalidInputException("A user id must be specified to emulate a user.");
		}
	}
    
    /**
     * Accepts a URL with no scheme and no authority only if it begins with a slash. An absolute
     * URL passes only with scheme http or https and a host equal, ignoring case, to the request's
     * server name, and unparsable input is rejected. For example, /Elog/entries passes, while a
     * value starting with two slashes has an authority, skips the first branch and fails the
     * scheme test.
     */
    private static boolean isLocalUrl(ElogHttpServletRequest request, String url) {
    	try {
    		URI uri = new URI(url);
    		if(uri.getScheme() == null && uri.getRawAuthority() == null) {
    			return url.startsWith("/");
    		}
    		return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
    				&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
    	} catch (URISyntaxException e) {
    		return false;
    	}
    }
    
    /**
     * Builds the session user for a name the container accepted. When the database knows the name,
     * a new ElogUser is filled field by field from the stored user plus its logs, marked
     * authenticated and not a program. A null name yields a newly constructed ElogUser with
     * nothing set here.
     */
    private ElogUser authenticate(String userName) throws SQLException {
    	if(userName != null) {
    		ElogUser user = ElogDataBase.getUser(userName);
    		if(user != null) {
    			ElogUser authenticatedUser = new ElogUser();
    			authenticatedUser.setLogs(ElogDataBase.getUserLogs(user.getId()));
        		authenticatedUser.setId(user.getId());
            	authenticatedUser.setName(user.getName());
            	authenticatedUser.setFirstName(user.getFirstName());
            	authenticatedUser.setMiddleInitial(user.getMiddleInitial());
            	authenticatedUser.setLastName(user.getLastName());
            	authenticatedUser.setFnalId(user.getFnalId());
            	authenticatedUser.setEmailAddress(user.getEmailAddress());
            	authenticatedUser.setSMSAddress(user.getSMSAddress());
            	authenticatedUser.setAdminLevel(user.getAdminLevel());
            	authenticatedUser.setIsActive(user.getIsActive());
            	authenticatedUser.setModifiedDate(user.getModifiedDate());
            	authenticatedUser.setIsAuthenticated(true);
            	authenticatedUser.setIsProgram(false);
            	authenticatedUser.setAffiliation(user.getAffiliation());
            	return authenticatedUser;
    		} else {
    			// A container account with no database row still signs in, carrying only its name
    			// and the authenticated flag; no id, logs or admin level are set here.
    			ElogUser authenticatedUser = new ElogUser();
            	authenticatedUser.setName(userName);
            	authenticatedUser.setIsAuthenticated(true);
            	return authenticatedUser;
    		}
    	}
    	return new ElogUser();
    }
    
    @Override
    public void init(ServletConfig config) throws ServletException {
    	// Must run first: the superclass keeps the config so that getServletConfig and
    	// getServletContext work afterwards.
    	super.init(config);	
    	configuration = (ElogConfiguration)(config.getServletContext().getAttribute("configuration"));
    	logger.info("Initialized.");
    }
}
