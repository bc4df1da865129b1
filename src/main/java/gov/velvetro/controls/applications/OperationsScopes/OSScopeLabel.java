/*
 * Shows one oscilloscope screenshot in a label, fetching it on a SwingWorker background thread and
 * painting it with a status line underneath. Each setScopeImage call starts a new fetch: Tektronix
 * scopes are read as a PNG over HTTP, Agilent scopes through a command on a raw socket. done()
 * swaps in the new image only when the fetch returned one; otherwise the old image stays, painted
 * at half opacity and crossed by a red line. OSDesktopPane calls setScopeImageSize on every frame
 * resize, which sets the drawing area.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class OSScopeLabel extends JLabel {
  /**
   * Drawing size until setScopeImageSize is called; the image itself uses this height minus 20
   * pixels.
   */
  private int scopeImageHeight = 100;
  private int scopeImageWidth = 100;
  private float opacity = 1.0f;
  private String scopeIP;
  private String scopeManufacturer;
  private String statusText = "";
  /**
   * scopeImage holds the last successful image; newScopeImage holds the result of the latest
   * finished fetch and is null when that fetch failed.
   */
  protected BufferedImage scopeImage;
  protected BufferedImage newScopeImage;
  
  public OSScopeLabel(String scopeManufacturer, String scopeIP) {
    super();
    setScopeImage(scopeManufacturer, scopeIP);
    setFont( new Font("Arial", Font.PLAIN, 12) );
    setHorizontalAlignment(CENTER);
    setVisible(true);
  }
  
  // Set ScopeImage opacity
  public void setScopeImageOpacity (float op) {
    opacity = op;
  }
  
  // Return scope IP address
  public String getScopeIP () {
    return scopeIP;
  }
  
  // Return scope manufacturers
  public String getScopeManufacturer () {
    return scopeManufacturer;
  }
  
  // Update scope image
  public void setScopeImage(String scopeManufacturer, String scopeIP) {
    OSScopeLabel.this.scopeManufacturer = scopeManufacturer;
    OSScopeLabel.this.scopeIP = scopeIP;
    
    // Default status text
    if (scopeImage == null) {
      statusText = "Loading...";
    } else {
      statusText = "Updating...";
    }
    repaint();
    
    // Update scope image
    SwingWorker<BufferedImage, Void> updateScopeImage = new SwingWorker<BufferedImage, Void>() {
      public BufferedImage doInBackground() {
        BufferedImage newImage = null;
     
        // Update Tektronix scope images
        if ( scopeManufacturer.equals("Tektronix") ) {
          
          // Pull image from online connection
          try {
            // Appending the current millisecond count as a query string makes each request URL
            // distinct.
            URL url = new URL("http://" + scopeIP + "/image.png?" + new Date().getTime());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // This connection only checks the status code; ImageIO.read(url) then opens its own
            // request for the image.
            if ( connection.getResponseCode() == 200 ) { // Successful HTTP response
              newImage = ImageIO.read(url);
            } else {
              statusText = "Couldn't get HTTP connection for scope. HTTP: " + connection.getResponseCode();
            }      
            connection.disconnect();
          } catch (MalformedURLException e) {
            OperationsScopes.reportError(e, "Malformed URL: " + scopeIP, null, true, false);
            statusText = "URL or scope IP malformed."; // Update status text
            e.printStackTrace();
          } catch (IOException e) {
            statusText = e.getMessage(); // Update status text
            e.printStackTrace();
          }
        
        // Update Agilent scope images
        } else if ( scopeManufacturer.equals("Agilent") ) {
          Socket agilentSocket = null;
          BufferedWriter scopeRequest = null;
          BufferedInputStream scopeStream = null;
          
          // Pull image from ethernet connection
          try {
            agilentSocket = new Socket(scopeIP, 5025);
            scopeRequest = new BufferedWriter(new OutputStreamWriter(agilentSocket.getOutputStream()));
            // Sends the SCPI query for a PNG of the display; the reply is read from the same
            // socket.
            scopeRequest.write(":DISPlay:DATA? PNG\n");
            scopeRequest.flush();
            scopeStream = new BufferedInputStream(agilentSocket.getInputStream());
  
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] inStream = new byte[8];
            int bytesRead;

            for(int a = 0;a < 10;a++) { // Skip the first 10 bytes because they do not contain image data
              bytesRead = scopeStream.read();
            }

            // Write bytes to output stream until none are available
            while(scopeStream.available() > 0) {
              bytesRead = scopeStream.read(inStream);
              outStream.write(inStream,0,bytesRead);
            }

            // Make buffered image from memory image array
            ByteArrayInputStream memStream = new ByteArrayInputStream(outStream.toByteArray());
            // ImageIO.read returns null when no reader recognizes the bytes, which done() treats
            // like a failed fetch.
            newImage = ImageIO.read(ImageIO.createImageInputStream(memStream));

            // Clean up data stream
            memStream.close();
            outStream.close();
            scopeStream.close();
            scopeRequest.close();
            agilentSocket.close();
          } catch (UnknownHostException e) { // Scope IP address is unknown host. Update status text.
            statusText = "Unknown host connection.";
            OperationsScopes.reportError(e, "Unknown host connection: " + scopeIP, null, true, false);
          } catch (IOException e) {
            statusText = e.getMessage(); // Update status text
          }
        }
        // Null on any failure or an unhandled manufacturer.
        return newImage; 
      }

      public void done() {
        try {
          // get() returns the doInBackground result; done() runs on the event dispatch thread, the
          // same thread that paints.
          newScopeImage = get();
                  
          // Update status text and scope image
          if ( newScopeImage != null ) {
            scopeImage = newScopeImage;
            // On success the status becomes the completion time; on failure it keeps the message
            // the background step set.
            statusText = OSConstants.DATE_FORMAT_LARGE.format(new Date());
          }
          
          // Paint label
          repaint();
        } catch (InterruptedException e) {
          OperationsScopes.reportError(e, null, null, true, false);
          e.printStackTrace();
        } catch (ExecutionException e) {
          OperationsScopes.reportError(e, null, null, true, false);
          e.printStackTrace();
        }
      }
    };
    updateScopeImage.execute();    
  }
  
  // Reset scope image size
  public void setScopeImageSize (int width, int height) {
    scopeImageWidth = width;
    scopeImageHeight = height;
    // Places the label at the parent's origin with the new size.
    setBounds(0, 0, scopeImageWidth, scopeImageHeight);
  }
  
  // Override paintComponent to paint scope image
  @Override
  public void paintComponent(Graphics g) {
    try {
      super.paintComponent(g);
      // Paint window
      Graphics2D g2 = (Graphics2D)g;
      Composite composite = g2.getComposite();
    
      // Paint image
      if ( newScopeImage == null && scopeImage != null ) { // If the last update failed
        opacity = 0.5f;
      }
      g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity) );
      g2.drawImage(scopeImage, 0, 0, scopeImageWidth, scopeImageHeight - 20, this);
        
      // Paint offline red line
      opacity = 1.0f;
      g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity) );
      if ( newScopeImage == null && scopeImage != null ) { // If the last update failed
        g2.setColor(Color.RED);
        g2.setStroke(new BasicStroke(2));
        // A diagonal from top-left to bottom-right across the whole label marks the image as
        // stale.
        g2.drawLine(0, 0, scopeImageWidth, scopeImageHeight);
      }
      
      // Write status text on frame
      g2.setColor(this.getForeground());
      // Baseline 5 pixels above the bottom, inside the 20-pixel strip below the image, e.g. y 295
      // in a 300-pixel label whose image ends at 280.
      g2.drawString(statusText, 5, scopeImageHeight - 5);
      
      g2.setComposite(composite);
    } catch (Exception e) {
      OperationsScopes.reportError(e, null, null, true, false);
      e.printStackTrace();
    }
  }
  
  // Return scope image
  public BufferedImage getScopeImage() {
    return scopeImage;
  }

}
