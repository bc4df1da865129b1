/*
 * Stub Suspend that never suspends: there is no temporary release, the next build is at epoch
 * zero, and update does nothing.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.util.Date;

public class SuspendTest implements Suspend {
  SuspendTest() {}
  public Date getTempRelease() { return null; }
  public void allowTempRelease() {}
  public Date getNextBuild() { return new Date(0); }
  public boolean isSuspend() { return false; }
  public void update() {}
}
