/*
 * Builds the address of each server call from one host: HTTP_DOMAIN puts the scheme in front of
 * DOMAIN, and getUrl appends index.php with an app and an act query parameter. Each URL constant
 * below is computed once, when the class is initialized, and is a plain string from then on.
 * Constants ending in a parameter name and "=", or in "&", are prefixes: the caller appends the
 * value, or the whole name=value pair. A few addresses are written out in full and do not go
 * through getUrl. APP and Action collect module and action names in the form getUrl takes.
 */
package com.evrivel.dualmode.constant;

/**
 * 接口地址
 */
public class URLConstants {

	/** 域名（设置页可切换测试服务器） */
	public static String DOMAIN = "shop.example/mobile";

	/**
	 * DOMAIN is not final, so this is evaluated during static initialization rather than at
	 * compile time. The URL constants must stay declared below this line, because getUrl reads
	 * HTTP_DOMAIN, and a constant placed above it would be built while HTTP_DOMAIN is still null
	 * and would start with "null".
	 */
	public static final String HTTP_DOMAIN = "http://" + DOMAIN;

	/**
	 * 拼接接口地址
	 */
	public static String getUrl(String app, String act) {
		return HTTP_DOMAIN + "/index.php?app=" + app + "&act=" + act;
	}

	/** 模块 */
	public static class APP {
		/**
		 * Module names for the app parameter of getUrl; GOODS and HOME hold the same text as the
		 * literals passed for those modules below.
		 */
		public static final String FAVORITE = "favorite";
		public static final String GOODS = "goods";
		public static final String HOME = "home";
		public static final String USER = "user";
	}

	/** 操作 */
	public static class Action {
		/**
		 * Action names for the act parameter of getUrl, each inserted verbatim after "act=".
		 */
		public static final String ADD = "add";
		public static final String CANCEL = "cancel";
		public static final String GET_CATEGORY_LIST = "get_category_list";
		public static final String GET_FAVORITE_LIST = "get_favorite_list";
		public static final String GET_USER_INFO = "get_user_info";
		public static final String LOGIN = "login";
	}

	/** 启动页广告 */
	public static final String ADVERTISEMENT = getUrl("home", "advertisement");
	/** 版本更新 */
	public static final String VERSION_UPDATE = getUrl("home", "version");
	/** 首页搜索（分类、品牌） */
	public static final String HOME_SEARCH = getUrl("home", "search");

	/** 热门搜索 */
	public static final String SEARCH_HOT_URL = getUrl("search", "hot");
	/** 关键字搜索 */
	public static final String SEARCH_LIST_URL = getUrl("search", "list") + "&keyword=";

	/** 品牌列表 */
	public static final String BRAND_REQUEST_URL = getUrl("brand", "list");
	/** 分类商品列表 */
	public static final String GOODS_LIST_REQUEST_URL = getUrl("goods", "list") + "&cate_id=";
	/** 广告商品列表 */
	public static final String ADS_LIST_REQUEST_URL = getUrl("goods", "list") + "&intro_type=";
	/** 品牌商品列表 */
	public static final String BRAND_LIST_REQUEST_URL = getUrl("goods", "list") + "&brand_id=";
	/** 商品详情 */
	public static final String GOODS_DETAIL_URL = getUrl("goods", "detail") + "&goods_id=";

	/** 车型品牌列表 */
	public static final String CAR_MODEL_URL = getUrl("brand", "car_list");
	/** 车型逐级选择 */
	public static final String CAR_MODEL_URL_GET_BRAND = getUrl("brand", "getLevelId") + "&brand=";

	/** 购物车数量 */
	public static final String GET_CART_COUNT = getUrl("cart", "count");
	/** 购物车列表 */
	public static final String CART_LIST_REQUEST_URL = getUrl("cart", "list") + "&user_id=";
	/** 加入购物车 */
	public static final String CART_ADD_REQUEST_URL = getUrl("cart", "add");
	/** 修改购物车数量 */
	public static final String CART_UPDATE_REQUEST_URL = getUrl("cart", "update");
	/** 删除购物车商品 */
	public static final String CART_DELETE_REQUEST_URL = getUrl("cart", "drop");

