package gov.velvetro.controls.tools.drf3;

import java.io.Serializable;

/**
 * DataRequest is the base class for the various kinds of requests for
 * data using Data Request Format (DRF).
 *
 */
public abstract class DataRequest implements Serializable {

    /**
     * Parse a string to obtain the corresponding data request. If
     * the request does not contain event information then a discrete
     * request is returned from this method.
     * @param request the request string.
     * @return the data request from the string.
     * @throws NullPointerException if {@code request} is {@code null}.
     * @throws RequestFormatException if {@code request} does not have
     * valid format.
     */
    public static DataRequest parse(String request)
            throws RequestFormatException {

        // Every string goes to the discrete parser, so the result here is always a
        // DiscreteRequest.
        return DiscreteRequest.parseDiscrete(request);
    }

    /**
     * Construct a {@code DataRequest} object. This method is for use
     * by subclasses so it is declared protected.
     */
    protected DataRequest() {
    }

    /**
     * Command-line check that parses the first argument and prints the request, its field at index
     * one and its range; it expects at least one argument.
     */
    public static void main(String[] args) {
        DiscreteRequest r = (DiscreteRequest)parse(args[0]);
        System.out.println("Request: '" + r + "'");
        System.out.println("Field: " + r.getFields()[1]);
        System.out.println("Range: " + r.getRange().getType() + ' ' + r.getRange());
    }
}
