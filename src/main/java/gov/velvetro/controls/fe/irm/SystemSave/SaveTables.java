/*
 * Declares SaveTables, which has an empty constructor and no fields.
 */
package gov.velvetro.controls.fe.irm.SystemSave;

public class SaveTables {
  public SaveTables(){
  }
}
