package gov.velvetro.controls.webapps.getdaq.core;

import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request string of one or more DRF2 device requests, in the order given.
 * <p>
 * With separate, the device requests are separated by white space or ';' (a '+' in the URL
 * decodes to a space), e.g. "M:OUTTMP G:AMANDA@p,1000". Otherwise (separator=brackets) each device
 * request stands in curly brackets, e.g. "{M:OUTTMP}{G:AMANDA@p,1000}", and text outside them is
 * ignored. The request is valid when it names at least one device and every device request parses.
 */
public class Request {

    private static final Pattern SEPARATORS = Pattern.compile("[\\s;]+");
    private static final Pattern BRACKETED = Pattern.compile("\\{([^}]*)\\}");

    private final String requestString;
    private final List<DiscreteRequest> devices = new ArrayList<DiscreteRequest>();
    private boolean valid = true;

    public Request(String requestString, boolean separate) {
        this.requestString = requestString;

        List<String> parts = new ArrayList<String>();
        if (separate) {
            for (String part : SEPARATORS.split(requestString.trim()))
                if (part.length() > 0)
                    parts.add(part);
        } else {
            Matcher m = BRACKETED.matcher(requestString);
            while (m.find())
                if (m.group(1).trim().length() > 0)
                    parts.add(m.group(1).trim());
        }

        for (String part : parts) {
            try {
                devices.add((DiscreteRequest) DataRequest.parse(part));
            } catch (RequestFormatException e) {
                valid = false;
            }
        }

        if (devices.isEmpty())
            valid = false;
    }

    public boolean isValidRequest() {
        return valid;
    }

    /**
     * The device requests, in the order of the request string.
     */
    public List<DiscreteRequest> getDevices() {
        return Collections.unmodifiableList(devices);
    }

    public String getRequestString() {
        return requestString;
    }

    public String toString() {
        return devices.toString();
    }
}
