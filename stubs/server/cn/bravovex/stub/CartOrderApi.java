/*
 * Stand-in shop server, area: cart, order confirmation, payment, the bank gateway and my orders (issue 7).
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class CartOrderApi {

	static void register(final ShopServer s) {
	}
}
