/*
 * A Yokogawa7200 scope for the MI mountain range whose full constructor also registers a
 * ScopeArmEvent on the given arm DI.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

public class MiMtnScope extends Yokogawa7200 implements TevMtnConstants
{
    /**
     * Debug printing switch, on by default, read by the full constructor.
     */
    static boolean classBugs = true;
    
    // constructor
    public MiMtnScope(String scopeIpAddress)
    {
        super(scopeIpAddress);
    }
    
    /**
     * Builds the scope through the address-only constructor, then creates a ScopeArmEvent tied to
     * the stub, this scope and scopeArmUtcDi; the event object is not kept in a field.
     */
    public MiMtnScope(String scopeIpAddress, int scopeArmUtcDi, OpenAccessClientStub openAccessClientStub)
    {
        this(scopeIpAddress);
        if (classBugs) pln("In MiMtnScope(String, OpenAccessClientStub constructor...");
        pln("Instantiating MiMtnScope, ip addr = " + scopeIpAddress + " scope arm event di = " + 
                scopeArmUtcDi);
        // arm di for mi version is also the scope arm trigger
        new ScopeArmEvent(openAccessClientStub, this, scopeArmUtcDi);
    }
    
    /**
     * Factory that only delegates to the three-argument constructor.
     */
    public static MiMtnScope firstDownload(String scopeIpAddress, int scopeArmUtcDi, OpenAccessClientStub openAccessClientStub)
    {
        pln("In MiMtnScope.firstDownload...");
        return new MiMtnScope(scopeIpAddress, scopeArmUtcDi, openAccessClientStub);
    }

    public static void setClassBugs(boolean classBugs)
    {
        MiMtnScope.classBugs = classBugs;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

}