	/** 订单确认信息 */
	public static final String GET_ORDER_INFO_URL = getUrl("order", "info") + "&user_id=";
	/** 更新订单信息（配送、优惠券、积分） */
	public static final String UPDATE_ORDER_INFO_URL = getUrl("order", "update_info");
	/** 更新订单收货地址 */
	public static final String UPDATE_ORDER_ADDRESS_URL = getUrl("order", "update_address");
	/** 提交订单 */
	public static final String COMFIRM_ORDER_URL = getUrl("order", "submit");
	/** 订单列表 */
	public static final String ORDRE_LIST_REQUEST_URL = getUrl("order", "list") + "&user_id=";
	/** 取消订单 */
	public static final String CANCEL_ORDER_INFO_URL = getUrl("order", "cancel") + "&order_id=";
	/** 订单支付（余额、货到付款） */
	public static final String ORDER_PAY_URL = getUrl("order", "pay");
	/** 工行支付网关 */
	public static final String ICBC_PAY_URL = "http://pay-gateway.example/icbc/pay";
	/** 优惠券列表 */
	public static final String GET_COUPON_LIST = getUrl("coupon", "list") + "&user_id=";

	/** 收货地址列表 */
	public static final String ADDRESS_LIST_REQUEST_URL = getUrl("address", "list") + "&user_id=";
	/** 添加收货地址 */
	public static final String ADDRESS_ADD_REQUEST_URL = getUrl("address", "add");
	/** 编辑收货地址 */
	public static final String ADDRESS_EDIT_REQUEST_URL = getUrl("address", "edit");
	/** 设为默认地址 */
	public static final String ADDRESS_UPDATE_REQUEST_URL = getUrl("address", "set_default");
	/** 删除收货地址 */
	public static final String ADDRESS_DELETE_REQUEST_URL = getUrl("address", "delete");
	/** 地区列表 */
	public static final String AREA_LIST_REQUEST_URL = getUrl("area", "list");
	/** 门店地址 */
	public static final String COMPANY_INFO_URL = getUrl("store", "info");

	/** 签到 */
	public static final String SIGN_IN = getUrl("user", "sign_in") + "&user_id=";
	/** 修改个人信息 */
	public static final String EDIT_PERSONAL_URL = getUrl("user", "edit_info");
	/** 修改头像 */
	public static final String EDIT_HEAD = getUrl("user", "edit_head");
	/** 退出登录 */
	public static final String CONFIRM_LOGOUT = getUrl("user", "logout");
	/** 是否接收消息 */
	public static final String IS_GET_MESSAGE_URL = getUrl("user", "get_message_setting") + "&user_id=";
	/** 设置是否接收消息 */
	public static final String SET_MESSAGE_URL = getUrl("user", "set_message_setting") + "&user_id=";

	/** 消息列表 */
	public static final String MESSAGE_URL = getUrl("message", "list") + "&";
	/** 留言 */
	public static final String LEAVE_MESSAGE_URL = getUrl("message", "leave");
	/** 客服电话 */
	public static final String GET_NUMBER_PHONE = getUrl("message", "phone");

	/** 积分商城列表 */
	public static final String CREDITS_SHOP_LIST = getUrl("credit", "list");
	/** 积分商品详情 */
	public static final String CREDITS_GOODS_DETIAL = getUrl("credit", "detail");
	/** 积分兑换 */
	public static final String CREDITS_GOODS_BUY = getUrl("credit", "buy");
	/** 积分兑换提交订单 */
	public static final String CREDITS_GOODS_BUY_SUBMIT = getUrl("credit", "submit");

	/** 车架号图片识别 */
	public static final String GET_BAIDU_VIN = "http://vin-ocr.example/ocr/vin";
	/** 车架号图片识别 apikey */
	public static final String GET_BAIDU_VIN_KEY = "vin-ocr-demo-key";
}
