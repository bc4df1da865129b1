/*
 * Builds a fixed lookup from each composite device name to the scalar device names it is made
 * from; the constructor puts in every entry, so each new instance carries the whole table. Because
 * this is a HashMap, it keeps no iteration order, and a repeated key would keep only its last
 * array; each key below occurs once. A lookup returns the stored array itself, so a caller that
 * changes an element changes it for every later reader of the same instance.
 */
package gov.velvetro.controls.applications.LinacBPM;

import java.util.HashMap;

/**
 * This map links each FTOF device with all scalar devices out of which it
 * should consist.
 * 
 */
@SuppressWarnings("serial")
public class ScalarDeviceLookupTable extends HashMap<String, String[]> {
	
	/**
	 * Every entry stores an array of exactly four names, so reading slots 0 to 3 works for any key
	 * present. A key that is not in the table gives null from get.
	 */
	public ScalarDeviceLookupTable() {
		// Six entries with keys ending in MF. The key's digit and letter reappear in its scalar
		// names; for example, L:BP3IMF maps to L:BPH3IN, L:BPV3IN, L:BIH3IN and L:BPM3IF.
		this.put("L:BP2OMF", new String[]{"L:BPH2OT", "L:BPV2OT", "L:BIH2OT", "L:BPM2OF"});
		this.put("L:BP3IMF", new String[]{"L:BPH3IN", "L:BPV3IN", "L:BIH3IN", "L:BPM3IF"});
		this.put("L:BP3OMF", new String[]{"L:BPH3OT", "L:BPV3OT", "L:BIH3OT", "L:BPM3OF"});
		this.put("L:BP4IMF", new String[]{"L:BPH4IN", "L:BPV4IN", "L:BIH4IN", "L:BPM4IF"});
		this.put("L:BP5IMF", new String[]{"L:BPH5IN", "L:BPV5IN", "L:BIH5IN", "L:BPM5IF"});
		this.put("L:BP5OMF", new String[]{"L:BPH5OT", "L:BPV5OT", "L:BIH5OT", "L:BPM5OF"});
		
		// Twenty-nine L:BPWF entries keyed by two digits that reappear in each scalar name, so
		// L:BPWF21 gives L:D21BPH, L:D21BPV, L:D21BIH and L:D21BF. The listing order has no effect
		// because the map keeps none, which is why L:BPWF33 can follow L:BPWF44.
		this.put("L:BPWF02", new String[]{"L:D02BPH", "L:D02BPV", "L:D02BIH", "L:D02BF"});
		this.put("L:BPWF03", new String[]{"L:D03BPH", "L:D03BPV", "L:D03BIH", "L:D03BF"});
		this.put("L:BPWF04", new String[]{"L:D04BPH", "L:D04BPV", "L:D04BIH", "L:D04BF"});
		this.put("L:BPWF11", new String[]{"L:D11BPH", "L:D11BPV", "L:D11BIH", "L:D11BF"});
		this.put("L:BPWF12", new String[]{"L:D12BPH", "L:D12BPV", "L:D12BIH", "L:D12BF"});
		this.put("L:BPWF13", new String[]{"L:D13BPH", "L:D13BPV", "L:D13BIH", "L:D13BF"});
		this.put("L:BPWF21", new String[]{"L:D21BPH", "L:D21BPV", "L:D21BIH", "L:D21BF"});
		this.put("L:BPWF22", new String[]{"L:D22BPH", "L:D22BPV", "L:D22BIH", "L:D22BF"});
		this.put("L:BPWF23", new String[]{"L:D23BPH", "L:D23BPV", "L:D23BIH", "L:D23BF"});
		this.put("L:BPWF31", new String[]{"L:D31BPH", "L:D31BPV", "L:D31BIH", "L:D31BF"});
		this.put("L:BPWF32", new String[]{"L:D32BPH", "L:D32BPV", "L:D32BIH", "L:D32BF"});
		this.put("L:BPWF34", new String[]{"L:D34BPH", "L:D34BPV", "L:D34BIH", "L:D34BF"});
		this.put("L:BPWF41", new String[]{"L:D41BPH", "L:D41BPV", "L:D41BIH", "L:D41BF"});
		this.put("L:BPWF42", new String[]{"L:D42BPH", "L:D42BPV", "L:D42BIH", "L:D42BF"});
		this.put("L:BPWF43", new String[]{"L:D43BPH", "L:D43BPV", "L:D43BIH", "L:D43BF"});
		this.put("L:BPWF44", new String[]{"L:D44BPH", "L:D44BPV", "L:D44BIH", "L:D44BF"});
		this.put("L:BPWF33", new String[]{"L:D33BPH", "L:D33BPV", "L:D33BIH", "L:D33BF"});
		this.put("L:BPWF51", new String[]{"L:D51BPH", "L:D51BPV", "L:D51BIH", "L:D51BF"});
		this.put("L:BPWF52", new String[]{"L:D52BPH", "L:D52BPV", "L:D52BIH", "L:D52BF"});
		this.put("L:BPWF53", new String[]{"L:D53BPH", "L:D53BPV", "L:D53BIH", "L:D53BF"});
		this.put("L:BPWF54", new String[]{"L:D54BPH", "L:D54BPV", "L:D54BIH", "L:D54BF"});
		this.put("L:BPWF61", new String[]{"L:D61BPH", "L:D61BPV", "L:D61BIH", "L:D61BF"});
		this.put("L:BPWF62", new String[]{"L:D62BPH", "L:D62BPV", "L:D62BIH", "L:D62BF"});
		this.put("L:BPWF63", new String[]{"L:D63BPH", "L:D63BPV", "L:D63BIH", "L:D63BF"});
		this.put("L:BPWF64", new String[]{"L:D64BPH", "L:D64BPV", "L:D64BIH", "L:D64BF"});
		this.put("L:BPWF71", new String[]{"L:D71BPH", "L:D71BPV", "L:D71BIH", "L:D71BF"});
		this.put("L:BPWF72", new String[]{"L:D72BPH", "L:D72BPV", "L:D72BIH", "L:D72BF"});
		this.put("L:BPWF73", new String[]{"L:D73BPH", "L:D73BPV", "L:D73BIH", "L:D73BF"});
		this.put("L:BPWF74", new String[]{"L:D74BPH", "L:D74BPV", "L:D74BIH", "L:D74BF"});
		
		// Three entries, L:BPWFE2 to L:BPWFE4, whose scalar names carry the digit as 202, 203 or
		// 204 rather than as the key's single digit.
		this.put("L:BPWFE2", new String[]{"L:BPH202", "L:BPV202", "L:BIH202", "L:BP202F"});
		this.put("L:BPWFE3", new String[]{"L:BPH203", "L:BPV203", "L:BIH203", "L:BP203F"});
		this.put("L:BPWFE4", new String[]{"L:BPH204", "L:BPV204", "L:BIH204", "L:BP204F"});
		
		// Twenty-seven B: entries whose scalar names cannot be built from the key by one rule;
		// B:BPWFLM maps to B:HPLAM and B:BPWFSU maps to B:HPINJ, so each pairing exists only in
		// this table.
		this.put("B:BPWF01", new String[]{"B:HPQ1", "B:VPQ1", "B:Q1INT", "B:BQ1F"});
		this.put("B:BPWF02", new String[]{"B:HPQ2", "B:VPQ2", "B:Q2INT", "B:BQ2F"});
		this.put("B:BPWFLM", new String[]{"B:HPLAM", "B:VPLAM", "B:LAMINT", "B:BLAMF"});
		this.put("B:BPWF03", new String[]{"B:HPQ3", "B:VPQ3", "B:Q3INT", "B:BQ3F"});
		this.put("B:BPWF04", new String[]{"B:HPQ4", "B:VPQ4", "B:Q4INT", "B:BQ4F"});
		this.put("B:BPWF05", new String[]{"B:HPQ5", "B:VPQ5", "B:Q5INT", "B:BQ5F"});
		this.put("B:BPWF06", new String[]{"B:HPQ6", "B:VPQ6", "B:Q6INT", "B:BQ6F"});
		this.put("B:BPWF07", new String[]{"B:HPQ7", "B:VPQ7", "B:Q7INT", "B:BQ7F"});
		this.put("B:BPWF08", new String[]{"B:HPQ8", "B:VPQ8", "B:Q8INT", "B:BQ8F"});
		this.put("B:BPWF09", new String[]{"B:HPQ9", "B:VPQ9", "B:Q9INT", "B:BQ9F"});
		this.put("B:BPWF10", new String[]{"B:HPQ10", "B:VPQ10", "B:Q10INT", "B:BQ10F"});
		this.put("B:BPWF11", new String[]{"", "B:VPQ11", "B:Q11INT", "B:BQ11F"});
		this.put("B:BPWF12", new String[]{"B:HPQ12", "B:VPQ12", "B:Q12INT", "B:BQ12F"});
		this.put("B:BPWFDB", new String[]{"B:HPDEB", "B:VPDEB", "B:DEBINT", "B:BDEBF"});
		this.put("B:BPWF13", new String[]{"B:HPQ13", "B:VPQ13", "B:Q13INT", "B:BQ13F"});
		this.put("B:BPWF15", new String[]{"B:HPQ15", "B:VPQ15", "B:Q15INT", "B:BQ15F"});
		this.put("B:BPWF16", new String[]{"B:HPQ16", "B:VPQ16", "B:Q16INT", "B:BQ16F"});
		this.put("B:BPWF14", new String[]{"B:HPQ14", "B:VPQ14", "B:Q14INT", "B:BQ14F"});
		this.put("B:BPWF23", new String[]{"B:HPQ23", "B:VPQ23", "B:Q23INT", "B:BQ23F"});
		this.put("B:BPWF17", new String[]{"B:HPQ17", "B:VPQ17", "B:Q17INT", "B:BQ17F"});
		this.put("B:BPWFSU", new String[]{"B:HPINJ", "B:VPINJ", "B:INJINT", "B:BINJF"});
		this.put("B:BPWFHS", new String[]{"B:HPQHS", "B:VPQHS", "B:QHSINT", "B:BQHS"});
		this.put("B:BPWFFL", new String[]{"B:HPFOIL", "B:VPFOIL", "B:FOLINT", "B:BFOILF"});
		this.put("B:BPWFLD", new String[]{"B:HPL1D", "B:VPL1D", "B:L1DINT", "B:BL1DF"});
		this.put("B:BPWFS1", new String[]{"B:HPS01", "B:VPS01", "B:S01INT", "B:BS01F"});
		this.put("B:BPWFLU", new String[]{"B:HPL1U", "B:VPL1U", "B:L1UINT", "B:BL1UF"});
		this.put("B:BPWF24", new String[]{"B:HPS24", "B:VPS24", "B:S24INT", "B:BS24F"});
	}

	/**
	 * A fixed id keeps the serialized form of this HashMap subclass stable across recompiles,
	 * which leaves the class-level serial warning suppression with nothing to suppress.
	 */
	private static final long serialVersionUID = -791705939909138179L;
}
