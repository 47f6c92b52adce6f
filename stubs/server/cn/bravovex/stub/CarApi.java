/*
 * Stand-in shop server, area: car models, VIN search and the VIN text-recognition service (issue 9).
 * Part of the ShopServer stand-in (see ShopServer.java).
 */
package cn.bravovex.stub;

class CarApi {

	static void register(final ShopServer s) {
	}
}
