package gov.velvetro.controls.daq.fe;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
* Designed to be a remote interface to the DAQ engine
*/
public interface EngineInterface extends Remote{

/** 
*Initiate the download process for a context node.
*/
    int engineInitiateDownload(String contextNodeName,int contextNode) throws RemoteException;

/**
* Ping.
*/
    void enginePing() throws RemoteException;
	
/**
* Echo a string.
* @param message string to echo.
*/	
    void engineEcho(String message) throws RemoteException;

}
