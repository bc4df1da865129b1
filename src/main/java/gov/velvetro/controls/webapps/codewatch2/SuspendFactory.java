/*
 * Returns the database-backed Suspend when isLive is true, otherwise the stub that never suspends.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

public class SuspendFactory {
  public static Suspend getSuspend(final DirectServer server, final boolean isLive) { return isLive ? new SuspendLive(server) : new SuspendTest(); }
}
