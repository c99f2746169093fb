package com.pelbelia.common.bean;

/**
 * A package's label and value, as in the package list.
 */
public class SameJsonItem extends ShopItemBean.SameBean.SameLabelBean {
}
