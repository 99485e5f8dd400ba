/*
 * Implements the users endpoints on top of the UserService adapter, which is fetched for each
 * request with the request locale. Every read converts the adapter's User into the REST model: id,
 * login, name, emails, a role list and an avatar. The avatar is the user's photo link when one
 * exists; otherwise, when a photo file exists, it is a token link that LinksApi serves. Validation
 * failures become responses from ServiceUtil.buildException with translated messages. Unexpected
 * throwables are logged as SEVERE and rethrown as 500.
 */
package ibase.rest.api.user.v2.impl;

import ibase.common.v2.ServiceAdapter;
import ibase.common.v2.ServiceUtil;
import ibase.exception.v2.PermissionException;
import ibase.rest.api.authentication.v2.adapter.AuthenticationService;
import ibase.rest.api.authentication.v2.adapter.UnauthorizedException;
import ibase.rest.api.user.v2.NotFoundException;
import ibase.rest.api.user.v2.UsersApiService;
import ibase.rest.api.user.v2.adapter.User;
import ibase.rest.api.user.v2.adapter.UserService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public class UsersApiServiceImpl extends UsersApiService {

	public static final String RESOURCE_BUNDLE = "language.v2.UsersApi";
	/**
	 * Key under which buildAvatarLink stores the user ID in the token. LinksApi reads the same key
	 * back, so both must stay equal.
	 */
	public static final String ATTRIBUTE_USER_ID = "userId";
	/**
	 * These strings are the values placed in the REST user's roles list.
	 */
	public static final String ADMIN_ROLE = "admin";
	public static final String GUEST_ROLE = "guest";
	private final static Logger logger = Logger.getLogger("UsersApi");

	/**
	 * Uses the same lookup as LinksApi but reads this class's own bundle.
	 */
	private ResourceBundle getBundle(String localeString) {
		Locale locale = ServiceUtil.getLocale(localeString);
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale, getClass().getClassLoader());
		return bundle;
	}

	/**
	 * Build a URL to the photo of the user.
	 * 
	 * @param userId
	 * @param locale
	 * @return the URL to the photo of the user.
	 * @throws UnauthorizedException
	 */

	private String buildAvatarLink(Object userId, String locale) throws UnauthorizedException {
		AuthenticationService authenticationService = (AuthenticationService) ServiceAdapter.getInstance(AuthenticationService.class, locale);
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The token's only attribute is the user ID, which LinksApi extracts again to find the
		// photo.
		attributes.put(ATTRIBUTE_USER_ID, userId);
		Calendar c = Calendar.getInstance();
		// The token expires ten years after the moment the link is built. For example, a link
		// built now stops working ten years from now.
		c.add(Calendar.YEAR, 10);
		StringBuilder builder = new StringBuilder();
		// The result has the form base URI + "/links/avatar/" + token, which matches the path
		// LinksApi handles.
		builder.append(ServiceAdapter.getURI());
		builder.append("/links/avatar/");
		// The token is created on behalf of ServiceAdapter.getCurrentUser(). An
		// UnauthorizedException from createToken propagates to the caller's Throwable handler,
		// which turns it into a 500.
		builder.append(authenticationService.createToken(ServiceAdapter.getCurrentUser(), attributes, c.getTime()));
		return builder.toString();
	}

	/**
	 * Assembly a list of strings containing the role of the user.
	 * 
	 * @param user
	 * @return a list of user roles.
	 */

	private List<String> buildUserRoles(User user) {

		// The two flags are independent. A user who is neither admin nor guest gets an empty list;
		// for example, isAdmin true and isGuest false yields ["admin"], and both true yields
		// ["admin", "guest"].
		List<String> roles = new ArrayList<String>();
		if (user.isAdmin()) {
			roles.add(ADMIN_ROLE);
		}
		if (user.isGuest()) {
			roles.add(GUEST_ROLE);
		}

		return roles;
	}

	@Override
	public Response usersGet(String filter, String locale, SecurityContext securityContext) {
		try {
			// Listing is logged at INFO, while the other endpoints log their requests at FINEST.
			logger.info(ServiceUtil.getTranslator(getBundle(locale)).message("users.get.all.users.info"));
			UserService userService = (UserService) ServiceAdapter.getInstance(UserService.class, locale);
			// Every user is fetched and then filtered in memory below. A failure here or in the
			// loop becomes a 500.
			List<User> allUsers = userService.getAllUsers();

			List<ibase.rest.model.user.v2.User> users = new ArrayList<ibase.rest.model.user.v2.User>();

			// A null or blank filter keeps every user. Otherwise name or login must contain the
			// filter, ignoring case. Example: "ann" matches name "Joanna" or login "ANN01". A null
			// name or login never matches.
			for (User user : allUsers) {
				// Keeps this user when no filter is given or the filter matches.
				if (filter == null || filter.trim().equals("") || ((user.getName() != null && user.getName().toLowerCase().indexOf(filter.toLowerCase()) >= 0) || (user.getLogin() != null && user.getLogin().toLowerCase().indexOf(filter.toLowerCase()) >= 0))) {
					ibase.rest.model.user.v2.User restUser = new ibase.rest.model.user.v2.User();
					restUser.setId(user.getId());
					restUser.setLogin(user.getLogin());
					restUser.setName(user.getName());
					restUser.setRoles(buildUserRoles(user));
					restUser.setEmails(user.getEmails());

					// The photo link takes priority. Only users without one cost a photo-file
					// lookup and, when the file exists, a new token.
					String userPhotoLink = user.getPhotoLink();
					// Check if user has photo for avatar.

					if (userPhotoLink != null)
						restUser.setAvatar(userPhotoLink);
					else if (userService.getUserPhotoFile(user.getId()) != null) {
						restUser.setAvatar(buildAvatarLink(user.getId(), locale));
					}

					users.add(restUser);
				}
			}
			// When no user matches, the response is still 200, with an empty JSON list.
			return Response.ok().entity(users).build();

		} catch (Throwable e) {
			logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);
			throw new InternalServerErrorException(e);
		}
	}

	@Override
	public Response usersUserIdPhotoGet(String userId, String locale, SecurityContext securityContext) throws NotFoundException {

		try {
			logger.finest(ServiceUtil.getTranslator(getBundle(locale)).message("users.get.photo.info", userId));
			UserService userService = (UserService) ServiceAdapter.getInstance(UserService.class, locale);
			// A null ID and an unknown user both give 400 here, whereas the other endpoints give
			// 404 for an unknown user.
			if (userId == null || userService.getUser(userId) == null) {
				return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.invalid"));
			}

			File file = userService.getUserPhotoFile(userId);

			if (file != null) {

				// The stream is opened before the response is built. A missing or unreadable file
				// throws an IOException here and ends as a 500; it never becomes a streamed error.
				final FileInputStream is = new FileInputStream(file);
				
				// Runs after this method returns, while the container writes the body. It copies
				// in 1024-byte chunks and closes the stream even when the copy fails.
				StreamingOutput output = new StreamingOutput() {
					public void write(OutputStream out) throws IOException {
						try {
							byte buffer[] = new byte[1024];
							int length;
							while ((length = is.read(buffer)) != -1) {
								out.write(buffer, 0, length);
							}
							out.flush();
						} finally {
							is.close();
						}
					}
				};
				
				// No media type is set here, so the Content-Type comes from the @Produces of the
				// calling resource method.
				return Response.ok(output).build();

			} else {
				return ServiceUtil.buildException(Response.Status.NOT_FOUND, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.photo.not.found"));
			}

		} catch (IOException e) {
			logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);
			throw new InternalServerErrorException(e);

		} catch (Throwable e) {
			logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);
			throw new InternalServerErrorException(e);
		}

	}

	@Override
	public Response usersUserIdPhotoPut(String userId, String locale, InputStream upfileInputStream, FormDataContentDisposition upfileDetail, SecurityContext securityContext) throws NotFoundException {
		// This logging and the adapter lookup below run outside any try, so failures there
		// propagate to the caller unwrapped.
		logger.finest(ServiceUtil.getTranslator(getBundle(locale)).message("users.set.photo.info", userId));

		if (userId == null) {
			return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.invalid"));
		}

		UserService userService = (UserService) ServiceAdapter.getInstance(UserService.class, locale);

		if (userService.getUser(userId) == null) {
			// An unknown user gives 404 here, unlike the photo read, which gives 400.
			return ServiceUtil.buildException(Response.Status.NOT_FOUND, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.not.found", userId));
		}

		String fileName = upfileDetail == null ? null : upfileDetail.getFileName();
		// A missing file part or name, a name without a dot, or one whose last dot is the first
		// character (like ".png"), is rejected with 400.
		if (fileName != null && fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {

			// The stored name keeps only the client's last extension, with its case. For example,
			// user "u7" uploading "me.photo.PNG" is stored as "u7.PNG".
			fileName = userId + "." + fileName.substring(fileName.lastIndexOf(".") + 1);
			try {
				userService.setUserPhoto(userId, upfileInputStream, fileName);

			} catch (PermissionException e) {
				// A PermissionException from the adapter, such as a user changing another user's
				// photo, maps to 403.
				return ServiceUtil.buildException(Response.Status.FORBIDDEN, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.set.photo.no.permission"));

			} catch (Throwable e) {
				logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);

				throw new InternalServerErrorException(e);
			}

		} else {
			return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.photo.invalid.file"));
		}

		// Returning null on success makes JAX-RS send 204 No Content.
		return null;
	}

	@Override
	public Response usersUserIdPut(String userId, String locale, String name, List<String> emails, SecurityContext securityContext) throws NotFoundException {
		try {
			logger.finest(ServiceUtil.getTranslator(getBundle(locale)).message("users.profile.update", userId));
			if (userId == null) {
				return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.invalid"));
			}
			// Sending only one of name or emails is allowed, and the missing one is passed on as
			// null. Sending neither gives 400.
			if (name == null && emails == null) {
				return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.profile.update.no.data"));
			}

			UserService userService = (UserService) ServiceAdapter.getInstance(UserService.class, locale);

			// The existence check runs before the update, so an unknown ID yields 404 and the
			// adapter is never asked to change it.
			if (userService.getUser(userId) == null) {
				return ServiceUtil.buildException(Response.Status.NOT_FOUND, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.not.found", userId));
			}

			userService.setUserProfile(userId, name, emails);
			// The user is re-read after the update. If it has disappeared in between, the next
			// branch answers 404 instead of failing on null.
			User user = userService.getUser(userId);

			if (user == null) {
				return ServiceUtil.buildException(Response.Status.NOT_FOUND, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.not.found", userId));
			} else {
				ibase.rest.model.user.v2.User restUser = new ibase.rest.model.user.v2.User();
				restUser.setId(user.getId());
				restUser.setLogin(user.getLogin());
				restUser.setName(user.getName());
				restUser.setEmails(user.getEmails());
				restUser.setRoles(buildUserRoles(user));

				String userPhotoLink = user.getPhotoLink();
				if (userPhotoLink != null)
					restUser.setAvatar(userPhotoLink);
				else if (userService.getUserPhotoFile(user.getId()) != null) {
					restUser.setAvatar(buildAvatarLink(user.getId(), locale));
				}
				return Response.ok(restUser).build();
			}

		} catch (PermissionException e) {
			// Permission failures from the adapter calls in this try map to 403 with the user ID
			// in the message.
			return ServiceUtil.buildException(Response.Status.FORBIDDEN, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.set.profile.no.permission", userId));

		} catch (Throwable e) {
			logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);

			throw new InternalServerErrorException(e);
		}
	}

	@Override
	public Response usersUserIdGet(String userId, String locale, SecurityContext securityContext) {
		try {
			logger.finest(ServiceUtil.getTranslator(getBundle(locale)).message("users.get.id.info", userId));
			// The adapter is obtained before the null check, so a lookup failure gives 500 even
			// for a request with a null ID.
			UserService userService = (UserService) ServiceAdapter.getInstance(UserService.class, locale);

			if (userId == null) {
				return ServiceUtil.buildException(Response.Status.BAD_REQUEST, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.invalid"));
			}

			User user = userService.getUser(userId);

			if (user == null) {
				return ServiceUtil.buildException(Response.Status.NOT_FOUND, logger, ServiceUtil.getTranslator(getBundle(locale)).message("users.id.not.found", userId));

			}
			ibase.rest.model.user.v2.User restUser = new ibase.rest.model.user.v2.User();
			restUser.setId(user.getId());
			restUser.setLogin(user.getLogin());
			restUser.setName(user.getName());
			restUser.setEmails(user.getEmails());
			restUser.setRoles(buildUserRoles(user));
			String userPhotoLink = user.getPhotoLink();

			if (userPhotoLink != null)
				restUser.setAvatar(userPhotoLink);
			else if (userService.getUserPhotoFile(user.getId()) != null) {
				restUser.setAvatar(buildAvatarLink(user.getId(), locale));
			}

			// The conversion here matches usersGet and usersUserIdPut: same fields, same role
			// rules, and the same avatar fallback order.
			return Response.ok(restUser).build();

		} catch (Throwable e) {
			logger.log(Level.SEVERE, ServiceUtil.getTranslator(getBundle(locale)).message("user.internal.server.error"), e);

			throw new InternalServerErrorException(e);

		}
	}
}
