/* Backend stand-in (see Backend): the paths of this area. */
package backend;

class TerminalRoutes {

    static void add(Backend b) {
    }
}
