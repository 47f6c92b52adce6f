/*
 * Stores the Goods columns in home_hot_goods and adds the local key _id.
 */
package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "home_hot_goods")
public class HomeHotItemGoods extends Goods {

	@Column(name = "_id", isId = true)
	private int _id;

}
