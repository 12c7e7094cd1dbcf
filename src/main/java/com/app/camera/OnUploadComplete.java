/*
 * Callback that CameraManager.uploadAvatar invokes with the parsed server reply.
 */
package com.app.camera;

import com.lanbetia.model.ModeUploadResult;

/**
 * 头像上传完成回调（服务器有应答时在主线程调用）。
 */
public interface OnUploadComplete {

	void onComplete(ModeUploadResult result);
}
