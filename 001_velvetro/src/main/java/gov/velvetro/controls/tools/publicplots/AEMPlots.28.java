package gov.velvetro.controls.tools.publicplots;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AEMPlots{

private static int gSUCCESS	= 0;

// Selects the supertable version: 2 = IV, 1 = II, anything else = the original supertable
private static int whichTable;

private String[]		   designDate07;
private double[]		   desPeakLum07;
private double[]           basePeakLum07;
private double[]		   desIntWeekLum07;
private double[]		   baseIntWeekLum07;

private String[]		   designDate08;
private double[]		   desPeakLum08;
private double[]           basePeakLum08;
private double[]		   desIntWeekLum08;
private double[]		   baseIntWeekLum08;

private String[]		   designDate09;
private double[]		   desPeakLum09;
private double[]           basePeakLum09;
private double[]		   desIntWeekLum09;
private double[]		   baseIntWeekLum09;

private String[]		   designDate10;
private double[]		   desPeakLum10;
private double[]           basePeakLum10;
private double[]		   desIntWeekLum10;
private double[]		   baseIntWeekLum10;

private String[]		   designDate11;
private double[]		   desPeakLum11;
private double[]           basePeakLum11;
private double[]		   desIntWeekLum11;
private double[]		   baseIntWeekLum11;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * Fetch the supertable aida file and fill it appropriately in the local filesystem
 */
private int fetchSuperTableFile(){
	int			contentLength	= -1;
	String	aidaFileURL;
	aidaFileURL	= " ";

	// Pick the supertable file for the selected table version
	if (whichTable == 2) 
		aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable_IV/supertableIV.aida";
	else if (whichTable == 1)
		aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable_II/supertableII.aida";
	else aidaFileURL = "http://accel-data.example/javaapplications/xml_write/supertable/supertable.aida";

		try{                                        
			URL					url					= new URL(aidaFileURL);
			URLConnection		urlConnection		= url.openConnection();
	
				if (urlConnection instanceof HttpURLConnection){
	
					HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.connect();

				contentLength	= httpConnection.getContentLength();
				System.out.println("get aida length = " + contentLength);


				// A short file means it is stale; ask the exporter to regenerate it
				if(contentLength < 3072) {
				System.out.println("regenerate aida file");


					try {
					String	aidaProducerURL = "http://accel-data.example/SDAViewersServlets/st_aida_exporter_IV.jsp";
					URL urlProducer;

					urlProducer= new URL(aidaProducerURL);
					urlProducer.getContent();

					contentLength	= httpConnection.getContentLength();
					System.out.println("2.get new aida length = " + contentLength);

					} catch(Exception e)	{
						e.printStackTrace();
					}
				}
				InputStream	inputStream	= httpConnection.getInputStream();   
				int	ch;
				File	aidaTempFile	= new File("supertable_local.aida");
				FileOutputStream fos = new FileOutputStream(aidaTempFile);
		
				while((ch = inputStream.read()) != -1) {
					fos.write((char)ch);
				}
				inputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}	

	return gSUCCESS;
}


/**
 * Fetch the acc2rec.aida file and fill it appropriately in the local filesystem
 */
private int fetchAcc2RecFile(){
	String	aidaFileURL;
	aidaFileURL	= " ";

	aidaFileURL = "http://accel-data.example/javaapplications/xml_write/acc2rec/acc2rec.aida";


		try{                                        
			URL					url					= new URL(aidaFileURL);
			URLConnection		urlConnection		= url.openConnection();
	
				if (urlConnection instanceof HttpURLConnection){
	
					HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.connect();

				httpConnection.getResponseCode();



				InputStream	inputStream	= httpConnection.getInputStream();   
				int	ch;
				File	aidaTempFile	= new File("acc2rec_local.aida");
				FileOutputStream fos = new FileOutputStream(aidaTempFile);
		
				while((ch = inputStream.read()) != -1) {
					fos.write((char)ch);
				}
				inputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}	
	

	return gSUCCESS;
}


private int fillDesignArrays11(){

		        
				try{
				File	inFile	= new File("FY11_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate11 = new String[nWeeks];
			desPeakLum11 = new double[nWeeks];
			basePeakLum11 = new double[nWeeks];
			desIntWeekLum11 = new double[nWeeks];
			baseIntWeekLum11 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate11[i]=dates[i];
				desPeakLum11[i]=dPLum[i];
				basePeakLum11[i]=bPLum[i];
				desIntWeekLum11[i]=dIL;
				baseIntWeekLum11[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 11 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}



private int fillDesignArrays10(){

		        
				try{
				File	inFile	= new File("FY10_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate10 = new String[nWeeks];
			desPeakLum10 = new double[nWeeks];
			basePeakLum10 = new double[nWeeks];
			desIntWeekLum10 = new double[nWeeks];
			baseIntWeekLum10 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate10[i]=dates[i];
				desPeakLum10[i]=dPLum[i];
				basePeakLum10[i]=bPLum[i];
				desIntWeekLum10[i]=dIL;
				baseIntWeekLum10[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 10 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}



private int fillDesignArrays09(){

		        
				try{
				File	inFile	= new File("FY09_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate09 = new String[nWeeks];
			desPeakLum09 = new double[nWeeks];
			basePeakLum09 = new double[nWeeks];
			desIntWeekLum09 = new double[nWeeks];
			baseIntWeekLum09 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate09[i]=dates[i];
				desPeakLum09[i]=dPLum[i];
				basePeakLum09[i]=bPLum[i];
				desIntWeekLum09[i]=dIL;
				baseIntWeekLum09[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year 09 goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}



/**
 * Fill design goals array for 2008
 */
private int fillDesignArrays08(){

		        
				try{
				File	inFile	= new File("FY08_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate08 = new String[nWeeks];
			desPeakLum08 = new double[nWeeks];
			basePeakLum08 = new double[nWeeks];
			desIntWeekLum08 = new double[nWeeks];
			baseIntWeekLum08 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate08[i]=dates[i];
				desPeakLum08[i]=dPLum[i];
				basePeakLum08[i]=bPLum[i];
				desIntWeekLum08[i]=dIL;
				baseIntWeekLum08[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}

/**
 * Fill design goals array for 2007
 */
private int fillDesignArrays07(){

		        
				try{
				File	inFile	= new File("FY07_Goals.txt");
				FileReader		inReader;
				inReader = new FileReader(inFile);
				char[] inChar = new char[1];
				String inString = " ";
			 	String charString = " ";
	 			int nChar=0;	 	         	
				
				// initialization characters for initializing while loop where file is being read
				int initLineCounter =0;	
				int lookingFor = 0;	
				
				Double stringDouble = new Double(0);
				double dVal=0;
				String[] dates=new String[53];	 	         	
				double[] dILum=new double[53];
				double[] bILum=new double[53];
				double[] dPLum=new double[53];
				double[] bPLum=new double[53];
				
				boolean twoTabs=false;

				int nWeeks=0;
				
				int c;
				
				while ((c = inReader.read(inChar)) != -1){
				nChar++;
				
				charString = new String(inChar);
				
				// Escape end lines (two options for in file on pc's and unix machines)
				switch(lookingFor) {
					case 0: 
						if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
							// skip to date info
		 					initLineCounter++;
		 					if(initLineCounter==3) lookingFor = 1;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 1: 
	 					if(charString.equals("\t")) {
		 					// get date info
		 					dates[nWeeks] = inString;
		 					lookingFor = 2;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 2: 
	 					if(charString.equals("\t")) {
		 					// get design integrated luminosity
		 					stringDouble = new Double(inString);
		 					dILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor =3;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 3: 
	 					if(charString.equals("\t")) {
		 					// get base integrated luminosity
		 					stringDouble = new Double(inString);
		 					bILum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 4;
		 					inString = new String(" ");
		 					twoTabs = false;
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 4: 
	 					if(charString.equals("\t")) {
		 					// get design peak luminosity (after the second tab)
	 						if (twoTabs) {
			 					stringDouble = new Double(inString);
			 					dPLum[nWeeks] = stringDouble.doubleValue();
			 					lookingFor = 5;
			 					inString = new String(" ");
		 					} else {
		 						twoTabs = true;
		 						inString = new String(" ");
		 					}
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
					case 5: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// get base peak luminosity, end of the week's line
		 					stringDouble = new Double(inString);
		 					bPLum[nWeeks] = stringDouble.doubleValue();
		 					lookingFor = 1;
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 					inString = inString + charString;		
	 					} break;
	 				case 6: 
	 					if(charString.equals("\n")||charString.equals(""+'\u0000')||charString.equals("\r")) {
		 					// skip the rest of the line
		 					nWeeks++;
		 					inString = new String(" ");
		 				}
		 				else {
		 				} break;
				}
				
			};
			designDate07 = new String[nWeeks];
			desPeakLum07 = new double[nWeeks];
			basePeakLum07 = new double[nWeeks];
			desIntWeekLum07 = new double[nWeeks];
			baseIntWeekLum07 = new double[nWeeks];

			double dIL=0;
			double bIL=0;
			for (int i=0;i<nWeeks;i++){
				dIL=dIL+dILum[i];
				bIL=bIL+bILum[i];
				designDate07[i]=dates[i];
				desPeakLum07[i]=dPLum[i];
				basePeakLum07[i]=bPLum[i];
				desIntWeekLum07[i]=dIL;
				baseIntWeekLum07[i]=bIL;
			}
						
		} catch(Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}
		
		return gSUCCESS;
	}
}
