/*
 * Writes a diagnostic XML document describing a servlet or filter, its servlet context, the
 * current request and session, and the running JVM (loggers, system properties, environment,
 * memory and threads). Both doDump overloads write the same prologue through doHeader, then their
 * own configuration section, then hand off to doCommon, which writes all shared sections and
 * closes the root element. Leaf values go through simpleElement, which drops nulls, and
 * doResourcePaths walks the context's resource tree recursively. Output is written straight to the
 * given PrintWriter with no buffering of its own, so a failure part-way leaves a partial document.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import gov.velvetro.controls.db.CachedResultSet;

import java.io.PrintWriter;
import java.security.Principal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.logging.LogManager;

import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Only static members and a private constructor, so the class is used without creating instances.
 */
public class Dump {

    private Dump() {

    }

    /**
     * Opens the root dump element but never closes it; doCommon prints the matching end tag, so
     * each doDump must finish by calling doCommon.
     */
    private static void doHeader(PrintWriter out) {

        out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>");
        out.println("<?xml-stylesheet type=\"text/xml\" href=\"dump.xsl\"?>");
        out.println("<!DOCTYPE dump SYSTEM \"dump.dtd\">");

        out.println("<dump xmlns=\"http://controls.example/controls/Dump/\">");

    }

    /**
     * Generate an XML document for a servlet.
     */

    public static void doDump(PrintWriter out, Servlet servlet, HttpServletRequest request) {

        doHeader(out);

        // The trim is used only for the test, so blank or whitespace-only info is omitted, while
        // non-blank info is written untrimmed.
        if (servlet.getServletInfo().trim().length() > 0)
            simpleElement(out, "servlet-info", servlet.getServletInfo());

        final ServletConfig servletConfig = servlet.getServletConfig();

        out.println("<servlet-config>");

        simpleElement(out, "servlet-name", servletConfig.getServletName());
        simpleElement(out, "servlet-class", servlet.getClass().getName());

        // get the servlet initialization parameters
        out.println("<init-params>");
        // Each init parameter becomes an init-param with a name and a value child; a servlet with
        // no parameters yields an empty init-params element.
        for (String pn : Iterables.getStringIterable(servletConfig.getInitParameterNames())) {
            out.println("<init-param>");
            simpleElement(out, "param-name", pn);
            simpleElement(out, "param-value", servletConfig.getInitParameter(pn));
            out.println("</init-param>");
        }
        out.println("</init-params>");

        out.println("</servlet-config>");

        // This is the same context that servletConfig returns, so the context section matches the
        // configuration written above.
        doCommon(out, servlet.getServletConfig().getServletContext(), request);

    } // public static void doDump(PrintWriter out, Servlet servlet, HttpServletRequest request)

    /**
     * Generate an XML document for a filter
     */

    public static void doDump(PrintWriter out, AbstractFilter filter, HttpServletRequest request) {

        // Same layout as the servlet overload, except there is no info element and the section is
        // named filter-config.
        doHeader(out);

        // AbstractFilter.destroy sets its config to null, so this overload is meant to be called
        // only while the filter is in service.
        final FilterConfig filterConfig = filter.getFilterConfig();

        out.println("<filter-config>");

        simpleElement(out, "filter-name", filterConfig.getFilterName());
        simpleElement(out, "filter-class", filter.getClass().getName());

        // get the filter initialization parameters
        out.println("<init-params>");
        for (String pn : Iterables.getStringIterable(filterConfig.getInitParameterNames())) {
            out.println("<init-param>");
            simpleElement(out, "param-name", pn);
            simpleElement(out, "param-value", filterConfig.getInitParameter(pn));
            out.println("</init-param>");
        }
        out.println("</init-params>");

        out.println("</filter-config>");

        doCommon(out, filterConfig.getServletContext(), request);

    } // public static void doDump(PrintWriter out, AbstractFilter filter, HttpServletRequest request)

    /**
     * Generate an XML document for servlet context and servlet request
     * attributes.
     *
     * @see {@link javax.servlet.ServletContext}
     * @see {@link javax.servlet.ServletRequest}
     * @see {@link javax.servlet.http.HttpServletRequest}
     */

