/*
 * Stand-in shop server, area: the credits shop (issue 11).
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class CreditApi {

	static void register(final ShopServer s) {
	}
}
