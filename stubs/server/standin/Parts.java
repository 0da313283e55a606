/*
 * STAND-IN SERVER: not part of the app. Which part of the stand-in server answers which host.
 */
package standin;

import standin.StandInServer.Handler;
import standin.StandInServer.Part;

import static standin.StandInServer.register;

final class Parts {
    /**
     * The help library's cloud part (sync, user, events): its hosts get it below, and so do the
     * "/-/sdk/" paths of api.service.example, the host the library posts its user to.
     */
    static Handler helpCloud;

    private Parts() {
    }

    static void registerAll() {
        Backend backend = new Backend();
        // help library's cloud: set helpCloud here and register it for its own hosts.
        Psn psn = new Psn();
        register("psn.service.example", psn);
        register("psnapi.storefront.example", psn);
        register(".example", call -> helpCloud != null && call.path.startsWith("/-/sdk/")
                ? helpCloud.handle(call) : backend.handle(call));
        register("thegamesdb.net", new GamesDb());
        Xbox xbox = new Xbox();
        register("xboxapi.com", xbox);
        register("avatar-ssl.xboxlive.com", xbox);
        Parcelled parcelled = new Parcelled();
        register("parcelled.in", parcelled);
        register("www.parcelled.in", parcelled);
        Part graph = new Part();
        graph.on("GET", "/{}/picture", call -> Data.image("avatar.png"));
        register("graph.facebook.com", graph);
    }
}
