/*
 * Builds a fixed, ordered list of loss-monitor names made of "T:LM", a sector letter A to F and a
 * suffix, and looks them up by position. The constructor fills it once, sector by sector: first a
 * grid of digit pairs with exclusions for that sector, then the sector's extra suffixes. Sector
 * lookups count only the names that carry that sector's prefix, so their positions follow
 * insertion order.
 */
package gov.velvetro.controls.applications.osdaarchive;

import java.util.Vector;

public class TeVLossMonitorsNames {
	
	private Vector<String> names;
	
	public TeVLossMonitorsNames(){
		
		// This is only an initial capacity: the loop below adds 259 names in all, so the Vector
		// grows past it.
		names = new Vector<String>(200);
		String[] sectNames = {"A", "B", "C", "D", "E", "F"};
		
		for(int is=0;is<sectNames.length;is++){
			String n1 = new String( "T:LM"+sectNames[is]);
			// A grid name is the prefix, then ih (1 to 4), then j (1 to 9); for example is=0,
			// ih=3, j=5 gives "T:LMA35".
			for(int ih=1;ih<5;ih++){
				String n2 = n1 + ih;
				for(int j=1;j<10;j++){
					String n3 = new String(n2+j);
					if(is == 0){
						// Sector A skips j=1 for ih 3 and 4, and j 8 and 9 for ih 4, which leaves
						// 9+9+8+6=32 grid names.
						if(!((ih > 2) && j==1)  && !((  ih == 4) && (j>7))) {
							names.add(n3);
						}
                                          }else if(is == 1){
						// Sector B also skips "T:LMB11", which leaves 33 grid names.
						if( !((ih==1) && j==1) && !((ih > 2 ) && (j==1)))
						  names.add(n3);
                                          }else if(is == 2){
                                        	  // Sectors C to F skip only j=1 for ih 3 and 4, which
                                        	  // leaves 34 grid names each.
                                        	  if( !((ih>2 ) && (j==1)))
                                        		  names.add(n3);
                                          }else if(is==3 || is ==4){
                                        	  if(!((ih>2 ) && j==1))
                                        	    names.add(n3);
                                          }else if(is == 5){
                                        	  if(!((ih>2 ) && j==1)) 
                                        		  names.add(n3);
                                          }
				}
			}
			// Extras follow the grid, so "T:LMA481" sits at position 32 within sector A. Sector E
			// gets no extras.
			if(is == 0){
				names.add(n1+"481");
				names.add(n1+"482");
				names.add(n1+"483");
				names.add(n1+"484");
				names.add(n1+"485");
				names.add(n1+"48S");
				names.add(n1+"4Q1");
				names.add(n1+"4Q2");
				names.add(n1+"4Q3");
				names.add(n1+"4Q4");
				names.add(n1+"4SD");
				names.add(n1+"4SM");
				names.add(n1+"4SU");
				names.add(n1+"BTH");
				names.add(n1+"BTR");
				names.add(n1+"C1U");
				names.add(n1+"C2U");
				names.add(n1+"L1U");
				names.add(n1+"L2U");
				names.add(n1+"L3D");
				names.add(n1+"L3U");
			}else if(is == 1){
				names.add(n1+"0CT");
				names.add(n1+"112");
				names.add(n1+"113");
				names.add(n1+"114");
				names.add(n1+"115");
				names.add(n1+"12S");
				names.add(n1+"1Q1");
				names.add(n1+"1Q2");
				names.add(n1+"1Q3");
				names.add(n1+"1Q4");
				names.add(n1+"1SD");
				names.add(n1+"1SM");
				names.add(n1+"1SU");
			}else if(is == 2){
				names.add(n1+"113");
				names.add(n1+"115");
				names.add(n1+"481");
				names.add(n1+"491");
				names.add(n1+"492");
				names.add(n1+"4Q2");
				names.add(n1+"4Q3");
				names.add(n1+"4Q4");
				names.add(n1+"4SD");
				names.add(n1+"4SM");
				names.add(n1+"4SU");
			}else if(is == 3){
				names.add(n1+"1Q2");
				names.add(n1+"1Q3");
				names.add(n1+"1Q4");
				names.add(n1+"1SD");
				names.add(n1+"1SM");
				names.add(n1+"1SU");
			}else if(is == 5){
				names.add(n1+"0DT");
				names.add(n1+"0L1");
				names.add(n1+"0L2");
				names.add(n1+"0L3");
				names.add(n1+"0L3");
				names.add(n1+"0L4");
				names.add(n1+"0UT");
			}
		}
		
	}
	
	/**
	 * The index counts over the whole list, sectors A to F in turn. An index outside 0 to 258
	 * makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	public String getName(int index){
		String name = names.get(index);
		return name;
	}
	
	/**
	 * Scans from the start, counting only names with the sector prefix, and returns the one whose
	 * count equals index. A negative or too-large index returns null.
	 */
	public String getName(int index, String sector){
		int n = 0;
		for(int i=0;i<names.size();i++){
			String name = names.get(i);
			if(name.startsWith("T:LM"+sector)){
				if(n == index){
					return name;
                                        
				}
				n++;
			}
		}
		
		return null;
	}
	
	public int numNames(){
		return names.size();
	}

	/**
	 * Uses the same prefix test as getName(int, String), giving 53 for "A". An empty sector
	 * matches every name.
	 */
	public int numNames(String sector){
		int n=0;
		for(int i=0;i<names.size();i++){
			String name = names.get(i);
			if(name.startsWith("T:LM"+sector)){
				n++;
			}
		}
		return n;
	}
	
	public static void main(String argv[]){
		TeVLossMonitorsNames nTeVLAll = new TeVLossMonitorsNames();
		
		   int nlmA = nTeVLAll.numNames("A");
		   for(int i=0;i<nlmA;i++){
			  String nTmp = nTeVLAll.getName(i,"A");
			  System.out.println(" Names is .. " + nTmp);
		   }
                   int nlmB = nTeVLAll.numNames("B");
                   for(int i=0;i<nlmB;i++){
                          String nTmp = nTeVLAll.getName(i,"B");
                          System.out.println(" Names is .. " + nTmp);
                   }
	}
}
