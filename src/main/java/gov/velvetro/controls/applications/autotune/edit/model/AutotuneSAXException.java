/*
 * Wraps a message, another exception, or both in a SAXException subtype, so this program's XML
 * parsing failures can be caught apart from others.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import org.xml.sax.SAXException;

public class AutotuneSAXException extends SAXException {
    static final long serialVersionUID = -7681695925813605526L;
    public AutotuneSAXException(String message) {
        super(message);
    }

    public AutotuneSAXException(Exception e) {
        super(e);
    }

    public AutotuneSAXException(String message, Exception e) {
        super(message, e);

    }
}
