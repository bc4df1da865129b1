/*
 * Checks the argument setters of MakeDabbelFrame and the full text that one device line converts
 * into. Each setter test compares what the setter returns with the expected normalized form, such
 * as an upper-cased prefix with a colon added. testGetString converts dev1, fetches the frame's
 * DabbelData and checks every output line in order against the expected strings below, so a change
 * to the order of writes in DabbelData.add breaks it. setUp must build the frame before any test
 * runs.
 */
package gov.velvetro.controls.fe.irm.util.Dabbel;

import gov.velvetro.controls.fe.irm.ADescEdit.MakeDabbelFrame;

import java.util.StringTokenizer;

import junit.framework.JUnit4TestAdapter;
import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests the dabbel output produced by MakeDabbelFrame.
 */
public class DabbelDataTest extends TestCase{
	
	MakeDabbelFrame makeDabbelFrame;
	
	String dev1 = "  :0020 LVTST0 TEST0DIS EN OFF ON  V   <12>00 0000 00  10.00000 0.000000 10.00000 0.000000      0  05/26/99  D2 00,50,51  13,13,--  --,50,51";
	
	String add = "ADD E:LVTST0 (\"TEST0DIS EN OFF ON\", IRM593)";
	/**
	 * With trunk node A9A, addalarm gives (0xA9A & 0xFF) + 0x4000 = 409A for the first word and
	 * (0xA9A & 0xFF00) >> 8 = 000A for the second.
	 */
	String emx = "EMX (409A/000A/0020/0000)";
	/**
	 * The SSREC record comes out across three newline-separated lines, so it is matched as three
	 * separate tokens.
	 */
	String ssrec0 ="SSREC (001B/444C/000A/0001/0593/0020/0000/0108/1200/0000/0000/0210/";
	String ssrec1 ="     8050/0050/0301/4F46/4620/204F/4E20/0210/8051/0051/0301/";
	String ssrec2 = "     4449/5320/2045/4E20)";
	String ssdnanal = "SSDNHX ANALBL (0201/0593/0020/0000)";
	String proanalbl = "PRO ANALBL (2, 20, 60, 0000, 0000, 0, 2, 0, 0, 0, 0, 0, 0, 0)";
	String proanaltx = "PRO ANALTX ( 1, \"TEST0DIS EN OFF ON\" )";
	String ssdnbast = "SSDNHX BASTAT (0501/0593/0020/0000)";
	String probast = "PRO BASTAT ( 2, 20, 60)";
	/**
	 * The first value is 5 because adflag starts at 1 and gets 4 ORed in when a second status bit
	 * is present; that same case sets the 40 remote mask.
	 */
	String pdbbast ="PDB BASTAT ( 5, 0, 80, 0, 40, 0, 0, 0, 0, 0, 0)";
	String ssdnbasc = "SSDNHX BCNTRL (1611/0593/0020/0000)";
	String probasc = "PRO BCNTRL ( 2, 2, 120)";
	/**
	 * 1E is 30: the title after its eighth character holds "OFF", giving adflag 6, and a second
	 * control turns 6 into 30 with the 100/101 pos and neg masks.
	 */
	String pdbbasc = "PDB BCNTRL ( 1E, 0, 100, 101, 100, 101)";
	String ssdmread = "SSDNHX READNG (0001/0593/0020/0000)";
	String proread = "PRO READNG ( 2, 2, 60)";
	String bdbread = "PDB READNG ( \"VOLT\" , \"  V \", 2, 2, 2, 0, 0, 0, 10.0, 10.000, 0.0)";
	String proset = "PRO SETTNG ( 2, 2, 120)";
	String ssdnset = "SSDNHX SETTNG (0111/0593/0020/0000)";
	String pdbset =  "PDB SETTNG ( \"VOLT\" , \"  V \", 2, 2, 2, 0, 0, 0, 10.0, 10.000, 0.0)";

	
	/**
	 * Device to test reset on.
	 */
	String dev2 = ":0021 LVTST1 TEST1RST*** OFF ON  V   <12>00 0000 00  10.00000 0.000000 10.00000 0.000000      0  05/26/99  D2 00,52,53  13,F4,--  --,52,53";
	
