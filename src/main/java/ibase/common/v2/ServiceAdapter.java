package ibase.common.v2;

import java.util.ServiceLoader;

/**
 * Base type of the services that the hosting system hands in. The host registers its
 * implementations in META-INF/services/ibase.common.v2.ServiceAdapter, so no code here names them.
 */
public interface ServiceAdapter {
	// Loaded once, so every caller shares the host's instances.
	static final ServiceLoader<ServiceAdapter> ADAPTERS = ServiceLoader.load(ServiceAdapter.class, ServiceAdapter.class.getClassLoader());
	// The login of the user signed in for the request that this thread serves.
	static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<String>();

	public static ServiceAdapter getInstance(Class<? extends ServiceAdapter> type, String locale) {
		synchronized (ADAPTERS) {
			for (ServiceAdapter adapter : ADAPTERS) {
				if (type.isInstance(adapter)) {
					return adapter;
				}
			}
		}
		throw new IllegalStateException("No implementation of " + type.getName() + " is registered");
	}

	/**
	 * The base URI under which the API is published, from the system property ibase.uri.
	 */
	public static String getURI() {
		return System.getProperty("ibase.uri", "http://localhost:8080");
	}

	public static String getCurrentUser() {
		return CURRENT_USER.get();
	}

	/**
	 * Called by the host's sign-in for each request, with null when no one is signed in.
	 */
	public static void setCurrentUser(String login) {
		CURRENT_USER.set(login);
	}
}
