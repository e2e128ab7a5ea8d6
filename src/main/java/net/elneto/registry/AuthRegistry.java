package net.elneto.registry;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/******************************************************************
 * The authentication and authorization registry.  Uses in-memory structures to load username/password configurations from the primary properties.
 ******************************************************************/
public class AuthRegistry {
	/* Singleton instance */
	private static final AuthRegistry instance = new AuthRegistry();
	/* The registry is stored in-memory */
	private final Map<String, String> registry = new HashMap<>();
	/* Logger */
	private final Logger LOG = LoggerFactory.getLogger(AuthRegistry.class);
	
	/**
	 * Get the Authentication registry singleton.
	 * @return the single instance
	 */
	public static AuthRegistry instance() {
		return instance;
	}
	
	/**
	 * Load the registry from properties file.
	 * @param props the properties
	 */
	public void loadFromProperties(Properties props) {
		Enumeration propKeys = props.keys();
		
		while(propKeys.hasMoreElements()) {
			// Every key must be a String, or the cast throws ClassCastException. Each property key
			// becomes a username.
			String key = (String)propKeys.nextElement();
			String pass = props.getProperty(key);
			// Loading again adds or overwrites entries; earlier users are never removed.
			registry.put(key, pass);
		};
	}
	
	/**
	 * Authenticate a user to the system.  At this point we merely compare credentials stored in the registry via the 
	 * elneto.
	 * @param user the username
	 * @param pass the password
	 * @return boolean value indicating authentication state.
	 */
	public boolean authenticate(String user, String pass) {
		// A null password throws NullPointerException. An unknown user gives false, because
		// equals(null) is false.
		return pass.equals(registry.get(user));
	}
	
	/**
	 * Get the number of users in this application (from properties file).
	 * @return number of users loaded/defined.
	 */
	public int size() {
		return registry.size();
	}
}
