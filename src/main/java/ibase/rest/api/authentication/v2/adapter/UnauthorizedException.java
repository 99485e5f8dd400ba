package ibase.rest.api.authentication.v2.adapter;

public class UnauthorizedException extends Exception {
}
