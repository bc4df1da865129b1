/*
 * Link operations the frame writes commands through; SerialServer and IServer both implement it.
 */
package gov.velvetro.controls.fe.irm.MotorControl;

public interface ServerInterface {

    public void write(String s);
    public String read();
    public void connect(String name);
    public void finalize();
}
