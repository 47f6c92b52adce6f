/*
 * Stand-in shop server, area: search, browse and goods (issue 6): search, categories, brands, goods lists, goods page, add to cart, cart count, add to favourites.
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class GoodsApi {

	static void register(final ShopServer s) {
	}
}
