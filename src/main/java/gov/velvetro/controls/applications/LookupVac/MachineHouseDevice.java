/*
 * Interface exposing a house count, a name string and a two-dimensional DeviceDescription array.
 */
package gov.velvetro.controls.applications.LookupVac;

interface MachineHouseDevice {

    public int NumberOfHouses();

    public String HouseNames();

    public DeviceDescription[][] HouseDescr();
}
