/*
 * Fixed lookup tables for system table names, list entry types and the field labels of each entry
 * type, plus a list of users and a save list. Table names get numbers from their positions in
 * tableName, so getTableName and getTableNumber map index and name both ways. The accessors index
 * the arrays directly, so any out-of-range index throws ArrayIndexOutOfBoundsException. Nothing
 * here changes after construction except what callers write into the public savelist.
 */
package gov.velvetro.controls.fe.irm.Classic.Device;

public class SystemTables
{
	public final static String ADATA = "ADATA";
	public final static String ADESC = "ADESC";
	public final static String BALRM = "BALRM";
	public final static String BDESC = "BDESC";
	public final static String RDATA = "RDATA";
	public final static String BBYTE = "BBYTE";
	public final static String PAGEP = "PAGEP";
	public final static String PAGEM = "PAGEM";
	public final static String LISTP = "LISTP";
	public final static String CODES = "CODES";
	public final static String CDATA = "CDATA";
	public final static String BADDR = "BADDR";
	public final static String OUTPQ = "OUTPQ";
	public final static String PRNTQ = "PRNTQ";
	public final static String LATBL = "LATBL";
	public final static String CPROQ = "CPROQ";
	public final static String MMAPS = "MMAPS";
	public final static String Q1553 = "Q1553";
	public final static String DSTRM = "DSTRM";
	public final static String SERIQ = "SERIQ";
	public final static String TRUNK = "TRUNK";
	public final static String AADIB = "AADIB";
	public final static String BADIB = "BADIB";
	public final static String CADIB = "CADIB";
	public final static String DSTAT = "DSTAT";
	public final static String CINFO = "CINFO";
	public final static String FDATA = "FDATA";
	public final static String IPNAT = "IPNAT";
	public final static String IPARP = "IPARP";
	public final static String MAP32 = "MAP32";
	public final static String TRING = "TRING";
	public final static String DLOAD = "DLOAD";

	/**
	 * The position of each name is its table number, so reordering or inserting names renumbers
	 * every table after that point; the 32 names run from index 0 to 31.
	 */
	String[] tableName = { ADATA, ADESC, BALRM, BDESC, RDATA,
 			BBYTE, PAGEP, PAGEM, LISTP,
 			CODES, CDATA, BADDR, OUTPQ, PRNTQ,
 			LATBL, CPROQ, MMAPS, Q1553,
 			DSTRM, SERIQ, TRUNK, AADIB, BADIB, CADIB,
 			DSTAT, CINFO, FDATA, IPNAT, IPARP, MAP32,
 			TRING, DLOAD };

	/**
	 * The position is the entry type code; index 2 is "Error 02" and index 16, 0x10, is "Error
	 * 10", which helps when counting positions. There are 53 names, so valid codes run from 0 to
	 * 52.
	 */
	String[] entryType = { "BLANK", "Read Mux A/D", 
			"Error 02", "RdMemWord(.B)", "RdBinRaw(.B)", "ShftDatWd", "NonLinear",
			"ZeroData", "RatioWords", "ProductWds", "AdditionWords", "SubWords",
			"1553Commands", "AutoSet", "1553Intr", "AverChnls",
			"Error 10", "AnaDevA/D", "SampleData", "RdMemWord(.W)", "HVDigitzr",
			"TimeofBitStat", "CapDatByBitStat", "TallyV177Evnts", "ReadV177Events",
			"SetV177Delay", "ModByteforChn", "ModWordforChn", "ReadClkEvents", "AppsStart",
			"InsertBinMask", "MoveChannels", "SRMReqMsg", "SRMWait", "SRMMapData",
			"Spare", "CntWordDiff", "CopySetting", "ComDigStat", "CopyMemtoDS",
			"IRMreadA/D", "RdMuxBinData(.B)", "MemMove(.W)", "MemMove(.B)", "FifoMove",
			"CapAnalogRdng", "IP177Event", "IP177EvClr", "IP177MSBTog", "RdMuxBinData(.W)",
			"HRMData", "LACopyToDP", "RDataPeriod" };

