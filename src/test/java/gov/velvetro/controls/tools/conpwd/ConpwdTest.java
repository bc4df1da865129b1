package gov.velvetro.controls.tools.conpwd;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.db.util.Util;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import org.junit.Test;

public class ConpwdTest {

	/** The user lookup and the stored hash carry the user name and the hash, as Conpwd fills them in. */
	@Test
	public void statementsCarryTheUserNameAndTheHash() throws Exception {
		assertEquals("SELECT console_user_id, rtrim(full_name) FROM accdb.console_user WHERE name similar to 'JDOE'",
				MessageFormat.format(statement("SELECT_USER_p"), Util.pQLQuote("JDOE")));
		assertEquals("INSERT INTO accdb.validation_data( console_user_id, keyval, modify_date) VALUES( 12, 'TdeFdiifTjuliL/fBpSFJGr064k=', getdate() )",
				MessageFormat.format(statement("INSERT_PASWD_p"), 12, Util.pQLQuote("TdeFdiifTjuliL/fBpSFJGr064k=")));
	}

	private static String statement(String name) throws Exception {
		Field f = Conpwd.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(null);
	}
}
