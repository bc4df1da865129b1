package gov.velvetro.controls.webapps.Elog.JSON;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Marshall and unmarshall Java objects to and from JSON.
 */
public class ElogJSON {
  /**
   * "Marshalls" an object on to a JSONP callback.
   *
   * @param <T>   Type of the object.
   * @param data  The object to "marshall".
   * @param jsonp The JSONP callback function name.
   *
   * @return The JSONP.
   */
  public static <T extends Object> String marshal(String jsonp, T data) {
    if ((data != null) &&
        (jsonp != null) &&
        (jsonp.length() > 0))
      return jsonp + "(" + marshal(data) + ");";
    else
      return null;
  }

  /**
   * "Marshalls" an array of objects on to a JSONP callback.
   *
   * @param <T>  Type of the object.
   * @param data The array of objects to "marshall".
   * @param jsonp The JSONP callback function name.
   *
   * @return The JSONP.
   */
  public static<T extends Object> String marshal(String jsonp, T[] data) {
    if ((data != null) &&
        (data.length > 0) &&
        (jsonp != null) &&
        (jsonp.length() > 0))
      return jsonp + "(" + marshal(data) + ");";
    else
      return null;
  }

  /**
   * "Marshalls" an object.
   *
   * @param <T>  Type of the object.
   * @param data The object to "marshall".
   *
   * @return The JSON.
   */
  public static<T extends Object> String marshal(T data) {
    if (data != null)
      return new Gson().toJson(data);
    else
      return null;
  }

  /**
   * "Marshalls" an array of objects.
   *
   * @param <T>  Type of the object.
   * @param data The array of objects to "marshall".
   *
   * @return The JSON.
   */
  public static <T extends Object> String marshal(T[] data) {
    if (data != null)
      return new Gson().toJson(data);
    else
      return null;
  }

  /**
   * "Unmarshalls" a JSON object into it's corresponding Java object.
   *
   * @param <T>  Type of the object.
   * @param data The JSON stream.
   * @param type The Java object type.
   *
   * @return The Java object.
   */
  public static<T extends Object> T unmarshal(InputStream data, Class<T> type) throws IOException {
    if (data != null)
      return new Gson().fromJson(new InputStreamReader(data), type);
    else
      return null;
  }

  /**
   * "Unmarshalls" a JSON object into it's corresponding Java object.
   *
   * @param <T>  Type of the object.
   * @param data The JSON.
   * @param type The Java object type.
   *
   * @return The Java object.
   */
  public static<T extends Object> T unmarshal(String data, Class<T> type) {
    if ((data != null) &&
        (data.length() > 0))
      return new Gson().fromJson(data, type);
    else
      return null;
  }

  /**
   * "Unmarshalls" a JSON array into it's corresponding Java object array.
   * <p>
   * Note: The sytax must be used for the type, ex.
   * <blockquote><pre>
   *   classtype[] x = null;
   *   x = ElogJSON.unmarshalArray(InputStream data, classtype[].class);
   * </pre></blockquote>
   * </p>
   *
   * @param <T>   Type of the object.
   * @param data  The JSON stream.
   * @param type  The Java object type.
   *
   * @return The Java object array.
   */
  public static<T extends Object> T[] unmarshalArray(InputStream data, Class<T[]> type) throws IOException {
    if (data != null)
      return new Gson().fromJson(new InputStreamReader(data), type);
    else
      return null;
  }

  /**
   * "Unmarshalls" a JSON array into it's corresponding Java object array.
   * <p>
   * Note: The sytax must be used for the type, ex.
   * <blockquote><pre>
   *   classtype[] x = null;
   *   x = ElogJSON.unmarshalArray(String data, classtype[].class);
   * </pre></blockquote>
   * </p>
   *
   * @param <T>   Type of the object.
   * @param data  The JSON.
   * @param type  The Java object type.
   *
   * @return The Java object array.
   */
  public static<T extends Object> T[] unmarshalArray(String data, Class<T[]> type) {
    if ((data != null) &&
        (data.length() > 0))
      return new Gson().fromJson(data, type);
    else
      return null;
  }
}
