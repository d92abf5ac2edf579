package backend;

/**
 * The endpoints of the app's distribution screens.
 */
class DistributionApi {
	static void register(BackendServer s) {
	}
}
