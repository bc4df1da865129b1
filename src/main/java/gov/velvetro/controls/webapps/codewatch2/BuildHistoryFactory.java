package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

public class BuildHistoryFactory
{
  /**
   * Live servers read the production build view, test servers the test one.
   */
  public static BuildHistory getBuildHistory(final DirectServer adbs, final boolean live)
  {
    return live ?
      new AbstractBuildHistory(adbs, "postgres.codewatch2_build_view") { }
      :
      new AbstractBuildHistory(adbs, "postgres.codewatch2_build_view_test") { };
  }
}
