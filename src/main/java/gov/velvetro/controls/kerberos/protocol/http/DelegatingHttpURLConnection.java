/*
 * Wraps a java.net.HttpURLConnection and forwards each overridden call to the current delegate, so
 * all request settings, connection state and response data live in that delegate. The superclass
 * is built on the delegate's URL only to satisfy its constructor. A method not overridden here
 * acts on this object's own inherited state instead. Subclasses can call setDelegate() to route
 * every later call to another connection.
 */
package gov.velvetro.controls.kerberos.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection that forwards every call to another one. setDelegate() swaps the connection
 * forwarded to, e.g. for the one that carries on after a login.
 */
public class DelegatingHttpURLConnection extends java.net.HttpURLConnection {

   /**
    * Not final, because setDelegate() replaces it; every forwarding method reads it afresh on each
    * call.
    */
   private java.net.HttpURLConnection delegate;

   public DelegatingHttpURLConnection(java.net.HttpURLConnection delegate) {
      // Fails with NullPointerException for a null delegate, before any field is set.
      super(delegate.getURL());
      this.delegate = delegate;
   }

   /**
    * Nothing is copied to the new connection: request method, properties, timeouts and streaming
    * mode set on the old one must be set again if needed.
    */
   protected void setDelegate(java.net.HttpURLConnection delegate) {
      this.delegate = delegate;
   }

   protected java.net.HttpURLConnection getDelegate() {
      return delegate;
   }

   @Override
   public boolean usingProxy() {
      return delegate.usingProxy();
   }

   @Override
   public void disconnect() {
      // Acts on the current delegate only; a connection replaced earlier by setDelegate() is not
      // disconnected here.
      delegate.disconnect();
   }

   @Override
   public boolean getInstanceFollowRedirects() {
      return delegate.getInstanceFollowRedirects();
   }

   @Override
   public int getResponseCode() throws IOException {
      // On the delegate this sends the request if it has not been sent yet, and returns -1 when
      // the reply is not valid HTTP.
      return delegate.getResponseCode();
   }

   @Override
   public InputStream getErrorStream() {
      // Null unless the delegate connected and the server answered with an error that has a body.
      return delegate.getErrorStream();
   }

   @Override
   public String getHeaderField(int arg0) {
      // Returns header lines by index, and null once the index runs past the last header.
      return delegate.getHeaderField(arg0);
   }

   @Override
   public String getHeaderFieldKey(int arg0) {
      return delegate.getHeaderFieldKey(arg0);
   }

   @Override
   public String getRequestMethod() {
      return delegate.getRequestMethod();
   }

   @Override
   public String getResponseMessage() throws IOException {
      return delegate.getResponseMessage();
   }

   @Override
   public Permission getPermission() throws IOException {
      return delegate.getPermission();
   }

   @Override
   public long getHeaderFieldDate(String arg0, long arg1) {
      return delegate.getHeaderFieldDate(arg0, arg1);
   }

   @Override
   public void setAuthenticator(Authenticator arg0) {
      delegate.setAuthenticator(arg0);
   }

   @Override
   public void setChunkedStreamingMode(int arg0) {
      delegate.setChunkedStreamingMode(arg0);
   }

   /**
    * The int and long forms are forwarded separately, so the delegate applies its own check
    * against negative lengths.
    */
   @Override
   public void setFixedLengthStreamingMode(int arg0) {
      delegate.setFixedLengthStreamingMode(arg0);
   }

   @Override
   public void setFixedLengthStreamingMode(long arg0) {
      delegate.setFixedLengthStreamingMode(arg0);
   }

   @Override
   public void setInstanceFollowRedirects(boolean arg0) {
      delegate.setInstanceFollowRedirects(arg0);
   }

   @Override
   public void setRequestMethod(String arg0) throws ProtocolException {
      // Like the other request setters, the delegate rejects this once it has connected.
      delegate.setRequestMethod(arg0);
   }

   @Override
   public void connect() throws IOException {
      delegate.connect();
   }

   @Override
   public boolean getAllowUserInteraction() {
      return delegate.getAllowUserInteraction();
   }

   @Override
   public boolean getDefaultUseCaches() {
      return delegate.getDefaultUseCaches();
   }

