package gov.velvetro.controls.tools.drf2;

import java.io.Serializable;

/**
 * Encapsulates a data request.
 * 
 * <p>{@code DataRequest} is the abstract base class for
 * {@link DiscreteRequest}.
 * 
 * @see DiscreteRequest
 * @see DataLoggerRequest
 */

public abstract class DataRequest implements Serializable {

    /**
     * Parses the specified data request string.  Parsing proceeds as if
     * an invocation were made to
     * {@link DiscreteRequest#parseDiscrete(String)}.  If <var>request</var> is syntactically invalid, a
     * {@code RequestFormatException} is thrown.
     * 
     * @param request   the data request string.
     * 
     * @return the parsed request.
     * 
     * @throws RequestFormatException if <var>request</var> is syntactically
     *         invalid.
     * 
     * @see DiscreteRequest
     */

    public static DataRequest parse(String request) throws RequestFormatException {
        // DiscreteRequest is the only kind parsed here, so every request string goes to its
        // parser.
        return DiscreteRequest.parseDiscrete(request);
    }



    /**
     * Invoked by subclass constructors.
     */

    protected DataRequest() {}



    /**
     * Elementary test and demonstration method.  Parses the request
     * string specified on the command line, and then prints the request,
     * its field, and its range type and range.
     * 
     * @param args   the arguments, of which the first is a request string.
     */

    public static void main(String[] args) {
        // The cast depends on parse returning what parseDiscrete produces. An empty argument list
        // fails on args[0], and since main declares no checked exception, a format error
        // propagates unchecked.
        DiscreteRequest request = (DiscreteRequest) parse(args[0]);
        System.out.println("Request: '" + request + "'");
        System.out.println("Field: " + request.getField());
        // Prints the range kind, then its string form, e.g. "FULL []" for a full range.
        System.out.println("Range: " + request.getRange().getType() + " " + request.getRange().toString());
    }

}
