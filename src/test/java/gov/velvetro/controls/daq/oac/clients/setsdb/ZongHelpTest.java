package gov.velvetro.controls.daq.oac.clients.setsdb;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class ZongHelpTest {

	/** VMS local times from both daylight-saving seasons decode to the same local times, whatever today's season. */
	@Test
	public void vmsTimeDecodesInItsOwnSeason() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone chicago = TimeZone.getTimeZone("America/Chicago");
		TimeZone.setDefault(chicago);
		try {
			long vmsEpoch = 3506716800000L; // ms from 1858-11-17 to 1970-01-01
			long winter = 1610712000000L;   // 2021-01-15 12:00 as wall-clock time
			long summer = 1626350400000L;   // 2021-07-15 12:00 as wall-clock time
			assertEquals(winter + 6 * 3600000L, ZongHelp.VMSlongToJavaDate((winter + vmsEpoch) * 10000).getTime());
			assertEquals(summer + 5 * 3600000L, ZongHelp.VMSlongToJavaDate((summer + vmsEpoch) * 10000).getTime());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
