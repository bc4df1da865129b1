package gov.velvetro.controls.tools.acl;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

// +-------------------------------------------------------+
// CLASS:	AclDebugFormatter
//
// DESCRIPTION:
//	Format log messages to produce more concise output
//	for development.
//
//--------------------------------------------------------+
public class AclDebugFormatter extends Formatter {

    Date date = new Date();
    static final SimpleDateFormat dateFormat = new SimpleDateFormat ("d-MMM-yyyy H:mm");
    static final String endOfLine = System.getProperty("line.separator");
    /**
     * Set on first use to the package name length plus one. For example, this package's 27
     * characters give 28, so gov.velvetro.controls.tools.acl.Acl becomes Acl. A shorter source class
     * name makes substring throw.
     */
    static int classNameIndex = -1;

    /**
     * Synchronized because the Date and the static SimpleDateFormat are shared and are not
     * thread-safe. Output looks like "d-MMM-yyyy H:mm Class.method()[message]".
     */
    public synchronized String format(LogRecord record) {
	StringBuffer sb = new StringBuffer();
	date.setTime(record.getMillis());

	if(classNameIndex==-1) {
	    classNameIndex = this.getClass().getPackage().getName().length()+1;
	}

	dateFormat.format(date, sb, new FieldPosition(0));
	sb.append(' ');
	sb.append(record.getSourceClassName().substring(classNameIndex));
	sb.append('.');
	sb.append(record.getSourceMethodName());
	sb.append("()[");
	sb.append(formatMessage(record));
	sb.append(']');
	sb.append(endOfLine);
 	return sb.toString();
    }
}
