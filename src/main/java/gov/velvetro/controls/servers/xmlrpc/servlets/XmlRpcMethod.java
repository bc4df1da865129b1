/*
 * Describes the methods a handler class exposes over XML-RPC. A public method qualifies when its
 * name starts with the XMLRPC_ prefix and its return type and every parameter type appear in a
 * Java-to-XML-RPC type table. getXmlRpcMethods wraps each qualifying method, strips the prefix
 * from its name and gives it default descriptions. The setters let documentation text replace
 * those defaults, and getSignature gives a lookup key.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")

class XmlRpcMethod
{
	Method method;
	String methodName;
	String methodDesc;
	String[] paramTypes;
	String[] paramDesc;
	String returnType;
	String returnDesc;

	final static String XmlRpcMethodPrefix = "XMLRPC_";
	/**
	 * Maps each supported Java type to its XML-RPC name. Primitive and boxed forms share a name,
	 * so int and Integer give the same signature. An unlisted type, void included, has no entry,
	 * so a void method is never accepted.
	 */
	static HashMap<Class,String> typeConvert;

	static
	{
		typeConvert = new HashMap<Class,String>();

		typeConvert.put(int.class,"int");
		typeConvert.put(Integer.class,"int");
		typeConvert.put(double.class,"double");
		typeConvert.put(Double.class,"double");
		typeConvert.put(boolean.class,"boolean");
		typeConvert.put(Boolean.class,"boolean");
		typeConvert.put(String.class,"string");
		typeConvert.put(Date.class,"dateTime.iso8601");
		typeConvert.put(Hashtable.class,"struct");
		typeConvert.put(Vector.class,"array");
		typeConvert.put(byte[].class,"base64");
	}

	/**
	 * Only called from getXmlRpcMethods after isValidXmlRpcMethod passed, so the name carries the
	 * prefix and every type converts to a non-null name.
	 */
	private XmlRpcMethod(Method method)
	{
		Class[] methodParamTypes;

		this.method = method;
		// Drops the seven-character prefix, so XMLRPC_add becomes add.
		methodName = method.getName().substring(XmlRpcMethodPrefix.length());
		methodDesc = methodName;
		methodParamTypes = method.getParameterTypes();
		paramTypes = new String[methodParamTypes.length];
		paramDesc = new String[paramTypes.length];
		for (int i=0; i<paramTypes.length; i++)
		{
			paramTypes[i] = getXmlRpcTypeName(methodParamTypes[i]);
			paramDesc[i] = "Parameter " + (i+1);
		}
		returnType = getXmlRpcTypeName(method.getReturnType());
		returnDesc = "Return value";
	}

	/**
	 * Returns null for any unlisted class, and the validity check rejects the method on that null.
	 */
	public static String getXmlRpcTypeName(Class javaType)
	{
		return typeConvert.get(javaType);
	}

	public String getName()
	{
		return methodName;
	}

	public String getDesc()
	{
		return methodDesc;
	}

	/**
	 * A null desc, as from an XML entry without that child, keeps the current text, so the
	 * defaults survive partial documentation.
	 */
	void setDesc(String desc)
	{
		if (desc != null)
		{
			methodDesc = desc;
		}
	}

	public int getParamCount()
	{
		return paramTypes.length;
	}

	public String getParamType(int paramNum)
	{
		return paramTypes[paramNum];
	}

	public String getParamDesc(int paramNum)
	{
		return paramDesc[paramNum];
	}

	/**
	 * paramNum is zero-based and must be below getParamCount, or the array access throws.
	 */
	void setParamDesc(int paramNum, String desc)
	{
		if (desc != null)
		{
			paramDesc[paramNum] = desc;
		}
	}

	public String getReturnType()
	{
		return returnType;
	}

	public String getReturnDesc()
	{
		return returnDesc;
	}

	void setReturnDesc(String desc)
	{
		if (desc != null)
		{
			returnDesc = desc;
		}
	}

	/**
	 * Joins with no separators, so int add(int, int) gives "intaddintint". XmlRpcServletDoc builds
	 * the same string from its XML to find the method.
	 */
	public String getSignature()
	{
		StringBuffer sb = new StringBuffer(returnType);
		sb.append(methodName);
		for (int i=0; i<paramTypes.length; i++)
		{
			sb.append(paramTypes[i]);
		}
		return sb.toString();
	}

	/**
	 * Readable form used as the HTML synopsis, for example "int add(int, int)".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(returnType);

		sb.append(" ");
		sb.append(methodName);
		sb.append("(");
		for (int i=0; i<paramTypes.length; i++)
		{
			sb.append(paramTypes[i]);
			if (i < paramTypes.length-1)
			{
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public static String getMethodPrefix()
	{
		return XmlRpcMethodPrefix;
	}

	public static boolean isValidXmlRpcMethodName(Method method)
	{
		return method.getName().startsWith(XmlRpcMethodPrefix);
	}

	public static boolean isValidXmlRpcMethod(Method method)
	{
		Class[] paramTypes;

		if (!isValidXmlRpcMethodName(method))
		{
			return false;
		}
		if (getXmlRpcTypeName(method.getReturnType()) == null)
		{
			return false;
		}
		paramTypes = method.getParameterTypes();
		for (int i=0; i<paramTypes.length; i++)
		{
			if (getXmlRpcTypeName(paramTypes[i]) == null)
			{
				return false;
			}
		}
		return true;
	}

	String getReturnTypeName()
	{
		return getXmlRpcTypeName(method.getReturnType());
	}

	/**
	 * Class.getMethods lists public methods only, inherited ones included, in no guaranteed order,
	 * and the result keeps that order.
	 */
	public static XmlRpcMethod[] getXmlRpcMethods(Class clazz)
	{
		Method[] methods = clazz.getMethods();
		ArrayList xmlrpcMethodList = new ArrayList(methods.length);

		for (int i=0; i<methods.length; i++)
		{
			if (isValidXmlRpcMethod(methods[i]))
			{
				xmlrpcMethodList.add(new XmlRpcMethod(methods[i]));
			}
		}
		return (XmlRpcMethod[])xmlrpcMethodList.toArray(new XmlRpcMethod[xmlrpcMethodList.size()]);
	}
}
