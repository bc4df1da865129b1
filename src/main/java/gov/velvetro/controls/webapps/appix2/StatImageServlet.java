/*
 * Draws a horizontal bar chart of per-name statistics and sends it to the client as an image.
 * doGet reads the size, picks a query and title from the "type" parameter, and fetches the rows
 * from the "adbs" server. It then fits as many rows as the height allows, draws them, and encodes
 * the result with the first ImageIO writer registered for the requested MIME type. Any exception
 * is printed and rethrown wrapped in a ServletException.
 */
package gov.velvetro.controls.webapps.appix2;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatImageServlet extends HttpServlet
{        
    /**
     * Each query yields name and count pairs sorted by count descending, so the first rows drawn
     * hold the largest values; doGet uses the _P variants, which lack the leading database
     * qualifier.
     */
    private final static String QUERY_0 = 
        "select name, minutes from appdb.jsmith.af_timestat "+
        "order by 2 desc";
    //
    private final static String QUERY_1 = 
        "select name, starts from appdb.jsmith.af_startstat "+
        "order by 2 desc";
    //
    private final static String QUERY_0_P = 
        "select name, minutes from jsmith.af_timestat "+
        "order by 2 desc";
    //
    private final static String QUERY_1_P = 
        "select name, starts from jsmith.af_startstat "+
        "order by 2 desc";
    //
    // View parameters
    //
    private final static Font FONT = new Font("SansSerif", Font.PLAIN, 10);
    //
    private final static Color BACKGROUND = Color.WHITE;
    //
    private final static Color[] COLORS = {
        new Color(255,0,0),
        new Color(0,128,0),
        new Color(0,0,255),
        new Color(255,0,255),
        new Color(255,128,0),
        new Color(128,0,0),
        new Color(0,255,255),
        new Color(218,165,32),
        new Color(0,255,127)
    };
    // Space in pix above and below each bar
    private final static int BLOCK_SPACE = 6;
    // Minimum bar height
    private final static int MIN_CHART_SIZE = 13;
    // Left chart margin
    private final static int X_MARGIN = 5;
    // Largest accepted image width or height in pix
    private final static int MAX_IMAGE_SIZE = 4096;
    // Space between label and graph
    private final static int LABEL_SPACE = 3;
    //
    // Handle query from the client      
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
    try{
    
    // image size    
    int width = 300;    
    try{
        // A missing parameter makes parseInt(null) throw, as does non-numeric text, so the default
        // of 300 stays.
        width = Integer.parseInt(request.getParameter("width"));
    }catch(Exception e){
     }   
    // Values outside 1..MAX_IMAGE_SIZE fall back to the default, e.g. width=5000 becomes 300.
    if( width<1 || width>MAX_IMAGE_SIZE) width = 300;
    int height = 250;
    try{
        height = Integer.parseInt(request.getParameter("height"));
    }catch(Exception e){
    }
    if( height<1 || height>MAX_IMAGE_SIZE) height = 250;
          
    // Image and graphics context    
    BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);    
    Graphics2D g = (Graphics2D)img.getGraphics(); 

    // Background
    g.setColor(BACKGROUND);
    g.fillRect(0, 0, width, height);
    // Frame
    g.setColor(Color.LIGHT_GRAY);
    // The last drawable pixel is width-1, so the one-pixel frame sits inside the image.
    g.drawRect(0, 0, width-1, height-1);   

    // Type of snapshot
    // Time-in-minutes vs. number of launches
    String type=request.getParameter("type");
    
    // an SQL query
    String q=null;
    
    // title
    String title=null;    
    
    // 'data in minutes' flag
    boolean isMin=false;
    
    // Any other or missing type leaves q null, so no query runs and the empty-statistics text is
    // drawn instead.
    if("uptime".equalsIgnoreCase(type)){
        q=QUERY_0_P;
        title="Integral applications uptime for last 24 hrs.";
        isMin=true;
    }else if("starts".equalsIgnoreCase(type)){
        q=QUERY_1_P;
        title="Number of launches for last 24 hrs.";
    }
    
    // Data to plot
    ArrayList labels = new ArrayList();
    ArrayList data = new ArrayList();    
    
    if( q!=null){
    
    // Fetch data  
    DbServer srv=DbServer.getDbServer("adbs");     
    CachedResultSet rs = srv.executeQuery(q);    
    while(rs.next()){
        labels.add(rs.getString(1));
        // Labels and values are appended in query order and stay index-aligned.
        data.add(new Integer(rs.getInt(2)));
    }
    }
    
    g.setFont(FONT);
    FontMetrics fm = g.getFontMetrics();
    
    // Text height in pix.
    int d=fm.getAscent()-fm.getDescent();
    
    if( labels.size()>0){
    // draw graph
    
    // number of rows       
    int nrows = (height-BLOCK_SPACE-d-LABEL_SPACE)/
                (d+LABEL_SPACE+BLOCK_SPACE+MIN_CHART_SIZE);
    // solid bar height in pix
    int bar_h = MIN_CHART_SIZE;
          
    // Each row needs d, LABEL_SPACE, BLOCK_SPACE and at least MIN_CHART_SIZE; with height 250 and
    // d=7 this gives (250-6-7-3)/(7+3+6+13) = 234/29 = 8 rows, then capped by the number of rows
    // fetched.
    if( nrows>labels.size()) nrows=labels.size();
    // Leftover height is shared among the rows: with 8 rows, 234/8 - 6 - 7 - 3 = 13 px per bar.
    if( nrows!=0) bar_h=(height-BLOCK_SPACE-d-LABEL_SPACE)/nrows - BLOCK_SPACE-d-LABEL_SPACE;
    
    // Find largest value
    int max=0;
    // Only drawn rows count; because rows arrive sorted descending, this is in effect the first
    // value.
    for(int i=0; i<nrows; i++){
        int dat=((Integer)data.get(i)).intValue();
        if(dat>max) max=dat;        
    }
    
    // Maps the largest value to the full width minus both margins, e.g. width 300 and max 580
    // gives 290/580 = 0.5 px per unit.
    double scaler=(double)(width-2*X_MARGIN)/max;
    
    // iterator in color array    
    int i2=0;
    // next row to draw
    int y=BLOCK_SPACE;
    
    for( int i=0; i<nrows; i++){
       
        g.setColor(Color.BLACK);        
        // The baseline at y+d places the label's top near y.
        g.drawString((String)labels.get(i), X_MARGIN, y+d);
        
        // y-position for "solid" filled bullet
        y+=d+LABEL_SPACE;
        
        int dat = ((Integer)data.get(i)).intValue();
       
        // data width in pix
        int w=(int)(scaler*dat);
        // A minimum of 2 px keeps small or zero values visible.
        if(w<2) w=2;
        
        // Colours cycle through the nine COLORS entries, so row 10 reuses the first colour.
        if( i2==COLORS.length) i2=0;
        g.setColor(COLORS[i2++]);
        g.fillRect(X_MARGIN,y,w,bar_h);
        
        
        String sdat=Integer.toString(dat);
        if( isMin){
            // Minute totals are shown as hours and minutes, e.g. 135 becomes "2 hrs. 15 min.".
            sdat=""+(dat/60)+" hrs. "+(dat%60)+" min.";
        }        
        // value text goes after the bar, or inside it if it doesn't fit
        int sw = fm.stringWidth(sdat);
        int x2 = X_MARGIN+w;
        // If the text would pass the right margin, it is drawn inside the bar's end in the
        // background colour; otherwise it sits X_MARGIN after the bar in the bar's own colour.
        if( x2+sw+X_MARGIN>width){
            x2=x2-X_MARGIN-sw;
            g.setColor(BACKGROUND);            
        }else{
            x2 +=  X_MARGIN;
        }
        // Centres the text vertically in the bar: with bar_h 13 and d 7 the baseline is y+13-3 =
        // y+10.
        g.drawString(sdat,x2,y+bar_h-(bar_h-d)/2);
        
        // Advances past the bar and the gap to the next row's label.
        y+=bar_h+BLOCK_SPACE;
     }
   
     // Chart title
     g.setColor(Color.LIGHT_GRAY);
     // The title sits on the bottom line, below the bars.
     g.drawString(title,X_MARGIN,height-1-LABEL_SPACE);        
           
     }else{
        // No data available
        g.setColor(Color.LIGHT_GRAY);
        g.drawString("Statistics is empty",X_MARGIN,height-1-LABEL_SPACE);
     }

     // Output image to the client as a stream         
     String format = request.getParameter("format");    
     // The format is used as the MIME subtype, e.g. "jpeg" gives image/jpeg; an absent or empty
     // value means png.
     if( format==null || format.length()==0) format="png";
     String mimetype="image/"+format;

     // The image is wrapped with no thumbnails and no metadata.
     IIOImage iioimg = new IIOImage (img, new ArrayList(), null);

     Iterator it = ImageIO.getImageWritersByMIMEType(mimetype);
     // An unsupported format reaches the client as a ServletException through the outer catch.
     if (!it.hasNext()) 
       throw new Exception("Image format \""+mimetype+"\" not supported");
     
     ImageWriter iw = (ImageWriter)it.next();
     // The nested finally blocks close the image stream, then the response stream, and always
     // dispose of the writer, even when writing fails.
     try{
         OutputStream os = response.getOutputStream();
         try{
             MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(os);
             try{
                 iw.setOutput(ios);
                 iw.write(iioimg);
                 // The response is committed while the streams are still open.
                 response.flushBuffer();
             }finally{
                 ios.close();
             }
         }finally{
             os.close();
         }
     }finally{
         iw.dispose();
     }
              
    }catch(Exception e){
        e.printStackTrace();
        throw new ServletException(e);
    }        
    }
}
