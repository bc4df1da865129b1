/*
 * JVM shutdown hook thread: on process exit it prints a notice and runs the given client's
 * shutdown.
 */
package gov.velvetro.controls.daq.oac.clients.lvtest;

public class ShutdownHook extends Thread
{
    OPCClient _opcclient = null;
    public ShutdownHook(OPCClient opcclient)
    {
        _opcclient = opcclient;
    }

    public void run()
    {
        System.out.println("opcclient shutting down");
        _opcclient.shutdown();
    }
}
