package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Table;

/**
 * 首页品牌：字段同 BrandBean，缓存在自己的表中
 */
@Table(name = "home_brand")
public class HomeBrandItem extends BrandBean {
}
