package backend;

/**
 * The endpoints of the app's aftersale screens.
 */
class AftersaleApi {
	static void register(BackendServer s) {
	}
}
