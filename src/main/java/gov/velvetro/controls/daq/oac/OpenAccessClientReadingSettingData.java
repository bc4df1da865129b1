package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Reading (12) or setting (13) property entry of a client repository. Values are put and got
 * in common units through the device scaling, or raw, one element of default length at an
 * index. Puts go through setData as non-user sets, so a setting put reflects onto the reading.
 */
public class OpenAccessClientReadingSettingData extends OpenAccessClientData {

	public OpenAccessClientReadingSettingData(OpenAccessClientDataRepository repository,
	        WhatDaq device, int err, int off, byte[] data, Date timeStamp, boolean reflect) {

		super(repository, device, err, off, data, timeStamp, reflect);

	}

	/**
	 * Length in bytes of one element: the default length, or the whole length when no default
	 * length is given.
	 */
	private int elementLength() {
		int len = getDevice().getDefaultLength();

		if (len <= 0) len = getDevice().getLength();

		return len;
	}

	/**
	 * The int little-endian in one element; elements longer than 4 bytes take it in their first
	 * 4 bytes.
	 */
	private byte[] rawElement(int value) {
		int len = elementLength();
		byte[] raw = getRawBytes(value, len);

		if (raw == null) {
			raw = new byte[len];
			System.arraycopy(getRawBytes(value, 4), 0, raw, 0, Math.min(4, len));
		}

		return raw;
	}

	/**
	 * The index-th element in common units, or NaN when there is no data for it or it cannot be
	 * scaled.
	 */
	public double getScaled(int index) throws AcnetException {

		byte[] data = getData();
		int len = elementLength();

		if (data == null || len <= 0 || (index + 1) * len > data.length) return Double.NaN;

		try {
			Object scaled = getDevice().getScaling().scale(data, index * len, len);
			return ((Number) scaled).doubleValue();
		} catch (Exception x) {
			System.out.println("OpenAccessClientReadingSettingData, getScaled(" + index + "), " + this + ": " + x);
			return Double.NaN;
		}

	}

	public double getScaled() throws AcnetException {
		return getScaled(0);
	}

	/**
	 * Puts a common units value at element index with the given error; returns the error of the
	 * set, or the scaling error code when the value cannot be unscaled.
	 */
	public int putScaledWithErrorCode(int index, double value, int error) {

		byte[] raw;

		try {
			raw = getDevice().getScaling().unscaleRaw(Double.valueOf(value), elementLength());
		} catch (Exception x) {
			System.out.println("OpenAccessClientReadingSettingData, putScaled(" + index + ", " + value + "), " + this + ": " + x);
			return (x instanceof AcnetException) ? ((AcnetException) x).errorCode : -1;
		}

		return setData(false, error, index * elementLength(), raw, new Date(), true);

	}

	public int putScaledWithErrorCode(double value, int error) {
		return putScaledWithErrorCode(0, value, error);
	}

	public int putScaled(int index, double value) throws AcnetException {
		return putScaledWithErrorCode(index, value, 0);
	}

	public int putScaled(int index, double value, int error) throws AcnetException {
		return putScaledWithErrorCode(index, value, error);
	}

	public int putScaled(double value) throws AcnetException {
		return putScaled(0, value);
	}

	/**
	 * Puts the values at the elements from index on; stops at the first one not taken.
	 */
	public int putScaled(int index, double[] values) throws AcnetException {

		int err = 0;

		for (int ii = 0; ii < values.length && err == 0; ii++)
			err = putScaled(index + ii, values[ii]);

		return err;
	}

	/**
	 * Puts the value as putScaled does, and also uploads it to the device database so it is
	 * the value the client gets back on its next download.
	 */
	public int putScaledCopyDataBase(int index, double value) {

		int err = putScaledWithErrorCode(index, value, 0);

		if (err == 0) {
			int len = elementLength();
			byte[] raw = new byte[len];
			System.arraycopy(getData(), index * len, raw, 0, len);
			UploadRequest.setData(getDevice(), index * len, raw);
		}

		return err;
	}

	/**
	 * Puts a raw value, little-endian in one element of default length, at element index.
	 */
	public int putRaw(int index, int value) {

		return setData(false, 0, index * elementLength(), rawElement(value), new Date(), true);

	}

	public int putRaw(int value) {
		return putRaw(0, value);
	}

	/**
	 * Sets a raw value at element index and pushes the entry to the client logger.
	 */
	public int setDataAndLog(DataLoggerClientLoggingDisposition disposition, boolean userSet, int error,
	                         int index, int value, Date timeStamp, boolean reflect) throws AcnetException {

		return setDataAndLog(disposition, userSet, error, index * elementLength(), rawElement(value), timeStamp, reflect);
	}

	/**
	 * Sets a common units value at element index and pushes the entry to the client logger;
	 * throws when the value cannot be unscaled.
	 */
	public int setDataAndLog(DataLoggerClientLoggingDisposition disposition, boolean userSet, int error,
	                         int index, double value, Date timeStamp, boolean reflect) throws AcnetException {

		byte[] raw = getDevice().getScaling().unscaleRaw(Double.valueOf(value), elementLength());

		return setDataAndLog(disposition, userSet, error, index * elementLength(), raw, timeStamp, reflect);
	}

}
