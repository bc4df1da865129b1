/*
 * Buffers one request's page in memory and sends it only if the request still has status OK. The
 * constructor keeps the servlet, request and response, along with the request URL and query
 * string. doGet sets the content type, writes the doctype, runs the subclass's processGet, then
 * copies the buffer to the client with its exact length.
 */
package gov.velvetro.controls.webapps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Base class for handling a single servlet request. The document is
 * written into an in-memory buffer and sent to the client once
 * processing has finished successfully.
 *
 */
public abstract class HttpServletRequestInstance {
  protected HttpServlet         servlet;
  protected HttpServletRequest  request;
  protected HttpServletResponse response;
  protected ByteArrayOutputStream    docBuf;
  protected PrintWriter             out;
  protected String              servletURL;
  protected String              query;
  protected int httpReturnStatus =
      HttpServletResponse.SC_OK;


  public HttpServletRequestInstance(HttpServlet servlet,
                                    HttpServletRequest request,
                                    HttpServletResponse response) {
    this.servlet     = servlet;
    this.request     = request;
    this.response    = response;

    // Don't bother resizing, start with 2MB (be lazy)
    docBuf           = new ByteArrayOutputStream(2*1024*1024);
    // Autoflush only fires on println, so text from print calls can stay in the writer until doGet
    // flushes it.
    out              = new PrintWriter(docBuf,true);

    servletURL       = HttpUtils.getRequestURL(request).toString();
    query            = request.getQueryString();
  }

  public void doGet()
      throws IOException,
             ServletException
      {
    response.setContentType(getContentType());

    out.println(getDocType());

    processGet();

    // After sendError the buffered text is dropped, because the container has already sent the
    // error response.
    if (httpReturnStatus == HttpServletResponse.SC_OK) {
      out.flush();
      // The flush must come first, so that docBuf.size() counts every byte that will be written.
      response.setContentLength(docBuf.size());
      docBuf.writeTo(response.getOutputStream());
    }
  }

  public void sendError
      (int httpReturnStatus,
          String message)
      throws IOException {
    response.sendError(httpReturnStatus, message);
    // Recording the status here is what makes doGet skip the buffer.
    this.httpReturnStatus = httpReturnStatus;
  }

  public String getDocType() {
    return "<!DOCTYPE HTML PUBLIC \"-//W3C/DTD HTML 4.0//EN\" \"http://www.w3c.org/TR/REC-html40/strict.dtd\">";
  }

  public String getContentType() {
    return "text/html";
  }

  /**
   * Implementations write the body to out and may call sendError to stop the buffered page from
   * being sent.
   */
  public abstract void processGet()
      throws IOException,
             ServletException
    ;
}
