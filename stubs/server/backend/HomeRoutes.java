/*
 * Part of the backend stand-in (see Backend): the four main tabs: the home feed and header, the recommended list, the discover hub,
 * answered from the data file's state.
 */
package backend;

class HomeRoutes {

    static void register(final Backend b) {
    }
}
