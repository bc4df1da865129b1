/*
 * Application entry point that specializes the base Synoptic program. It loads a bundled
 * config.xml into the shared SynopticConfig, swaps in this package's Viewer and Builder through
 * the factory overrides, and adds an -a option. main builds the instance first, so configuration
 * is loaded before any argument is handled. processArguments strips -a and its value, stores the
 * value as the Synoptic.dae.name system property, and hands the remaining arguments to the base
 * class.
 */
package gov.velvetro.controls.inabox.applications.synoptic;

import gov.velvetro.controls.applications.syndi.SynopticConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Synoptic extends gov.velvetro.controls.applications.syndi.Synoptic {
	public Synoptic ()
	{
		super();
        try
        {
            // getResource resolves the name against this class's package, so config.xml must sit
            // beside the class on the classpath; a null URL is turned into FileNotFoundException
            // so that the single catch below reports it.
            URL cfg = Synoptic.class.getResource("config.xml");
            if(cfg == null) throw new FileNotFoundException();
            SynopticConfig.getInstance().load(cfg);
        }
        catch(IOException error)
        {
            // Wrapping in Error makes construction fail outright, so main never reaches
            // processArguments.
            throw new Error("Cannot load base configuration file", error);
        }
	}
	
	@Override
    protected gov.velvetro.controls.inabox.applications.synoptic.runtime.Viewer createViewer()
    {
        return new gov.velvetro.controls.inabox.applications.synoptic.runtime.Viewer();
    }
    
    @Override
    protected gov.velvetro.controls.inabox.applications.synoptic.builder.Builder createBuilder()
    {
        return new gov.velvetro.controls.inabox.applications.synoptic.builder.Builder();
    }
    
    public static void main (String[] args)
    {
    	new Synoptic().processArguments(args);
    }
    
    @Override
    protected void processArguments(String[] args)
    {
        // The arguments are copied into a LinkedList because the fixed-size list from
        // Arrays.asList rejects Iterator.remove.
        List<String> arglist = new LinkedList<String>(Arrays.asList(args));
        boolean addressDecl = false;
        String address = null;
        
        Iterator<String> arg = arglist.iterator();
        // Scanning stops once an address is captured, so only the first -a pair is consumed; for
        // example, -b -a host f sets address to host and passes -b f on.
        while(arg.hasNext()
            && (address == null))
        {
            String curarg = arg.next();
            if(addressDecl)
            {
                address = curarg;
                arg.remove();
            }
            else if("-a".equals(curarg))
            {
                addressDecl = true;
                arg.remove();
            }
        }
        
        if(addressDecl)
        {
            // An -a given as the last argument leaves address null, so help is shown instead.
            if(address != null)
                System.setProperty("Synoptic.dae.name", address);
            else
                showHelp();
        }
        
        super.processArguments(arglist.toArray(new String[0]));
    }
    
    @Override
    public void showHelp()
    {
        System.out.println(
"\nSYNOPTIC -- http://synoptic.example"
+"\nCustom version for the Acnet-In-A-Box project."
+"\n2001-2011 (c) Example Lab"
+"\n"
+"\nAuthors: Alex Sample <asample@example.org>,"
+"\n         Jordan Placeholder <jplaceholder@example.org>"
+"\n"
+"\nUsage:"
+"\n    Synoptic [<mode>] [-a <dae-address>] [<file-uri>]"
+"\n"
+"\nModes:"
+"\n    -v or --viewer       Open display viewer (default)"
+"\n    -b or --builder      Open display builder"
+"\n    -h or --help         Show this message"
+"\n"
+"\nThe last argument may specify a display to open. The URI must"
+"\nbegin with a 'file:/' prefix to specify that the display is stored"
+"\nin a regular file."
+"\n"
            );
        // Help ends the process here, so showHelp never returns to processArguments.
        System.exit(0);
    }
}
