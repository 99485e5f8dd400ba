/*
 * Describes the backend view of a user, which the REST layer copies into its JSON model.
 */
package ibase.rest.api.user.v2.adapter;

import java.util.List;

public interface User {
	public static final String GUEST_ROLE = "VISITOR_ROLE";

	String getId();

	String getName();

	String getLogin();

	List<String>getEmails();
	
	String getPhotoLink();
	
	boolean isAdmin();
	
	boolean isGuest();
}
