package gov.velvetro.controls.daq.oac.clients.nmlopc;

public class ShutdownHook extends Thread
{
    OPCClient _opcclient = null;

    public ShutdownHook(OPCClient opcclient)
    {
        _opcclient = opcclient;
    }

    public void run()
    {
		// Clean up the client and its session on exit.
        System.out.println( "opcclient shutting down" );
        // shutdown() catches its own failures, so this hook does not throw them.
        _opcclient.shutdown();
    }
}
