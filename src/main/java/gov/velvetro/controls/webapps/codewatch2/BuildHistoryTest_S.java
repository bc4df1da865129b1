/*
 * Build history backed by the test view, handing that view name to the shared base class.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

public class BuildHistoryTest_S extends AbstractBuildHistory implements BuildHistory
{
    BuildHistoryTest_S(DirectServer adbs)
    {
        super(adbs, "appdb.dbo.codewatch2_build_view_test");
    }
}
