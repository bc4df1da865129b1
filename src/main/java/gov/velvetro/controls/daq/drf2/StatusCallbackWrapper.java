package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.DigitalStatusScaling;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;
import gov.velvetro.controls.tools.format.ANSIStringBuilder;

import java.awt.Color;
import java.util.Date;
import java.util.logging.Logger;

/**
 * A callback for monitoring changes to digital basic status and converting
 * the data to the appropriate data type for the fields of scaled, raw, text,
 * etc.
 */
class StatusCallbackWrapper extends CallbackWrapperBase implements
		DigitalStatusCallback {
	private static final Logger log = Logger
			.getLogger(StatusCallbackWrapper.class.getName());

	public StatusCallbackWrapper(DataCallback delegate, Field field) {
		super(delegate, field);
	}

	/**
	 * {@inheritDoc}
	 */
	public void digitalStatus(WhatDaq whatDaq, int index, int status,
			Date timestamp, CollectionContext ctx, Object data) {
		// Only a zero status means data holds a BasicStatus; any other status is passed on as an
		// error and data is never cast.
		if (status == 0) {
			receivedBasicStatus(whatDaq, timestamp, (BasicStatus) data);
		} else {
			receivedError(whatDaq, timestamp, status);
		}
	}

	/**
	 * Converts the basic status into a reply for the requested field and
	 * passes it to the delegate. Unsupported fields are reported as errors.
	 * 
	 * @param whatDaq
	 *            the property which went out as the source of the data.
	 * @param time
	 *            the time of the data.
	 * @param bs
	 *            the basic status received.
	 */
	protected void receivedBasicStatus(WhatDaq whatDaq, Date time,
			BasicStatus bs) {
		switch (field) {
		// SCALED produces the same five-flag BasicStatusSample as ALL.
		case ALL:
		case SCALED:
			received_ALL(whatDaq, time, bs);
			break;
		case RAW:
			received_RAW(whatDaq, time, bs);
			break;
		case TEXT:
			received_TEXT(whatDaq, time, bs);
			break;
		case EXTENDED_TEXT:
			received_EXTENDED_TEXT(whatDaq, time, bs);
			break;
		case ON:
			received_ON(whatDaq, time, bs);
			break;
		case READY:
			received_READY(whatDaq, time, bs);
			break;
		case REMOTE:
			received_REMOTE(whatDaq, time, bs);
			break;
		case POSITIVE:
			received_POSITIVE(whatDaq, time, bs);
			break;
		case RAMP:
			received_RAMP(whatDaq, time, bs);
			break;
		default:
			// Unsupported fields are answered with an error reply instead of being dropped.
			receivedError(whatDaq, time, -1778,
					"Unsupported field: " + field);
			break;
		}
	}

	private void received_ALL(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BasicStatusSample reply = new DAQData.Reply.BasicStatusSample();

		// Date.getTime() gives milliseconds since the epoch, the time form every reply in this
		// class uses.
		reply.time = time.getTime();
		reply.value.on = bs.isOn();
		reply.value.positive = bs.isPositive();
		reply.value.ramp = bs.isRamp();
		reply.value.ready = bs.isReady();
		reply.value.remote = bs.isRemote();

		delegate.dataChanged(reply);
	}

	private void received_RAW(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.IntegerSample reply = new DAQData.Reply.IntegerSample();

		reply.time = time.getTime();
		reply.value = bs.getRawInt();

		delegate.dataChanged(reply);
	}

	private void received_TEXT(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final BasicStatusScaling scaling = bs.getScaling();
		// states, defined, pdbColor and pdbChars are all indexed by attribute, so each must hold
		// at least attributeCount() entries.
		final boolean[] states = scaling.state(bs.getRawInt(), null);
		final boolean[] defined = scaling.getDefined();
		final Color[][] pdbColor = scaling.getPdbColor();
		final String[][] pdbChars = scaling.getPdbChars();
		final ANSIStringBuilder sb = new ANSIStringBuilder();

		for (int i = 0; i < scaling.attributeCount(); i++) {
			// An undefined attribute is shown as a blank, keeping the later attributes in their
			// positions.
			if (!defined[i]) {
				sb.append(' ');
			} else {
				// Column 0 of the color and character tables is for a false state, column 1 for
				// true.
				final int n = states[i] ? 1 : 0;
				Color color = pdbColor[i][n];

				// An unsupported color is only logged; the character is still appended, in
				// whatever color was set before.
				try {
					sb.setForeground(color);
				} catch (IllegalArgumentException e) {
					// Unsupported ANSI color!
					log.warning("Unsupported ANSI color: " + color);
				}

				sb.append(pdbChars[i][n]);
			}
		}

		sb.reset();

		final DAQData.Reply.StringSample reply = new DAQData.Reply.StringSample();

		reply.time = time.getTime();
		reply.value = sb.toString();

		delegate.dataChanged(reply);
	}

	private void received_EXTENDED_TEXT(WhatDaq whatDaq, Date time,
			BasicStatus bs) {
		String[] values = null;

		try {
			final DigitalStatusScaling dss = new DigitalStatusScaling(whatDaq
					.getDeviceIndex(), whatDaq.getPropertyIndex());

			// NOTE: What about Status.BACK & Status.STALE???

			final String[] data = (String[]) dss.scale(bs.getRawInt());
			final String[] labels = dss.getLabels();

			// Labels and values are interleaved: three attributes give six entries, label0,
			// value0, label1, value1, label2, value2. labels must be at least as long as data.
			values = new String[2 * data.length];

			for (int i = 0; i < data.length; i++) {
				values[2 * i] = labels[i];
				values[2 * i + 1] = data[i];
			}
		} catch (Exception e) {
			values = new String[2];

			values[0] = "No extended text for " + whatDaq.getDeviceName();
			values[1] = "null";
		}

		final DAQData.Reply.StringArraySample reply = new DAQData.Reply.StringArraySample();

		reply.time = time.getTime();
		reply.value = values;

		delegate.dataChanged(reply);
	}

	private void received_ON(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BooleanSample reply = new DAQData.Reply.BooleanSample();

		reply.time = time.getTime();
		reply.value = bs.isOn();

		delegate.dataChanged(reply);
	}

	private void received_READY(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BooleanSample reply = new DAQData.Reply.BooleanSample();

		reply.time = time.getTime();
		reply.value = bs.isReady();

		delegate.dataChanged(reply);
	}

	private void received_REMOTE(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BooleanSample reply = new DAQData.Reply.BooleanSample();

		reply.time = time.getTime();
		reply.value = bs.isRemote();

		delegate.dataChanged(reply);
	}

	private void received_POSITIVE(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BooleanSample reply = new DAQData.Reply.BooleanSample();

		reply.time = time.getTime();
		reply.value = bs.isPositive();

		delegate.dataChanged(reply);
	}

	private void received_RAMP(WhatDaq whatDaq, Date time, BasicStatus bs) {
		// NOTE: What about Status.BACK & Status.STALE???

		final DAQData.Reply.BooleanSample reply = new DAQData.Reply.BooleanSample();

		reply.time = time.getTime();
		reply.value = bs.isRamp();

		delegate.dataChanged(reply);
	}
}
