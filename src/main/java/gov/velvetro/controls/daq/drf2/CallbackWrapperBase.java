/*
 * Base for the callback wrappers. It holds the delegate that receives samples and the field that
 * selects them. It also turns a status code into an ErrorSample with a looked-up message.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

abstract class CallbackWrapperBase {
    final DataCallback delegate;
    final Field field;

    protected CallbackWrapperBase(final DataCallback delegate, final Field field) {
        // Checked only when assertions are enabled; otherwise a null delegate fails later, when
        // the first sample is sent.
        assert (delegate != null);

        this.delegate = delegate;
        this.field = field;
    }

    protected void receivedError(final WhatDaq info, final Date stamp, final int status) {
        // Uses the verbose error text as the hint; if the lookup throws, the hint is "?".
        receivedError(info, stamp, status, errorToVerboseText(status));
    }

    protected void receivedError(
            final WhatDaq info, final Date stamp, final int status, final String hint) {
        final DAQData.Reply.ErrorSample sample = new DAQData.Reply.ErrorSample();

        // The low byte becomes the facility code and the remaining bits the error number. Because
        // >> keeps the sign, a negative status gives a negative error number; for example, 0x0305
        // gives facility 5 and error 3.
        sample.facilityCode = status & 0xFF;
        sample.errorNumber = (status >> 8);
        sample.time = stamp.getTime();
        sample.message = errorToText(status) + ": " + hint;

        delegate.dataChanged(sample);
    }

    private static String errorToText(final int status) {
        // Any lookup failure falls back to "ERR_" plus the numeric status, so building the message
        // does not throw from here.
        try {
            return AcnetError.getInstance(status).getText();
        } catch (final Exception x) {
            return "ERR_" + status;
        }
    }

    private static String errorToVerboseText(final int status) {
        try {
            return AcnetError.getInstance(status).getVerboseText();
        } catch (final Exception x) {
            return "?";
        }
    }
}
