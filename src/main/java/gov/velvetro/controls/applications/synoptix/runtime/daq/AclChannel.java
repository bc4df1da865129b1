/*
 * Forwards values arriving on a display element's pins to an AclListener, tagged with a request
 * ID. The ACL text comes from the "aclRequest" property in init. The listener and ID come from
 * setAclListener. Values offered before a listener is set are dropped. The pin index selects the
 * action: index 1 starts the request, 2 or 3 cancels it, and any other index sets a request
 * parameter.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.AbstractRuntimeComponent;
import gov.velvetro.controls.applications.syndi.runtime.DisplayFormatException;
import gov.velvetro.controls.applications.synoptix.property.AclName;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Variant Acl
 * 
 */
@DisplayElement(
    // user attributes
    name = "Acl",
    description = "Sends request to ACL Server",
    group = "Data Acquisition",
    // formatting attributes
    icon = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAMElEQVR42mNgGDbgP5EYtwGEANkGwKTIMgAkTLYBMM34MS1dQJUwICkWKE0HIxkAADlk9gpk8D1qAAAAAElFTkSuQmCC",
    designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.DaqComponent",
    helpUrl = "/AclWidget",
    // component attributes
    properties = {
        @Property(name = "width", caption = "Width", type = Integer.class, value = "60"),
        @Property(name = "height", caption = "Height", type = Integer.class, value = "20"),
        @Property(name = "aclRequest", caption = "Acl Request", type = AclName.class, value = "EXECUTE read M:OUTTMP ")
    },
    minInputs = 1,
    maxInputs = 64, // 1 - for request; rest - for inputs
    minOutputs = 0,
    maxOutputs = 1,
    inputs = {
            @Pin(number = 1, x = 0.00d, y = 0.50d)
    })
public class AclChannel extends AbstractRuntimeComponent implements DaqAclChannel {

    // Null until setAclListener is called; offer does nothing while it is null.
    private AclListener listener;
    private String aclRequest;
    // Passed back to the listener on every call so it can tell which request a value belongs to;
    // it stays 0 until setAclListener runs.
    private int requestID;

    public AclChannel() {
        // EMPTY
    }

    @Override
    public void init(final PropertyCollection properties) throws Exception {
        // A missing property aborts display loading with DisplayFormatException, so after a
        // successful init getDataRequest is non-null.
        aclRequest = properties.getValue(String.class, "aclRequest");
        if (aclRequest == null) {
            throw new DisplayFormatException("Missing Acl request");
        }
    }

    @Override
    public boolean doesSetting() {
        return true;
    }

    @Override
    public void offer(final TimedNumber value, final int output) {
        // The field is read once into a local, so the null check and the call below use the same
        // listener even if setAclListener replaces it in between.
        final AclListener listener = this.listener;
        if (listener != null && output == 1) {
            listener.startRequest(requestID, this, value);
        }
        else if (listener != null && output == 2) {
            listener.cancelRequest(requestID, this, value);
        }
        else if (listener != null && output == 3) {
            listener.cancelRequest(requestID, this, value);
        }
        else if (listener != null) {
            // Any other index, including 0, is passed as a parameter index, e.g. a value on pin 5
            // becomes setRequestParameters(requestID, 5, value).
            listener.setRequestParameters(requestID, output, value);
        }

    }

    @Override
    public String toString() {
        return "AclChannel[" + "aclRequest=" + getDataRequest() + ']';
    }

    @Override
    public void setAclListener(final int requestID, final AclListener listener) {
        // A later call replaces both the ID and the listener.
        this.requestID = requestID;
        this.listener = listener;
    }

    @Override
    public String getDataRequest() {
        return aclRequest;
    }

    public int getRequestID() {
        return requestID;
    }
}
