/*
 * STAND-IN SERVER: not part of the app. Which part of the stand-in server answers which host.
 */
package standin;

final class Parts {
    private Parts() {
    }

    static void registerAll() {
        HelpCloud.register(); // after the app's backend: shares api.service.example with it
    }
}
