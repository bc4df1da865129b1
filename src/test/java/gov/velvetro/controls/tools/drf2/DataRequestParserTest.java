package gov.velvetro.controls.tools.drf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DataRequestParserTest {

	/** A full request string parses into its parts, and its printed form parses back to the same request. */
	@Test
	public void parsesAllParts() throws Exception {
		DiscreteRequest r = (DiscreteRequest) DataRequestParser.parse("M:OUTTMP.READING[0:3].RAW@p,1000");
		assertEquals("M:OUTTMP", r.getDevice());
		assertEquals(Property.READING, r.getProperty());
		assertEquals(Field.RAW, r.getField());
		ArrayRange range = (ArrayRange) r.getRange();
		assertEquals(0, range.getStartIndex());
		assertEquals(3, range.getEndIndex());
		PeriodicEvent event = (PeriodicEvent) r.getEvent();
		assertEquals(1000, event.getPeriod());
		assertEquals(r, DataRequestParser.parse(r.toString()));
	}

	/** The device's qualifier implies the property, and a lone name after the device is the field. */
	@Test
	public void qualifierImpliesProperty() throws Exception {
		DiscreteRequest setting = (DiscreteRequest) DataRequestParser.parse("Z_ACLTST");
		assertEquals(Property.SETTING, setting.getProperty());
		assertEquals("Z:ACLTST", setting.getDevice());
		DiscreteRequest raw = (DiscreteRequest) DataRequestParser.parse("M:OUTTMP.RAW");
		assertEquals(Property.READING, raw.getProperty());
		assertEquals(Field.RAW, raw.getField());
	}

	/** Malformed requests are refused with a RequestFormatException. */
	@Test
	public void refusesMalformedRequests() {
		for (String bad : new String[] { "OUTTMP", "M:OUTTMP[3:", "M:OUTTMP@x,1", "M:OUTTMP.READING.NOFIELD" }) {
			try {
				DataRequestParser.parse(bad);
				fail(bad);
			} catch (RequestFormatException e) {
				assertTrue(bad, e.getMessage() != null);
			}
		}
	}
}
