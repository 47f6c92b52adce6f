package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Table;

/**
 * 首页广告位1：字段同 AdsCommonBean，缓存在自己的表中
 */
@Table(name = "ads_common1")
public class AdsCommonBean1 extends AdsCommonBean {
}
