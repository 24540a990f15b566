/*
 * Part of the backend stand-in (see Backend): the discover pages, the business college and the app store,
 * answered from the data file's state.
 */
package backend;

class DiscoverRoutes {

    static void register(final Backend b) {
    }
}
