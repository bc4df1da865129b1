/*
 * Typed view of servlet context attributes, implemented at runtime by ContextAttributesProxy.
 * getDbServer looks up the attribute named by its argument, and getLogger and getParameters use
 * the fixed names "Logger" and "Parameters". Every other getter uses the binary class name of its
 * return type.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.util.logging.Logger;

public interface ContextAttributes {

    public Logger getLogger();

    public DirectServer getDbServer(String serverName);
    public Parameters getParameters();
    public ParametersData getParametersData();

    public SCLStatCounter getStatCounter();

    public SCLHistory getHistory();
    public SCLDb getDb();
    public SCLSetLogger getSetLogger();

    public SCLStateDevice.SCTime getSCTime();
    public SCLStateDevice.SCLength getSCLength();
    public SCLStateDevice.File getFile();
    public SCLStateDevice.Auto getAuto();
    public SCLStateDevice.Pulse getPulse();
    public SCLStateDevice.Sets getSets();
    public SCLStateDevice.Users getUsers();
    public SCLStateDevice.Status getStatus();

    public SCLClientManager getClientManager();
    public SCLBroadcaster getBroadcaster();
    public SCLTuner getTuner();
}
