/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Makes functions from scripts or by model name: "p0".."p9" (polynomials, parameters p0..pN),
 * "g" (gaussian: amplitude, mean, sigma), "e" (exponential: amplitude, exponent), names added to
 * the catalog, and sums of these written "a + b".
 */
package hep.aida.ref;

import java.util.LinkedHashMap;
import java.util.Map;

import hep.aida.IFunction;
import hep.aida.IFunctionCatalog;
import hep.aida.IFunctionFactory;

public class FunctionFactory implements IFunctionFactory {
	private final Catalog catalog = new Catalog();

	@Override
	public IFunction createFunctionByName(String path, String model) {
		String[] terms = model.split("\\+");
		IFunction[] parts = new IFunction[terms.length];
		for (int i = 0; i < terms.length; i++)
			parts[i] = model(path, terms[i].trim());
		return parts.length == 1 ? parts[0] : Function.sum(path, parts);
	}

	private IFunction model(String title, String name) {
		IFunction f = catalog.functions.get(name);
		if (f != null)
			return f;
		String l = name.toLowerCase();
		if (l.matches("p[0-9]")) {
			int n = l.charAt(1) - '0';
			StringBuilder e = new StringBuilder("p0"), names = new StringBuilder("p0");
			for (int i = 1; i <= n; i++) {
				e.append("+p").append(i).append("*pow(x[0],").append(i).append(')');
				names.append(",p").append(i);
			}
			return Function.script(title, 1, e.toString(), names.toString());
		}
		if (l.equals("g") || l.equals("gaussian"))
			return Function.script(title, 1, "amplitude*exp(-0.5*((x[0]-mean)/sigma)^2)", "amplitude,mean,sigma");
		if (l.equals("e") || l.equals("exponential"))
			return Function.script(title, 1, "amplitude*exp(exponent*x[0])", "amplitude,exponent");
		throw new IllegalArgumentException("Unknown function model " + name);
	}

	@Override
	public IFunction createFunctionFromScript(String path, int dimension, String valueExpression, String parameterNames,
			String description) {
		return Function.script(path, dimension, valueExpression, parameterNames);
	}

	@Override
	public IFunction createFunctionFromScript(String path, int dimension, String valueExpression, String parameterNames,
			String description, String gradientExpression) {
		return createFunctionFromScript(path, dimension, valueExpression, parameterNames, description);
	}

	@Override
	public IFunctionCatalog catalog() {
		return catalog;
	}

	private static final class Catalog implements IFunctionCatalog {
		final Map<String, IFunction> functions = new LinkedHashMap<String, IFunction>();

		@Override
		public boolean add(String name, IFunction function) {
			functions.put(name, function);
			return true;
		}

		@Override
		public boolean add(String name, String codelet) {
			String[] p = codelet.split(":");
			if (p.length < 3 || !p[0].equals("codelet"))
				return false;
			functions.put(name, Function.script(name, 1, p[1], p[2]));
			return true;
		}

		@Override
		public String[] list() {
			return functions.keySet().toArray(new String[0]);
		}

		@Override
		public void remove(String name) {
			functions.remove(name);
		}
	}
}
