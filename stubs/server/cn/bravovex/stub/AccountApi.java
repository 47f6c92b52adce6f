/*
 * Stand-in shop server, area: log in, register, personal centre, profile, addresses, areas, settings and contact us (issue 8).
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class AccountApi {

	static void register(final ShopServer s) {
	}
}
