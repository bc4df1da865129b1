package gov.velvetro.controls.applications.autotune.tables;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Weakly bind event listener to some event source. This will allow swing
 * components like JComponent to be GC'd while still being attached to an event
 * source. Once the listener has been GC'd, the next event passed to the proxy
 * invokes the cleanup callback, giving it the option of removing the proxy
 * from the event source.
 */
public class WeakEventListener {
	private final WeakReference<Object> weakListener;

	private final Cleanup cleanup;

	private final Object proxyInstance;

	private static final Method equals;
	private static final Method hashCode;
	private static final Method toString;

	static {
		try {
			final Class<Object> c = Object.class;
			equals = c.getMethod("equals", c);
			hashCode = c.getMethod("hashCode");
			toString = c.getMethod("toString");
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Cleanup {
		void cleanup(Object proxy);
	}

	public static Object getListenerProxy(Object listener, Cleanup cleanup) {
		return new WeakEventListener(listener, cleanup).proxyInstance;
	}

	private static Class<?>[] getPublicInterfaces(Class<?> type) {
		List<Class<?>> queue = new LinkedList<Class<?>>();
		for (Class<?> thisClass = type; thisClass != null; thisClass = thisClass
				.getSuperclass()) {
			Collections.addAll(queue, thisClass.getInterfaces());
		}
		Collection<Class<?>> result = new LinkedHashSet<Class<?>>();
		while (!queue.isEmpty()) {
			Class<?> next = queue.remove(0);
			Collections.addAll(queue, next.getInterfaces());
			if (!Modifier.isPublic(next.getModifiers()))
				continue;
			result.add(next);
		}
		return result.toArray(new Class[0]);
	}

	/**
	 * Weakly bind <code>listener</code> to the current event source.
	 *
	 * @param listener
	 *            the event listener to weakly bind.
	 * @param cleanup
	 *            the callback notified once the listener has been GC'd.
	 */
	private WeakEventListener(Object listener, Cleanup cleanup) {
		weakListener = new WeakReference<Object>(listener);
		this.cleanup = cleanup;
		proxyInstance = Proxy.newProxyInstance(listener.getClass()
				.getClassLoader(), getPublicInterfaces(listener.getClass()),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method,
							Object[] args) throws Throwable {
						return doInvoke(proxy, method, args);
					}
				});

	}

	private Object doInvoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (this.equals.equals(method)) {
			return proxy == args[0];
		} else if (this.hashCode.equals(method)) {
			return System.identityHashCode(proxy);
		} else if (this.toString.equals(method)) {
			return proxy.getClass().getName() + '@'
					+ Integer.toHexString(System.identityHashCode(proxy));
		} else {
			Object listener = weakListener.get();
			if (listener == null) {
				cleanup.cleanup(proxy);
				return null;
			} else {
				try {
					return method.invoke(listener, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
