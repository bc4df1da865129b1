/*
 * Wraps each HTTP request's response in an XSLTFilterResponse and lets the rest of the chain write
 * into it. Afterwards it either sends the buffered bytes unchanged or runs them through an XSLT
 * transformer. Only text/xml output is a candidate, and whether it is transformed depends on the
 * enabled init parameter and the xml or noxml request parameters. The stylesheet comes first from
 * a request attribute, then from the wrapper's own setting, then from the init default, whose
 * compiled Templates is cached until destroy.
 */
package gov.velvetro.controls.tools.webtools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XSLTFilter implements Filter {
	private static final boolean DEFAULT_ENABLED = false;

	private static final Logger log = Logger.getLogger(XSLTFilter.class.getName());

	private final TransformerFactory trf = TransformerFactory.newInstance();

	private ServletContext context;
	private String defaultStylesheet;
	private Templates templates;

	private boolean enabled;

	@Override
	public void init(FilterConfig filterConfig) {
		context = filterConfig.getServletContext();
		defaultStylesheet = filterConfig.getInitParameter("stylesheet");

		// Only "true" or "false", in any case, are recognised; a missing or other value falls back
		// to DEFAULT_ENABLED, which is false.
		String enabledStr = filterConfig.getInitParameter("enabled");
		if ("true".equalsIgnoreCase(enabledStr)) {
			enabled = true;
		} else if ("false".equalsIgnoreCase(enabledStr)) {
			enabled = false;
		} else {
			enabled = DEFAULT_ENABLED;
		}

		log.info("Started " + this);
	}

	@Override
	public void destroy() {
		context = null;
		templates = null;

		log.info("Stopped " + this);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, ServletException {
		if ((req instanceof HttpServletRequest) && (res instanceof HttpServletResponse)) {
			XSLTFilterResponse wrapper = new XSLTFilterResponse((HttpServletResponse) res);
			fc.doFilter(req, wrapper);

			// When enabled, XML is transformed unless the request carries an xml parameter. When
			// disabled, it is left as is unless noxml is present, so ?noxml=1 on a disabled filter
			// turns transformation on.
			boolean unchanged;
			if (!wrapper.isXmlContent()) {
				unchanged = true;
			} else {
				if (enabled) {
					unchanged = (req.getParameter("xml") != null);
				} else {
					unchanged = (req.getParameter("noxml") == null);
				}
			}

			if (unchanged) {
				wrapper.commitUnchanged();
				return;
			}

			try {
				String stylesheet = (String) req.getAttribute("stylesheet");
				if (stylesheet == null) {
					stylesheet = wrapper.getStylesheet();
				}

				// A per-request stylesheet is read and compiled on every request, while the
				// default goes through the cached Templates; with neither, the buffered output is
				// sent unchanged.
				if (stylesheet != null) {
					Transformer trn = createTransformer(stylesheet);
					applyParameters(trn, req);
					wrapper.transform(trn);
					return;
				}
				Templates tpl = getTemplates();
				if (tpl != null) {
					Transformer trn = tpl.newTransformer();
					applyParameters(trn, req);
					wrapper.transform(trn);
					return;
				}
				wrapper.commitUnchanged();
				return;
			} catch (TransformerConfigurationException ex) {
				throw new ServletException(ex);
			}
		}
		fc.doFilter(req, res);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Synchronized so that concurrent first requests share a single compilation; a missing
	 * resource makes createTemplates throw FileNotFoundException, which reaches the container as
	 * an IOException.
	 */
	private synchronized Templates getTemplates() throws IOException, TransformerConfigurationException {
		if (defaultStylesheet == null) {
			return null;
		}

		if (templates == null) {
			templates = createTemplates(defaultStylesheet);
		}
		return templates;
	}

	private Templates createTemplates(String path) throws IOException, TransformerConfigurationException {
		InputStream in = context.getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		try {
			return trf.newTemplates(new StreamSource(in));
		} finally {
			in.close();
		}
	}

	private Transformer createTransformer(String path) throws IOException, TransformerConfigurationException {
		InputStream in = context.getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		try {
			return trf.newTransformer(new StreamSource(in));
		} finally {
			in.close();
		}
	}

	/**
	 * Passes noxml as the string "true" when that parameter is present, plus servlet-path,
	 * request-uri and, when the client sent it, the Referer header as stylesheet parameters.
	 */
	private void applyParameters(Transformer trn, ServletRequest req) {
		if (req.getParameter("noxml") != null) {
			trn.setParameter("noxml", "true");
		}
		if (req instanceof HttpServletRequest) {
			HttpServletRequest hreq = (HttpServletRequest) req;
			trn.setParameter("servlet-path", hreq.getServletPath());
			trn.setParameter("request-uri", hreq.getRequestURI());

			String referer = hreq.getHeader("Referer");
			if (referer != null) {
				trn.setParameter("referer", referer);
			}
		}
	}
}
