/*
 * Two-method disposal contract implemented by DaqClient, DaqClient2 and Job.
 */
package gov.velvetro.controls.service.dmq;

public interface Disposable
{
    boolean isDisposed();

    void dispose();
}
