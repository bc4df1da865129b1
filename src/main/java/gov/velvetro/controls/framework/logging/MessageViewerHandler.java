/*
 * Sends each loggable record, formatted, to MessageViewer.publish, and reads level, filter and
 * formatter from LogManager properties keyed by this class name.
 */
package gov.velvetro.controls.framework.logging;

import gov.velvetro.controls.framework.dialogs.MessageViewer;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * <b>Logging handler for MessageViewer</b>
 * 
 *Output messages are sent to MessageViewer
 */

public class MessageViewerHandler extends Handler {
	public MessageViewerHandler() {
		try {
			Class cls;
			LogManager.getLogManager();
			cls = MessageViewerHandler.class;
			String name = cls.getName();
			setLevel(HandlerSupport.getLevel(name));
			setFilter(HandlerSupport.getFilter(name));
			// Unlike AppixHandler, the formatter can be configured and defaults to
			// SimpleFormatter.
			setFormatter(HandlerSupport.getFormatter(name));
		} catch (Exception ex) {
		}
	}

	public synchronized void publish(LogRecord record) {
		if (isLoggable(record)) {
			try {
				// Throwable is caught so a viewer failure never reaches the code that logged;
				// nothing is buffered, so flush and close have no work.
				MessageViewer.publish(getFormatter().format(record));
			} catch (Throwable ex) {
			}
		}
	}

	public void flush() {
	}
	
	public void close() {
	}
}
