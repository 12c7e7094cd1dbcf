/*
 * Image-loading listener that updates one ImageView only while the view's tag still equals the URI
 * being loaded, so a recycled view is not painted with another row's picture; stub, empty and
 * error drawables mark the stages.
 */
package com.app.main.manager;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norravio.main.R;

/**
 * loadImage 的监听：图片到了且 ImageView 的 tag 仍是这个地址（没被复用到别的行）时才显示。
 */
public class MyLoadListner extends SimpleImageLoadingListener {

	private ImageView imageView;

	public MyLoadListner(ImageView imageView) {
		this.imageView = imageView;
	}

	private boolean stillMine(String imageUri) {
		Object tag = imageView == null ? null : imageView.getTag();
		// A null tag matches only a null URI; for example, with tag a.jpg, a late callback for
		// b.jpg is ignored.
		return tag == null ? imageUri == null : tag.equals(imageUri);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (stillMine(imageUri))
			imageView.setImageResource(R.drawable.ic_stub);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (!stillMine(imageUri))
			return;
		if (loadedImage != null)
			imageView.setImageBitmap(loadedImage);
		else
			imageView.setImageResource(R.drawable.ic_empty);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (stillMine(imageUri))
			imageView.setImageResource(R.drawable.ic_error);
	}
}
