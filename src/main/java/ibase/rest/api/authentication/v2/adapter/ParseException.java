package ibase.rest.api.authentication.v2.adapter;

/**
 * Thrown for a token that is not valid: malformed, altered or expired.
 */
public class ParseException extends Exception {
}
