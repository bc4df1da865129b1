package gov.velvetro.controls.tools.acl;

/**
 * <code>NullCommand</code> is used internally to provide a context for the root of the parse.
 * <p>
 */
class NullCommand extends Command {

    /**
     * This command is only a marker for the root context, so it reads no source and does nothing
     * when it runs.
     */
    void parse(Parser parser) {}
    void execute(Runtime runtime) {}

}
