package com.pelbelia.common.bean;

/**
 * A pay type to choose: the same id, name and checked state as a report reason.
 */
public class CoinPayBean extends ShopItemBean.ReportBean {
}
