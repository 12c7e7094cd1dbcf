package com.app.model.bean;

/**
 * 卡片界面上的一组用户。
 */
public class UserGroupUIB {
}
