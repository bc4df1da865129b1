/*
 * Holds the constants that link the interlock display together. The indices 0 to 27 select a label
 * in panelLables and a text field in NTFIntFrame's fields array. The masksColN arrays hold the
 * bits that NTFIntFrame.reading tests against each device value, in the same order as the fields
 * they color. The two buffer sizes set the length of the short and long reading logs.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

public interface NTFIntConstants {
	
	/**
	 * Order matters: NTFIntFrame colors fields[RMP58EN + i] and fields[NTFSYSRDY + i] by adding an
	 * offset, so each group's indices must stay consecutive and match its mask array.
	 */
	public static final int TLGEVS		= 0;
	public static final int LINACSS		= 1;
	public static final int NTFSS 		= 2;
	public static final int MCRRMPSW	= 3;
	public static final int SCALEREN	= 4;
	public static final int BLUPLIM		= 5;
	public static final int HZ15		= 6;
	public static final int VLT5		= 7;
	
	
	public static final int BRMPEN		= 8;
	public static final int ARMPEN		= 9;
	
	
	public static final int RMP58EN		= 10;
	public static final int SECCOK		= 11;
	public static final int LINLUBI		= 12;
	public static final int NTFVV		= 13;
	public static final int CURNOM		= 14;
	public static final int MAAG58I		= 15;
	public static final int TNK4IN		= 16;
	public static final int TRGH2O		= 17;
	

	public static final int BSYSRDY		= 18;
	public static final int ASYSRDY		= 19;
	
	public static final int NTFSYSRDY	= 20;
	public static final int MEDTUKEY	= 21;
	public static final int MCRBMSW		= 22;
	public static final int MEDBMREQ	= 23;
	public static final int NTFPULRTE	= 24;
	public static final int ABSYSRDY	= 25;
	public static final int HEPBMON		= 26;
	public static final int HEPINH		= 27;
	
	
	
	
	/**
	 * Column 1 masks are single bits, 0x4000 down to 0x0100. VLT5 has no mask; it is tested
	 * separately against the low 16 bits of the value.
	 */
	public static final int TLGEVSMSK		= 0x4000;
	public static final int LINACSSMSK		= 0x2000;
	public static final int NTFSSMSK 		= 0x1000;
	public static final int MCRRMPSWMSK		= 0x0800;
	public static final int SCALERENMSK		= 0X0400;
	public static final int BLUPLIMMSK		= 0x0200;
	public static final int HZ15MSK			= 0x0100;
	/**
	 * Entry i colors fields[i], so this order must follow TLGEVS through HZ15 (indices 0 to 6).
	 */
	public static final int[] masksCol1 = { TLGEVSMSK,LINACSSMSK,NTFSSMSK,MCRRMPSWMSK,SCALERENMSK,BLUPLIMMSK,HZ15MSK};
	

	/**
	 * Covers bits 8 to 14. All seven must be set for both ramp-enable fields to turn green; for
	 * example 0x7E00 turns both red.
	 */
	public static final int BRMPENMSK		= 0x7F00;
	
	/**
	 * A single mask that colors both BRMPEN and ARMPEN.
	 */
	public static final int[] masksCol2 = { BRMPENMSK };
	
	
	/**
	 * Column 3 masks are tested on the first device's value.
	 */
	public static final int RMP58ENMSK		= 0x8000;
	public static final int SECCOKMSK		= 0x0040;
	public static final int LINLUBIMSK		= 0x0004;
	public static final int NTFVVMSK		= 0x0010;
	public static final int CURNOMMSK		= 0x0008;
	public static final int MAAG58IMSK		= 0x8000;
	public static final int TNK4INMSK		= 0x0001;
	public static final int TRGH2OMSK		= 0x0002;
	
	/**
	 * Entry i colors fields[RMP58EN + i], so the order matches indices 10 to 17.
	 */
	public static final int[] masksCol3 = { RMP58ENMSK, SECCOKMSK, LINLUBIMSK, NTFVVMSK, CURNOMMSK, MAAG58IMSK, TNK4INMSK, TRGH2OMSK };

	/**
	 * One bit that colors both BSYSRDY and ASYSRDY. It is tested on the second device's value.
	 */
	public static final int BSYSRDYMSK		= 0x0800;
	
	public static final int[] masksCol4 = { BSYSRDYMSK };
	
	/**
	 * Column 5 masks are tested on the second device's value.
	 */
	public static final int NTFSYSRDYMSK	= 0x8000;
	public static final int MEDTUKEYMSK		= 0x4000;
	public static final int MCRBMSWMSK		= 0x2000;
	public static final int MEDBMREQMSK		= 0x1000;
	public static final int NTFPULRTEMSK	= 0x1000;
	public static final int ABSYSRDYMSK		= 0x0800;
	public static final int HEPBMONMSK		= 0x0020;
	public static final int HEPINHMSK		= 0x1000;
	
	
	/**
	 * Entry i colors fields[NTFSYSRDY + i], so the order matches indices 20 to 27.
	 */
	public static final int[] masksCol5 = { NTFSYSRDYMSK, MEDTUKEYMSK, MCRBMSWMSK, MEDBMREQMSK, NTFPULRTEMSK, ABSYSRDYMSK, HEPBMONMSK, HEPINHMSK };
	
	/**
	 * Indexed by the constants above, so entry k is the text shown in fields[k]. The array length
	 * also sets the size of the frame's fields array.
	 */
	public static final String[] panelLables = {
								"TLG Events",			//TLGEVS
								"Linac Safety",			//LINACSS
								"NTF Safety",			//NTFSS
								"MCR Ramp Switch",		//MCRRMPSW
								"Scaler Enable",		//SCALEREN
								"BL-uP Limits",			//BLUPLIM				
								"15 Hz.",				//HZ15
								"5 Volts",				//VLT5
								
								"B Ramp Enable",		//BRMPEN
								"A Ramp Enable",		//ARMPEN
								
								"58 Ramp Enable",		//RMP58EN
								"Secondary C OK",		//SECCOK
								"Linac Status-LUBI",	//LINLUBI
								"NTF Vacuum Valve",		//NTFVV
								"Currents Nominal",		//CURNOM
								"58 Mag. Current",		//MAAG58I
								"Tank 4 RF Inhibit",	//TNK4IN
								"Target H20 Flow",		//TRGH2O
								
								"B System Ready",		//BSYSRDY
								"A System Ready",		//ASYSRDY
								
								"NTF System Ready",		//NTFSYSRDY
								"Med or Tune-up Key",	//MEDTUKEY
								"MCR Beam Switch",		//MCRBMSW
								"Med Beam Request",		//MEDBMREQ
								"NTF Pulse Rate",		//NTFPULRTE
								"AB System Ready",		//ABSYSRDY
								
								"HEP Beam On",			//HEPBMON
								"HEP Inhibited",};		//HEPINH

	/**
	 * Length of the default log, in slots, where each slot holds one reading pair.
	 */
	public static final int SMALLBUFSIZE	= 900;
	/**
	 * Long-log length, 5 × 900 = 4500 slots. The timestamp array is always allocated at this size
	 * so that it fits either mode.
	 */
	public static final int LARGEBUFSIZE	= (5 * SMALLBUFSIZE);
	
}
