/*
 * Converts an uploaded SVG into PNG, JPEG or TIFF with Batik and streams the image back as the
 * response. doPost reads the multipart fields "svgfile", "format", "width" and "height". It
 * accepts the file by declared MIME type or by name, then picks a transcoder from format and
 * applies size hints. It checks the first bytes for a gzip header and transcodes into the
 * response. An unaccepted type or unknown format redirects to ConverterError.jsp with a message. A
 * failure during transcoding is rethrown as ServletException.
 */
package gov.velvetro.controls.webapps.SVG2Raster;

import gov.velvetro.controls.tools.webtools.MultipartRequestInMemory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;

public class SVG2RasterConverter extends HttpServlet
{
  // gzip magic header
  static byte zipped[] = { (byte) 31, (byte) 139, (byte)8, (byte)0 };

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String errorMessage = null;
    // Drops any existing session first, so nothing from earlier requests is carried into this one.
    request.getSession().invalidate();
    MultipartRequestInMemory mp_request = new MultipartRequestInMemory();
    //!!!! must be called at the very beginning !!!!
    mp_request.setRequest(request);
    String type = mp_request.getFileParameter("svgfile").getType();
    // The MIME type check ignores case, but the name check does not: "drawing.SVG" sent as
    // "text/plain" is rejected.
    if (type.equalsIgnoreCase("image/svg+xml") ||
        type.equalsIgnoreCase("image/svg-xml") ||
        type.equalsIgnoreCase("application/x-gzip-compressed") ||
        mp_request.getFileParameter("svgfile").getName().endsWith("svgz") ||
        mp_request.getFileParameter("svgfile").getName().endsWith("svg")) {
      ImageTranscoder transcoder = null;
      String outMime = null;
      // An unmatched format leaves outMime null, which skips transcoding and takes the redirect at
      // the end.
      if( mp_request.getStringParameter("format").equalsIgnoreCase("png")) {
        outMime = "image/png";
        transcoder = new PNGTranscoder();
      } else if (mp_request.getStringParameter("format").equalsIgnoreCase("jpeg")) {
        outMime = "image/jpeg";
        transcoder = new JPEGTranscoder();
        transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY,new Float(0.95));
      } else if (mp_request.getStringParameter("format").equalsIgnoreCase("tiff")) {
        outMime = "image/tiff";
        transcoder = new TIFFTranscoder();
      } else {
        // Spaces are written as %20 because the message is placed directly into the redirect query
        // string.
        errorMessage = "unknown%20output%20type%20'"+mp_request.getStringParameter("format")+"'";
      }
      if(outMime != null) {
        try{
          // Any value other than "auto" is parsed as a Float; non-numeric text throws and surfaces
          // as ServletException.
          if(!"auto".equalsIgnoreCase( mp_request.getStringParameter("width"))){
            transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH,new Float(mp_request.getStringParameter("width")));
          }
          if(!"auto".equalsIgnoreCase( mp_request.getStringParameter("height"))){
            transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT,new Float(mp_request.getStringParameter("height")));
          }
          // The content type is set before the output stream is taken.
          response.setContentType(outMime);
          InputStream svgFile;
          TranscoderInput input;
          byte head[] = new byte[4];
          // Reads up to four header bytes from one stream and closes it, then asks for the file
          // stream again for the transcoder.
          InputStream test4 = mp_request.getFileParameter("svgfile").getInputStream();
          test4.read(head);
          test4.close();
          // Only the first three bytes are compared; the fourth entry of zipped is ignored.
          boolean test = head[0] == zipped[0] && head[1] == zipped[1] && head[2] == zipped[2];
          if(test){
            // Compressed uploads are inflated on the fly, so svgz files transcode like plain SVG.
            svgFile = new GZIPInputStream(mp_request.getFileParameter("svgfile").getInputStream());
            input = new TranscoderInput(svgFile);
          }else{
            svgFile = mp_request.getFileParameter("svgfile").getInputStream();
            input = new TranscoderInput(svgFile);
          }
          OutputStream os = response.getOutputStream();
          TranscoderOutput output = new TranscoderOutput(os);
          transcoder.transcode(input,output);
          mp_request.release();
          response.flushBuffer();
          os.close();
          svgFile.close();
        } catch (Exception e) {
          e.printStackTrace();
          throw new ServletException(e);
        } finally{
          // Releases the upload whether transcoding succeeded or threw.
          mp_request.release();
        }
      }
    }else{
      errorMessage = "unknow%20file%20type:%20'"+mp_request.getFileParameter("svgfile").getType()+"'";
    }
    if(errorMessage!=null){
      mp_request.release();
      // Reached for both a rejected file type and an unknown format.
      response.sendRedirect("ConverterError.jsp?mess=" + errorMessage);
    }
  }

  public String getServletInfo()
  {
    return "Converts SVG picture to Raster formats (PNG, JPEG, TIFF)";
  }
}
