/*
 * Packs a display layout into a flat array of doubles and unpacks it again. The header holds the
 * type code, width, height and view count, and each view follows in turn. A view writes six header
 * values, the sixth a mode that says which body comes next: 1 for graph settings and plots, 2 for
 * search and expression strings, 3 for x and y scales, 0 for none. compress sizes the array with
 * getLength and fills it. expand reads the same order from a start index and returns the index
 * after the last value read, so calls chain over one array.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.util.Vector;

public class DisplayView
   {
	/**
	 * Built-in view types, numbered 1 to NUM_VIEWS; init gives the view at position e the type
	 * e+1.
	 */
	static public final int NUM_VIEWS     = 8;
	static public final int MAIN_VIEW     = 1;
	static public final int OUTPUT_VIEW   = 2;
	static public final int ERROR_VIEW    = 3;
	static public final int STATS_VIEW    = 4;
	static public final int GRAPH_VIEW    = 5;
	static public final int COMMAND_VIEW  = 6;
	static public final int PARSER_VIEW   = 7;
	static public final int DEMO_VIEW     = 8;
 
	public int            typecode        = 0;
	public int            width           = 0;
    public int            height          = 0;
    public int            nViews          = NUM_VIEWS;
    /**
     * Holds View objects; it must have at least nViews entries, since getLength and compress read
     * that many.
     */
    public Vector         view            = new Vector();

	              public  DisplayView()
{
   super();
   
   init();
}

public int      expand(int index, double param [])
{	
   View view;

   // Replaces the whole view list with nViews views read from param.
   typecode     = (int)param[index++];
   width        = (int)param[index++];
   height       = (int)param[index++];
   nViews       = (int)param[index++];
   this.view    = new Vector();

   for(int e=0;e<nViews;e++)
   {
   	view =  new View();
        index = view.expand(index, param);
        this.view.add(view);
   }
   
   return(index);
}
private int     getLength()
{
   // Four header values plus each view's length; a fresh layout from init gives 4 + 8 × 6 = 52
   // doubles.
   int nLength    = 4;
   View view      = null;
  
   for(int e=0;e<nViews;e++)
   {      
    view =  (View)this.view.get(e);
    nLength += view.getLength();
   }
    
   return(nLength);
}
public double[] compress()
{
   int    i       = 0;
   int    e       = 0;
   View view      = null;
   double code[]  = null;
   
   // Writes the header and then each view's values back to back, in list order.
   double param[] = new double[getLength()];
   
   param[i++]     = typecode;
   param[i++]     = width;
   param[i++]     = height;
   param[i++]     = nViews;
   
   for(e=0;e<nViews;e++)
   {
   	view    = (View)this.view.get(e);
        code    = view.compress();
   	for(int k=0;k<code.length;k++) param[i++] = code[k];
   }
   
   return(param);
}
      
/**
 * Resets to one view of each built-in type with default setup, each of which compresses to mode 0.
 */
public void init()
{
   View   view;
   
   this.view  = new Vector();
   nViews   = NUM_VIEWS;
   
   for(int e=0;e<nViews;e++)
   {
   	view =  new View();
        view.type = e+1;   
        this.view.add(view);
   }
}
   
