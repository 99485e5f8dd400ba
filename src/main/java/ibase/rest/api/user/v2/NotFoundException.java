package ibase.rest.api.user.v2;

public class NotFoundException extends Exception {
}
