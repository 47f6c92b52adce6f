/*
 * Stand-in shop server, area: favourites, coupons, messages, feedback, customer service and web pages (issue 10).
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class MiscApi {

	static void register(final ShopServer s) {
	}
}
