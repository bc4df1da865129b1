/*
 * A checked IOException for scaling failures, with an optional message and a status code for
 * unknown items.
 */
package gov.velvetro.controls.daq.scaling;

import java.io.IOException;

public class ScalingException extends IOException {
    private static final long serialVersionUID = 1L;

    public static final int ACNET_NOSUCH = -6143;
    private static final int ERRFAC_ACNET = 1;

    public ScalingException() {}

    public ScalingException(int status) {}

    public ScalingException(String msg) {
        super(msg);
    }
}
