/* Backend stand-in (see Backend): the paths of this area. */
package backend;

class WalletRoutes {

    static void add(Backend b) {
    }
}
