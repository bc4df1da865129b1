package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Unix crypt(3) of the HLC user passwords, salted with the login name. The first two characters
 * of the salt are used; characters outside the crypt alphabet [./0-9A-Za-z] become '.'.
 */
public class Jcrypt
{
	private static final String SALT_CHARS = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	public static String crypt(String salt, String original)
	{
		StringBuilder s = new StringBuilder(2);
		for (int i = 0; i < 2; i++) {
			char c = salt != null && i < salt.length() ? salt.charAt(i) : '.';
			s.append(SALT_CHARS.indexOf(c) >= 0 ? c : '.');
		}
		return UnixCrypt.crypt(original, s.toString());
	}

	/**
	 * True when the password, crypted with the salt, equals the stored crypt.
	 */
	public static boolean passwordCheck(String salt, String password, String crypted)
	{
		return crypted != null && crypted.equals(crypt(salt, password));
	}
}
