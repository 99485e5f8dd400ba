/*
 * Defines the contract between the UsersApi resource and its implementation, with one method per
 * endpoint. Each method returns the complete HTTP Response, including error statuses.
 */
package ibase.rest.api.user.v2;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public abstract class UsersApiService {
    public abstract Response usersGet(String filter,String locale,SecurityContext securityContext) throws NotFoundException;
    public abstract Response usersUserIdGet(String userId,String locale,SecurityContext securityContext) throws NotFoundException;
    public abstract Response usersUserIdPhotoGet(String userId,String locale,SecurityContext securityContext) throws NotFoundException;
    /**
     * The disposition carries the uploaded file's client name. The implementation derives the
     * stored file's extension from it.
     */
    public abstract Response usersUserIdPhotoPut(String userId,String locale,InputStream upfileInputStream,FormDataContentDisposition upfileDetail,SecurityContext securityContext) throws NotFoundException;
    public abstract Response usersUserIdPut(String userId,String locale,String name,List<String> emails,SecurityContext securityContext) throws NotFoundException;
}
