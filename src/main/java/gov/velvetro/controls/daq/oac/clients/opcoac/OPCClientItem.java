/*
 * Holds one OPC item's id, its client and server handles and its item definition, plus the latest
 * value and timestamp the update loop stores in it.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

import java.sql.Timestamp;

import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.da.OPCITEMDEF;

public class OPCClientItem {

    private String      _id               = null;
    /**
     * Stays -1 until setServerHandle is called.
     */
    private int         _serverHandle     = -1;
    private int         _clientHandle     = -1;
    /**
     * Null until the first good read, and set back to null by UpdateThread whenever a pass does
     * not read this item.
     */
    private JIVariant   _data             = null;
    private Timestamp   _lastUpdateTime   = null;
    private OPCITEMDEF  _opcITEMDEF       = null;

    /**
     * Shared across all items; each constructor pre-increments it, so handles run 1, 2, 3 in
     * construction order.
     */
    private static int lastClientHandle = 0;
    
    public OPCClientItem ( String id ) {
        _id = id;
        _clientHandle = ++lastClientHandle;
    }
         
    public void setOpcITEMDEF(OPCITEMDEF opcitemdef){
	_opcITEMDEF=opcitemdef;
    }
         
    public OPCITEMDEF getOpcITEMDEF( ){
	return _opcITEMDEF;
    }
         
    public void setServerHandle ( int handle ) {
	_serverHandle = handle;
    }
         
    public int getServerHandle ( ) {
	return _serverHandle;
    }
         
    public void setData ( JIVariant data ) {
	_data = data;
    }
         
    public JIVariant getData ( ) {
	return _data;
    }
         
    public int getClientHandle ( ) {
	return _clientHandle;
    }
         
    public void setLastUpdateTime ( Timestamp timestamp ) {
	_lastUpdateTime = timestamp;
    }
         
    public Timestamp getLastUpdateTime ( ) {
	return _lastUpdateTime;
    }
         
    public String getId() {
	return _id;
    }
}
