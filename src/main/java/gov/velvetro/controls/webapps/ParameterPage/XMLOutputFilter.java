/*
 * Turns XML replies into HTML. Unless the request carries xml=true, the response is wrapped. When
 * the servlet declares "text/xml", the wrapper reports "text/html" instead and collects every
 * written byte in memory. Closing that buffer runs the bytes through an XSLT Transformer built
 * from the xslt_url init parameter and writes the result to the real response stream. One
 * Transformer is cached per filter instance and shared by all requests, so both its creation and
 * each transform happen while holding the filter's own lock.
 */
package gov.velvetro.controls.webapps.ParameterPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/*
 ** XMLOutputFilter.java:
 **
 ** This filter will change the content type of out going response
 **  from "text/xml" to "text/html"
 ** Using xslt file, as provided by filter init parameter 'xslt_url'
 ** it will convert the response xml to html page.
 **
 */

public class XMLOutputFilter implements Filter {

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
        throws IOException, ServletException
    {
        // The stylesheet is compiled on the first request, and on every request when the reload
        // init parameter is "true". A failure is only printed, leaving the previous Transformer in
        // place (null the first time).
        synchronized (this) {
            if (tr == null || "true".equals(filterConfig.getInitParameter("reload"))) {
                try {
                    tr = TransformerFactory.newInstance().newTransformer(
                        new StreamSource(filterConfig.getInitParameter("xslt_url")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		
        Throwable problem = null;
        try {
            // A request with xml=true skips the wrapper and gets the servlet's XML unchanged.
            if ("true".equals(req.getParameter("xml"))) {
                    chain.doFilter(req, res);
            } else {
                ResponseWrapper wres = new ResponseWrapper((HttpServletResponse) res);
                chain.doFilter(req, wres);
                // If the servlet wrote XML but never closed the stream, the filter closes it here
                // so the transform still runs. After a close, mySOS is null and closed is true, so
                // this step does nothing.
                if (wres.myResponce && wres.mySOS != null && ! wres.closed) {
                    wres.mySOS.close();
                }
            }
        } catch(Throwable t) {
            // Every Throwable is printed and then rethrown. ServletException and IOException pass
            // through unchanged; anything else is wrapped in a ServletException.
            problem = t;
            t.printStackTrace();
        }

        if (problem != null) {
            if (problem instanceof ServletException) 
                throw (ServletException) problem;
            if (problem instanceof IOException) 
                throw (IOException) problem;
            throw new ServletException(problem);
        }
    }

    /*
    ** Other methods to configure and to use filter configuaration
    */
		
    private FilterConfig filterConfig = null;

    public FilterConfig getFilterConfig() {
            return (this.filterConfig);
    }

    public void setFilterConfig(FilterConfig filterConfig) {
            this.filterConfig = filterConfig;
    }

    public void destroy() {
            // Dropping the Transformer makes the next doFilter call compile the stylesheet again.
            tr = null;
    }

    private Transformer tr = null;
    private static final boolean debug = false;

    /**
     * Stores the configuration from which doFilter reads xslt_url and reload on each request.
     */
    public void init(FilterConfig filterConfig) {
            this.filterConfig = filterConfig;
    }

    public String toString() {
        if (filterConfig == null) return("XMLOutputFilter()");
        StringBuffer sb = new StringBuffer("XMLOutputFilter(");
        sb.append(filterConfig).append(")");
        return (sb.toString());
    }

    public void log(String msg) {
        filterConfig.getServletContext().log(msg);
    }
	
    class ResponseWrapper extends HttpServletResponseWrapper {

            public ResponseWrapper(HttpServletResponse resp) {
                    super(resp);
            }

            private boolean myResponce = false;

            public void setContentType(String contentType) {
                    // Only the exact trimmed value "text/xml" is intercepted; "text/xml;
                    // charset=UTF-8" passes through unchanged. getOutputStream and getWriter test
                    // this flag, so the type must be set before either is called for the output to
                    // be captured.
                    myResponce = "text/xml".equals(contentType.trim());
                    if (myResponce) {
                        super.setContentType("text/html");
                    } else {
                        super.setContentType(contentType);
                    }
            }

            private ServletOutputStream getSuperOutputStream() throws IOException {
                return super.getOutputStream();
            }

            public ServletOutputStream getOutputStream() throws IOException {
                if (!myResponce) {
                    return super.getOutputStream();
                }
                // One buffer per response is shared by getOutputStream and getWriter until close
                // clears it.
                if (mySOS == null) {
                    mySOS = new MySOS();
                }
                return mySOS;
            }

            public PrintWriter getWriter() throws IOException {
                if (!myResponce) {
                    return super.getWriter();
                }
                if (mySOS == null) {
                    mySOS = new MySOS();
                }
                // Each call builds a new PrintWriter over the buffer. Text written through it
                // reaches the buffer only once that writer is flushed or closed.
                return new PrintWriter(mySOS);
            }

            private MySOS mySOS = null;
            private boolean closed = false;

            private class MySOS extends ServletOutputStream {
                ByteArrayOutputStream baos = null;

                public MySOS() {
                    baos = new ByteArrayOutputStream();
                }

                /**
                 * Only the single-byte write is overridden, so array writes go through
                 * OutputStream's default byte-by-byte loop into the same buffer.
                 */
                public void write(int b) throws IOException {
                    baos.write(b);
                }

                public void close() throws IOException {
                    baos.close();
                    // Close performs the conversion: the collected bytes are the XSLT source and
                    // the wrapped response's stream is the result. This runs under the filter's
                    // lock because the cached Transformer is shared. A TransformerException is
                    // printed, not rethrown, and the real stream is still closed.
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    OutputStream sfniter = null;
                    try {
                        synchronized (XMLOutputFilter.this) {
                            tr.transform(new StreamSource(bais), 
                                new StreamResult(sfniter = getSuperOutputStream()));
                        }
                    } catch (TransformerException ex) {
                        ex.printStackTrace();
                    }
                    bais.close();
                    baos = null;
                    bais = null;
                    super.flush();
                    sfniter.close();
                    sfniter = null;
                    // Clearing mySOS and setting closed keeps doFilter from closing a second time;
                    // a later getOutputStream would start a new buffer.
                    mySOS = null;
                    closed = true;
                    return ;
                }
            }
    }

}
