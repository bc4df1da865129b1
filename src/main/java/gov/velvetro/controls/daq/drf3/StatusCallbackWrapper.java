/*
 * Turns digital status callbacks into DAQData samples for the requested field and sends them to
 * the delegate. digitalStatus checks the status, casts the value to BasicStatus and hands it to
 * receivedBasicStatus, which picks one converter per field. The converters produce the whole
 * status record, the raw integer, a colored character string, label/value text pairs, or one of
 * five boolean attributes. Fields outside these produce a -1778 error. Both text conversions read
 * their tables from the BasicStatusScaling carried by the reading.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.format.ANSIStringBuilder;

import java.awt.Color;
import java.util.Date;
import java.util.logging.Logger;

class StatusCallbackWrapper extends CallbackWrapperBase
  implements DigitalStatusCallback
{
  private static final Logger log = Logger.getLogger(StatusCallbackWrapper.class.getName());

  public StatusCallbackWrapper(DataCallback delegate, Field field)
  {
    super(delegate, field);
  }

  @Override
  public void digitalStatus(WhatDaq work, int seqno, int status, Date stamp, CollectionContext ctx, Object value)
  {
    if (status == 0) {
      // A zero status requires the value to be a BasicStatus; otherwise the cast throws
      // ClassCastException.
      receivedBasicStatus(work, stamp, (BasicStatus)value);
    } else {
      receivedError(work, stamp, status);
    }
  }

  protected void receivedBasicStatus(WhatDaq work, Date stamp, BasicStatus reading)
  {
    switch (field) {
      // ALL and SCALED produce the same output: the five boolean attributes in one
      // BasicStatusSample.
      case ALL:
      case SCALED:
        received_ALL(work, stamp, reading);
        break;

      case RAW:
        received_RAW(work, stamp, reading);
        break;

      case TEXT:
        received_TEXT(work, stamp, reading);
        break;

      case EXTENDED_TEXT:
        received_EXTENDED_TEXT(work, stamp, reading);
        break;

      case ON:
        received_ON(work, stamp, reading);
        break;

      case READY:
        received_READY(work, stamp, reading);
        break;

      case REMOTE:
        received_REMOTE(work, stamp, reading);
        break;

      case POSITIVE:
        received_POSITIVE(work, stamp, reading);
        break;

      case RAMP:
        received_RAMP(work, stamp, reading);
        break;

      default:
        receivedError(work, stamp, -1778,
          "Unsupported field: " + field);
        break;
    }
  }

  private void received_ALL(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BasicStatusSample sample = new DAQData.Reply.BasicStatusSample();
    sample.time = stamp.getTime();
    sample.value.on = reading.isOn();
    sample.value.positive = reading.isPositive();
    sample.value.ramp = reading.isRamp();
    sample.value.ready = reading.isReady();
    sample.value.remote = reading.isRemote();

    delegate.dataChanged(sample);
  }

  private void received_RAW(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
    sample.time = stamp.getTime();
    sample.value = reading.getRawInt();

    delegate.dataChanged(sample);
  }

  private void received_TEXT(WhatDaq work, Date stamp, BasicStatus reading)
  {
    BasicStatusScaling scaling = reading.getScaling();

    // state gives one boolean per attribute from the raw integer. The defined, colors and chars
    // tables share that attribute index, and the second index of colors and chars is 0 for a clear
    // bit and 1 for a set bit.
    final boolean[] bits = scaling.state(reading.getRawInt(), null);
    final boolean[] defined = scaling.getDefined();

    final Color[][] colors = scaling.getPdbColor();
    final String[][] chars = scaling.getPdbChars();

    ANSIStringBuilder sb = new ANSIStringBuilder();
    for (int ndx = 0; ndx < scaling.attributeCount(); ndx++) {
      // An undefined attribute still takes one space, so later characters stay at the position of
      // their attribute number.
      if (!defined[ndx]) {
        sb.append(' ');
        continue;
      }
      final int stateNdx = bits[ndx] ? 1 : 0;
      final Color color = colors[ndx][stateNdx];
      // An unsupported color is logged and the character is still appended, in whatever foreground
      // was set last.
      try {
        sb.setForeground(color);
      }
      catch (IllegalArgumentException x) {
        log.warning("Unsupported ANSI color: " + color);
      }
      sb.append(chars[ndx][stateNdx]);
    }
    // Reset after the loop so the text ends with the terminal attributes restored.
    sb.reset();

    DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
    sample.time = stamp.getTime();
    sample.value = sb.toString();

    delegate.dataChanged(sample);
  }

  private void received_EXTENDED_TEXT(WhatDaq work, Date stamp, BasicStatus reading)
  {
    String[] extendedText;
    BasicStatusScaling scaling = reading.getScaling();
    String[] values = null;
    String[] labels = null;
    try {
      values = (String[])scaling.scale(reading.getRawInt());
      labels = scaling.getLabels();
      // Labels and values are interleaved; for example, three values give six entries ordered
      // label0, value0, label1, value1, label2, value2.
      extendedText = new String[values.length * 2];
      for (int ndx = 0; ndx < values.length; ndx++) {
        extendedText[2 * ndx] = labels[ndx];
        extendedText[2 * ndx + 1] = values[ndx];
      }
    }
    catch (Exception x) {
      // Any failure replaces the output with a two-entry message naming the device, followed by
      // the text "null", so a sample is still sent. Failures include a scale result that is not a
      // String array and fewer labels than values.
      extendedText = new String[2];
      extendedText[0] = "No extended text for " + work.getDeviceName();
      extendedText[1] = "null";
    }

    DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();
    sample.time = stamp.getTime();
    sample.value = extendedText;

    delegate.dataChanged(sample);
  }

  /**
   * Each of the five boolean fields sends a BooleanSample carrying one attribute of the status.
   */
  private void received_ON(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
    sample.time = stamp.getTime();
    sample.value = reading.isOn();

    delegate.dataChanged(sample);
  }

  private void received_READY(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
    sample.time = stamp.getTime();
    sample.value = reading.isReady();

    delegate.dataChanged(sample);
  }

  private void received_REMOTE(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
    sample.time = stamp.getTime();
    sample.value = reading.isRemote();

    delegate.dataChanged(sample);
  }

  private void received_POSITIVE(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
    sample.time = stamp.getTime();
    sample.value = reading.isPositive();

    delegate.dataChanged(sample);
  }

  private void received_RAMP(WhatDaq work, Date stamp, BasicStatus reading)
  {
    DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
    sample.time = stamp.getTime();
    sample.value = reading.isRamp();

    delegate.dataChanged(sample);
  }
}
