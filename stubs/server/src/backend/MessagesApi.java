package backend;

/**
 * The endpoints of the app's messages screens.
 */
class MessagesApi {
	static void register(BackendServer s) {
	}
}
