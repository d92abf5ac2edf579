package backend;

/**
 * The endpoints of the app's account screens.
 */
class AccountApi {
	static void register(BackendServer s) {
	}
}
