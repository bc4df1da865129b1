/*
 * Builds filters as RFC 2254 text. Each comparison becomes attribute, operator and value inside
 * one pair of brackets. Each composite puts &, | or ! after its opening bracket, followed by its
 * children's text in list order. Values are placed as given, with no escaping.
 */
package gov.velvetro.controls.tools.rfc2254;

import java.util.List;

class DefaultFilterFactory implements FilterFactory<DefaultFilter> {
	@Override
	public DefaultFilter createEqualFilter(String attr, String value) {
		return new DefaultFilter("(" + attr + "=" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public DefaultFilter createApproxFilter(String attr, String value) {
		return new DefaultFilter("(" + attr + "~=" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public DefaultFilter createGreaterFilter(String attr, String value) {
		return new DefaultFilter("(" + attr + ">=" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public DefaultFilter createLessFilter(String attr, String value) {
		return new DefaultFilter("(" + attr + "<=" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public DefaultFilter createAndFilter(List<DefaultFilter> filters) {
		StringBuilder buf = new StringBuilder();
		buf.append("(&"); //$NON-NLS-1$
		for (DefaultFilter filter : filters) {
			buf.append(filter);
		}
		buf.append(")"); //$NON-NLS-1$
		return new DefaultFilter(buf.toString());
	}

	@Override
	public DefaultFilter createOrFilter(List<DefaultFilter> filters) {
		StringBuilder buf = new StringBuilder();
		buf.append("(|"); //$NON-NLS-1$
		for (DefaultFilter filter : filters) {
			buf.append(filter);
		}
		buf.append(")"); //$NON-NLS-1$
		return new DefaultFilter(buf.toString());
	}

	@Override
	public DefaultFilter createNotFilter(DefaultFilter filter) {
		// (a=1) becomes (!(a=1)).
		return new DefaultFilter("(!" + filter + ")"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
