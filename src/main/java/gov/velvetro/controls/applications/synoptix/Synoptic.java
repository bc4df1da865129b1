/*
 * Starts the synoptic application. The constructor first loads the config.xml resource that sits
 * beside this class into the shared SynopticConfig. The two factory overrides make the inherited
 * launcher build this package's Viewer and Builder. main initialises ApplicationManager with the
 * command-line arguments, then constructs the launcher and hands it the same arguments.
 */
package gov.velvetro.controls.applications.synoptix;

import gov.velvetro.controls.applications.syndi.SynopticConfig;
import gov.velvetro.controls.applications.synoptix.builder.Builder;
import gov.velvetro.controls.applications.synoptix.runtime.Viewer;
import gov.velvetro.controls.framework.ApplicationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 *****************************************************************************
 * Synoptic launcher.
 *
 *****************************************************************************
 */
public class Synoptic extends gov.velvetro.controls.applications.syndi.Synoptic {
    /*************************************************************************
     * Constructor
     *
     *************************************************************************
     */
    public Synoptic() {
        try {
            final URL config = Synoptic.class.getResource("config.xml");
            // getResource returns null rather than throwing when the resource is absent, so a
            // FileNotFoundException is raised here to reach the same catch as a read failure.
            if (config == null) throw new FileNotFoundException();
            SynopticConfig.getInstance().load(config);
        } catch (IOException e) {
            // A missing or unreadable base configuration is fatal: it is rethrown as an unchecked
            // Error, so the constructor declares no checked exception.
            throw new Error("Cannot load base configuration file", e);
        }
    }

    /*************************************************************************
     * Instantiate a default viewer.
     *
     * @return A viewer.
     *************************************************************************
     */
    @Override
    protected Viewer createViewer() {
        return new Viewer();
    }

    @Override
    protected Builder createBuilder() {
        return new Builder();
    }

    /**
     * Main entry.
     *
     * @param args command line arguments
     */
    public static void main(final String[] args) {
        // ApplicationManager is initialised before the launcher exists, so the constructor and
        // argument processing both run after it.
        ApplicationManager.init(args);
        new Synoptic().processArguments(args);
    }
}
