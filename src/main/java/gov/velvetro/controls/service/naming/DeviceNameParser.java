package gov.velvetro.controls.service.naming;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Device names (such as "M:OUTTMP") have no inner structure: every name parses to a single
 * component. A DeviceNameParser holds no state.
 */
class DeviceNameParser implements NameParser {
	private static final Properties SYNTAX = new Properties();
	
	static {
		SYNTAX.put("jndi.syntax.direction", "flat");
	}
	
	@Override
	public Name parse(String name) throws NamingException {
		return new CompoundName(name, SYNTAX);
	}
	
	@Override
	public int hashCode() {
		return 1;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceNameParser;
	}
}
