/*
 * Runs a standalone client that starts an embedded XML-RPC web server to receive callbacks, then
 * asks a remote data-acquisition server to start a device list whose readings are posted back to
 * it. main starts the server with this class as a handler, creates the shared client, splits
 * numiDeviceList into a Vector and calls startList. Each startList overload turns its input into a
 * Vector and passes it to the Vector version, which sends the callback URL, callback method name,
 * devices, event string and a zero. Callbacks arrive in ReceiveData, which prints a one-line
 * summary of each delivery.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcClient;

public class MinosXmlRpcExample
	{
	/**
	 * Space-separated device requests, split by the String overload of startList into one entry
	 * per token; order is kept and repeated names stay in the list as separate entries.
	 */
	static String numiDeviceList =
		"I:KPS6N Z:JDOE I:LM701 I:LM702 I:LM703 I:LM707 I:LM708 I:HI602 I:HP602 " +
		"I:HP604 I:VP605 I:HP606 I:K6COOL I:MINX I:LAM60 I:LAM61 E:V100 " +
		"E:HV101 E:QD101 E:QF102 E:QD103 E:QF104 E:QF105 E:QD106 E:H104 E:HT101 " +
		"E:VT103 E:HT105 E:VT106 E:HT107 E:VT108 E:HT109 E:VT110 E:VT111 E:HT112 " +
		"E:CPS6NV E:VI101[] E:HI101[] E:HI102[] E:VI103[] E:HI104[] E:HI105[] " +
		"E:VI106[] E:HI107[] E:VI108[] E:HI109[] E:VI110[] E:VI111[] E:HI112[] " +
		"E:VP101[] E:HP101[] E:HP102[] E:VP103[] E:HP104[] E:HP105[] E:VP106[] " +
		"E:HP107[] E:VP108[] E:HP109[] E:VP110[] E:VP111[] E:HP112[] I:HP606N " +
		"I:HI606N I:VP607N I:VI607N I:HP608N I:HI608N I:VP609N I:VI609N " +
		"E:M101DS[] E:M105DS[] E:M107DS[] E:M108DS[] E:M112DS[] E:PM101V E:PM105V " +
		"E:PM107V E:PM108V E:PM111V E:PM112V E:LMHV1O E:LMHV1R I:LMNKMA I:LMNKMB " +
		"I:LMNKMC I:LML60 I:LML61A I:LML61B E:LMV100 E:LMQ101 E:LM1011 " +
		"E:LM1012 E:LMQ102 E:LMHV2O E:LMHV2R E:LM1013 E:LM1014 E:LM1015 " +
		"E:LMQ103 E:LM1016 E:LMQ104 E:LMH104 E:LMQ105 E:LMQ106 E:LMQ107 " +
		"E:LMHV6O E:LMHV6R E:LMQ608 E:LMQ612 E:TOR101 E:TR101D E:FLXV2 " +
		"E:FLXV4 E:FLXV6 E:FLXV8 E:FLXH1 E:FLXH3 E:FLXH5 E:FLXH7 " +
		"E:NTMP1 E:NTMP2 E:NTMP3 E:NTMP4 E:NTMP5 E:NTMP6 " +
		"E:NTMP7 E:NTMP8 E:NTMP9 I:IPxxxx I:PGxxxx " +
		"E:V108 E:QF107 E:QD108 E:QF109 E:QD110 E:QD111 E:QF112 E:LMHV3O " +
		"E:LMHV3R E:LMQ108 E:LM1081 E:LM1082 E:LMQ109 E:LM1083 E:LM1084 " +
		"E:LMQ110 E:LM1085 E:LM1086 E:LMQ111 E:LMQ112 E:LMBBBP E:TLMNS " +
		"E:TLMCTU E:TLMCTD E:TLMPT E:TLMHVO E:TLMHVR E:TTNSTB E:THNSTB " +
		"E:BV100 E:BV112A E:BV112B E:PG103 E:PG110 E:PG112A E:PG112B " +
		"E:PG115 E:PG121 E:IP112A E:IP112B E:IP112C E:IP112D " +
		"E:IP100 E:IP101A E:IP101B E:IP102 E:IP103A E:IP103B E:IP104 " +
		"E:IP105A E:IP105B E:IP105C E:IP106A E:IP106B E:IP106C E:IP107A E:IP107B " +
		"E:IP107C E:IP108A E:IP108B E:IP108C E:IP109A E:IP109B " +
		"E:IP110A E:IP110B E:IP111 " +
		"E:IP114A E:IP114B E:IP114C E:IP114D E:IP115A E:IP115B " +
		"E:IP116A E:IP116B E:IP116C E:IP116D E:IP116E E:IP117 " +
		"E:IP118A E:IP118B E:IP118C E:IP118D E:IP119A E:IP119B " +
		"E:IP121A E:IP121B E:IP121C E:IP121D E:62Winn E:62Pinn " +
		"E:V118 E:QD113 E:QF114 E:QF115 E:QD116 E:QF117 E:QD118 E:QF119 " +
		"E:QD120 E:QF121 E:H117 E:CPS65 E:CPS65V E:CPS65I " +
		"E:VT114 E:HT114 E:HT115 E:VT116 E:HT117 " +
		"E:VT118 E:HT119 E:HT121 E:VT121 E:VI113[] E:HI114[] " +
		"E:HI115[] E:VI116[] E:HI117[] E:VI118[] E:HI119[] E:HI121[] " +
		"E:VI121[] E:HITGT[] E:VITGT[] E:VP113[] E:HP114[] E:HP115[] " +
		"E:VP116[] E:HP117[] E:VP118[] E:HP119[] E:HP121[] E:VP121[] " +
		"E:HPTGT[] E:VPTGT[] E:PM114 E:M114DS[] E:PM115 E:M115DS[] " +
		"E:PM117 E:M117DS[] E:PM118 E:M118DS[] E:PM121 E:M121DS[] " +
		"E:PMTGT E:MTGTDS[] E:PM114V E:PM115V E:PM117V " +
		"E:PM118V E:PM121V E:PMTGTV E:TTUHOB E:THUHOB " +
		"E:TTLHOB E:THLHOB E:TTPTGT E:THPTGT E:ERT65E E:ERT65P " +
		"E:ERH65P E:HMRTD E:MM1RTD E:MM2RTD " +
		"E:MM3RTD E:NHSA E:NHSB E:NHSAF E:NHSBF " +
		"E:NHSASF E:NHSBSF E:HLSI E:HLSIP E:LMHV4O " +
		"E:LMHV4R E:LMQ113 E:LMQ114 E:LMQ115 E:LMQ116 E:LMQ117 E:LMH117 " +
		"E:LMQ118 E:LM1181 E:LM1182 E:LMQ119 E:LMHV5O E:LMHV5R E:LM1183 " +
		"E:LM1184 E:LMQ120 E:LMQ121 E:LMTGTT E:LMTSW " +
		"E:PM01HL E:PM01HH E:PM01VL E:PM01VH E:TTPSSR " +
		"E:THPSSR E:TTRAWR E:TTTGTH E:THTGTH E:TORTGT " +
		"E:TRTGTD E:BAFT1 E:BAFT2 E:TGTT1 E:TGTT2 E:TBMX1 " +
		"E:TBMX2 E:TBMY1 E:TBMY2 E:TGTGZ E:PGTGT " +
		"E:TGTHEP E:BTHTnn E:BTHT01 E:BTHT02 E:BTHT03 " +
		"E:BTHT04 E:BTHT05 E:BTHT06 E:BTHT07 E:BTHT08 E:BTHT09 " +
		"E:BTHT10 E:BTHT11 E:BTHT12 E:BTHT13 E:BTHT14 E:BTHT15 " +
		"E:BTHT16 E:TPCT01 E:TPCT02 E:TPCT03 E:TPCT04 E:TPCT05 " +
		"E:TPCT06 E:TPCT07 E:TPCT08 E:TPCT09 " +
		"E:H1ALM E:H1ALV E:H2ALM E:H2ALV E:HSQAI " +
		"E:HSQBI E:HSQCI E:HSQDI E:HSQAIP E:HSQBIP E:HSQCIP " +
		"E:HSQDIP E:HSQAII E:HSQBII E:HSQCII E:HSQDII E:HSLIP " +
		"E:NOCLU1 E:NOCLU2 E:NOCLU3 " +
		"E:H1FLX1 E:H1FLX2 E:H1FLX3 E:H1FLX4 E:H1FLX5 E:H1FLX6 " +
		"E:H1FLX7 E:H1FLX8 E:H1FLX9 E:H2FLX1 E:H2FLX2 E:H2FLX3 " +
		"E:H2FLX4 E:H2FLX5 E:H2FLX6 E:H2FLX7 E:H2FLX8 E:H2FLX9 " +
		"E:BTHTnn E:BTHTnn E:BTHTnn E:BTHTnn E:BTHTnn " +
		"E:TBRinn E:H1Rinn E:H2Rinn E:DURinn E:TPCinn " +
		"E:TPCFDP E:TPCAST E:TLMGF " +
		"E:HADMDS[] E:HMHV1 E:HMHV2 E:HMHV3 E:HMHV4 E:HMHV5 " +
		"E:HMHV6 E:HMHV7 E:MMA1DS[] E:MM1HV1 E:MM1HV2 E:MM1HV3 " +
		"E:MMA2DS[] E:MM2HV1 E:MM2HV2 E:MM2HV3 E:MMA3DS[] E:MM3HV1 " +
		"E:MM3HV2 E:MM3HV3 E:HMGPR E:HMGPD E:HMGF " +
		"E:MM1GPR E:MM1GPD E:MM1GF E:MM2GPR E:MM2GPD " +
		"E:MM2GF E:MM3GPR E:MM3GPD E:MM3GF E:MGO2I " +
		"E:MGSP E:HMMRCI E:TTHADM E:TTMA1 E:TTMA2 " +
		"E:TTMA3 E:TTAATU E:THAATU E:TTAATL E:THAATL " +
		"E:ABSinn E:DPVinn E:ABRinn E:ABIinn E:DDRinn " +
		"E_M101LV E:M101NL E_M101PL E_M105LV E:M105NL E_M105PL " +
		"E_M107LV E:M107NL E_M107PL E_M108LV E:M108NL E_M108PL " +
		"E_M112LV E:M112NL E_M112PL E_M114LV E:M114NL E_M114PL " +
		"E_M115LV E:M115NL E_M115PL E_M117LV E:M117NL E_M117PL " +
		"E_M121LV E:M121NL E_M121PL E_MTGTLV E:MTGTNL E_MTGTPL " +
		"E:M101HM E:M101HS E:M101VM E:M101VS E:M105HM E:M105HS " +
		"E:M105VM E:M105VS E:M107HM E:M107HS E:M107VM E:M107VS " +
		"E:M108HM E:M108HS E:M108VM E:M108VS E:M112HM E:M112HS " +
		"E:M112VM E:M112VS E:M114HM E:M114HS E:M114VM E:M114VS " +
		"E:M115HM E:M115HS E:M115VM E:M115VS E:M117HM E:M117HS " +
		"E:M117VM E:M117VS E:M121HM E:M121HS E:M121VM E:M121VS " +
		"E:MTGTHM E:MTGTHS E:MTGTVM E:MTGTVS " +
		"I:BEAM "+
		"G:EA5SNC G:EA9SNC G:E81SNC G:E02SNC G:E8FSNC " +
		"G:E29SNC G:E51SNC " +
		"E:NSLINA E:NSLINB E:NSLINC E:NSLIND E:SLTEMP " +
		"E:CBTEMP E:H1RT01 E:H1RT02 E:H2RT01 E:H2RT02 I:PM101 I:PM105 " +
		"I:PM107 I:PM108 I:PM112 I:PM114 I:PM115 I:PM117 I:PM121 I:PMTGT " +
		"I:NUTARZ I:NUTGUV I:NUTGDV I:NUTGUH I:NUTGDH " +
		"I:HRNUH I:HRNUV I:HRNDH I:HRNDV " +
		"E:HFVSL E:VFHSL " +
		"E:NHTD0 E:H1FPKL E:H2FPKL E:H1FPKR E:H2FPKR " +
		"E:H1FPKT E:H2FPKT E:H1INTL E:H2INTL E:H1INTR " +
		"E:H2INTR E:H1INTT E:H2INTT E:TBRT01 E:TBRT02 " +
		"E:TPCT37 E:NDMAG G:RD1224 " +
		"E:BTHP01 E:BTHP02 E:BTHP03 E:HADINT E:MM1INT " +
		"E:MM2INT E:MM3INT E:HADXAV E:MM1XAV " +
		"E:MM2XAV E:MM3XAV E:HADYAV E:MM1YAV " +
		"E:MM2YAV E:MM3YAV E:HELEAK E:TGTHFR " +
		"E:TGTHFF E:TBRL01";

	/**
	 * Port the embedded web server listens on for callbacks; the callback URL built in startList
	 * names this port literally, so the two must be changed together or callbacks go to a port
	 * nobody is listening on.
	 */
	static final int returnPort = 8009;
	/**
	 * Stays null until main sets it; the Vector overload of startList dereferences it, so no
	 * startList call may come before main has built the client.
	 */
	static XmlRpcClient client = null;
	/**
	 * Shared with msgDatePos by ReceiveData, which appends the formatted receive time to its
	 * summary line; the pattern's leading and trailing spaces pad the time inside that line.
	 */
	static SimpleDateFormat msgDateFormat = new SimpleDateFormat(" MMM dd @ HH:mm:ss_SSSS ");
	/**
	 * Passed to format only because that overload of SimpleDateFormat requires a FieldPosition;
	 * the field position it reports is never read.
	 */
	static FieldPosition msgDatePos = new FieldPosition(0);

	public static void main(String[] args)
		{
		// The server is started before the request is sent so that it is already listening when
		// the remote side begins posting callbacks.
		try
			{
			// setup a port for callback responses
			WebServer server = new WebServer(returnPort);
			// With the Apache XML-RPC WebServer, an incoming call named
			// "MinosXmlRpcExample.ReceiveData" is routed to the ReceiveData method of this
			// instance, which is why startList sends that exact method name.
			server.addHandler("MinosXmlRpcExample", new MinosXmlRpcExample());
			server.start();

			// basic client for requests
			client = new XmlRpcClient("http://daqserver.example:8100");
			// Prints whatever the remote startList returns; the event string is passed through
			// unchanged.
			System.out.println( startList(numiDeviceList, "e,a9,e,1000"));
			}
		catch (Exception e)
			{
			// Any failure while starting the server, building the client or sending the request
			// ends main here with the exception printed.
			System.out.println( e );
			e.printStackTrace();
			}
		}

	/**
	 * Copies the array into a Vector in order; an empty array produces an empty list that is still
	 * sent.
	 */
	static Object startList( String[] devices, String event) throws Exception
		{
		Vector<String> deviceList = new Vector<String>();
		for (int ii = 0; ii < devices.length; ii++)
			deviceList.add(devices[ii]);

		return startList(deviceList, event);
		}

	/**
	 * StringTokenizer skips runs of spaces, so a double space yields no empty device name; a
	 * string of only spaces produces an empty list.
	 */
	static Object startList( String devices, String event) throws Exception
		{
		Vector<String> deviceList = new Vector<String>();
		StringTokenizer t = new StringTokenizer(devices, " ");
		while ( t.hasMoreTokens())
			deviceList.add(t.nextToken());

		return startList(deviceList, event);
		}

	/**
	 * Sends five parameters in the order callback URL, callback method name, device list, event
	 * string and an int, matching the callbackUrl/methodName overload of startList in
	 * MinosXmlRpcHandler.
	 */
	static Object startList( Vector<String> deviceList, String event)
							throws Exception
		{
		Vector<Serializable> parameters = new Vector<Serializable>();
		parameters.add("http://daqserver.example:8009");
		parameters.add("MinosXmlRpcExample.ReceiveData");
		parameters.add(deviceList);
		parameters.add(event);
		// Sent as the forceCallbackTimeout argument of the handler's startList.
		parameters.add(new Integer(0));

		// Blocks until the remote call completes; with the handler's startList, the result is the
		// new job's id string.
		return client.execute("startList", parameters);
		}

   /**
    * Invoked by the web server for each callback; jobId names the list that produced the delivery
    * and data holds one Hashtable per device.
    */
   public int ReceiveData(String jobId, Vector<Hashtable<String,String>> data)
   	{
      try
      	{
			Date now = new Date();
			// Builds a line of the form "[jobId] N devices @ time", where N is the number of
			// device entries in this delivery.
			StringBuffer buf = new StringBuffer("[");buf.append(jobId);buf.append("] ");
			buf.append(data.size());
			buf.append(" devices @ ");
			msgDateFormat.format(now, buf, msgDatePos);
			System.out.println(buf);
			for (int ii = 0; ii < data.size(); ii++)
				{
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		// Returns 1 whether or not the summary succeeded, because the catch block only prints the
		// exception.
		return 1;
      }
	}
