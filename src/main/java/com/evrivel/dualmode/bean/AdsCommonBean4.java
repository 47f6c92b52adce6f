package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Table;

/**
 * 首页广告位4：字段同 AdsCommonBean，缓存在自己的表中
 */
@Table(name = "ads_common4")
public class AdsCommonBean4 extends AdsCommonBean {
}
