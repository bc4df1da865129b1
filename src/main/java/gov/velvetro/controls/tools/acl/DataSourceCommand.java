package gov.velvetro.controls.tools.acl;

import java.io.IOException;

/**
 * Implementation of the "ds=" statement. The statement is used to specify a
 * default data source.
 */
public class DataSourceCommand extends Command {
    AclDataSource source; // the configured data source.

    
    @Override
    void parse(Parser parser) throws ParseException, IOException {
        source = new AclDataSource(token, scan);
        // Tokens left after the data source is read are skipped without error.
        scanToEndOfCommand(scan);
    }

    
    @Override
    void execute(Runtime runtime) throws RuntimeException {
        runtime.setDefaultDataSource(source);
    }
}
