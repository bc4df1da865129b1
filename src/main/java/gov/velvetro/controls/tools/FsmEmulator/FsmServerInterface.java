package gov.velvetro.controls.tools.FsmEmulator;

public interface FsmServerInterface
{
    /**
     * Query Method.
     * @param queryName
     * @param tempContents
     * @return
     * @throws Exception
     */
    public Object queryRepository(String queryName, Object tempContents) throws Exception ;

    /**
     * Write Method.
     * @param queryName
     * @param tempContents
     * @throws Exception
     */
    public int writeRepository(String queryName, Object tempContents) throws Exception ;

    /**
     * Get Fsm Data.
     * @param objectName
     * @return
     * @throws Exception
     */
    public Object getFsmData(String objectName) throws Exception ;

    /**
     * Set Fsm Data.
     * @param objectName
     * @param object
     * @return
     * @throws Exception
     */
    public int setFsmData(String objectName, Object object) throws Exception ;

    /**
     * Map Name To Index.
     * @param type
     * @param name
     * @return
     */
    public int mapNameToIndex(String type, String name);

    /**
     * Map Index To Name.
     * @param type
     * @param index
     * @return
     */
    public String mapIndexToName(String type, int index);

    /**
     * Get Types.
     * @param fsmName
     * @return
     */
    public int[] getTypes(String fsmName);

    /**
     * Send Message To Server.
     * @param message
     * @param contents
     * @throws Exception
     */
    public void sendMessageToServer(String message, Object contents) throws Exception ;

    /**
     * The method that will be called
     * for requests from the Fsm Server.
     * @param sequence
     * @param inputObject
     * @return
     */
    public Object execute(String sequence, Object inputObject) throws Exception ;
}
