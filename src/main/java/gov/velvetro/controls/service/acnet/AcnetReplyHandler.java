package gov.velvetro.controls.service.acnet;

public interface AcnetReplyHandler {
    public void handle(AcnetReply m);
}
