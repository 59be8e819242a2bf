package com.prilezo.marathi;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

final class ImageLoader
{
	private ImageLoader()
	{
	}

	/**
	 * Shows a bitmap resource in the view, decoded at a power-of-two fraction of its size: it is
	 * halved while the result would still cover the screen, so a large background costs no more
	 * memory than the screen needs.
	 */
	static void loadImage(ImageView imageView, Resources resources, int drawableId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, drawableId, options);
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int sampleSize = 1;
		while(options.outWidth / (sampleSize * 2) >= metrics.widthPixels
				&& options.outHeight / (sampleSize * 2) >= metrics.heightPixels)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId, options));
	}
}
