/*
 * Declares two forms of anotherQueryDatabase, one given a source object and one with no argument.
 */
package gov.velvetro.controls.daq.datasource;

public
interface DataLoggerAnotherQuery
{
  public void anotherQueryDatabase(Object source);

  public void anotherQueryDatabase();
}
