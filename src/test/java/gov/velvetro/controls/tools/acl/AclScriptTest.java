package gov.velvetro.controls.tools.acl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** ACL scripts that need no server, run by a Runtime that prints to the stream it is given. */
public class AclScriptTest {

	private static String run(String script) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Runtime runtime = new Runtime(null, new PrintStream(bytes, true));
		runtime.execute(new Parser(new Scanner(script), null).parse());
		return bytes.toString();
	}

	/** Operators group by precedence, and a return from a nested gosub resumes in the outer one. */
	@Test
	public void evaluatesAndReturns() throws Exception {
		assertEquals("5.0\n", run("print 10-2*3+1"));
		assertEquals("in b\nback in a\nend\n", run("gosub suba\nprint \"end\"\nexit\n"
				+ "suba:\ngosub subb\nprint \"back in a\"\nreturn\nsubb:\nprint \"in b\"\nreturn"));
	}
}
