/*
 * Base for wrappers that pass results to a DataCallback; the shared part turns an integer ACNET
 * status into an ErrorSample and sends it to the delegate, supplying a verbose reason when the
 * caller gives none.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

abstract class CallbackWrapperBase {
  final DataCallback delegate;
  final Field field;

  // ----- non-public methods --------------------------------------------------

  protected CallbackWrapperBase(DataCallback callback, Field field) {
    assert callback != null;
    this.delegate = callback;
    this.field = field;
  }

  protected void receivedError(WhatDaq whatDaq, Date when, int status) {
    receivedError(whatDaq, when, status, errorToVerboseText(status));
  }

  protected void receivedError(
      WhatDaq whatDaq, Date when, int status, String reason) {
    final DAQData.Reply.ErrorSample errorSample = new DAQData.Reply.ErrorSample();
    // The low byte is the facility code and an arithmetic shift gives the error number, so -257
    // yields facility 255 and error -2.
    errorSample.facilityCode = status & 0xFF;
    errorSample.errorNumber = status >> 8;
    errorSample.time = when.getTime();
    errorSample.message = errorToText(status) + ": " + reason;
    delegate.dataChanged(errorSample);
  }

  // ----- private methods -----------------------------------------------------

  private static String errorToText(int status) {
    // Lookup failures fall back to "ERR_" plus the raw status, so a message is always built.
    try {
      return AcnetError.getInstance(status).getText();
    } catch (Exception e) {
      return "ERR_" + status;
    }
  }

  private static String errorToVerboseText(int status) {
    try {
      return AcnetError.getInstance(status).getVerboseText();
    } catch (Exception e) {
      return "?";
    }
  }
}
