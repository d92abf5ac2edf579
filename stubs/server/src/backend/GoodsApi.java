package backend;

/**
 * The endpoints of the app's goods screens.
 */
class GoodsApi {
	static void register(BackendServer s) {
	}
}
