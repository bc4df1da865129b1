package gov.velvetro.controls.service.acnet;

public interface AcnetMessageHandler {
    public void handle(AcnetMessage msg);
}
