package backend;

/**
 * The endpoints of the app's wholesale screens.
 */
class WholesaleApi {
	static void register(BackendServer s) {
	}
}
