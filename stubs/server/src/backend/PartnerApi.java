package backend;

/**
 * The endpoints of the app's partner screens.
 */
class PartnerApi {
	static void register(BackendServer s) {
	}
}
