/*
 * Observer callback that receives client data and returns a byte array.
 */
package gov.velvetro.controls.daq.oac;

public interface BeforePostingAlarmObserver extends ClientDataObserver
{
    public byte[] beforePostingAlarm( final OpenAccessClientData data );
}
