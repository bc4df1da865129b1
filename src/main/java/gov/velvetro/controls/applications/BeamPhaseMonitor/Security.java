/*
 * Keeps the current user's name, password and level, which are replaced only when a database check
 * succeeds; a lower level number passes more checks.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

public class Security
{
  private int level = 99;
  private String name = "Guest";
  private String password = "Guest";
  
  public Security()
  {
  }
  
  public boolean verify(String name, String pswd, int l)
  {
    boolean good = false;
    try {
      String [] s = Database.getSecurity(name);
      // Index 0 holds the level and index 1 the password; a failed lookup or parse leaves the
      // prior state.
      good = (s[1].equals(pswd) && (Integer.parseInt(s[0]) <= l)) ? true : false;
      this.name = good ? name : this.name;
      this.password = good ? pswd : this.password;
      this.level = good ? Integer.parseInt(s[0]) : this.level;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return good;
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getPassword()
  {
    return this.password;
  }
  
  public boolean isVerified(int l)
  {
    // The default level of 99 passes only when l is 99 or more.
    return (this.level <= l) ? true : false;
  }    
}
