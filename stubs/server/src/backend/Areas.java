package backend;

/**
 * Backend stand-in: each area of the app registers its endpoints here.
 */
class Areas {
	/** The areas, in order: seed/NAME.json holds an area's own seed data. */
	static final String[] NAMES = { "shop", "goods", "account", "orders", "aftersale", "distribution", "messages",
			"wholesale", "partner" };

	static void register(BackendServer s) {
		CoreApi.register(s);
		ShopApi.register(s);
		GoodsApi.register(s);
		AccountApi.register(s);
		OrdersApi.register(s);
		AftersaleApi.register(s);
		DistributionApi.register(s);
		MessagesApi.register(s);
		WholesaleApi.register(s);
		PartnerApi.register(s);
	}
}
