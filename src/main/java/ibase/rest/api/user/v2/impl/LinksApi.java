/*
 * Serves user photos at /links/avatar/{token}, the form of link that UsersApiServiceImpl builds
 * when a user has a photo file but no photo link. The token is parsed by AuthenticationService
 * into an attribute map, and the user ID read from that map is passed to UsersApiServiceImpl's
 * photo endpoint. The client therefore fetches the image through the token and never sends the
 * user ID. An unparseable token yields 403, and any other failure yields 500.
 */
package ibase.rest.api.user.v2.impl;

import ibase.common.v2.ServiceAdapter;
import ibase.common.v2.ServiceUtil;
import ibase.rest.api.authentication.v2.adapter.AuthenticationService;
import ibase.rest.api.authentication.v2.adapter.ParseException;
import ibase.rest.api.user.v2.UsersApiService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("/links")
@Produces({ "application/json;" })
public class LinksApi {

	public static final String RESOURCE_BUNDLE = "language.v2.LinksApi";
	private final static Logger logger = Logger.getLogger("LinksApi");

	// Converts the locale string through ServiceUtil.getLocale and loads the bundle with this
	// class's loader, so the bundle is found beside this class.
	private ResourceBundle getBundle(String localeString) {
		Locale locale = ServiceUtil.getLocale(localeString);
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale, getClass().getClassLoader());
		return bundle;
	}

	@GET
	@Path("/avatar/{token}")
	@Produces({ "image/gif" })
	public Response linksTokenAvatarGet(@PathParam("token") String token,
			@QueryParam("locale") String locale,
			@Context SecurityContext securityContext) {
		try {
			
			AuthenticationService authenticationService = (AuthenticationService) ServiceAdapter.getInstance(AuthenticationService.class, locale);
			Map<String, Object> attributes = new HashMap<String, Object>();
			// Fills the map with the attributes stored in the token. A bad or unparseable token
			// throws ParseException and ends in the 403 branch below.
			authenticationService.parserToken(token, attributes);
			// The key must match the one UsersApiServiceImpl writes when it builds the token. If
			// the token lacks it, get returns null and toString throws, which the Throwable branch
			// turns into a 500.
			String userId = attributes.get(UsersApiServiceImpl.ATTRIBUTE_USER_ID).toString();
			// A fresh implementation object runs the normal photo logic: 400 for an unknown user,
			// 404 when there is no photo, otherwise the streamed image.
			UsersApiService service = new UsersApiServiceImpl();
			return service.usersUserIdPhotoGet(userId, locale, securityContext);
			
		} catch (ParseException e) {
			return ServiceUtil.buildException(Response.Status.FORBIDDEN, logger,
					ServiceUtil.getTranslator(getBundle(locale)).message("links.token.invalid"));
		} catch (Throwable e) {
			// Any other error is rewrapped as a 500, including an InternalServerErrorException
			// already thrown by the delegate.
			throw new InternalServerErrorException(e);
		}
	}
}
