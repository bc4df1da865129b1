package gov.velvetro.controls.service.acnet;

public interface AcnetRequestHandler {
    public void handle(AcnetRequest r);
    
    /**
     * The cancel's id matches the id of the earlier request, which is how ReplyTest finds the
     * thread to stop.
     */
    public void handle(AcnetCancel c);
}
