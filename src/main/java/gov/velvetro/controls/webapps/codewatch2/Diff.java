/*
 * Serves the diff page for one build tag. It opens three UTF-8 readers on the head, alpha and
 * deletia files under the tag's release build directory and hands them to diff.jsp in a request
 * attribute map. Without a tag the request is redirected to the application root.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Diff extends AbstractServlet
{
  static final long
    serialVersionUID = 402526033921056516L;

  @Override
  protected void
    doGet(
      final HttpServletRequest req,
      final HttpServletResponse res)
    throws
      ServletException,
      IOException
  {
    final String tag = Util.normalizeString(req.getParameter("tag"));

    // Covers a missing parameter and any value that normalization reduces to null.
    if (tag == null)
    {
      res.sendRedirect(req.getContextPath());
      return;
    }

    Util.getPath(getParameters().getWork(), tag, "build-dir", "release");

    // The try-with-resources closes all three readers once forward returns, so diff.jsp must read
    // them during the forward. Each path is resolved under the work directory for the tag.
    try (
      final Reader hrdr = Util.newBufferedReader(
        Util.getPath(getParameters().getWork(), tag),
        Util.getPath(tag, "build-dir", "release", "head"),
        StandardCharsets.UTF_8);
      final Reader ardr = Util.newBufferedReader(
        Util.getPath(getParameters().getWork(), tag),
        Util.getPath(tag, "build-dir", "release", "alpha"),
        StandardCharsets.UTF_8);
      final Reader drdr = Util.newBufferedReader(
        Util.getPath(getParameters().getWork(), tag),
        Util.getPath(tag, "build-dir", "release", "deletia"),
        StandardCharsets.UTF_8))
    {
      final Map<String, Object>
        map = new HashMap<>();

      map.put("tag", tag);
      map.put("diffHead", hrdr);
      map.put("alpha", ardr);
      map.put("deleted", drdr);

      // diff.jsp reads the keys tag, diffHead, alpha and deleted from this map.
      req.setAttribute("DiffInfo", map);
      req.getRequestDispatcher("diff.jsp").forward(req, res);
    }
  }
}
