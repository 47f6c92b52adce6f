package com.evrivel.dualmode.bean.notice;

import com.evrivel.dualmode.bean.MessageBean;

/**
 * 首页公告：字段同 MessageBean，只在内存中，不入库
 */
public class NoticeBean extends MessageBean {
}
