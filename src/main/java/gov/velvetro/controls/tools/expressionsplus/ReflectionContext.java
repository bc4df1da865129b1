package gov.velvetro.controls.tools.expressionsplus;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the reflective terms of an Expression: text in curly braces naming a public static
 * field or method of a Java class, as in "{Math.PI}", "{Math.hypot[x.1<<ARGSEP>>x.2]}" or
 * "{System.currentTimeMillis}". The arguments stand in square brackets (Expression.indexParse
 * leaves them as they are in a reflective term, while its tokenizer would split round ones;
 * round brackets are accepted too). Expression.reflectionParse has already removed the
 * spaces inside the braces and turned the commas into "&lt;&lt;ARGSEP&gt;&gt;". An argument is a
 * number, a quoted text, or the name of an input or variable of the owning context (its first
 * entry is passed for a scalar parameter, all its entries for a double[] parameter). Class names
 * are tried as given, then under each "#import" and under java.lang.
 */
public class ReflectionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ARGSEP = "<<ARGSEP>>";

    private final Map<String,MatrixData> inputs;
    private final Map<String,MatrixData> variables;
    private final List<String> imports = new LinkedList<String>();

    /**
     * The maps are the owning context's own, not copies, so later puts are seen.
     */
    public ReflectionContext(Map<String,MatrixData> inputs, Map<String,MatrixData> variables) {
        this.inputs = inputs;
        this.variables = variables;
        imports.add("java.lang");
    }

    /**
     * Adds a package ("java.util" or "java.util.*") or a class ("java.util.Arrays") to search.
     */
    public void addImport(String name) {
        if (name == null) return;
        name = name.trim();
        if (name.endsWith(";")) name = name.substring(0, name.length() - 1).trim();
        if (name.endsWith(".*")) name = name.substring(0, name.length() - 2);
        if (name.length() > 0 && !imports.contains(name)) imports.add(name);
    }

    /**
     * True for a term in curly braces.
     */
    public boolean isReflection(String token) {
        if (token == null) return false;
        String t = token.trim();
        return t.length() > 2 && t.startsWith("{") && t.endsWith("}");
    }

    /**
     * Calls the static member the term names and returns its result as data: numbers and
     * booleans as a 1x1 value, numeric arrays as a vector, texts as StringData, MatrixData as it
     * is.
     */
    public MatrixData evaluate(String term) throws Exception {
        String body = term.trim();
        body = body.substring(1, body.length() - 1).trim();
        String member = body;
        String[] args = null;
        int open = body.indexOf('[');
        if (open < 0 || (body.indexOf('(') >= 0 && body.indexOf('(') < open)) open = body.indexOf('(');
        if (open >= 0) {
            if (!body.endsWith(body.charAt(open) == '[' ? "]" : ")")) throw new Exception("REFLECTION : Missing Close Bracket in " + term);
            member = body.substring(0, open);
            String argText = body.substring(open + 1, body.length() - 1).trim();
            args = argText.length() == 0 ? new String[0] : argText.split(java.util.regex.Pattern.quote(ARGSEP));
        }
        int dot = member.lastIndexOf('.');
        if (dot <= 0) throw new Exception("REFLECTION : No class in " + term);
        Class<?> clazz = findClass(member.substring(0, dot));
        String name = member.substring(dot + 1);
        if (args == null) {
            try {
                Field field = clazz.getField(name);
                if (Modifier.isStatic(field.getModifiers())) return toData(field.get(null));
            } catch (NoSuchFieldException e) {
            }
            args = new String[0];
        }
        Method chosen = null;
        Object[] chosenValues = null;
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) continue;
            Object[] values = new Object[args.length];
            boolean fits = true;
            boolean exact = true;
            for (int i = 0; fits && i < args.length; i++) {
                values[i] = argument(args[i].trim(), types[i]);
                fits = values[i] != null;
                if (fits && values[i] instanceof Number && !(values[i] instanceof Double))
                    exact &= Double.valueOf(((Number)values[i]).doubleValue()).equals(argument(args[i].trim(), double.class));
            }
            if (fits && exact) return toData(method.invoke(null, values));
            if (fits && chosen == null) {
                chosen = method;
                chosenValues = values;
            }
        }
        if (chosen != null) return toData(chosen.invoke(null, chosenValues));
        throw new Exception("REFLECTION : No static member " + name + " with " + args.length + " arguments in " + clazz.getName());
    }

    private Class<?> findClass(String name) throws Exception {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
        }
        for (String imp : imports) {
            try {
                if (imp.endsWith("." + name) || imp.equals(name)) return Class.forName(imp);
                return Class.forName(imp + "." + name);
            } catch (ClassNotFoundException e) {
            }
        }
        throw new Exception("REFLECTION : Unknown class " + name);
    }

    /**
     * The argument converted to the parameter type, or null when it does not fit.
     */
    private Object argument(String text, Class<?> type) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            String s = text.substring(1, text.length() - 1);
            return type == String.class || type == Object.class ? s : null;
        }
        double[] data = null;
        MatrixData named = inputs.containsKey(text) ? inputs.get(text) : variables.get(text);
        if (named != null) {
            if (type == String.class && named instanceof StringData) return named.toString();
            if (type.isAssignableFrom(MatrixData.class)) return named;
            data = named.data();
        } else {
            try {
                data = new double[]{text.startsWith("0x") ? Integer.parseInt(text.substring(2), 16) : Double.parseDouble(text)};
            } catch (NumberFormatException e) {
                return type == String.class ? text : null;
            }
        }
        if (data == null) return null;
        if (type == double[].class) return data.clone();
        if (data.length == 0) return null;
        double v = data[0];
        if (type == double.class || type == Double.class || type == Object.class || type == Number.class) return Double.valueOf(v);
        if (type == float.class || type == Float.class) return Float.valueOf((float)v);
        if (type == long.class || type == Long.class) return Long.valueOf((long)v);
        if (type == int.class || type == Integer.class) return Integer.valueOf((int)v);
        if (type == short.class || type == Short.class) return Short.valueOf((short)v);
        if (type == byte.class || type == Byte.class) return Byte.valueOf((byte)v);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(v != 0);
        if (type == String.class) return String.valueOf(v);
        return null;
    }

    private MatrixData toData(Object value) throws Exception {
        if (value instanceof MatrixData) return (MatrixData)value;
        if (value instanceof Number) return MatrixData.buildVector(new double[]{((Number)value).doubleValue()});
        if (value instanceof Boolean) return MatrixData.buildVector(new double[]{((Boolean)value).booleanValue() ? 1 : 0});
        if (value instanceof Character) return MatrixData.buildVector(new double[]{((Character)value).charValue()});
        if (value instanceof String) return new StringData((String)value, 0, "");
        if (value != null && value.getClass().isArray() && value.getClass().getComponentType().isPrimitive()
                && value.getClass().getComponentType() != boolean.class && value.getClass().getComponentType() != char.class) {
            double[] d = new double[Array.getLength(value)];
            for (int i = 0; i < d.length; i++) d[i] = ((Number)Array.get(value, i)).doubleValue();
            return MatrixData.buildVector(d);
        }
        throw new Exception("REFLECTION : Result is not data: " + value);
    }
}
