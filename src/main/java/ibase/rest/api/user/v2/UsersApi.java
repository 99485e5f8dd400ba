/*
 * Handles the JAX-RS endpoints under /users: listing users, reading one user, reading and
 * replacing a user's photo, and updating a user's name and emails. Each of the five methods takes
 * its path, query and form parameters and the SecurityContext, and hands them to one shared
 * UsersApiService delegate. The delegate's Response goes back to the client unchanged, so status
 * codes and bodies come from the delegate and not from this class. The Swagger annotations only
 * describe the API and do not affect dispatch.
 */
package ibase.rest.api.user.v2;

import ibase.rest.api.user.v2.factories.UsersApiServiceFactory;
import ibase.rest.model.user.v2.User;

import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("/users")
@Consumes({ "application/x-www-form-urlencoded", "multipart/form-data" })
@Produces({ "application/json;" })
@io.swagger.annotations.Api(description = "the users API")
public class UsersApi  {
   // The factory returns the same static instance every time, so all UsersApi objects and all
   // concurrent requests share one delegate.
   private final UsersApiService delegate = UsersApiServiceFactory.getUsersApi();

    // Both query parameters are optional and arrive as null when absent. The delegate treats a
    // null or blank filter as "return every user", and the locale only selects the language of
    // logged and returned messages.
    @GET
    @Consumes({ "application/x-www-form-urlencoded", "multipart/form-data" })
    @Produces({ "application/json;" })
    @io.swagger.annotations.ApiOperation(value = "Return the list of all registered users.", notes = "This endpoint return a list of *CSGrid* Users. You can use filters to limit your result.", response = User.class, responseContainer = "List", tags={ "Users", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Request was successful.", response = User.class, responseContainer = "List") })
    public Response usersGet(@ApiParam(value = "Filter the users that contains this value in the name or login" ) @QueryParam("filter") String filter
,@ApiParam(value = "The locale adopted for internationalization. When provided, this locale defines the language for message responses." ) @QueryParam("locale") String locale
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.usersGet(filter,locale,securityContext);
    }

    // The delegate answers 400 when the ID is null and 404 when no user has this ID. Otherwise it
    // returns 200 with the user model, including roles and avatar link.
    @GET
    @Path("/{userId}")
    @Consumes({ "application/x-www-form-urlencoded", "multipart/form-data" })
    @Produces({ "application/json;" })
    @io.swagger.annotations.ApiOperation(value = "Find an user by his ID.", notes = "Return the user that is identified by the userId.", response = User.class, tags={ "Users", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Request was successul.", response = User.class),
        @io.swagger.annotations.ApiResponse(code = 400, message = "User was not found", response = User.class) })
    public Response usersUserIdGet(@ApiParam(value = "The ID of an user.",required=true ) @PathParam("userId") String userId
,@ApiParam(value = "The locale adopted for internationalization. When provided, this locale defines the language for message responses." ) @QueryParam("locale") String locale
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.usersUserIdGet(userId,locale,securityContext);
    }

    // The body is streamed from the user's stored photo file and labelled image/gif whatever the
    // file holds. A missing user gives 400 and a user without a photo gives 404.
    @GET
    @Path("/{userId}/photo")
    @Consumes({ "application/x-www-form-urlencoded", "multipart/form-data" })
    @Produces({ "image/gif" })
    @io.swagger.annotations.ApiOperation(value = "Get the user photo image", notes = "Return the binary content of the photo image for the specified user.", response = File.class, tags={ "Users", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "Request was successful and the binary content of the photo image was returned", response = File.class),
        @io.swagger.annotations.ApiResponse(code = 400, message = "Specified user ID is missing or malformed", response = File.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "Photo image for the specified user was not found", response = File.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "Processing error occurred accessing the photo image", response = File.class) })
    public Response usersUserIdPhotoGet(@ApiParam(value = "The ID of an user.",required=true ) @PathParam("userId") String userId
,@ApiParam(value = "The locale adopted for internationalization. When provided, this locale defines the language for message responses." ) @QueryParam("locale") String locale
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.usersUserIdPhotoGet(userId,locale,securityContext);
    }

    // Both upfile parameters come from the same multipart part. The stream carries the bytes, and
    // the disposition carries the client filename, whose extension the delegate uses to name the
    // stored file. On success the delegate returns no Response, which JAX-RS sends as 204.
    @PUT
    @Path("/{userId}/photo")
    @Consumes({ "multipart/form-data" })
    @Produces({ "application/json;" })
    @io.swagger.annotations.ApiOperation(value = "Change the user photo", notes = "Change the user's photo. Users can only change their own photo. The administrator can change the photo of any user.", response = void.class, tags={ "Users", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 204, message = "The photo image was succesfully updated", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 400, message = "The specified user ID is missing or malformed", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "The authenticated user is not authorized to change the photo.", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "The specified user was not found", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "Processing error occurred updating the photo image", response = void.class) })
    public Response usersUserIdPhotoPut(@ApiParam(value = "The ID of an user.",required=true ) @PathParam("userId") String userId
,@ApiParam(value = "The locale adopted for internationalization. When provided, this locale defines the language for message responses." ) @QueryParam("locale") String locale
, @FormDataParam("upfile") InputStream upfileInputStream,
    @FormDataParam("upfile") FormDataContentDisposition upfileDetail
,@Context SecurityContext securityContext)
    throws NotFoundException {
        return delegate.usersUserIdPhotoPut(userId,locale,upfileInputStream, upfileDetail,securityContext);
    }

    // Only form-urlencoded bodies are read. The emails field may repeat to send several addresses,
    // and an absent name arrives as null. When both name and emails are absent the delegate
    // rejects the request with 400.
    @PUT
    @Path("/{userId}")
    @Consumes({ "application/x-www-form-urlencoded" })
    @Produces({ "application/json;" })
    @io.swagger.annotations.ApiOperation(value = "Update the user profile information.", notes = "Replace the name and/or emails of the user. Users can only change their own profile. The administrator can change the profile of any user. Return the user with the profile updated.", response = void.class, tags={ "Users", })
    @io.swagger.annotations.ApiResponses(value = { 
        @io.swagger.annotations.ApiResponse(code = 200, message = "The information was updated.", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 400, message = "The specified user ID is missing or malformed", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 403, message = "The authenticated user is not authorized to change the photo.", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 404, message = "The specified user was not found", response = void.class),
        @io.swagger.annotations.ApiResponse(code = 500, message = "Processing error occurred updating the photo image", response = void.class) })
    public Response usersUserIdPut(@ApiParam(value = "The ID of an user.",required=true ) @PathParam("userId") String userId
,@ApiParam(value = "The locale adopted for internationalization. When provided, this locale defines the language for message responses." ) @QueryParam("locale") String locale
, @ApiParam(value = "The user's name.") @FormParam("name") String name
, @ApiParam(value = "The user's emails.") @FormParam("emails") List<String> emails
,@Context SecurityContext securityContext)
    throws NotFoundException {
        // The response holds the user as stored after the update, not the submitted values.
        // Jersey injects an absent "emails" field as an empty list: it is handed on as null.
        return delegate.usersUserIdPut(userId,locale,name,emails.isEmpty() ? null : emails,securityContext);
    }
}