    private static void doCommon(PrintWriter out, ServletContext servletContext, HttpServletRequest request) {

        // start with the servlet attributes, since these are server-specific and will normally be the same
        // for each request
        // This is the servlet context, normally the same for every request.

        out.println("<servlet-context>");

        out.println("<attributes>");

        // For each context attribute, writes the name, the runtime class, then the value; an
        // Object[] attribute gives one attribute-value per element, anything else a single value
        // from toString. Null array elements produce no value element.
        for (String an : Iterables.getStringIterable(servletContext.getAttributeNames())) {
            out.println("<attribute>");
            simpleElement(out, "attribute-name", an);
            Object aval = servletContext.getAttribute(an);
            simpleElement(out, "attribute-class", aval.getClass().getName());
            if(aval instanceof Object[]) {
                for (Object av : (Object[]) aval)
                    simpleElement(out, "attribute-value", av);
            } else
                simpleElement(out, "attribute-value", aval);
            out.println("</attribute>");
        }

        out.println("</attributes>");

        out.println("<context-params>");
        for (String cpn : Iterables.getStringIterable(servletContext.getInitParameterNames())) {
            out.println("<context-param>");
            simpleElement(out, "param-name", cpn);
            simpleElement(out, "param-value", servletContext.getInitParameter(cpn));
            out.println("</context-param>");
        }
        out.println("</context-params>");

        simpleElement(out, "major-version", servletContext.getMajorVersion());
        simpleElement(out, "minor-version", servletContext.getMinorVersion());
        // getRealPath returns null when the container cannot map the path to the file system, in
        // which case simpleElement leaves out real-path entirely.
        simpleElement(out, "real-path", servletContext.getRealPath("/"));
        out.println("<resource-paths>");
        // Starting at the root, only leaf paths are written, so resource-paths is a flat list and
        // directory nesting shows only inside each full path.
        doResourcePaths(out, servletContext, "/");
        out.println("</resource-paths>");
        simpleElement(out, "server-info", servletContext.getServerInfo());
        simpleElement(out, "servlet-context-name", servletContext.getServletContextName());
        simpleElement(out, "context-path", servletContext.getContextPath());

        out.println("</servlet-context>");

        // done with servlet context, now go to the servlet request attributes.
        // This should be the same for the servlet and all filters uisng the same instance of the request.

        out.println("<request>");

        out.println("<servlet-request>");

        out.println("<attributes>");

        // Request attributes are written the same way as the context attributes above.
        for (String an : Iterables.getStringIterable(request.getAttributeNames())) {
            out.println("<attribute>");
            simpleElement(out, "attribute-name", an);
            Object aval = request.getAttribute(an);
            simpleElement(out, "attribute-class", aval.getClass().getName());
            if(aval instanceof Object[]) {
                for (Object av : (Object[]) aval)
                    simpleElement(out, "attribute-value", av);
            } else
                simpleElement(out, "attribute-value", aval);
            out.println("</attribute>");
        }

        out.println("</attributes>");

        simpleElement(out, "character-encoding", request.getCharacterEncoding());
        // getContentLength returns -1 when the length is unknown; because the boxed value is not
        // null, -1 is written rather than omitted.
        simpleElement(out, "content-length", request.getContentLength());
        simpleElement(out, "content-type", request.getContentType());
        // getDisplayName renders the locale name in the JVM's default locale, not in the client's
        // language.
        simpleElement(out, "preferred-locale", request.getLocale().getDisplayName());

        out.println("<locales>");
        for (Locale locale : Iterables.getLocaleIterable(request.getLocales()))
            simpleElement(out, "locale", locale.getDisplayName());
        out.println("</locales>");

        out.println("<req-parameters>");
        for (String rpn : Iterables.getStringIterable(request.getParameterNames())) {
            out.println("<req-parameter>");
            simpleElement(out, "req-param-name", rpn);
            // Each value of a repeated parameter gets its own element; a query of a=1&a=2 yields
            // one req-parameter for a with two req-param-value children.
            for(String rpv : request.getParameterValues(rpn))
                simpleElement(out, "req-param-value", rpv);
            out.println("</req-parameter>");
        }
        out.println("</req-parameters>");

        simpleElement(out, "protocol", request.getProtocol());
        simpleElement(out, "remote-address", request.getRemoteAddr());
        simpleElement(out, "remote-host", request.getRemoteHost());
        // Util.getHostName resolves the address on its own, alongside the container's
        // getRemoteHost written just above.
        simpleElement(out, "remote-host-name", Util.getHostName(request.getRemoteAddr()));
        simpleElement(out, "scheme", request.getScheme());
        simpleElement(out, "server-name", request.getServerName());
        simpleElement(out, "server-port", request.getServerPort());
        simpleElement(out, "secure", request.isSecure());

        out.println("</servlet-request>");

        // done with servlet request attributes, now go to HttpServletRequest attributes

        out.println("<http-servlet-request>");

        simpleElement(out, "auth-type", request.getAuthType());
        simpleElement(out, "context-path", request.getContextPath());

        out.println("<cookies>");
        // getCookies returns null rather than an empty array when the request has no cookies;
        // either way an empty cookies element is written.
        Cookie[] cookies = request.getCookies();
        if(cookies != null) {
            for (Cookie cookie : cookies) {
                out.println("<cookie>");
                simpleElement(out, "comment", cookie.getComment());
                simpleElement(out, "domain", cookie.getDomain());
                simpleElement(out, "max-age", cookie.getMaxAge());
                simpleElement(out, "name", cookie.getName());
                simpleElement(out, "path", cookie.getPath());
                simpleElement(out, "csecure", cookie.getSecure());
                simpleElement(out, "value", cookie.getValue());
                simpleElement(out, "version", cookie.getVersion());
                out.println("</cookie>");
            }
        }
        out.println("</cookies>");

        out.println("<headers>");
        // A header sent more than once is listed once by name, with one header-value per
        // occurrence from getHeaders.
        for (String hn : Iterables.getStringIterable(request.getHeaderNames())) {
            out.println("<header>");
            simpleElement(out, "header-name", hn);
            for (String hv : Iterables.getStringIterable(request.getHeaders(hn)))
                simpleElement(out, "header-value", hv);
            out.println("</header>");
        }
        out.println("</headers>");

        simpleElement(out, "method", request.getMethod());
        simpleElement(out, "path-info", request.getPathInfo());
        simpleElement(out, "path-translated", request.getPathTranslated());
        simpleElement(out, "query-string", request.getQueryString());
        simpleElement(out, "remote-user", request.getRemoteUser());
        simpleElement(out, "requested-session-id", request.getRequestedSessionId());
        simpleElement(out, "request-uri", request.getRequestURI());
        simpleElement(out, "request-url", request.getRequestURL());
        simpleElement(out, "servlet-path", request.getServletPath());

        out.println("<session>");
        // getSession(false) never creates a session, so the dump does not start one; with no
        // session, an empty session element is written.
        HttpSession session = request.getSession(false);
        if(session != null) {
            // Calls on an invalidated session throw IllegalStateException; the catch stops session
            // reporting at that point and keeps whatever was already written.
            try {
                out.println("<attributes>");
                for (String san : Iterables.getStringIterable(session.getAttributeNames())) {
                    out.println("<attribute>");
                    simpleElement(out, "attribute-name", san);
                    Object sav = session.getAttribute(san);
                    simpleElement(out, "attribute-class", sav.getClass().getName());
                    if(sav instanceof Object[]) {
                        final Object[] aVals = (Object[]) sav;
                        for (Object aVal : aVals)
                            simpleElement(out, "attribute-value", aVal);
                    } else
                        simpleElement(out, "attribute-value", sav);
                    out.println("</attribute>");
                }
                out.println("</attributes>");
                // Pattern with milliseconds and a numeric zone offset such as +0000, in the JVM's
                // default time zone.
                final Format df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
                simpleElement(out, "creation-time", df.format(new Date(session.getCreationTime())));
                simpleElement(out, "id", session.getId());
                simpleElement(out, "last-access-time", df.format(new Date(session.getLastAccessedTime())));
                // The interval is in seconds; a negative value means the session never times out.
                simpleElement(out, "max-inactive-interval", session.getMaxInactiveInterval());
                simpleElement(out, "is-new", session.isNew());
            } catch (IllegalStateException e) {
                // the session was invalidated; nothing more to report
            }
        }
        out.println("</session>");

        // Present only when the request is authenticated; user-principal is the principal's
        // toString form.
        Principal pal = request.getUserPrincipal();
        if(pal != null) {
            out.println("<principal>");
            simpleElement(out, "user-name", pal.getName());
            simpleElement(out, "user-class", pal.getClass().getName());
            simpleElement(out, "user-principal", pal);
            out.println("</principal>");
        }

        simpleElement(out, "is-requested-session-id-from-cookie", request.isRequestedSessionIdFromCookie());
        simpleElement(out, "is-requested-session-id-from-url", request.isRequestedSessionIdFromURL());
        simpleElement(out, "is-requested-session-id-valid", request.isRequestedSessionIdValid());

        out.println("</http-servlet-request>");

        out.println("</request>");

        out.println("<loggers>");
        // Names of all loggers currently registered with the global LogManager.
        for (Object loggerName : Iterables.getIterable(LogManager.getLogManager().getLoggerNames()))
            simpleElement(out, "logger", loggerName);
        out.println("</loggers>");

        out.println("<properties>");
        // stringPropertyNames covers only entries whose key and value are both Strings, so any
        // other system properties are left out.
        for (String spn : System.getProperties().stringPropertyNames()) {
            out.println("<property>");
            simpleElement(out, "property-name", spn);
            simpleElement(out, "property-value", System.getProperty(spn));
            out.println("</property>");
        }
        out.println("</properties>");

        out.println("<environment>");
        // getenv() gives an unmodifiable map of the process environment; each variable becomes an
        // env element.
        for (String envName : System.getenv().keySet()) {
            out.println("<env>");
            simpleElement(out, "env-name", envName);
            simpleElement(out, "env-value", System.getenv(envName));
            out.println("</env>");
        }
        out.println("</environment>");

        // The pattern groups thousands and drops fractions; with a default locale that uses
        // commas, 1048576 bytes prints as 1,048,576.
        final Format nf = new DecimalFormat("#,##0");
        out.println("<miscellaneous>");
        out.println("<misc>");
        simpleElement(out, "misc-name", "availableProcessors");
        // A plain int, so it is not passed through nf.
        simpleElement(out, "misc-value", Runtime.getRuntime().availableProcessors());
        out.println("</misc>");
        out.println("<misc>");
        simpleElement(out, "misc-name", "freeMemory");
        simpleElement(out, "misc-value", nf.format(Runtime.getRuntime().freeMemory()));
        out.println("</misc>");
        out.println("<misc>");
        simpleElement(out, "misc-name", "totalMemory");
        simpleElement(out, "misc-value", nf.format(Runtime.getRuntime().totalMemory()));
        out.println("</misc>");
        out.println("<misc>");
        simpleElement(out, "misc-name", "maxMemory");
        simpleElement(out, "misc-value", nf.format(Runtime.getRuntime().maxMemory()));
        out.println("</misc>");
        out.println("</miscellaneous>");

        out.println("<threads>");

        // getAllStackTraces takes a snapshot of live threads; each stack is then read again
        // through getStackTrace, so a thread can have moved on or ended since the snapshot.
        for(Thread t : Thread.getAllStackTraces().keySet()) {
            out.println("<thread>");
            simpleElement(out, "thread-id", t.getId());
            simpleElement(out, "thread-name", t.getName());
            simpleElement(out, "thread-priority", t.getPriority());
            simpleElement(out, "thread-state", t.getState());
            simpleElement(out, "thread-group", t.getThreadGroup().getName());
            simpleElement(out, "thread-alive", t.isAlive());
            simpleElement(out, "thread-daemon", t.isDaemon());
            simpleElement(out, "thread-interrupted", t.isInterrupted());

            out.println("<thread-stack>");
            for(StackTraceElement s : t.getStackTrace()) {
                out.println("<stack-element>");
                simpleElement(out, "element-classname", s.getClassName());
                simpleElement(out, "element-methodname", s.getMethodName());
                simpleElement(out, "element-filename", s.getFileName());
                // getLineNumber is negative when the line is unknown and -2 for native methods.
                simpleElement(out, "element-linenumber", s.getLineNumber());
                simpleElement(out, "element-isnative", s.isNativeMethod());
                out.println("</stack-element>");
            }
            out.println("</thread-stack>");

            out.println("</thread>");
        }

        out.println("</threads>");

        // Closes the root element that doHeader opened.
        out.println("</dump>");

    } // private static void doCommon(PrintWriter out, ServletContext servletContext, HttpServletRequest request)

