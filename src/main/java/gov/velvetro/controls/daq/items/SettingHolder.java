/*
 * Holds one setting value of any of five types; each constructor fills one field, and getSetting
 * returns whichever is set.
 */
package gov.velvetro.controls.daq.items;

public class SettingHolder implements Setting {
	private static final long serialVersionUID = 1L;
	private byte[] settingIfbyteArray = null;
	private double[] settingIfdoubleArray = null;
	private Double settingIfDouble = null;
	private Integer settingIfInteger = null;
	private String settingIfString = null;
	
	/**
	 * Checks run in the order byte array, double array, Double, String, Integer; the first
	 * non-null field wins.
	 */
	public Object getSetting() {
		Object object = null;
		if (settingIfbyteArray != null) object = settingIfbyteArray;
		else
		if (settingIfdoubleArray != null) object = settingIfdoubleArray;
		else
		if (settingIfDouble != null) object = settingIfDouble;
		else
		if (settingIfString != null) object = settingIfString;
		else
		object = settingIfInteger;
		// Null when the constructor got null, for example new SettingHolder((String) null) falls
		// through to the unset Integer.
		return object;
	}
	
	public SettingHolder(byte[] setting) {
		settingIfbyteArray = setting;
	}

	public SettingHolder(double[] setting) {
		settingIfdoubleArray = setting;
	}
	
	public SettingHolder(Double setting) {
		settingIfDouble = setting;
	}
	
	public SettingHolder(Integer setting) {
		settingIfInteger = setting;
	}
	
	public SettingHolder(String setting) {
		settingIfString = setting;
	}
	
}
