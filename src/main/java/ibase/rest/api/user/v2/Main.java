package ibase.rest.api.user.v2;

import ibase.common.v2.ServiceAdapter;

import java.net.URI;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Serves the API at ServiceAdapter.getURI() until the process is stopped. The package scan finds
 * the resources and the host's JAX-RS providers.
 */
public class Main {

	public static void main(String[] args) {
		ResourceConfig config = new ResourceConfig().packages("ibase").register(MultiPartFeature.class);
		JdkHttpServerFactory.createHttpServer(URI.create(ServiceAdapter.getURI() + "/"), config);
	}
}
