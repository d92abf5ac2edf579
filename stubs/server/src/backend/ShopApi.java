package backend;

/**
 * The endpoints of the app's shop screens.
 */
class ShopApi {
	static void register(BackendServer s) {
	}
}
