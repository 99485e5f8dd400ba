/*
 * Stand-in for the hosting system's token service: HS256 tokens signed with a key made when the
 * server starts.
 */
package ibase.stub;

import ibase.rest.api.authentication.v2.adapter.AuthenticationService;
import ibase.rest.api.authentication.v2.adapter.ParseException;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.util.Date;
import java.util.Map;

import javax.crypto.SecretKey;

public class StubAuthenticationService implements AuthenticationService {

	private final SecretKey key = Jwts.SIG.HS256.key().build();

	public String createToken(String issuer, Map<String, Object> attributes, Date expiration) {
		return Jwts.builder().issuer(issuer).claims(attributes).expiration(expiration).signWith(key).compact();
	}

	public void parserToken(String token, Map<String, Object> attributes) throws ParseException {
		try {
			attributes.putAll(Jwts.parser().verifyWith(key).build().parseSignedClaims(token).getPayload());
		} catch (JwtException | IllegalArgumentException e) {
			throw new ParseException();
		}
	}
}