public class View
   {
   	public int            type            = 0;
        public int            xPixel          = 0;
        public int            yPixel          = 0;
        public int            width           = 0;
        public int            height          = 0;
        public Setup          setup           = new Setup();

   public int                expand(int index, double param [])
   {
   	  int       k;
   	  double chars[];
   	  type   = (int)param[index++];
   	  xPixel = (int)param[index++];
   	  yPixel = (int)param[index++];
   	  width  = (int)param[index++];
   	  height = (int)param[index++];
   	  
   	  // The mode picks the body, and any other value reads no body.
   	  int    mode  = (int)param[index++];
          
   	  if((mode == 1))
   	  {
   	  	// Graph body: a 20-value title, eight settings, then for each plot a 20-value name and two
   	  	// values.
   	  	chars     = new double[20];
              for(k=0;k<chars.length;k++)
                 chars[k] = param[index++];
              // A failed conversion is printed and leaves the title as it was, while the read
              // position still moves on.
              try{ setup.title = Conversions.convertDoublesToStrings(chars)[0].trim();}
              catch(Exception e) { e.printStackTrace();}
              setup.type     = (int)param[index++];  
              setup.period   = (int)param[index++];
              setup.update   = (int)param[index++]; 
              setup.range[0] = (int)param[index++]; 
              setup.range[1] = (int)param[index++];
              setup.isMerged = (int)param[index++]>0;  
              setup.nPoints  = (int)param[index++];
              setup.nPlots   = (int)param[index++];
              
              // Each plot is an Object pair of its name and a two-element double array.
              for(k=0;k<setup.nPlots;k++)
             {
              Object  plot[] = new Object[2];
                      plot[1]= new double[2];
                  
              for(int i=0;i<chars.length;i++)
                 chars[i] = param[index++];
              try{  plot[0] =  Conversions.convertDoublesToStrings(chars)[0].trim();}
              catch(Exception e) { e.printStackTrace();}
              
              ((double[])plot[1])[0] = param[index++];  
              ((double[])plot[1])[1] = param[index++];  
                  
              setup.plot.add(plot);
             }
   	  }
   	  else if(mode == 2)
   	  {   	  	
              // Parser body: a count and that many 20-value strings for searches, then the same
              // for expressions; each list is cleared before it is filled.
              setup.nSearch = (int)param[index++];
              setup.search.clear();
              for(k=0;k<setup.nSearch;k++)
              {
                 chars     = new double[20];
                 for(int i=0;i<chars.length;i++)
                   chars[i] = param[index++];
                 try{  setup.search.add(Conversions.convertDoublesToStrings(chars)[0].trim());}
                 catch(Exception e) { e.printStackTrace();}}
              
              setup.nExpression = (int)param[index++];
              setup.expression.clear();
              for(k=0;k<setup.nExpression;k++)
              {
                 chars     = new double[20];
                 for(int i=0;i<chars.length;i++)
                   chars[i] = param[index++];
                 try{  setup.expression.add(Conversions.convertDoublesToStrings(chars)[0].trim());}
                 catch(Exception e) { e.printStackTrace();}}
   	  }     
          else if(mode == 3)
          {
          	// Scale body for the main view.
          	setup.xScale = param[index++];
          	setup.yScale = param[index++];
          }
          
   	  return(index);
   }
   
   // Each packed string takes 20 doubles.
   private int     getLength()
   {
     // Six header values, then the body compress will write: a graph with 2 plots adds 28 + 44 =
     // 72, and a parser view adds its two counts plus 80/4 = 20 per string. A rescaled main view
     // adds 2. These conditions must match those in compress, or the array has the wrong size.
     int nLength  = 6;
     
     if     (type        == GRAPH_VIEW && setup.nPlots > 0)
     	nLength +=  28 + setup.nPlots * 22;
     else if(type        == PARSER_VIEW && setup.nSearch > 0)
                nLength +=  (2)+ setup.nSearch* 80/4+
                            setup.nExpression * 80/4;
     else if(type        == MAIN_VIEW && (setup.xScale != 1 || setup.yScale != 1))		
     		nLength += 2;
    
    return(nLength);
   }

   public double[] compress()
   {
     int      i,j;
     double code[];

     double     param[] = new double[getLength()];

     i=0;

     param[i++] = type;
     param[i++] = xPixel;
     param[i++] = yPixel;
     param[i++] = width;
     param[i++] = height;
     // Mode 0 when no branch below writes a body. The mode decides which body expand reads,
     // so it must agree with the branches below.
     param[i++] = (type == GRAPH_VIEW && setup.nPlots > 0) ? 1 : (type == PARSER_VIEW && setup.nSearch > 0) ? 2 :
     		  (type == MAIN_VIEW && (setup.xScale != 1 || setup.yScale != 1)) ? 3 : 0;
     
     // Title, then the eight settings in the order expand reads them.
     if(type == GRAPH_VIEW && setup.nPlots > 0)
     {
     	try { code = Conversions.convertStringsToDoubles(new String[]{setup.title})  ;
              for(j=0;j<code.length;j++)
              	 param[i++] = code[j];}
        catch(Exception e) { e.printStackTrace();} 
        param[i++] = setup.type;
        param[i++] = setup.period;
        param[i++] = setup.update;
        param[i++] = setup.range[0];
        param[i++] = setup.range[1];
        // The flag is written as 1 or 0, and expand reads any positive value as true.
        param[i++] = (setup.isMerged) ? 1 : 0;  
        param[i++] = setup.nPoints;
        param[i++] = setup.nPlots;
      
        for(j=0;j<setup.nPlots;j++)
        {
           try { code = Conversions.convertStringsToDoubles(new String[]{((String)((Object[])setup.plot.get(j))[0])}); 
                 for(int k=0;k<code.length;k++)
                 param[i++] = code[k];}
           catch(Exception e) { e.printStackTrace();}
           // Each plot's two numbers follow its name.
           param[i++] = ((double[])((Object[])setup.plot.get(j))[1])[0];
           param[i++] = ((double[])((Object[])setup.plot.get(j))[1])[1];
        }     
     }
     else if(type == PARSER_VIEW && setup.nSearch > 0)
     {   
     	// nSearch and nExpression must not exceed the list sizes, since get(j) reads that many
     	// entries.
     	param[i++] = setup.nSearch;
        for(j=0;j<setup.nSearch;j++)
        {
           try { code = Conversions.convertStringsToDoubles(new String[]{((String)setup.search.get(j))}); 
                 for(int k=0;k<code.length;k++)
                 param[i++] = code[k];}
           catch(Exception e) { e.printStackTrace();}
        }
        
        param[i++] = setup.nExpression;
        for(j=0;j<setup.nExpression;j++)
        {
           try { code = Conversions.convertStringsToDoubles(new String[]{((String)setup.expression.get(j))}); 
                 for(int k=0;k<code.length;k++)
                 param[i++] = code[k];}
           catch(Exception e) { e.printStackTrace();}
        }      
     }
     else if(type == MAIN_VIEW && (setup.xScale != 1 || setup.yScale != 1))
     {
     	// Only written when a scale differs from 1, so default scales cost no space.
     	param[i++] = setup.xScale;
     	param[i++] = setup.yScale;
     }
     
     return(param);
   }

   /**
    * Settings the view bodies read and write: plot holds name and double[2] pairs, search and
    * expression hold strings, and the counts give how many entries are packed.
    */
   public class Setup
   	{
		public String         title	       = "";
		public int            type     	= 0;
		public int            period   	= 5000;
		public int            update   	= 1000;
		public double[]       range    	= new double[]{ 0.0, 0.0};
		public int            nPoints  	= 30;
		public boolean        isMerged 	= false;
                public int            nPlots   	= 0;
                public Vector         plot    	= new Vector();
                public int            nSearch        = 0;
                public Vector         search    	= new Vector();
                public int            nExpression    = 0;
                public Vector         expression     = new Vector();
                public double         xScale         = 1;
                public double         yScale         = 1;
      }
   }
}
