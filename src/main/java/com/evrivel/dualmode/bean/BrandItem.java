package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Table;

/**
 * 搜索页热门品牌：字段同 BrandBean，缓存在自己的表中
 */
@Table(name = "brand_item")
public class BrandItem extends BrandBean {
}
