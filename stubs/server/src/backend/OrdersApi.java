package backend;

/**
 * The endpoints of the app's orders screens.
 */
class OrdersApi {
	static void register(BackendServer s) {
	}
}
