/*
 * Part of the backend stand-in (see Backend): the consult chat's HTTP calls.
 */
package backend;

class ChatRoutes {

    static void register(final Backend b) {
    }
}
