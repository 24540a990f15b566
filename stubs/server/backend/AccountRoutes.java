/*
 * Part of the backend stand-in (see Backend): the account screens: login, register, passwords, profile changes, feedback,
 * answered from the data file's state.
 */
package backend;

class AccountRoutes {

    static void register(final Backend b) {
    }
}
