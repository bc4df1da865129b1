package gov.velvetro.controls.daq.items.fermidata;

/**
 * Interface implemented in Fermi data access which is otherwise devoid of
 * methods.
 */
public interface FermiData
{
}
