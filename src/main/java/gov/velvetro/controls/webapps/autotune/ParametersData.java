/*
 * Backs a dynamic proxy for an interface of parameter getters, answering each getter from a cache
 * loaded from the autotune parameter tables. The constructor resolves the beam name to its id,
 * then getCache reads beam 0's rows as defaults, lays the beam's own rows over them, and converts
 * each string to the getter's return type through getValue. invoke only looks the method name up
 * in the cache, so refresh can rebuild it without holding the lock and then swap it in under the
 * monitor.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ParametersData implements InvocationHandler
{
	private final Class<?> xface;
	private final DirectServer server;
	private final String beamName;
	private final int beamId;
	/**
	 * Not final because refresh replaces the whole map; the swap and every lookup in invoke
	 * synchronize on this.
	 */
	private Map<String,Object> cache;
	
	private static Class<?> getWrapper(Class<?> cls)
	{
		if ( cls.isPrimitive() )
		{
			if ( cls == boolean.class )return Boolean.class;
			if ( cls == char.class )return Character.class;
			if ( cls == byte.class )return Byte.class;
			if ( cls == short.class )return Short.class;
			if ( cls == int.class )return Integer.class;
			if ( cls == long.class )return Long.class;
			if ( cls == float.class )return Float.class;
			if ( cls == double.class )return Double.class;
			if ( cls == void.class )return Void.class;
		}
		return cls;
	}
	
	private static int getBeamId(DirectServer server, String beamName) throws SQLException
	{
		final Connection conn = server.getConnection("AUTOTU", null);
		try
		{
			final PreparedStatement stmt = conn.prepareStatement(
					"SELECT beam_id FROM postgres.autotune2_beam WHERE beam_name = ?");
			stmt.setString(1, beamName);
			final ResultSet rs = stmt.executeQuery();
			// An unknown beam name fails here; if several rows match, only the first is used.
			if ( !rs.next() )throw new IllegalArgumentException("Invalid beam name: " + beamName);
			return rs.getInt(1);
		}
		finally { conn.close(); }
	}
		
	private static Map<String, String> getParameterMap(DirectServer server, int beamId) throws SQLException
	{
		final Map<String,String> map = new HashMap<String,String>();
		final Connection conn = server.getConnection("AUTOTU", null);
		try
		{
			final PreparedStatement stmt = conn.prepareStatement("SELECT rtrim(name), rtrim(value) FROM postgres.autotune2_params WHERE beam_id = ?");
			stmt.setInt(1, beamId);
			final ResultSet rs = stmt.executeQuery();
			while ( rs.next() )
			{
				final String name = rs.getString(1);
				final String value = rs.getString(2);
				// Keys are stored as getter names, e.g. a row named "gain" becomes "getGain", so
				// getValue can look them up directly by Method name.
				map.put("get"+name.substring(0,1).toUpperCase()+name.substring(1), value);
			}
			return map;
		}
		finally { conn.close(); }
	}
	
	private static Object getValue(Map<String,String> map, Method m) throws ReflectiveOperationException
	{
		final String methodName = m.getName();
		// A getter with no row at all aborts the whole cache load, while a row whose value is SQL
		// NULL yields a null value.
		if ( !map.containsKey(methodName) )throw new NoSuchMethodException(methodName);
		
		final String str = map.get(methodName);
		if ( str == null )return null;
		if ( m.getReturnType() == String.class )return str;
		
		final Class<?> wrapper = getWrapper(m.getReturnType());
		try {
			// decode accepts radix prefixes, e.g. Integer.decode("0x10") gives 16; wrappers
			// without decode, such as Double or Boolean, fall through to valueOf.
			final Method decode = wrapper.getMethod("decode", String.class);
			return decode.invoke(null, str);
		}
		catch ( NoSuchMethodException ex )
		{
			final Method valueOf = wrapper.getMethod("valueOf", String.class);
			return valueOf.invoke(null, str);
		}
	}
	
	public ParametersData(Class<?> xface, DirectServer server, String beamName) throws SQLException, ReflectiveOperationException
	{
		this.xface = xface;
		this.server = server;
		this.beamName = beamName;
		// beamId must be set before getCache runs, since getCache reads it along with xface,
		// server and beamName.
		this.beamId = getBeamId(server, beamName);
		this.cache = getCache();
	}
	
	public void refresh() throws ReflectiveOperationException, SQLException
	{
		// The new map is built outside the lock so invoke callers are not held up by the queries;
		// if loading throws, the old cache stays in place.
		final Map<String,Object> newCache = getCache();
		synchronized (this)
		{
			this.cache = newCache;
		}
	}
	
	@Override public synchronized Object invoke(Object proxy, Method method, Object[] args)
	{
		// Arguments are ignored, and a name that is not in the cache yields null.
		return cache.get(method.getName());
	}
	
	@SuppressWarnings("unchecked")
	private final Map<String,Object> getCache() throws SQLException, ReflectiveOperationException
	{
		Map<String,String> strings = getParameterMap(server, 0);
		// putAll lets the beam's own rows replace beam 0's rows of the same name.
		strings.putAll(getParameterMap(server, beamId));
		final Map<String,Object> cache = new HashMap<String,Object>();
		cache.put("getBeamName", beamName);
		cache.put("getBeamId", beamId);
		for ( Method m : xface.getMethods() )
		{
			final String methodName = m.getName();
			// These two values come from the constructor, not from the tables.
			if ( "getBeamName".equals(methodName) || "getBeamId".equals(methodName) )continue;
			cache.put(methodName, getValue(strings, m));
		}
		return cache;
	}
}
