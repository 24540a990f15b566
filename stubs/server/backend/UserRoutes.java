/*
 * Part of the backend stand-in (see Backend): the user's lists: collections, red packets, projects and uploads, claims, consults,
 * answered from the data file's state.
 */
package backend;

class UserRoutes {

    static void register(final Backend b) {
    }
}
