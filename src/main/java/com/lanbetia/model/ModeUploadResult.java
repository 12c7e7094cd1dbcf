package com.lanbetia.model;

/**
 * 上传（头像、照片）的应答，回调里显示 error_reason。
 */
public class ModeUploadResult extends ModeError {
}
