/*
 * Listener given a boolean connection state; registered through DaqClient and DaqClient2.
 */
package gov.velvetro.controls.service.dmq;

public interface ConnectionListener
{
    void connectionChanged(boolean connected);
}