	/**
	 * Each row, named by its trailing comment, lists the labels of that entry type's fields by
	 * column, with null where a field has no label and fixed strings such as "00" in the first
	 * column. Rows follow the order of entryType, so row n belongs to entry type n.
	 */
	String[][] entryFormat = { { "00", null, null, null, null, null, null, null }, // Blank
			{ null, "DestChn", "Mptr", null, null, null, null, "#chan" }, // Read Mux A/D
			{ "00", null, null, null, null, null, null, null }, // Error 02
			{ null, "DestChn", "Mptr", null, null, null, "StepSz", "Count" }, // RdMemWord(.B)
			{ null, "Byte#", "Mptr", null, null, null, null, "Count" }, // RdBinRaw(.B)
			{ null, "DestChn", "Mptr", null, null, null, "ShfCnt", "Count" }, // ShftDatWd
			{ null, "DestChn", "Mptr", null, "Sign", "Shift", "StepSz", "#chan" }, // NonLinear
			{ null, "DestChn", null, null, null, "BitSt", "BeamBit", "#chan" }, // ZeroData
			{ null, "DestChn", null, "Thrhld", null, null, "Numtr", "Denomtr" }, // RatioWords
			{ null, "TargtCh", "Offst1", "Offst2", null, "Shift", "Chan1", "Chan2" }, // ProductWds
			{ null, "DestChn", null, null, null, null, "Addend1", "Addend2" }, // AdditionWords
			{ null, "DestChn", null, null, null, null, "Minu", "Subtra" }, // SubWords
			{ null, "DestChn", "Mptr", null, null, null, "StepSz", "Cmds" }, // 1553Commands
			{ "LstTyp", "Bit#", "Mptr", null, "Node#", "Chan#", "StepSz", "#Chans" }, // AutoSet
			{ null, null, null, null, null, null, "Timeout", "#Ctrls" }, // 1553Intr
			{ null, "DestChn", null, null, null, null, "1stEnt#", "Count" }, // AverChnls
			{ "00", null, null, null, null, null, null, null }, // Error 10
			{ null, "DestChn", "Mptr", null, null, null, "HdwChn", "Count" }, // AnaDevA/D
			{ null, null, null, null, null, null, "StepSz", "Count" }, // SampleData
			{ null, "DestChn", "Mptr", null, null, null, "StepSz", "Count" }, // RdMemWord(.W)
			{ null, "DestChn", null, null, null, null, "StepSz", "Count" }, // HVDigitzr
			{ null, "TargtCh", null, null, null, "States", "1stBit", "Count" }, // TimeofBitStat
			{ null, "TargtCh", null, null, null, "BitState", "Bit#", "Count" }, // CapDatByBitStat
			{ null, "TargtCh", "Mptr", null, null, "MaxEvt#", "1stTmr#", "#Tmrs" }, // TallyV177Evnts
			{ null, "TargtCh", null, null, null, null, null, "#Chans" }, // ReadV177Events
			{ null, "TargtCh", "Mptr", null, null, "MaxEvt#", "1stTmr#", "#Tmrs" }, // SetV177Delay
			{ null, "TargtCh", "Mptr", null, null, "Msk/Sft", "StepSz", "#Chans" }, // ModByteforChn
			{ null, "DestChn", "Mptr", null, "FlgShft", " Mask", "StepSz", "#Chans" }, // ModWordforChn
			{ null, "TargtCh", "MxDS#", "BrdAdr", "BitMPtr", null, "flgRstEv", "#Chans" }, // ReadClkEvents
			{ "00", "Entry#", null, null, null, null, null, null }, // AppsStart
			{ null, "MpxChan", "Mptr", null, "Shif", "Mask", "StepSz", "Count" }, // InsertBinMask
			{ null, "dMChan", "Mptr", null, null, "mpxCh", "StepSz", "Count" }, // MoveChannels
			{ "00", null, "Mptr", null, "SRM#", "reqType", "#bytsReq", null }, // SRMReqMsg
			{ "00", null, null, null, "SRM#", "deadlin", null, null }, // SRMWait
			{ null, "Entry#", "ByteOff", null, "SRM#", "offset", "SRMTbl#Off", "#entry" }, // SRMMapData
			{ "00", null, null, null, null, null, null, null }, // Spare
			{ "00", "TargtCh", "Mptr", null, "Mptr", null, "Bit#", "#chans" }, // CntWordDiff
			{ null, "DestChn", null, null, null, null, "Offset", "#chans" }, // CopySetting
			{ "00", "DestChn", null, null, null, null, "CStatEntry", "#chans" }, // ComDigStat
			{ "12", "dataStrm#", "Mptr", null, "Mptr", null, "#bytes", "#records" }, // CopyMemtoDS
			{ null, "DestChn", "Mptr", null, "ExtTrg", "DelCh", "IPBaseAdr", "#chans" }, // IRMreadA/D
			{ "0B", "Byte#", "Mptr", null, null, null, "Msk/InitVal", "#bytes" }, // RdMuxBinData(.B)
			{ null, null, "Mptr", null, "Mptr", null, "StepSz", "Count" }, // MemMove(.W)
			{ null, null, "Mptr", null, "Mptr", null, "StepSz", "Count" }, // MemMove(.B)
			{ "Fifo/Stat", "DestChn", "*Src/Type", "Timeout", "#bytes", "*Step/Acc/Cnt" }, // FifoMove
			{ "00", "DestChn", null, null, null, null, "Bit#", "Count" }, // CapAnalogRdng
			{ "00", "DestChn", null, null, null, null, null, "Count" }, // IP177Event
			{ "00", "DestChn", "Mptr", null, null, "MaxEv", "Timer#", "Count" }, // IP177EvClr
			{ "00", "DestChn", "Mptr", null, null, null, "StepSz", "Count" }, // IP177MSBTog
			{ "0B", "Byte#", "Mptr", null, null, null, "Msk/InitVal", "#bytes" }, // RdMuxBinData(.W)
			{ "00", "DestChn", "Mptr", null, null, null, "Samp", "Count" }, // HRMData
			{ "00", "DestChn", null, "Offset", null, "Entry", "Step", "Nwords" }, // LACopyToDP
			{ "00", "Period", "Phase", "PrdCnt", "Lower", "State", "Bit#Ch#", "Upper" } }; // RDataPeriod

