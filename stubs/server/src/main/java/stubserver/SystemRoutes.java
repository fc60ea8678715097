/*
 * Part of the stand-in for the school's web API: /systeminfo, what the school's server is.
 */
package stubserver;

class SystemRoutes {

    void register(SchoolServer school) {
        school.route("/systeminfo", exchange -> exchange.json(school.data.get("systeminfo")));
    }
}
