package net.elneto.util;

import java.util.Properties;

public class PropertyUtil {

  /*
   * Returns the system property for the key if set, otherwise the value from
   * the given properties, or the default value if neither is set.
   */
  public static String get(final String key, final Properties props, final String defaultValue) {
    if (System.getProperty(key) != null) {
      return System.getProperty(key);
    }
    
    return (props.getProperty(key)) == null ? defaultValue : props.getProperty(key);
  }

}
