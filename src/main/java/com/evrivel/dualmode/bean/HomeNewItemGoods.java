/*
 * Keeps the Goods columns in table home_new_goods, with its own local key _id.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "home_new_goods")
public class HomeNewItemGoods extends Goods {

	@Column(name = "_id", isId = true)
	private int _id;

}
