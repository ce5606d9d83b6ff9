/* Backend stand-in (see Backend): the paths of this area. */
package backend;

class TenantRoutes {

    static void add(Backend b) {
    }
}
