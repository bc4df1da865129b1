/*
 * Supplies the ContextAttributes implementation as a dynamic proxy: get wraps a ServletContext,
 * and each interface call becomes a getAttribute lookup. invoke takes the key from the first
 * argument, from one of two fixed method names, or from the return type's class name, and returns
 * the attribute as found.
 */
package gov.velvetro.controls.webapps.autotune;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

public class ContextAttributesProxy implements InvocationHandler {
    private final ServletContext servletContext;

    private ContextAttributesProxy(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * Any call with arguments uses the first argument's string as the key; for example,
     * getDbServer("main") reads the attribute "main". For no-argument methods args is null, so the
     * name-based branches below apply.
     */
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (args != null) {
            return servletContext.getAttribute(args[0].toString());
        }
        if ("getLogger".equals(method.getName())) {
            return servletContext.getAttribute("Logger");
        }
        if ("getParameters".equals(method.getName())) {
            return servletContext.getAttribute("Parameters");
        }
        // Nested types use Class.getName with '$', for example
        // "gov.velvetro.controls.webapps.autotune.SCLStateDevice$SCTime". A missing attribute yields
        // null.
        return servletContext.getAttribute(method.getReturnType().getName());
    }

    /**
     * Each call creates a new proxy bound to the given context. Lookups happen on every getter
     * call, so attributes set later are still seen.
     */
    public static ContextAttributes get(ServletContext servletContext) {
        return (ContextAttributes) Proxy.newProxyInstance(
            ContextAttributes.class.getClassLoader(), new Class[] { ContextAttributes.class},
            new ContextAttributesProxy(servletContext));
    }
}
