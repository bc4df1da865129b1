/*
 * Runs the second step of a conversion whose multipart request, output MIME type and transcoder
 * were stored earlier in the session. processRequest reads the session attributes "mp_request",
 * "type", "outMime" and "transcoder", then invalidates the session, so each prepared conversion
 * can be served once. It applies width and height hints unless they are "auto" and checks the
 * upload for a gzip header. It then transcodes into the response. GET and POST are handled
 * identically.
 */
package gov.velvetro.controls.webapps.SVG2Raster;

import gov.velvetro.controls.tools.webtools.MultipartRequestInMemory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

public class Transcoder extends HttpServlet
{
  public void init(ServletConfig config) throws ServletException
  {
    // Only delegates to the base init; no state is prepared here.
    super.init(config);
  }

  public void destroy()
  {
  }

  // gzip magic header
  static byte zipped[] = { (byte) 31, (byte) 139, (byte)8, (byte)0 };

  protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
  {
    HttpSession session = request.getSession();
    // Fetched outside the try so the finally block can release it.
    MultipartRequestInMemory mp_request = (MultipartRequestInMemory)session.getAttribute("mp_request");
    try {
      // All attributes are read before invalidate, after which the session can no longer supply
      // them.
      String type = (String)session.getAttribute("type");
      String outMime = (String)session.getAttribute("outMime");
      ImageTranscoder transcoder = (ImageTranscoder)session.getAttribute("transcoder");
      session.invalidate();
      System.out.println("output " + outMime);
      // Hints are added to the transcoder object taken from the session, not to a new one.
      if(!"auto".equalsIgnoreCase( mp_request.getStringParameter("width"))){
        transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH,new Float(mp_request.getStringParameter("width")));
      }
      if(!"auto".equalsIgnoreCase( mp_request.getStringParameter("height"))){
        transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT,new Float(mp_request.getStringParameter("height")));
      }
      response.setContentType(outMime);
      InputStream svgFile;
      TranscoderInput input;
      byte head[] = new byte[4];
      InputStream test4 = mp_request.getFileParameter("svgfile").getInputStream();
      test4.read(head);
      test4.close();
      // Compares the first three bytes of the upload with the first three of zipped, as the
      // converter servlet does.
      if(Arrays.equals(Arrays.copyOf(head,3),Arrays.copyOf(zipped,3))){
        svgFile = new GZIPInputStream(mp_request.getFileParameter("svgfile").getInputStream());
        input = new TranscoderInput(svgFile);
      }else{
        svgFile = mp_request.getFileParameter("svgfile").getInputStream();
        input = new TranscoderInput(svgFile);
      }
      OutputStream os = response.getOutputStream();
      TranscoderOutput output = new TranscoderOutput(os);
      transcoder.transcode(input,output);
      response.flushBuffer();
      // Close failures are ignored because the image has already been written and flushed.
      try{os.close();}catch(IOException ioe){}
      try{svgFile.close();}catch(IOException ioe){}
    } catch (Exception e){
      e.printStackTrace();
      throw new ServletException(e);
    } finally{
      // The upload is released on both the success and failure paths.
      mp_request.release();
    }
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // Both HTTP methods go through processRequest.
    processRequest(req, resp);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    processRequest(req, resp);
  }

  public String getServletInfo()
  {
    return "Transcoder from SVG to Raster formats";
  }
}
