/* Backend stand-in (see Backend): the paths of this area. */
package backend;

class CardRoutes {

    static void add(Backend b) {
    }
}
