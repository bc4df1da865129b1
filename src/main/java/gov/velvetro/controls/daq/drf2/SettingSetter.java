/*
 * Writes a setting to an accelerator device from a reply sample, reading the value according to
 * the field chosen at construction. setData picks one of three paths. Scaled data goes to the
 * device unchanged. Primary data is converted through the device's read/set scaling before
 * writing. Raw data is converted by that scaling, with a fallback to alternate scaling that yields
 * text. The scaling is looked up lazily and kept in a field for later calls.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.service.proto.DAQData.Reply.BooleanArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.DoubleArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.IntegerArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.LongArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.ShortArraySample;
import gov.velvetro.controls.service.proto.DAQData.Reply.StringSample;
import gov.velvetro.controls.tools.drf2.Field;

/**
 * Makes a call to the {@link gov.velvetro.controls.daq.items.AcceleratorDevice} to
 * write field specific Setting data based on DRF2 syntax.
 */
class SettingSetter extends AbstractSetter {
	/**
	 * Filled by getScaling on the first primary or raw write and reused after that; a scaled write
	 * never touches it.
	 */
	private ReadSetScaling scaling;

	SettingSetter(AcceleratorDevice device, Field field)
			throws IllegalArgumentException {
		super(device, field);

		// Only these three fields have write paths in setData, so any other field is rejected
		// here, before any data arrives.
		if (field != Field.SCALED && field != Field.PRIMARY
				&& field != Field.RAW) {
			throw new IllegalArgumentException("Unsupported field: " + field);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setData(Reply data) throws Exception {
		switch (field) {
		case SCALED:
			set_SCALED(data);
			break;
		case PRIMARY:
			set_PRIMARY(data);
			break;
		case RAW:
			set_RAW(data);
			break;
		default:
			throw new IllegalArgumentException("Unsupported field: " + field);
		}
	}

	private void set_SCALED(final Reply data) throws Exception {
		if (data instanceof DoubleArraySample
				|| data instanceof IntegerArraySample
				|| data instanceof ShortArraySample
				|| data instanceof LongArraySample
				|| data instanceof BooleanArraySample) {
			final double values[] = toDoubleArray(data);

			device.setting(new SettingHolder(values));
		} else if (data instanceof StringSample) {
			final String value = ((StringSample) data).value;

			device.setting(new SettingHolder(value));
		} else {
			final double number = toDouble(data);

			device.setting(new SettingHolder(number));
		}
	}

	private void set_PRIMARY(final Reply data) throws Exception {
		final ReadSetScaling scaling = getScaling();

		if (data instanceof DoubleArraySample
				|| data instanceof IntegerArraySample
				|| data instanceof ShortArraySample
				|| data instanceof LongArraySample
				|| data instanceof BooleanArraySample) {
			// Convert each primary value through the scaling.

			final double[] values = toDoubleArray(data);
			// Same length as the input, so element i of the setting is the converted element i.
			final double[] numbers = new double[values.length];

			for (int i = 0; i < values.length; i++) {
				numbers[i] = scaling.pdpucu(values[i]);
			}

			device.setting(new SettingHolder(numbers));
		} else {
			// Scalar path: the single primary value is converted once and written.
			final double countValue = scaling.pdpucu(toDouble(data));

			device.setting(new SettingHolder(countValue));
		}
	}

	private void set_RAW(final Reply data) throws Exception {
		final ReadSetScaling scaling = getScaling();

		// The raw value is taken as one integer, used both for the conversion and for the byte
		// fallback.
		final int value = toInteger(data);

		double converted = 0.0;
		boolean success = false;

		// A failed conversion is caught and only leaves success false, which sends the write to
		// the alternate scaling below.
		try {
			converted = scaling.pdudcu(value);
			success = true;
		} catch (AcnetException e1) {
		}

		if (success) {
			device.setting(new SettingHolder(converted));
		} else {
			// Fall back to the alternate scaling of the raw bytes.
			final byte[] raw = OpenAccessClientData.getRawBytes(value, 4);

			// The 4 bytes of the integer are scaled with the device and property indexes, and the
			// result is cast to String, so the setting is written as text.
			final String text = (String) scaling.alternateScaleObject(raw,
					0, 4, device.getDeviceIndex(), device.getPropertyIndex());

			device.setting(new SettingHolder(text));
		}
	}

	/**
	 * Gets the scaling object of the device's {@code WhatDaq}, or builds one
	 * from the device name and property index when there is none.
	 */
	private ReadSetScaling getScaling() throws Exception {
		// If the WhatDaq has no scaling, the next check builds one from the device name and
		// property index; either result is cached, so later writes skip both lookups.
		if (scaling == null) {
			scaling = (ReadSetScaling) device.getWhatDaq().getScaling();
		}

		if (scaling == null) {
			scaling = new ReadSetScaling(device.getName(),
					device.getPropertyIndex());
		}

		return (scaling);
	}
}
