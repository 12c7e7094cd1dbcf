/*
 * Serializable invitation form with no fields, passed along when a screen is opened.
 */
package com.app.model.form;

import java.io.Serializable;

/**
 * 打开界面时附带的邀请表单(路由的 goPage 用它选重载)。
 */
public class InviteForm implements Serializable {
	private static final long serialVersionUID = 1L;
}