	/**
	 * Reached only through numOfUsers and getUser.
	 */
	private String[] users =
	{ "127.0.0.1", "203.0.113.10", "203.0.113.11" };

	public final int TDIRADDR = 0x0d00;

	public final int TDIRSIZE = 256;

	/**
	 * Holds 26 ascending values, all within 0 to 31, the index range of tableName, leaving out 8,
	 * 12, 13, 17, 19 and 20. The array is public and shared, so a caller that alters it changes it
	 * for every other user of this instance.
	 */
	public int[] savelist =
	{ 0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 14, 15, 16, 18, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 };

	/**
	 * Returns 53, the number of entry type names, which bounds valid type codes.
	 */
	public int numOfEntryTypes()
	{
		return entryType.length;
	}

	/**
	 * Returns 32, one past the highest table number.
	 */
	public int numOfTables()
	{
		return tableName.length;
	}

	/**
	 * Inverse of getTableNumber: getTableName(3) is BDESC and getTableNumber("BDESC") returns 3.
	 */
	public String getTableName(int index)
	{
		return tableName[index];
	}

	public String getEntryType(int index)
	{
		return entryType[index];
	}

	/**
	 * Picks row index1 (entry type) and then column index2 (field); a null result means that field
	 * has no label.
	 */
	public String getEntryFormat(int index1, int index2)
	{
		return entryFormat[index1][index2];
	}

	/**
	 * Scans in order for an exact, case-sensitive match, so "adata" returns -1; a null name throws
	 * NullPointerException at compareTo.
	 */
	public int getTableNumber(String name)
	{
		for (int i = 0; i < tableName.length; i++)
			if (name.compareTo(tableName[i]) == 0)
				return i;
		return -1;
	}

	public int numOfUsers()
	{
		return this.users.length;
	}

	public String getUser(int index)
	{
		return this.users[index];
	}
}
