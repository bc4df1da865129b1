/*
 * Collects SAX warnings, errors and fatal errors as HTML div fragments in one buffer and records
 * that at least one was reported. The callbacks never rethrow, so after parsing the caller reads
 * hasError and getMessage.
 */
package gov.velvetro.controls.webapps.dbquery;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class ValidationErrorHandler implements ErrorHandler
{
    private final StringBuffer buf;
    private boolean            hasError;

    public ValidationErrorHandler()
    {
        buf = new StringBuffer();
        hasError = false;
    }

    @Override
    public void error(SAXParseException ex)
    {
        showMessage("Error", ex.getMessage());
    }

    @Override
    public void fatalError(SAXParseException ex)
    {
        showMessage("Fatal Error", ex.getMessage());
    }

    @Override
    public void warning(SAXParseException ex)
    {
        showMessage("Warning", ex.getMessage());
    }

    /**
     * Every message type sets hasError, so warnings alone also count as errors.
     */
    private void showMessage(String type,
                             String message)
    {
        buf.append("<div class=\"error\">");
        buf.append("<span class=\"em\">" + type + ":</span> " + message);
        buf.append("</div>\n");
        hasError = true;
    }

    public boolean hasError()
    {
        return hasError;
    }

    public String getMessage()
    {
        return buf.toString();
    }
}