    /**
     * Generate a list of resource paths for a servlet context
     *
     * @param out serlvet response <code>PrinterWriter</code>
     * @param servletContext servlet context to be dumped
     * @param path resource root path
     */

    private static void doResourcePaths(PrintWriter out, ServletContext servletContext, String path) {

        // getResourcePaths returns null when nothing lies under the path; directory entries end
        // with "/" and are descended, other entries are written as leaves.
        Set paths = servletContext.getResourcePaths(path);
        if(paths != null) {
            for (String rp : (Set<String>) paths) {
                if (rp.endsWith("/")) {
                    // Directories ending in /tomcatroot/ or /CVS/ are skipped along with
                    // everything below them; for example /WEB-INF/ is descended and /index.html is
                    // written.
                    if(!rp.endsWith("/tomcatroot/") && !rp.endsWith("/CVS/"))
                        doResourcePaths(out, servletContext, rp);
                } else
                    simpleElement(out, "resource-path", rp);
            }
        }
    }

    /**
     * Output an XML <em>element</em> with the specified name and the
     * <em>string value</em> value between the start and end tags if not null.
     */

    private static void simpleElement(PrintWriter out, String name, Object value) {
        // A null value produces no element at all, not an empty tag; otherwise the value's
        // toString is passed through CachedResultSet.toCDATA and placed between the start and end
        // tags.
        if(value != null)
            out.println("<" + name + ">" + CachedResultSet.toCDATA(value.toString()) + "</" + name + ">");
    }
}