   @Override
   public boolean getDoInput() {
      return delegate.getDoInput();
   }

   @Override
   public boolean getDoOutput() {
      return delegate.getDoOutput();
   }

   @Override
   public boolean getUseCaches() {
      return delegate.getUseCaches();
   }

   @Override
   public int getConnectTimeout() {
      return delegate.getConnectTimeout();
   }

   @Override
   public int getContentLength() {
      return delegate.getContentLength();
   }

   @Override
   public int getHeaderFieldInt(String arg0, int arg1) {
      return delegate.getHeaderFieldInt(arg0, arg1);
   }

   @Override
   public int getReadTimeout() {
      return delegate.getReadTimeout();
   }

   @Override
   public InputStream getInputStream() throws IOException {
      // Connects the delegate if needed; an HTTP error status makes this throw, after which
      // getErrorStream() gives the body.
      return delegate.getInputStream();
   }

   @Override
   public OutputStream getOutputStream() throws IOException {
      // The delegate must have had setDoOutput(true) before this, or it throws.
      return delegate.getOutputStream();
   }

   @Override
   public Object getContent() throws IOException {
      return delegate.getContent();
   }

   @Override
   public Object getContent(Class<?>[] arg0) throws IOException {
      return delegate.getContent(arg0);
   }

   @Override
   public String getContentEncoding() {
      return delegate.getContentEncoding();
   }

   @Override
   public String getContentType() {
      return delegate.getContentType();
   }

   @Override
   public String getHeaderField(String arg0) {
      return delegate.getHeaderField(arg0);
   }

   @Override
   public String getRequestProperty(String arg0) {
      return delegate.getRequestProperty(arg0);
   }

   @Override
   public String toString() {
      return delegate.toString();
   }

   @Override
   public URL getURL() {
      // Comes from the delegate, so after setDelegate() it can differ from the URL given to the
      // superclass constructor.
      return delegate.getURL();
   }

   @Override
   public Map<String, List<String>> getHeaderFields() {
      return delegate.getHeaderFields();
   }

   /**
    * Request properties cannot be read from the delegate once it has connected.
    */
   @Override
   public Map<String, List<String>> getRequestProperties() {
      return delegate.getRequestProperties();
   }

   @Override
   public long getContentLengthLong() {
      return delegate.getContentLengthLong();
   }

   @Override
   public long getDate() {
      return delegate.getDate();
   }

   @Override
   public long getExpiration() {
      return delegate.getExpiration();
   }

   @Override
   public long getHeaderFieldLong(String arg0, long arg1) {
      return delegate.getHeaderFieldLong(arg0, arg1);
   }

   @Override
   public long getIfModifiedSince() {
      return delegate.getIfModifiedSince();
   }

   @Override
   public long getLastModified() {
      return delegate.getLastModified();
   }

   @Override
   public void addRequestProperty(String arg0, String arg1) {
      delegate.addRequestProperty(arg0, arg1);
   }

   @Override
   public void setAllowUserInteraction(boolean arg0) {
      delegate.setAllowUserInteraction(arg0);
   }

   @Override
   public void setConnectTimeout(int arg0) {
      delegate.setConnectTimeout(arg0);
   }

   @Override
   public void setDefaultUseCaches(boolean arg0) {
      delegate.setDefaultUseCaches(arg0);
   }

   @Override
   public void setDoInput(boolean arg0) {
      delegate.setDoInput(arg0);
   }

   @Override
   public void setDoOutput(boolean arg0) {
      delegate.setDoOutput(arg0);
   }

   @Override
   public void setIfModifiedSince(long arg0) {
      delegate.setIfModifiedSince(arg0);
   }

   /**
    * On the delegate, 0 means no read timeout and a negative value throws
    * IllegalArgumentException.
    */
   @Override
   public void setReadTimeout(int arg0) {
      delegate.setReadTimeout(arg0);
   }

   @Override
   public void setRequestProperty(String arg0, String arg1) {
      // Replaces any earlier values for that key on the delegate, whereas addRequestProperty()
      // keeps them.
      delegate.setRequestProperty(arg0, arg1);
   }

   @Override
   public void setUseCaches(boolean arg0) {
      delegate.setUseCaches(arg0);
   }

}
