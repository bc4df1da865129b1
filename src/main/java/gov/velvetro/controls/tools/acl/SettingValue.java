/*
 * A ReadingValue built from a token, doubles and an error, reporting its own data type code.
 */
package gov.velvetro.controls.tools.acl;

class SettingValue extends ReadingValue {
	private static final long serialVersionUID = 1L;

	public SettingValue(Token token, double value, ErrorValue error) {
		super(token, value, error);
	}
	
	public SettingValue(Token token, double[] values, ErrorValue error) {
		super(token, values, error);
	}
	
	@Override
	public int dataType() {
		return 10;
	}
}
