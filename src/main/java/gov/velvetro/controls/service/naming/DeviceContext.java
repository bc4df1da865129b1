/*
 * A Subcontext that RootContext creates for entries in the device namespace; it differs only in
 * parsing names with one DeviceNameParser instance shared by all device contexts.
 */
package gov.velvetro.controls.service.naming;

import javax.naming.NameParser;
import javax.naming.directory.Attributes;

public class DeviceContext extends Subcontext {
	private final static NameParser NAME_PARSER = new DeviceNameParser();

	DeviceContext(String name, Attributes attrs, RootContext root, String fullName) {
		super(name, attrs, root, fullName);
	}
	
	@Override
	protected NameParser getNameParser() {
		return NAME_PARSER;
	}
}
