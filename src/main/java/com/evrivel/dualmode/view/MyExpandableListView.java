/*
 * Plain ExpandableListView subclass that adds no behaviour; it only passes the context and XML
 * attributes to the platform constructor.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 车型列表用的 ExpandableListView。保持自身滚动：右侧字母索引靠 setSelectionFromTop 和 onScroll 工作。
 */
public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