	/**
	 * These are the argument options.
	 */
	String node = "593";
	String prefix = "e";
	String fixedPrefix = "E:";
	String trunkNode = "a9a";
	String fixedTnkNd = "A9A";
	String frontend = "irm593";
	String fixedFrontend = "IRM593";


	

	/**
	 * Constructor
	 */
	public DabbelDataTest(){
		super();
	}
	


	
	
	@BeforeClass
	public void setUp() throws Exception {
	
		makeDabbelFrame = new MakeDabbelFrame(null);

		
	}

	@Test
	public void testNode(){
		Assert.assertEquals(node, makeDabbelFrame.setNode(node));
	}
	
	@Test
	public void testPrefix(){
		Assert.assertEquals(fixedPrefix, makeDabbelFrame.setPrefix(prefix));
	}
	
	@Test
	public void testTrunkNode(){
		Assert.assertEquals(fixedTnkNd, makeDabbelFrame.setTrunkNode(trunkNode));
	}
	
	@Test
	public void testFrontend(){
		Assert.assertEquals(fixedFrontend, makeDabbelFrame.setFrontend(frontend));
	}
	
	@Test
	public void testGetString(){
		
		// Convert a single device
		makeDabbelFrame.convert(dev1);
		
		// Return MakeDabbel's associated DabbelData
		DabbelData dd = makeDabbelFrame.getDabbelData();
	
		// Now test the contents with a string tokenizer
		Assert.assertNotNull(dd.getString());
		
		// getString reads the StringWriter that DabbelData.add creates only when given a null
		// writer, so convert must have taken that path or this call fails.
		StringTokenizer st = new StringTokenizer(dd.getString(), "\n");
		
		// Each assertion consumes the next line, so any missing or extra line shifts every later
		// comparison.
		Assert.assertEquals("ADD ", add, st.nextToken());
		Assert.assertEquals("EMX ", emx, st.nextToken());
		Assert.assertEquals("SSREC0 ", ssrec0, st.nextToken());
		Assert.assertEquals("SSREC1 ", ssrec1, st.nextToken());
		Assert.assertEquals("SSREC2 ", ssrec2, st.nextToken());
		Assert.assertEquals("SSDNHX ANALBL ", ssdnanal, st.nextToken());
		Assert.assertEquals("PRO ANALBL ", proanalbl, st.nextToken());
		Assert.assertEquals("PRO ANALTX ", proanaltx, st.nextToken());
		Assert.assertEquals("SSDNHX BASTAT ", ssdnbast, st.nextToken());
		Assert.assertEquals("PRO BASTAT ", probast, st.nextToken());
		Assert.assertEquals("PDB BASTAT ", pdbbast, st.nextToken());
		Assert.assertEquals("SSDNHX BCNTRL ", ssdnbasc, st.nextToken());
		Assert.assertEquals("PRO BCNTRL ", probasc, st.nextToken());
		Assert.assertEquals("PDB BCNTRL ", pdbbasc, st.nextToken());
		Assert.assertEquals("SSDNHX READNG ", ssdmread, st.nextToken());
		Assert.assertEquals("PRO READNG ", proread, st.nextToken());
		Assert.assertEquals("PDB READNG ", bdbread, st.nextToken());
		Assert.assertEquals("PRO SETTNG ", proset, st.nextToken());
		Assert.assertEquals("SSDNHX SETTNG ", ssdnset, st.nextToken());
		Assert.assertEquals("PDB SETTNG ", pdbset, st.nextToken());
		
		
	}
	

	/**
	 * Wraps the JUnit 4 annotated class so JUnit 3 style runners can run it as a suite.
	 */
	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(DabbelDataTest.class);
	}

}
