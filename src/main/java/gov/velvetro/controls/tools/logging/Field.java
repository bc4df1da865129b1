package gov.velvetro.controls.tools.logging;

/**
 * Describes a field (component) in the output of a formatted log message.
 */
public enum Field {
    /** Timestamp of when the log record was created */
    TIMESTAMP,
    
    /** Sequence number of the log record */
    SEQ_NO,
    
    /** Log level associated with the log record */
    LEVEL,
    
    /** Identifier of the thread in which the log record was generated */
    THREAD_ID,
    
    /** Name of the logger that the log record was sent to */
    LOGGER_NAME,
    
    /** Name of the class that generated the log record */
    CLASS_NAME,
    
    /** Name of the method that generated the log record */
    METHOD_NAME,
    
    /** Name of the servlet that generated the log record */
    SERVLET,
    
    /** Message content of the log record */
    MESSAGE,
    
    /** Exception that was thrown if present */
    THROWABLE
}
