package ibase.exception.v2;

/**
 * Thrown by the host's services when the signed-in user may not change the given data.
 */
public class PermissionException extends RuntimeException {
}
