/*
 * A RootContext whose entries come from a JAX-WS service. The constructor reads the WSDL URL and
 * the service QName from the environment, falls back to built-in defaults, and turns a malformed
 * value into ConfigurationException. The service port is created on the first lookupEntry or
 * listEntries call and reused after that. WebServiceException from either call is rethrown as
 * ProviderException, which RootContext turns into NamingException.
 */
package gov.velvetro.controls.service.naming;

import gov.velvetro.controls.service.naming.base.Entry;
import gov.velvetro.controls.service.naming.base.NameBinding;
import gov.velvetro.controls.service.naming.base.NamingProvider;
import gov.velvetro.controls.service.naming.base.NotFoundException;
import gov.velvetro.controls.service.naming.base.ProviderException;
import gov.velvetro.controls.tools.rfc2254.FilterException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.naming.ConfigurationException;
import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

/**
 * WS-based RootContext.
 */
public class WsRootContext extends RootContext {
	/**
	 * Environment key for the WSDL URL string; the value must be a String, because the constructor
	 * casts it.
	 */
	public static final String WSDL_LOCATION = "gov.velvetro.controls.service.naming.wsdl-location";
	/**
	 * Environment key for the service name in the QName.valueOf form "{namespace}localPart".
	 */
	public static final String SERVICE_NAME = "gov.velvetro.controls.service.naming.service_name";
	
	private static final String DEFAULT_WSDL_LOCATION = "https://naming-service.example/naming/soap?wsdl";
	private static final String DEFAULT_SERVICE_NAME = "{urn:fnal.gov:controls}NamingWS";
	
	private static final Logger log = Logger.getLogger(WsRootContext.class.getName());
	
	private final URL wsdlLocation;
	private final QName serviceName;
	
	/**
	 * Stays null until the first provider call and is set only once that call succeeds.
	 */
	private NamingProvider provider;
	
	/**
	 * Only the two keys are read here. The implicit no-argument super constructor leaves the
	 * root's environment table empty, so getEnvironment does not return these settings.
	 */
	public WsRootContext(Hashtable<?, ?> environment) throws NamingException {
		String urlStr = (String) environment.get(WSDL_LOCATION);
		
		if (urlStr == null) {
			urlStr = DEFAULT_WSDL_LOCATION;
		}
		
		try {
			wsdlLocation = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new ConfigurationException("Invalid WSDL_LOCATION: " + urlStr);
		}
		
		String serviceStr = (String) environment.get(SERVICE_NAME);
		
		if (serviceStr == null) {
			serviceStr = DEFAULT_SERVICE_NAME;
		}
		
		try {
			// QName.valueOf splits "{namespace}local" into a namespace URI and a local part; a
			// string without braces becomes a local part with no namespace.
			serviceName = QName.valueOf(serviceStr);
		} catch (IllegalArgumentException e) {
			throw new ConfigurationException("Invalid SERVICE_NAME: " + serviceStr);
		}
		
		log.info("Using web-based naming service");
		// Logged at CONFIG, so it appears only when the logger is set to that level or finer.
		log.config("Naming client parameters:\n" +
				"    WSDL_LOCATION=" + wsdlLocation + '\n' +
				"    SERVICE_NAME=" + serviceName); 
	}

	/**
	 * If Service.create or getPort throws, provider stays null and the next call tries again.
	 */
	private NamingProvider getProvider() throws WebServiceException {
		if (provider == null) {
			provider = Service.create(wsdlLocation, serviceName).getPort(NamingProvider.class);
		}
		
		return provider;
	}
	
	@Override
	public Entry lookupEntry(String entryName) throws NotFoundException, ProviderException {
		try {
			return getProvider().lookupEntry(entryName);
		} catch (WebServiceException e) {
			// WebServiceException is unchecked, so it is wrapped in the checked ProviderException;
			// NotFoundException from the provider passes through unchanged.
			throw new ProviderException(e);
		}
	}

	@Override
	public List<NameBinding> listEntries(String entryName, String filter) throws NotFoundException, FilterException, ProviderException {
		try {
			return getProvider().listEntries(entryName, filter);
		} catch (WebServiceException e) {
			throw new ProviderException(e);
		}
	}
}
