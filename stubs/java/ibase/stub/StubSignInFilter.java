/*
 * Stand-in for the hosting system's sign-in: the login of an HTTP Basic Authorization header
 * becomes the current user of the request, and the password is not checked.
 */
package ibase.stub;

import ibase.common.v2.ServiceAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;

@Provider
public class StubSignInFilter implements ContainerRequestFilter {

	public void filter(ContainerRequestContext request) {
		String header = request.getHeaderString(HttpHeaders.AUTHORIZATION);
		String login = null;
		if (header != null && header.startsWith("Basic ")) {
			String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			login = credentials.split(":", 2)[0];
		}
		ServiceAdapter.setCurrentUser(login);
	}
}
