package gov.velvetro.controls.daq.oac.clients.coldco;

public interface ColdcoConstant {
	//order of devices: A,B,C,D (station)
	String B0_dev_input[] = {
			"C:BASTAT", "C:BBSTAT", "C:BCSTAT", "C:BDSTAT",  // status
			"C:BAQPCR", "C:BBQPCR", "C:BCQPCR", "C:BDQPCR" // current //not used, just in case
		};
	String D0_dev_input[] = {
			"C:DASTAT", "C:DBSTAT", "C:DCSTAT", "C:DDSTAT", //status
			"C:DAQPCR", "C:DBQPCR", "C:DCQPCR", "C:DDQPCR"  // current  // not used
		};
	/**
	 * Four entries per side, B0 then D0, in the same station order as B0D0_current.
	 * calculateSetting pairs them by position 4*i+j.
	 */
	int B0D0_stat_raw[] = {
	      0xBB3C, 0xBB4C, 0xBB59, 0xBB66, // B0
	      0xBAA6, 0xBACF, 0xBAD0, 0xBAD1  // D0
	};
	int B0D0_current[] = {
		0xda01, 0xda04, 0xda05, 0xbe74,  //B0
	    0xb9fa, 0xb9fb, 0xb9fc, 0xb9fd  // D0
	};
	
	String B0_frig[] = {"T:A4SPCC", "T:B1SPCC"}; 
	String D0_frig[] = {"T:C4SPCC", "T:D1SPCC"};
	int frg_cont = 3;
	/**
	 * Bit 15, 0x8000.
	 */
	int quench=1<<15; 
	float currentl=800;
	

	/**
	 * Coldco uses these by position: 0 is fetched differently, 1 counts events, 3 and 4 count per
	 * side, 5 counts off settings and 7 counts downloads.
	 */
	String[] extra_devices={"T:FOCFSH","T:FOCEVT","T:FOCQRF", //beamstopper 
		                     "T:FOCB0Q", "T:FOCD0Q", "T:FOCCCO",  //frig
		                     "T:FOCCCF","T:FOCRBT"};
	int ERROR_READING=-1000;
}
