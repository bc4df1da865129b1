/*
 * Disposition that routes each delivered object to a chosen ObjectCallbackInterface, or prints the
 * object itself when it has no other target.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

/*
 * Disposition that hands each delivered object to a callback object
 * (itself by default, which prints the object).
 */
public class ObjectCallbackDisposition extends DataSource implements Serializable, ObjectCallbackInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization this field is null rather than this; objectCallback then
     * falls back to printing.
     */
    transient ObjectCallbackInterface oci = this;

    public ObjectCallbackDisposition() {
        super(23);
    }

    public ObjectCallbackDisposition(ObjectCallbackInterface ocif) {
        this();
        oci = ocif;
    }

    @Override
    public String toString() {
        return "ObjectCallbackDisposition: callback object = " + (oci == this ? "this" : oci);
    }

    public void objectCallback(Object obj) {
        // Forwarding only to another object keeps the default from calling itself forever; a null
        // oci, e.g. from new ObjectCallbackDisposition(null), also prints.
        if (oci != null && oci != this) {
            oci.objectCallback(obj);
        }
        else {
            System.out.println("ObjectCallbackDisposition: object = '" + obj + "'");
        }
    }
}
