/*
 * Stand-in for the hosting system's user service: users come from stub-users.csv, profile changes
 * are kept in memory for the server's life, and photos are stored in the folder of the setting
 * ibase.photos.
 */
package ibase.stub;

import ibase.common.v2.ServiceAdapter;
import ibase.exception.v2.PermissionException;
import ibase.rest.api.user.v2.adapter.User;
import ibase.rest.api.user.v2.adapter.UserService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StubUserService implements UserService {

	private final List<User> users = new ArrayList<User>();
	private final File photos = new File(System.getProperty("ibase.photos", "target/photos"));

	public StubUserService() throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/stub-users.csv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#")) {
					String[] fields = line.split(";", -1);
					users.add(new StubUser(fields[0], fields[1], fields[2], split(fields[3]), Boolean.parseBoolean(fields[4]), Boolean.parseBoolean(fields[5])));
				}
			}
		}
	}

	private static List<String> split(String emails) {
		return emails.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(emails.split(","));
	}

	public List<User> getAllUsers() {
		return users;
	}

	public User getUser(String userId) {
		for (User user : users) {
			if (user.getId().equals(userId)) {
				return user;
			}
		}
		return null;
	}

	public File getUserPhotoFile(String id) {
		File[] files = photos.listFiles((dir, name) -> name.startsWith(id + "."));
		return files == null || files.length == 0 ? null : files[0];
	}

	public void setUserPhoto(String id, InputStream content, String name) {
		checkPermission(id);
		try {
			Files.createDirectories(photos.toPath());
			File old = getUserPhotoFile(id);
			if (old != null) {
				Files.delete(old.toPath());
			}
			Files.copy(content, new File(photos, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void setUserProfile(String userId, String name, List<String> emails) {
		checkPermission(userId);
		StubUser user = (StubUser) getUser(userId);
		if (name != null) {
			user.name = name;
		}
		if (emails != null) {
			user.emails = new ArrayList<String>(emails);
		}
	}

	/**
	 * Only the user himself or an admin may change a user.
	 */
	private void checkPermission(String userId) {
		String login = ServiceAdapter.getCurrentUser();
		for (User user : users) {
			if (user.getLogin().equals(login) && (user.isAdmin() || user.getId().equals(userId))) {
				return;
			}
		}
		throw new PermissionException();
	}

	private static class StubUser implements User {
		private final String id;
		private final String login;
		private volatile String name;
		private volatile List<String> emails;
		private final boolean admin;
		private final boolean guest;

		StubUser(String id, String login, String name, List<String> emails, boolean admin, boolean guest) {
			this.id = id;
			this.login = login;
			this.name = name;
			this.emails = emails;
			this.admin = admin;
			this.guest = guest;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getLogin() {
			return login;
		}

		public List<String> getEmails() {
			return emails;
		}

		public String getPhotoLink() {
			return null;
		}

		public boolean isAdmin() {
			return admin;
		}

		public boolean isGuest() {
			return guest;
		}
	}
}
