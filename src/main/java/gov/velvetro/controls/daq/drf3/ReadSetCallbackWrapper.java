/*
 * Converts values from device readings and settings into DAQData reply samples and passes each
 * sample to the delegate. Scalar, array and object values arrive through receivedDouble,
 * receivedDoubleArray and receivedObject, which dispatch on the requested field to per-field
 * helpers. SCALED forwards values unchanged with common units, PRIMARY converts them with pdcupu
 * and attaches primary units, and RAW converts them with pdcuud to integers. Any unsupported
 * field, object type or failed conversion goes to receivedError with code -1778 in place of a
 * sample. Subclasses supply the callback entry points that call these dispatchers.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

abstract class ReadSetCallbackWrapper extends CallbackWrapperBase
{
  ReadSetCallbackWrapper(DataCallback delegate, Field field)
  {
    super(delegate, field);
  }

  /**
   * Routes one double by the requested field. SCALED passes it through, while PRIMARY and RAW
   * convert it with the scaling attached to the request. Any other field is reported through
   * receivedError and no sample is sent.
   */
  protected void receivedDouble(WhatDaq work, Date stamp, double rawReading)
  {
    switch (field) {
      case SCALED:
        received_SCALED(work, stamp, rawReading);
        break;

      case PRIMARY:
        received_PRIMARY(work, stamp, rawReading);
        break;

      case RAW:
        received_RAW(work, stamp, rawReading);
        break;

      default:
        receivedError(work, stamp, -1778,
          "Unsupported field: " + field);
        break;
    }
  }

  /**
   * Array counterpart of receivedDouble. It picks the array overloads of the same helpers, so the
   * delegate gets one array sample per call rather than one sample per element.
   */
  protected void receivedDoubleArray(WhatDaq work, Date stamp, double[] rawReading)
  {
    switch (field) {
      case SCALED:
        received_SCALED(work, stamp, rawReading);
        break;

      case PRIMARY:
        received_PRIMARY(work, stamp, rawReading);
        break;

      case RAW:
        received_RAW(work, stamp, rawReading);
        break;

      default:
        receivedError(work, stamp, -1778,
          "Unsupported field: " + field);
        break;
    }
  }

  /**
   * The value is forwarded unchanged and only the units are added. They come from the trimmed
   * common units of the scaling, or are null when the scaling has none. The cast assumes the
   * request carries a ReadSetScaling.
   */
  private void received_SCALED(WhatDaq work, Date stamp, double rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();

    DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
    sample.value = rawReading;
    sample.time = stamp.getTime();
    sample.unit = trim(scaling.getCommonUnits());
    sample.format_hint = createHints(scaling);

    delegate.dataChanged(sample);
  }

  private void received_SCALED(WhatDaq work, Date stamp, double[] rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();

    DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
    sample.value = rawReading;
    sample.time = stamp.getTime();
    sample.unit = trim(scaling.getCommonUnits());
    sample.format_hint = createHints(scaling);

    delegate.dataChanged(sample);
  }

  /**
   * Converts the value with pdcupu and labels it with primary units. If the conversion throws
   * AcnetException, its message is sent as an error instead of a sample.
   */
  private void received_PRIMARY(WhatDaq work, Date stamp, double rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();

    try {
      final double scaledReading = scaling.pdcupu(rawReading);
      DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
      sample.value = scaledReading;
      sample.time = stamp.getTime();
      sample.unit = trim(scaling.getPrimaryUnits());
      sample.format_hint = createHints(scaling);

      delegate.dataChanged(sample);
    }
    catch (AcnetException x) {
      receivedError(work, stamp, -1778,
        x.getMessage());
    }
  }

  private void received_PRIMARY(WhatDaq work, Date stamp, double[] rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();

    try {
      // scaledReading refers to the same array as rawReading, so each converted value overwrites
      // its input element in place before the array is sent.
      double[] scaledReading = rawReading;
      for (int ndx = 0; ndx < rawReading.length; ndx++) {
        scaledReading[ndx] = scaling.pdcupu(rawReading[ndx]);
      }

      DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
      sample.value = scaledReading;
      sample.time = stamp.getTime();
      sample.unit = trim(scaling.getPrimaryUnits());
      sample.format_hint = createHints(scaling);

      delegate.dataChanged(sample);
    }
    catch (AcnetException x) {
      receivedError(work, stamp, -1778,
        x.getMessage());
    }
  }

  /**
   * RAW sends the pdcuud result as an IntegerSample, and no unit is set on it.
   */
  private void received_RAW(WhatDaq work, Date stamp, double rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();

    try {
      final int scaledReading = scaling.pdcuud(rawReading);
      DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
      sample.value = scaledReading;
      sample.time = stamp.getTime();
      sample.format_hint = createHints(scaling);

      delegate.dataChanged(sample);
    }
    catch (AcnetException x) {
      receivedError(work, stamp, -1778,
        x.getMessage());
    }
  }

  private void received_RAW(WhatDaq work, Date stamp, double[] rawReading)
  {
    ReadSetScaling scaling = (ReadSetScaling)work.getScaling();
    try {
      // A new int array of the same length is filled in order; for example, three readings give
      // three pdcuud results. An exception on any element drops the whole sample and reports a
      // single error.
      int[] rawData = new int[rawReading.length];
      for (int ndx = 0; ndx < rawReading.length; ndx++) {
        rawData[ndx] = scaling.pdcuud(rawReading[ndx]);
      }

      DAQData.Reply.IntegerArraySample sample = new DAQData.Reply.IntegerArraySample();
      sample.value = rawData;
      sample.time = stamp.getTime();
      sample.format_hint = createHints(scaling);

      delegate.dataChanged(sample);
    }
    catch (AcnetException x) {
      receivedError(work, stamp, -1778,
        x.getMessage());
    }
  }

  /**
   * Object values use the same three-way choice on the field as the numeric paths, with SCALED
   * taking the string path.
   */
  protected void receivedObject(WhatDaq work, Date stamp, Object data)
  {
    if (field == Field.SCALED) {
      receivedObjectCommon(work, stamp, data);
    } else if (field == Field.PRIMARY) {
      receivedObjectPrimary(work, stamp, data);
    } else if (field == Field.RAW) {
      receivedObjectRaw(work, stamp, data);
    } else {
      receivedError(work, stamp, -1778,
        "Unsupported field: " + field);
    }
  }

  /**
   * SCALED objects are accepted only as strings or object arrays. Each array element is cast to
   * String, so a non-string element throws ClassCastException rather than reaching receivedError.
   */
  private void receivedObjectCommon(WhatDaq work, Date stamp, Object data)
  {
    // simple replies for strings
    //
    if (data instanceof Object[]) {
      DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();
      Object[] objects = (Object[])data;
      String[] strings = new String[objects.length];
      for (int ndx = 0; ndx < strings.length; ndx++) {
        strings[ndx] = (String)objects[ndx];
      }
      sample.value = strings;
      sample.time = stamp.getTime();

      delegate.dataChanged(sample);
    }
    else if (data instanceof String) {
      DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
      sample.value = String.valueOf(data);
      sample.time = stamp.getTime();

      delegate.dataChanged(sample);
    }
    else {
      receivedError(work, stamp, -1778,
        "Unsupported object type: " + data.getClass());
    }
  }

  private void receivedObjectPrimary(WhatDaq work, Date stamp, Object data)
  {
    // we do not support objects for the primary units, send an error back ...
    //
    receivedError(work, stamp, -1778,
      "Cannot unscale");
  }

  /**
   * Raw objects must be short, int or byte arrays. Each is copied into a new array before sending,
   * so the sample does not share the caller's array.
   */
  private void receivedObjectRaw(WhatDaq work, Date stamp, Object data)
  {
    if (data instanceof short[]) {
      short[] rawdata = (short[])data;

      // A one-element short array goes out as an IntegerSample holding that value widened to int.
      // Two or more elements go out as a ShortArraySample.
      if (rawdata.length > 1) {
        DAQData.Reply.ShortArraySample sample = new DAQData.Reply.ShortArraySample();
        short[] temp = new short[rawdata.length];
        System.arraycopy(rawdata, 0, temp, 0, rawdata.length);
        sample.value = temp;
        sample.time = stamp.getTime();

        delegate.dataChanged(sample);
      } else {
        DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.value = rawdata[0];
        sample.time = stamp.getTime();

        delegate.dataChanged(sample);
      }
    }
    else if (data instanceof int[]) {
      int[] rawdata = (int[])data;

      if (rawdata.length > 1) {
        DAQData.Reply.IntegerArraySample sample = new DAQData.Reply.IntegerArraySample();
        int[] temp = new int[rawdata.length];
        System.arraycopy(rawdata, 0, temp, 0, rawdata.length);
        sample.value = temp;
        sample.time = stamp.getTime();

        delegate.dataChanged(sample);
      } else {
        DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.value = rawdata[0];
        sample.time = stamp.getTime();

        delegate.dataChanged(sample);
      }
    }
    else if (data instanceof byte[]) {
      // Byte arrays are sent whole as a BinarySample, with no special case for length.
      byte[] rawdata = (byte[])data;
      DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
      byte[] temp = new byte[rawdata.length];
      System.arraycopy(rawdata, 0, temp, 0, rawdata.length);
      sample.value = temp;
      sample.time = stamp.getTime();

      delegate.dataChanged(sample);
    }
    else {
      receivedError(work, stamp, -1778,
        "Cannot unscale");
    }
  }

  // utilities ...
  //

  private static String trim(String arg)
  {
    // Null-safe trim, so a scaling without units yields a null unit instead of throwing.
    return (arg != null) ? arg.trim() : null;
  }

  /**
   * As a result, every sample built in this class gets a null format_hint.
   */
  private static Short createHints(ReadSetScaling scaling)
  {
    // format hints are not provided
    //
    return null;
  }
}
