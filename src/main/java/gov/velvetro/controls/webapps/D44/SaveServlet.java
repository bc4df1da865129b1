/*
 * Accepts XML documents by HTTP PUT and saves them to the server's file system under a path
 * derived from the url request parameter; GET and POST only redirect to a help page. doPut maps
 * the url to a directory and, when the url ends in .xml, to a file name, then parses the request
 * body and writes the parsed document there. Without a webRoot init parameter the url is matched
 * against the server name, port, context path and appRoot. With one, the url is taken relative to
 * appRoot as a directory on disk.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.tools.svgtools.DOMSVGGraphics2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SaveServlet
	extends HttpServlet
{
  String webPath = null;
  String realPath = null;
  
  public void init( ServletConfig config )
  throws ServletException
  {
    super.init( config );

    // appRoot serves as the disk directory in the webRoot branches, while the branch without
    // webRoot reads it again as a URL prefix.
    if (config.getInitParameter( "appRoot" ) != null)
      realPath = config.getInitParameter( "appRoot" );
    if (config.getInitParameter( "webRoot" ) != null)
      webPath = config.getInitParameter( "webRoot" );
  }

  public static void pln( Object obj )
  { System.out.println( obj ); }

  //	Process the HTTP POST request
  public void doPost( HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException 
  {
    // Redirect
    resp.sendRedirect( "save_help.html" );
  }
  
  //	Process the HTTP GET request
  public void doGet( HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException 
  {
    // Redirect
    resp.sendRedirect( "save_help.html" );
  }

  public void doPut( HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException 
  {
    // Extract the parameters
    String url = req.getParameter( "url" );
    String filename = null;
    StringBuffer dir = null;
    if (webPath == null)
    {
      if (url.startsWith( "http://" ))
      {
	url = url.substring( 7 );
	pln( url );
      }
  
      String serverName = req.getServerName().toUpperCase();
      if (!url.toUpperCase().startsWith( serverName ))
      {
	resp.sendError( 400 ); // Bad Request
	return;
      }
      url = url.substring( serverName.length() );
      if (url.startsWith( ":" ))
      {
	url = url.substring( 1 );
	pln( url );
	if (!url.startsWith( Integer.toString( req.getServerPort() ) ))
        {
	  resp.sendError( 400 ); // Bad Request
	  return;
        }
	url = url.substring( Integer.toString( req.getServerPort() ).length() );
      }
  
      String cPath = req.getContextPath();
      if (!url.toUpperCase().startsWith( cPath.toUpperCase() ))
      {
        resp.sendError( 400 ); // Bad Request
	return;
      }
      url = url.substring( cPath.length() );
      pln( url );
      if (url.startsWith( "/" ))
      {
        url = url.substring( 1 );
        pln( url );
      }
      
      String appRoot = getServletConfig().getInitParameter( "appRoot" );
      if ((appRoot != null) && (appRoot.length() != 0))
      {
        if (!url.toUpperCase().startsWith( appRoot.toUpperCase() ))
        {
          resp.sendError( 400 ); // Bad Request
	  return;
        }
        url = url.substring( appRoot.length() );
        pln( url );
        if (url.startsWith( "/" ))
        {
          url = url.substring( 1 );
          pln( url );
        }
      }

      if (url.indexOf( ".." ) >= 0)
      {
        resp.sendError( 400 ); // Bad Request
        return;
      }
      
      // The last segment becomes the file name, e.g. plots/a.xml gives file a.xml in directory
      // plots. A url not ending in .xml names only a directory.
      if (url.toLowerCase().endsWith( ".xml" ))
      {
        int sep = url.lastIndexOf( '/' );
        if (sep > 0)
        {
          filename = url.substring( sep + 1 );
          pln( "file: '" + filename + "'" );
          url = url.substring( 0, sep );
          pln( url );
        }
        else
        {
          filename = url;
          url = null;
        }
      }
      
      // The directory is resolved against the servlet context's real path, so plots maps to that
      // root plus the separator plus plots.
      dir = new StringBuffer( getServletContext().getRealPath( "/" ) );
      if (url != null)
      {
	String file = url.replace( '/', File.separatorChar ).replace( '\\', File.separatorChar );
        dir.append( File.separatorChar ).append( file );
      }
    }
    else if (url.startsWith( webPath ) && (realPath != null) && (url.indexOf( ".." ) < 0))
    {
      // Reached only when webRoot is set. The part after webRoot, with both slash kinds turned
      // into the platform separator, is placed under appRoot.
      String file = url.substring( webPath.length() ).replace( '/', File.separatorChar ).replace( '\\', File.separatorChar );
      if (file.toLowerCase().endsWith( ".xml" ))
      {
        int sep = file.lastIndexOf( File.separatorChar );
        if (sep > 0)
        {
          filename = file.substring( sep + 1 );
          pln( "file: '" + filename + "'" );
          file = file.substring( 0, sep );
          pln( file );
        }
        else
        {
          filename = file;
          file = null;
        }
      }
      
      dir = new StringBuffer( realPath );
      if (file != null)
      {
        dir.append( File.separatorChar ).append( file );
      }
      
    }
    else if (url.startsWith( "/" ) && (realPath != null) && (url.indexOf( ".." ) < 0))
    {
      // A url starting with / but not with webRoot is taken as a path under appRoot as it stands.
      String file = url.replace( '/', File.separatorChar ).replace( '\\', File.separatorChar );
      if (file.toLowerCase().endsWith( ".xml" ))
      {
        int sep = file.lastIndexOf( File.separatorChar );
        if (sep > 0)
        {
          filename = file.substring( sep + 1 );
          pln( "file: '" + filename + "'" );
          file = file.substring( 0, sep );
          pln( file );
        }
        else
        {
          filename = file;
          file = null;
        }
      }
      
      dir = new StringBuffer( realPath );
      if (file != null)
      {
        dir.append( File.separatorChar ).append( file );
      }
      
    }

    System.out.println( "Directory=" + dir + " file=" + filename );
    // If webRoot is set and the url matches neither branch, dir and filename stay null and the
    // request ends with 417.
    if (filename != null)
    {

      try
      {
        // Make sure the path exists, make it if necessary
        File path = new File( dir.toString() );

	// The body is parsed before any directory is made, so a body that fails to parse returns 417
	// without touching the disk.
	Document doc = DOMSVGGraphics2D.parse( req.getInputStream() );
  
        // Save the document
        if (!path.exists())
          path.mkdirs();
  
        dir.append( File.separatorChar ).append( filename );

        // Passing false overwrites any file already at that path.
        FileOutputStream fos = new FileOutputStream( dir.toString(), false );
        DOMSVGGraphics2D.streamDoc( fos, doc );
        fos.close();  
      }
      catch (Exception e)
      {
	e.printStackTrace();
        resp.sendError( 417 );
        return;
      }
    }
    else if ((dir != null) && (dir.length() > 0)) // Just making a directory
    {
      // A url without .xml only creates the directory.
      File path = new File( dir.toString() );
      if (!path.exists())
        path.mkdirs();
    }
    else
    {
      resp.sendError( 417 ); // Expectation Failed.
      return;
    }

    // Success is reported through sendError with status 200.
    resp.sendError( 200 );
    // Done!

  }
}
