/*
 * Reusable title bar that inflates its own layout and wires a fixed action to each area: back
 * finishes the host activity, setting and message areas start their screens, the more area toggles
 * a dropdown popup, and the go-home area broadcasts a view-change action and then starts the main
 * screen. Only the cart click is handed to the optional ITitleBarListener. Optional areas are
 * revealed by the show methods, and the cart badge exists only after showCartIcon(true), so
 * setCartQuantity does nothing before that. Several handlers cast the construction context to
 * Activity, so the bar must be created with an activity context.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bravovex.R;
import cn.bravovex.activity.MainActivity;
import cn.bravovex.activity.MessageActivity;
import cn.bravovex.activity.SearchActivity;
import cn.bravovex.activity.more.SettingActivity;

public class DualModeTitlebar extends FrameLayout {

	/**
	 * Callback for taps on the cart area; when none is set, cart taps are ignored.
	 */
	public interface ITitleBarListener {
		void onCartIconClick();
	}

	private FrameLayout mFlBack; // 返回层
	private TextView mTvTitle; // 标题层
	private FrameLayout mFlCart; // 购物车层
	private FrameLayout mFlSetting; // 设置层
	private LinearLayout mFLMsg; // 消息层
	private LinearLayout mFLLMsg; // 左侧消息层
	private FrameLayout mFlMore; // 更多菜单层
	private TitlePopupView mPopView;  //弹窗

	private FrameLayout mFlGoHomeLayout; // 回首页层
	/**
	 * Created by showCartIcon(true) and attached to the cart area; it stays null otherwise, which
	 * setCartQuantity checks before touching it.
	 */
	public BadgeView mBadge;

	private ITitleBarListener mListener; // 导航条事件接口

	private Context mContext;

	public ITitleBarListener getListener() {
		return mListener;
	}

	public void setListener(ITitleBarListener mListener) {
		this.mListener = mListener;
	}

	public DualModeTitlebar(Context context, AttributeSet atrrs) {
		super(context, atrrs);
		mContext = context;
		// Inflates into this view before initView runs, because initView looks up the child views
		// by id.
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
		initView();
	}

	private void initView() {
		mFlBack = findViewById(R.id.titlebar_fl_back);
		mTvTitle = findViewById(R.id.titlebar_tv_title);
		mFlCart = findViewById(R.id.fl_cart_layout);
		mFlSetting = findViewById(R.id.fl_setting_layout);
		mFLMsg = findViewById(R.id.fl_msg_layout);
		mFLLMsg = findViewById(R.id.fl_msg_layout_left);
		mFlMore = findViewById(R.id.fl_point_layout);
		mFlGoHomeLayout = findViewById(R.id.fl_go_home_layout);

		mFlBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();

			}
		});

		// 导航条购物车
		mFlCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCartIconClick();
				}
			}
		});

		mFlSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(intent);
			}
		});

		mFLMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageActivity.class);
				mContext.startActivity(intent);
			}
		});

		mFLLMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageActivity.class);
				mContext.startActivity(intent);
			}
		});

		// 点击导航条右边菜单
		mFlMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and then reused, so one tap shows it under
				// the whole bar and the next tap dismisses it.
				if (mPopView == null) {
					mPopView = new TitlePopupView(mContext);
				}

				if (mPopView.isShowing()) {
					mPopView.dismiss();
				} else {
					mPopView.showAsDropDown(DualModeTitlebar.this, 0, 0);
				}
			}
		});

		mFlGoHomeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Broadcasts the view-change action and then starts the main screen; the popup's
				// home entry does the same two steps.
				mContext.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_VIEW));
				((Activity) mContext).startActivity(new Intent(mContext,
						MainActivity.class));
			}
		});
	}

	public void setTitle(String pageTitle) {
		mTvTitle.setText(pageTitle);
	}

	/**
	 * Can only hide the back area; passing true leaves it as the layout set it.
	 */
	public void showBackIcon(boolean isShow) {
		if (!isShow) {
			mFlBack.setVisibility(View.GONE);
		}
	}

	public void showCartIcon(boolean isShow) {
		if (isShow) {
			mFlCart.setVisibility(View.VISIBLE);
			mBadge = new BadgeView(mContext, mFlCart);
			mBadge.setTextSize(9);
		}
	}

	/**
	 * Shows the count on the badge with the text capped: 150 gives "99+" and 7 gives "7"; zero
	 * sets "0" but hides the badge.
	 */
	public void setCartQuantity(int number) {

		if (mBadge != null) {
			if (number > 99) {
				mBadge.setText("99+");
			} else {
				mBadge.setText(String.valueOf(number));
			}
			if (number != 0) {
				mBadge.show();
			}
			if (number == 0) {
				mBadge.hide();
			}
		}
	}

	/**
	 * Like the other show methods here, this only reveals the area; false does not hide it again.
	 */
	public void showSettingIcon(boolean isShow) {
		if (isShow) {
			mFlSetting.setVisibility(View.VISIBLE);
		}
	}

	public void showMsgIcon(boolean isShow) {
		if (isShow) {
			mFLMsg.setVisibility(View.VISIBLE);
		}
	}

	public void showLeftMsgIcon(boolean isShow) {
		if (isShow) {
			mFLLMsg.setVisibility(View.VISIBLE);
		}
	}

	public void showMoreMsgIcon(boolean isShow) {
		if (isShow) {
			mFlMore.setVisibility(View.VISIBLE);
		}
	}
	
	public void showGoHomeIcon(boolean isShow) {
		if (isShow) {
			mFlGoHomeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dropdown menu with a search entry and a home entry, each of which dismisses the popup before
	 * starting its screen; it spans the full width and wraps its content height.
	 */
	private class TitlePopupView extends PopupWindow {

		public TitlePopupView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View rootview = inflater.inflate(R.layout.popup_title_bar, null);

			View ll_point_search = rootview
					.findViewById(R.id.ll_point_search);
			// 转到首页

			View ll_point_home = rootview.findViewById(R.id.ll_point_home);

			ll_point_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					TitlePopupView.this.dismiss();
					Intent intent = new Intent(mContext,
							SearchActivity.class);
					((Activity) mContext).startActivity(intent);
				}
			});

			ll_point_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					TitlePopupView.this.dismiss();
					mContext.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_VIEW));
					((Activity) mContext).startActivity(new Intent(mContext,
							MainActivity.class));

				}
			});
			setContentView(rootview);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);

			ColorDrawable dw = new ColorDrawable(0x88000000);
			setBackgroundDrawable(dw);

		}
	}

}
