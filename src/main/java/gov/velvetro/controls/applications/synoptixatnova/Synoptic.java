package gov.velvetro.controls.applications.synoptixatnova;

import gov.velvetro.controls.applications.syndi.SynopticConfig;
import gov.velvetro.controls.applications.synoptixatnova.builder.Builder;
import gov.velvetro.controls.applications.synoptixatnova.runtime.Viewer;
import gov.velvetro.controls.framework.ApplicationManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Provides an entry point (the static {@link #main(String[])} method) for starting a Synoptic viewer or a Synoptic builder from the command line.
 * This class specializes {@link gov.velvetro.controls.applications.syndi.Synoptic} by using {@link Viewer} and {@link Builder} as viewer and builder components.
 * 
 */
public class Synoptic extends gov.velvetro.controls.applications.syndi.Synoptic {
    public Synoptic() {
        try {
            // config.xml is resolved next to this class. If it is missing or unreadable, an Error
            // aborts construction.
            URL source = Synoptic.class.getResource("config.xml");

            if (source == null) {
                throw new FileNotFoundException();
            } else {
                SynopticConfig.getInstance().load(source);
            }
        } catch (IOException e) {
            throw new Error("Cannot load base configuration file", e);
        }
    }

    /**
     * @return instance of a {@link Viewer}
     */
    @Override
    protected Viewer createViewer() {
        return new Viewer();
    }

    /**
     * @return instance of a {@link Builder}
     */
    @Override
    protected Builder createBuilder() {
        return new Builder();
    }

    /**
     * Starts either a synoptic viewer or builder. 
     * See the description for {@link gov.velvetro.controls.applications.syndi.Synoptic} for a list of arguments for this method.
     * 
     * @param args the command-line arguments for application
     */
    public static void main(String[] args) {
        // The framework gets the arguments before the constructor loads the configuration and
        // before the arguments are processed.
        ApplicationManager.init(args);
        new Synoptic().processArguments(args);
    }
}
