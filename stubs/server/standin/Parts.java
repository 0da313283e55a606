/*
 * STAND-IN SERVER: not part of the app. Which part of the stand-in server answers which host.
 */
package standin;

import standin.StandInServer.Part;

import static standin.StandInServer.register;

final class Parts {
    private Parts() {
    }

    static void registerAll() {
        Backend backend = new Backend();
        Psn psn = new Psn();
        register("psn.service.example", psn);
        register("psnapi.storefront.example", psn);
        register(".example", backend);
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
        HelpCloud.register(); // after the app's backend: shares api.service.example with it
    }
}
