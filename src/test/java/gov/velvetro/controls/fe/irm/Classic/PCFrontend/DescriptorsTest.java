package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.fe.irm.Classic.Device.Descriptor;
import gov.velvetro.controls.fe.irm.Classic.Device.Device;

import org.junit.Test;

/**
 * The descriptor the PC front end builds, read back as a console reads it (Device.setDescriptor).
 */
public class DescriptorsTest {

	@Test
	public void shortTextIsPaddedAsTheReaderExpects() {
		Descriptors desc = new Descriptors();
		desc.setName("S593");
		desc.setTitle("Sample current");
		desc.setUnits("mA");
		Descriptor read = new Device().setDescriptor(desc.getBuf());
		assertEquals("S593  ", read.name);
		assertEquals("Sample current    ", read.title);
		assertEquals("mA", read.units);
	}
}
