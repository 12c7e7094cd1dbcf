package com.norravio.main.app;

import com.app.util.AppWebConstant;

/**
 * 本应用的网页地址：即 AppWebConstant 的地址。
 */
public class APPConst extends AppWebConstant {
}
