/*
 * Creates one UsersApiServiceImpl when the class loads and hands that same instance to every
 * caller.
 */
package ibase.rest.api.user.v2.factories;

import ibase.rest.api.user.v2.UsersApiService;
import ibase.rest.api.user.v2.impl.UsersApiServiceImpl;

public class UsersApiServiceFactory {
   private final static UsersApiService service = new UsersApiServiceImpl();

   public static UsersApiService getUsersApi()
   {
      return service;
   }
}
