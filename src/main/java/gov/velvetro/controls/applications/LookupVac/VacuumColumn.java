/*
 * Supplies a column's names, width and the group index VacTable uses to build grouped headers.
 */
package gov.velvetro.controls.applications.LookupVac;

interface VacuumColumn
{
  public String getName();
  public String getNameg();
  public int getWidth();
  public int getGroupIndex();
}
