package gov.velvetro.controls.tools.deployment.SerialVersionUIDComparator;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * SerialVersionUIDComparator as its main runs it, on two class paths and a classes file naming a serializable class
 * with java.sql.Timestamp fields, which JDK 17 serves only from the platform loader.
 */
public class SerialVersionUIDComparatorTest {

	@Test
	public void comparesAClassThatUsesJavaSql() throws Exception {
		File classes = File.createTempFile("classes", ".txt");
		classes.deleteOnExit();
		Files.write(classes.toPath(), Arrays.asList("gov.velvetro.controls.webapps.Elog.Comment"));
		Constructor<SerialVersionUIDComparator> constructor = SerialVersionUIDComparator.class.getDeclaredConstructor(String[].class);
		constructor.setAccessible(true);
		SerialVersionUIDComparator comparator = constructor.newInstance((Object) new String[] {
			"-classpath", "target/classes", "-classpath", "target/classes", "-classesfile", classes.getPath() });
		Method execute = SerialVersionUIDComparator.class.getDeclaredMethod("execute");
		execute.setAccessible(true);

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream systemErr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			execute.invoke(comparator);
		} finally {
			System.setErr(systemErr);
		}
		// Nothing on System.err: a class that cannot be loaded would print "Throwable while processing: ...Comment"
		// and "java.lang.NoClassDefFoundError: java/sql/Timestamp".
		assertEquals("", err.toString());
	}
}
