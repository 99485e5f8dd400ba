/*
 * Declares the backend user operations the REST layer obtains through ServiceAdapter.getInstance:
 * listing and fetching users, photo files, and profile updates.
 */
package ibase.rest.api.user.v2.adapter;

import ibase.common.v2.ServiceAdapter;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface UserService extends ServiceAdapter {

	public List<User> getAllUsers();

	public File getUserPhotoFile(String id);

	public void setUserPhoto(String id, InputStream content, String name);

	public User getUser(String userId);

	public void setUserProfile(String userId, String name, List<String> emails);
}
