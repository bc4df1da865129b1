/*
 * Single callback that hands an implementation an OpenAccessClientDataRepository to act on.
 */
package gov.velvetro.controls.daq.oac;

public interface OpenAccessClientDataRepositoryUpdate
{
    public void update(OpenAccessClientDataRepository repository);
}
