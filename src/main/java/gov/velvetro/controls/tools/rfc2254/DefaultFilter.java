/*
 * Wraps one filter's finished text, which toString returns unchanged.
 */
package gov.velvetro.controls.tools.rfc2254;

class DefaultFilter implements Filter {
	private final String expr;

	DefaultFilter(String expr) {
		this.expr = expr;
	}

	@Override
	public String toString() {
		return expr;
	}
}
