package ibase.common.v2;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ServiceUtil {

	public interface Translator {
		String message(String key, Object... args);
	}

	/**
	 * A null locale gives the default one. "pt_BR" and "pt-BR" both give Brazilian Portuguese.
	 */
	public static Locale getLocale(String locale) {
		if (locale == null) {
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(locale.replace('_', '-'));
	}

	/**
	 * Logs the message and returns it as the JSON body {"message": ...} of a response with the status.
	 */
	public static Response buildException(Response.Status status, Logger logger, String message) {
		logger.info(message);
		return Response.status(status).entity(Collections.singletonMap("message", message)).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * Formats the bundle's texts with MessageFormat, so {0} stands for the first argument.
	 */
	public static Translator getTranslator(ResourceBundle bundle) {
		return (key, args) -> new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
	}
}
