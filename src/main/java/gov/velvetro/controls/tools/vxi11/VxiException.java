/*
 * An exception carrying a VXI-11 device error code, with a message made of a fixed text followed
 * by the code; for example, code 15 gives I/O timeout (15). The package-private check methods turn
 * a stub error reply into this exception when its value is non-zero. Callers can therefore test
 * each RPC reply in one line.
 */
package gov.velvetro.controls.tools.vxi11;

import gov.velvetro.controls.tools.vxi11.stub.Device_Error;
import gov.velvetro.controls.tools.vxi11.stub.Device_ErrorCode;

public class VxiException
    extends Exception
{
    private final int code;

    private static String getMessage(final int code) {
        // Codes without their own text fall to the shared branch and read Unknown exception,
        // whether or not they are listed; an unlisted code such as 99 gives Unknown exception
        // (99).
        switch (code) {
            case 0:
            case 2:
            case 7:
            case 10:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            default:
                return "Unknown exception"; /*$NON-NLS-1$*/
            case 3:
                return "Device not accessible"; /*$NON-NLS-1$*/
            case 4:
                return "Invalid link identifier"; /*$NON-NLS-1$*/
            case 6:
                return "Channel not established"; /*$NON-NLS-1$*/
            case 29:
                return "Channel already established"; /*$NON-NLS-1$*/
            case 1:
                return "Syntax error"; /*$NON-NLS-1$*/
            case 17:
                return "I/O error"; /*$NON-NLS-1$*/
            case 21:
                return "Invalid address"; /*$NON-NLS-1$*/
            case 8:
                return "Operation not supported"; /*$NON-NLS-1$*/
            case 15:
                return "I/O timeout"; /*$NON-NLS-1$*/
            case 5:
                return "Parameter error"; /*$NON-NLS-1$*/
            case 11:
                return "Device locked by another link"; /*$NON-NLS-1$*/
            case 12:
                return "No lock held by this link"; /*$NON-NLS-1$*/
            case 9:
                return "Out of resources"; /*$NON-NLS-1$*/
            case 23:
                return "Abort"; /*$NON-NLS-1$*/
        }
    }

    static void check(final Device_Error error) throws VxiException {
        // Unwraps the error code held in a Device_Error reply and applies the same zero test.
        check(error.error);
    }

    static void check(final Device_ErrorCode error) throws VxiException {
        // Zero is the only success value; every other value throws, including codes that have no
        // text of their own.
        if (error.value != 0) {
            throw new VxiException(error.value);
        }
    }

    public VxiException(final int code) {
        super(getMessage(code) + " (" + code + ")"); /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
