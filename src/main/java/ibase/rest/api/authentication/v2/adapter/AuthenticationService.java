package ibase.rest.api.authentication.v2.adapter;

import ibase.common.v2.ServiceAdapter;

import java.util.Date;
import java.util.Map;

public interface AuthenticationService extends ServiceAdapter {

	/**
	 * Returns the text of a signed token that carries the attributes until the expiration.
	 */
	public String createToken(String issuer, Map<String, Object> attributes, Date expiration) throws UnauthorizedException;

	/**
	 * Fills attributes with those of the token. A token that is not valid throws ParseException.
	 */
	public void parserToken(String token, Map<String, Object> attributes) throws ParseException;
}
