package gov.velvetro.controls.applications.osdatables;

/**
 * Row labels for the pbar data sheet, looked up by array position.
 */
public class PbarDataSheetHeadings {
	
	/**
	 * Position is what matters here. Index 0 is blank. The repeated labels (10/11, 13/14, 16/17,
	 * 74/75) and the single-space entries at 73 and 78 must stay so that every later index keeps
	 * its row. The array is public, static and not final, so any class can replace it or edit its
	 * entries.
	 */
	public static String[] ROW_HEADINGS = {
		"",                    // index 0
		"Shot",				   // index 1
		"Store", 			   // index 2 
		"A:IBEAMB",			   // index 3  	
		"A:IBEAM2", 		   // index 4		 
		"Pbars Unstacked",     // index 5   
		"Pbars Requested",     // index 6 	 
		"D:TOR910",			   // index 7    	
		"M:TOR105",			   // index 8     
		"I:TORF1S",			   // index 9     
		"I:TOR714",     	   // index 10	 
		"I:TOR714", 	 	   // index 11   
		"I:TR714S", 		   // index 12    
		"I:TOR702", 		   // index 13  	
		"I:TOR702",		 	   //	index 14		
		"I:TR702S", 		   // index 15  
		"I:TOR521",			   // index 16  
		"I:TOR521", 		   // index 17 
		"I:TR521S", 		   // index 18   
		"I:IBEAMS", 		   // index 19
		"I:ANGSUM", 		   // index 20
		"Pbars to Collision",  // index 21  
		"Accum to Collision",  // index 22
		"Accum to MI (8 GeV)", // index 23  
		"AccumToTor910",       // index 24   
		"Tor910toTor105",      // index 25    
		"Tor105toF16Tor",      // index 26    
		"F16TorTo714",         // index 27      
		"Tor714toTor702",      // index 28    
		"Tor702toTor521",      // index 29    
		"Tor521toMI",  		   // index 30 
		"Coalescing",  		   // index 31
		"Accum to post-Coalescing", // index 32 
		"Tor910ToMI",  		   // index 33 
		"Tor105ToMI",  		   // index 34 
		"F16ToMI",     		   // index 35
		"Tor910toF16", 		   // index 36
		"X:EMITHN",    		   // index 37
		"A:EMT3HN",    		   // index 38
		"Acc Hor Emittance",   // index 39
		"I:WHEA02", 		   // index 40 
		"A:EMT3VN", 		   // index 41
		"X:EMITVN", 		   // index 42
		"Acc Vert Emittance",  // index 43
		"I:WVEA02",			   // index 44 	
		"D:SH900M", 		   // index 45
		"D:SH900S", 		   // index 46
		"D:SV900M", 		   // index 47
		"D:SV900S", 		   // index 48
		"D:SH926M", 		   // index 49
		"D:SH926S", 		   // index 50
		"D:SV926M", 		   // index 51
		"D:SV926S", 		   // index 52
		"D:SH921M", 		   // index 53
		"D:SH921S", 		   // index 54
		"D:SV921M", 	       // index 55
		"D:SV921S", 		   // index 56
		"D:SH917M", 		   // index 57
		"D:SH917S",			   // index 58	
		"D:SV917M",			   // index 59 
		"D:SV917S",			   // index 60
		"D:HT901",      	   // index 61
		"I:HT702S", 		   // index 62 
		"I:HT704S",			   // index 63   
		"I:VT701S", 		   // index 64 
		"I:VT703S",			   // index 65 
		"A:FRWDTH",			   // index 66
		"Normalized FRWDTH",   // index 67                                          
		"Initial FRWDTH",      // index 68
		"Normalized Initial FRWDTH",      // index 69                        	
		"A:BMFRAC",			             // index 70
		"Request efficiency",            // index 71
		"Core Emittance",                // index 72
		" ",                             // index 73
		"Sem Grid 917 emittance",        // index 74
		"Sem Grid 917 emittance",        // index 75
		"MI Emittance",                  // index 76
		"Sem Grid 900 emittance",        // index 77
		" ",                             // index 78
		"Accum Bucket area",             // index 79
		"A:EKIKM1"                       // index 80
	};
}
