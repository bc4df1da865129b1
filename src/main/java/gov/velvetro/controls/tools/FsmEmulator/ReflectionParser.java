/*
 * Evaluates call text made of a class name, an optional brace-enclosed constructor argument list
 * and dot-chained method calls or field reads, and resolves each part through Java reflection.
 * parseText flattens the text into an array of names, counts and argument pairs. getFunctionValue
 * walks that array to build or reuse a target object, invokes each link, and has getMethodResult
 * wrap the final value as a matrix ExpressionObject. Argument values come from the entry maps or
 * numeric literals, and their type words pick both the parameter class and the converted Java
 * value. Classes, built objects and failed class names are cached per instance, while execute runs
 * fsm globals held in the shared global map.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReflectionParser
{
	/**
	 * Type words recognised in argument text. getIndex matches by startsWith in this order, so
	 * "String[" must come before "String". Each position lines up with CLASS_TYPES and with the
	 * value table in getMethodValue.
	 */
	public static final String CLASS_NAMES[] =
	{
		"boolean", "byte", "short", "int", "long", "float", "double",
		"Boolean", "Byte", "Short", "Integer", "Long", "Float", "Double",
		"S[", "I[", "L[", "F[", "D[",
		"String[", "String",
		"Object"
	};

	/**
	 * Parameter classes parallel to CLASS_NAMES. The null under "Object" makes getMethodClass fall
	 * back to the class of the argument's value.
	 */
	public static final Class CLASS_TYPES[] =
	{
		boolean.class, byte.class, short.class, int.class, long.class, float.class, double.class,
		Boolean.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
		short[].class, int[].class, long[].class, float[].class, double[].class,
		String[].class, String.class,
		null
	};

	/**
	 * Constructed objects keyed by getKey, so a constructor with the same class and the same
	 * argument values runs once and its instance is reused.
	 */
	HashMap cObjects = new HashMap();
	/**
	 * Resolved classes keyed by the name exactly as written in the call text.
	 */
	HashMap cClasses = new HashMap();
	HashMap global = null;
	/**
	 * Package or path prefixes, tried in the order added, when a bare class name fails to load.
	 */
	Vector includes = new Vector();
	/**
	 * Names that failed every lookup; getClass rejects them at once on later calls, and clear does
	 * not empty this list.
	 */
	Vector invalids = new Vector();

	public ReflectionParser(HashMap global)
	{
		this.global = global;
	}

	public boolean isGlobal(String vName)
	{
		return this.global.containsKey(FsmDefinitions.getGlobalKey(vName));
	}

	// Clear the cache
	public void clear()
	{
		cObjects.clear(); cClasses.clear();
	}

	// Execute call to an fsm global
	public ExpressionObject execute(boolean solve,
		String vName, HashMap [] entries)
		throws Exception
	{
		try
		{
			// The function and its parameter names both come from the global key of vName. Each
			// parameter is looked up in the entries and then renamed by position to x.1, x.2 and
			// so on, which are the names the function receives.
			FsmFunction func = (FsmFunction)global.get(FsmDefinitions.getGlobalKey(vName));
			String names [] = FsmDefinitions.getGlobalVar(vName);
			ExpressionObject values [] = new ExpressionObject[names.length];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = (ExpressionObject)getValue(entries, names[i]);
				names[i] = "x." + (i + 1);
			}

			// The same FsmFunction instance is fetched from the shared map on every call, so it is
			// reset and handed the current global map before each run.
			func.reset();

			func.setGlobal(this.global);

			return (ExpressionObject)func.execute(solve, false, names, values);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// Parse for hex string
	private double digit(String data)
		throws Exception
	{
		try
		{
			// A "0x" prefix selects hex conversion of the rest, so "0x1F" passes "1F". Any other
			// text must parse as a decimal double, or the exception propagates.
			return data.startsWith("0x") ?
				Conversions.convertStringToHexDouble(data.substring(2).trim()) :
				Double.parseDouble(data);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// Find function
	public static boolean isFunction(String str)
	{
		// A name counts as a call when it contains an opening brace anywhere, e.g. "Foo{int 3}".
		return (str != null && str.indexOf("{") != -1);
	}

	// Get the variable names 
	public static String[] getVariableNames(String vNames[])
	{
		String vars[] = new String[vNames.length];
		for (int i = 0; i < vars.length; i++)
		{
			boolean found = false;
			vars[i] = vNames[i];
			// Only the first matching prefix in CLASS_NAMES order is removed, so "I[data" becomes
			// "data". Names with no type prefix are copied unchanged.
			for (int j = 0; !found && j < CLASS_NAMES.length; j++)
			{
				found = vars[i].startsWith(CLASS_NAMES[j]);
				vars[i] = found ? vars[i].substring(CLASS_NAMES[j].length()) : vars[i];
			}
		}
		return vars;
	}

	// Get function value
	public ExpressionObject getFunctionValue(String funcName, HashMap [] entries)
		throws Exception
	{
		Object data [];
		Object value = null;

		try
		{
			// Parse the function call 
			data = parseText(funcName, entries);

			// Get the main class and any static constructor args
			String strType = (String)data[0];
			// data holds the class name, then the constructor argument count (-1 when no braces
			// were given), then the number of chained links. After those come a type and value
			// string pair per constructor argument, then for each link its name, its count and its
			// pairs.
			Class clazz = getClass(strType, entries);

			// Get constructors
			boolean noBraces = ((Integer)data[1]).intValue() == -1;
			// Without braces no constructor runs: args becomes 0 and value keeps whatever the
			// entries hold under the class name, possibly null for static use.
			int args = Math.max(((Integer)data[1]).intValue(), 0);
			int chains = ((Integer)data[2]).intValue();
			Class clazzes [] = new Class[args];
			Object objs [] = new Object[args];

			// If an entry of this name wraps a Java object, that object is the starting target;
			// otherwise value stays null unless a constructor runs.
			value = this.getObject(strType, entries);
			for (int i = 0; i < args; i++)
			{
				String vName = (String)data[3 + (2 * i) + 0];
				String vVal = (String)data[3 + (2 * i) + 1];
				clazzes[i] = (Class)getMethodClass(vName, vVal, entries);
				objs[i] = getMethodValue(vName, vVal, entries);
			}

			// Check cache for constructor object
			if (!noBraces && cObjects.containsKey(getKey(args, data, entries)))
			{
				value = cObjects.get(getKey(args, data, entries));
			}
			else
			if (!noBraces)
			{
				value = clazz.getConstructor(clazzes).newInstance(objs);

				// Update cObject
				cObjects.put(getKey(args, data, entries), value);
			}

			// Invoke other methods
			int offset = 0;
			// Each link reads its name and count at 3 + 2*args + offset, followed by its argument
			// pairs. offset then advances by 2 plus twice the link's argument count, so a link
			// with two arguments moves it by 6.
			for (int i = 0; i < chains; i++)
			{
				Method method = null;
				Field field = null;
				String methodName = (String)data[3 + offset + (2 * args) + 0];
				int methodArgs = ((Integer)data[3 + offset + (2 * args) + 1]).intValue();
				noBraces = methodArgs == -1;
				methodArgs = Math.max(methodArgs, 0);
				Class clazzes_1 [] = new Class[methodArgs];
				Object objs_1 [] = new Object[methodArgs];

				// Setup arguments
				for (int z = 0; z < methodArgs; z++)
				{
					int ioffs = 3 + offset + (2 * args) + 2 + (2 * z);
					String vName = (String)data[ioffs + 0];
					String vVal = (String)data[ioffs + 1];
					clazzes_1[z] = (Class)getMethodClass(vName, vVal, entries);
					objs_1[z] = getMethodValue(vName, vVal, entries);
				}

				// Get method or field
				method = noBraces ? null : getMethod(value == null ? clazz : value.getClass(), methodName, clazzes_1);
				field = noBraces ? (value == null ? clazz.getField(methodName) : value.getClass().getField(methodName)) : null;

				// Get results of method
				value = noBraces ? field.get(value) : method.invoke(value, objs_1);
				offset += (2 + (2 * methodArgs));
			}

			return (ExpressionObject)getMethodResult(value);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// Build key for cObj map
	private String getKey(int args, Object [] data, HashMap [] entries)
	{
		// The key starts from the class name and adds, per constructor argument, its type word,
		// its value text and the numbers from the value's compressed data.
		String key = (String)data[0];
		for (int i = 0; i < args; i++)
		{
			// Get key from value
			ExpressionObject obj =
				(ExpressionObject)getValue(entries, (String)data[3 + (2 * i) + 1]);
			double [] dim = obj == null ? null : obj.compressObject();

			// Add key
			key += (" : " + (String)data[3 + (2 * i) + 0] + " : " + (String)data[3 + (2 * i) + 1]);
			key = (dim == null) ? key.concat(key + " : " + "null") : key;

			// Include the values in the key
			StringBuffer buffer = new StringBuffer(key);
			for (int j = 0; dim != null && j < dim.length; j++)
			{
				buffer.append(" : " + dim[j]);
			}
			key = buffer.toString();
		}
		return key;
	}

	// Get value from expression map
	private Object getValue(HashMap [] entries, String value)
	{
		int noUsed = 0;

		// If value is not a number, try and get value from the entries
		try
		{
			// Numeric text becomes a 1 by 1 matrix, e.g. "2.5". Any other text throws here and
			// falls through to a name lookup.
			return this.matrix(Double.parseDouble(value));
		}
		catch (Exception e)
		{
		}


		// Try entries
		for (int i = 0; noUsed == 0 && i < entries.length; i++)
		{
			if (entries[i].containsKey(value))
			{
				return entries[i].get(value);
			}
		}
		return null;
	}

	// Create matrix ExpressionObject
	private ExpressionObject matrix(double data)
	{
		int dim[] = { 1, 1 };
		double vals[] = { data };
		ExpressionObject exp =
			new DefaultMatrixExpressionObject(dim, vals);
		return exp;
	}

	// Get data type of given class name
	private Object getMethodClass(String name, String value, HashMap [] entries)
		throws Exception
	{
		try
		{
			// A known type word maps straight to CLASS_TYPES, e.g. "int" to int.class. An unknown
			// word, or "Object", takes the class of the value's wrapped object or the class named
			// by the value text.
			int index = this.getIndex(name);
			return (index == -1) ?
				(Object)this.getClass(value, entries) :
					(CLASS_TYPES[index] == null ?
				(Object)this.getClass(value, entries) :
				(Object)CLASS_TYPES[index]);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	// Get object value
	private Object getObject(String vName, HashMap [] entries)
		throws Exception
	{
		ExpressionObject value = (ExpressionObject)this.getValue(entries, vName);
		return (value == null) ? null : value.getObject();
	}

	// Get the class from a given expression map
	private Class getClass(String vName, HashMap [] entries)
		throws Exception
	{
		ExpressionObject value;
		Class clazz = null, clazz_1;
		int noFound = 0;

		// Get object and class from the expression maps
		value = (ExpressionObject)this.getValue(entries, vName);
		// A value wrapping a Java object supplies its runtime class before any cache or name
		// lookup.
		if (value != null && value.getObject() != null)
		{
			return value.getObject().getClass();
		}

		// Try cClasses
		if (cClasses.containsKey(vName))
		{
			return (Class)cClasses.get(vName);
		}

		// Give up if class is known to be invalid
		if (invalids.contains(vName))
		{
			throw new Exception("Invalid Class : " + vName + " : Not Found");
		}

		// Try for class
		try
		{
			// Lookup order is the name as given, then each include prefix joined with a dot. The
			// first success stops the search and is cached under the name as written.
			clazz = this.forName(vName);
		}
		catch (Exception e)
		{
			// Class is not found, so try access class from a given include path
			for (Iterator iter = includes.iterator(); noFound == 0 && iter.hasNext(); )
			{
				try
				{
					String inc = (String)iter.next();
					clazz_1 = this.forName(inc + "." + vName);
					noFound = 1;
					clazz = clazz_1;
				}
				catch (Exception e1)
				{
				}
			}

			// Check for error
			if (noFound == 0)
			{
				// Recording the failure lets later calls for this name fail without retrying the
				// class loaders.
				invalids.add(vName);
			}
			if (noFound == 0)
			{
				throw new Exception("Class : " + vName + " : Not Found");
			}
		}

		// Add to cache
		cClasses.put(vName, clazz);
		return clazz;
	}

	// Get class for given name
	private Class forName(String vName)
		throws Exception
	{
		Class clazz = null;
		try
		{
			// If the system lookup fails, the name is read as path.Class. The first dot-separated
			// part becomes a file URL and the second is the class loaded from it, so "lib.Foo"
			// loads Foo from file:/lib. Further parts are ignored, and a name without a dot
			// throws.
			clazz = Class.forName(vName);
		}
		catch (Exception e)
		{
 			// Try again from a file path
			try
			{
				StringTokenizer tok = new StringTokenizer(vName, ".");
				String path = tok.nextToken().trim();
				String name = tok.nextToken().trim();

				// Create new URL
				URL urls[] = { new URL("file:/" + path) };
				URLClassLoader  loader = new URLClassLoader(urls);

				clazz = loader.loadClass(name);
			}
			catch (Exception e1)
			{
				throw e1;
			}
		}
		return clazz;
	}

	// Get method
	private Method getMethod(Class clazz, String methodName, Class [] args)
	{
		Method method = null;
		Method methods[];
		String tempName;
		int found = 0;

		try
		{
			// When no exact signature matches, public methods are scanned for the same name and
			// argument count whose parameters each equal the argument class or are Object. The
			// first such method is used, and null is returned if none fits.
			method = clazz.getMethod(methodName, args);
		}
		catch (Exception e1)
		{
			// Search for method
			methods = clazz.getMethods();
			for (int i = 0; found == 0 && i < methods.length; i++)
			{
				tempName = methods[i].getName();
				Class params [] = methods[i].getParameterTypes();
				found = (tempName.equals(methodName) && params.length == args.length) ? 1 : 0;
				for (int k = 0; found != 0 && k < params.length; k++)
				{
					found = (params[k] == args[k] || params[k] == Object.class) ? 1 : 0;
				}
				method = (found != 0) ? methods[i] : method;
			}
		}

		return method;
	}

	// Get temp parameter value
	private Object getMethodValue(String name, String value, HashMap [] entries)
	{
		double [] dim;
		short shorts_1[];
		int ints_1[];
		long longs_1[];
		float floats_1[];
		double doubles_1[];
		String strings_1[];
		char chars_1[];
		Object objs_1[];
		ExpressionObject exp;

		// Get the object and object class if known
		exp = (ExpressionObject)this.getValue(entries, value);
		// A value that wraps a Java object is passed as is, whatever type word the argument has.
		if (exp != null && exp.getObject() != null)
		{
			return exp.getObject();
		}

		// Get parameter by its type
		dim = exp.compressObject(); 
		int index = this.getIndex(name);
		shorts_1 = (index != 14) ? null : (new short[dim.length]);
		for (int i = 0; shorts_1 != null && i < dim.length; i++)
		{
			shorts_1[i] = (short)dim[i];
		}
		ints_1 = (index != 15) ? null : (new int[dim.length]);
		for (int i = 0; ints_1 != null && i < dim.length; i++)
		{
			ints_1[i] = (int)dim[i];
		}
		longs_1 = (index != 16) ? null : (new long[dim.length]);
		for (int i = 0; longs_1 != null && i < dim.length; i++)
		{
			longs_1[i] = (long)dim[i];
		}
		floats_1 = (index != 17) ? null : (new float[dim.length]);
		for (int i = 0; floats_1 != null && i < dim.length; i++)
		{
			floats_1[i] = (float)dim[i];
		}
		doubles_1 = (index != 18) ? null : (new double[dim.length]);
		for (int i = 0; doubles_1 != null && i < dim.length; i++)
		{
			doubles_1[i] = dim[i];
		}
		strings_1 = (index != 19) ? null : (new String[dim.length]);
		for (int i = 0; strings_1 != null && i < dim.length; i++)
		{
			strings_1[i] = new String();
		}
		chars_1 = (index != 20) ? null : (new char[dim.length]);
		for (int i = 0; chars_1 != null && i < dim.length; i++)
		{
			chars_1[i] = (char)dim[i];
		}
		// Entries line up with CLASS_NAMES, so the type's index selects the value. Conversions are
		// Java casts, so 3.7 under "int" becomes 3, and any non-zero first number gives true for
		// booleans.
		objs_1 =
		new Object[] {
			new Boolean((dim[0] == 0.0) ? false : true),
			new Byte((byte)dim[0]),
			new Short((short)dim[0]),
			new Integer((int)dim[0]),
			new Long((long)dim[0]),
			new Float((float)dim[0]),
			new Double(dim[0]),
			new Boolean((dim[0] == 0.0) ? false : true),
			new Byte((byte)dim[0]),
			new Short((short)dim[0]),
			new Integer((int)dim[0]),
			new Long((long)dim[0]),
			new Float((float)dim[0]),
			new Double(dim[0]),
			shorts_1, ints_1, longs_1, floats_1, doubles_1,
			strings_1,
			new String((chars_1 == null) ? new char[1] : chars_1),
			null
		};

		// Unknown type words pass null, as does "Object" when no wrapped object was found.
		return (index == -1) ? null : objs_1[index];
	}

	// Get class name of given name
	private int getIndex(String name)
	{
		// The first prefix in table order wins, so the order of CLASS_NAMES settles overlapping
		// matches.
		for (int i = 0; i < CLASS_NAMES.length; i++)
		{
			if (name.startsWith(CLASS_NAMES[i]))
			{
				return i;
			}
		}
		return -1;
	}

	// Convert method results
	private Object getMethodResult(Object chain)
	{
		ExpressionObject chainExp = null;

		// Convert object to matrix
		if (chain instanceof ExpressionObject)
		{
			ExpressionObject exp = (ExpressionObject)chain;
			double data[] = exp.compressObject();
			int dim[] = exp.getDimension();
			chainExp = 
				new DefaultMatrixExpressionObject(dim, data);
		}
		else
		{
			double data[] = Conversions.convertObjectToDoubles(chain);
			int [] dim = { data.length, 1 };
			chainExp =
				new DefaultMatrixExpressionObject(dim, data, chain);
		}

		return chainExp;
	}

	// Parse the class, constructor and chained method calls
	private Object[] parseText(String str, HashMap [] entries)
		throws Exception
	{
		Object data [], data_1[];
		Vector v;

		try
		{
			String strType = "";
			int offset = 3, valCount = 0;
			int chainCount = 0, paramCount = 0;
			boolean error = true;

			// Create temporary data for parameters of methods
			data = new Object[256];

			// Build list of method calls
			v = new Vector();
			int depth = 0, start = 0;
			// Splitting on dots only at brace depth zero keeps dots inside argument lists, so
			// "java.lang.Math.abs{double x}" gives java, lang, Math and abs{double x}. The
			// sentinel dot past the end flushes the last piece, and empty pieces are dropped.
			for (int c = 0; c <= str.length(); c++)
			{
				char ch = (c < str.length()) ? str.charAt(c) : '.';
				depth += (ch == '{') ? 1 : (ch == '}') ? -1 : 0;
				if (c == str.length() || (ch == '.' && depth <= 0))
				{
					if (c > start)
					{
						v.add(str.substring(start, c));
					}
					start = c + 1;
				}
			}

			int index;
			int p;
			// Pieces are joined until the prefix names a loadable class. In the example, java and
			// java.lang fail and are skipped, java.lang.Math succeeds and ends the loop, and p is
			// left on the first chained link.
			for (p = 0; error && p < v.size(); p++)
			{
				try
				{
					String str1 = (String)v.get(p);
					int i = str1.indexOf("{");
					String cName = (i == -1) ? str1 : str1.substring(0, i);

					strType = (p == 0) ? cName : strType.concat("." + cName);

					// Add class to cache
					getClass(strType, entries);
					data[0] = strType;

					error = false;
					// Only the class piece's braces supply constructor arguments. A type word
					// known to getIndex is split off by its length; any other argument is split at
					// its first space into a class name and a value.
					String aStr = (i == -1) ? "" :
                                                      FsmDefinitions.getSubString(str1, 1, "{", 1, 1, "}", 1).trim();
					paramCount =
						(i == -1) ? -1 : (("".equals(aStr)) ? 0 : FsmDefinitions.count(aStr, ",") + 1);
					data[1] = new Integer(paramCount);
					StringTokenizer tok1 = new StringTokenizer(aStr, ",");

					// Get array of arguments
					valCount = 0;
					while (tok1.hasMoreTokens())
					{
						String temp = tok1.nextToken();
						index = this.getIndex(temp);
						if (index == -1)
						{
							StringTokenizer tok2 = new StringTokenizer(temp, " ");
							data[offset + 0] = tok2.nextToken().trim();
							data[offset + 1] = tok2.nextToken().trim();
						}
						else
						{
							data[offset + 0] = CLASS_NAMES[index];
							data[offset + 1] = temp.substring(((String)data[offset + 0]).length()).trim();
						}
						valCount++;
						offset += 2;
					}
				}
				catch (Exception e)
				{
				}
			}

			// Check for proper class name
			if (error)
			{
				// Reached when no prefix of the text resolves to a class.
				throw new Exception("Class : " + strType + " : Not Found");
			}

			// Check for chains of other functions that may be other than constructor class
			chainCount = v.size() - p;
			data[2] = new Integer(chainCount);
			for (; p < v.size(); p++)
			{
				String str1 = (String)v.get(p);
				int i = str1.indexOf("{");
				boolean noBraces = i == -1;
				String aStr = noBraces ? "" : FsmDefinitions.getSubString(str1, 1, "{", 1, 1, "}", 1).trim();
				String temp = noBraces ? str1 : str1.substring(0,	i);
				int args = noBraces ? -1 : ("".equals(aStr)) ? 0 : FsmDefinitions.count(str1, ",") + 1;
				StringTokenizer tok1 = new StringTokenizer(aStr, ",");

				// Set method name and parameter count
				data[offset++] = temp;
				data[offset++] = new Integer(args);

				// Get array of arguments
				valCount = 0;
				while (tok1.hasMoreTokens())
				{
					String p1 = tok1.nextToken();
					index = this.getIndex(p1);
					if (index == -1)
					{
						StringTokenizer tok2 = new StringTokenizer(p1, " ");
						data[offset + 0] = tok2.nextToken().trim();
						data[offset + 1] = tok2.nextToken().trim();
					}
					else
					{
						data[offset + 0] = CLASS_NAMES[index];
						data[offset + 1] = p1.substring(((String)data[offset + 0]).length()).trim();
					}
					valCount++;
					offset += 2;
				}
			}

			// Copy to new array
			data_1 = new Object[offset];
			for (p = 0; p < offset; p++)
			{
				data_1[p] = data[p];
			}

			return data_1;
		}
		catch (Exception e)
		{
			// Any failure is rethrown with the full call text prepended.
			throw new Exception("Parsing " + str + " : " + e);
		}
	}

	// Add include
	public void addInclude(String inc)
	{
		// Includes are tried in the order they are added here.
		this.includes.add(inc);
	}
}
