/*
 * Part of the backend stand-in (see Backend): the project screens: detail, collect, red packet, consult, call-back, search, the filtered list, categories, bind phone,
 * answered from the data file's state.
 */
package backend;

class ProjectRoutes {

    static void register(final Backend b) {
    }
}
