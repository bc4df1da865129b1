package gov.velvetro.controls.tools.deployment.NetworkedClassFinder;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * SerializedClassFinder on the build's classes, as its main is given them: the classes it loads through its
 * own class path loader name java.sql types (java.sql.Timestamp, SQLException), which JDK 17 serves only
 * from the platform loader.
 */
public class SerializedClassFinderTest {

	@Test
	public void findsTheFrontierTypesOfTheBuild() throws Exception {
		String libraries = new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
		SerializedClassFinder finder = new SerializedClassFinder("target/classes", libraries);

		Field field = SerializedClassFinder.class.getDeclaredField("frontierTypes");
		field.setAccessible(true);
		Object[] frontierTypes = (Object[]) field.get(finder);
		boolean timestamp = false;
		for (Object frontierType : frontierTypes) {
			Class<?> type = (Class<?>) frontierType.getClass().getField("type").get(frontierType);
			timestamp |= type.getName().equals("java.sql.Timestamp");
		}
		assertTrue("java.sql.Timestamp is among the " + frontierTypes.length + " frontier types", timestamp);
	}
}
