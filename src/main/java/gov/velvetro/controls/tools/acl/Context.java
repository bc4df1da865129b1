package gov.velvetro.controls.tools.acl;

/**
 * A context is an object that is created by context commands and refers to
 * the command it belongs to.
 */
public class Context {
    private static int depthCounter = 0; // creates unique numbers for "depth"
    // value
    Command command; // the command this context is for
    int depth; // the depth of this context.

    public Context(Command command) {
        this.command = command;
        // depth is a creation sequence number shared by all contexts, not a nesting level.
        depth = depthCounter++;
    }
}
