package gov.velvetro.controls.service.dmq.impl2;

/**
 * Exception thrown to indicate a channel is not ready, usually when the
 * channel is between connections.
 */
public class ChannelNotReadyException extends DmqException {

    public ChannelNotReadyException() {
        this("Channel Not Ready");
    }

    public ChannelNotReadyException(Throwable cause) {
        this("Channel Not Ready", cause);
    }

    public ChannelNotReadyException(String message) {
        this(message, null);
    }

    public ChannelNotReadyException(String message, Throwable cause) {
        // All constructors end here and always pass the fixed code -96 with the message.
        super(-96, message, cause);
    }
}
