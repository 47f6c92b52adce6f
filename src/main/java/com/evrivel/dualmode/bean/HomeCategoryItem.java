package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Table;

/**
 * 首页分类：字段同 CategoryItem，缓存在自己的表中
 */
@Table(name = "home_category")
public class HomeCategoryItem extends CategoryItem {
}
