/*
 * Entry point with an empty body; running it does nothing.
 */
package gov.velvetro.controls.fe.irm.IServer;

public class IServerMain {

    public static void main(String[] args) {
    }
}
