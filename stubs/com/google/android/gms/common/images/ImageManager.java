/*
 * Stand-in for Google Play services' ImageManager, which loads players' icons. Every icon loads
 * as a plain grey placeholder square, handed to the listener on the main thread.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context mContext;

	private ImageManager(Context context)
	{
		mContext = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
			listener.onImageLoaded(uri, new BitmapDrawable(mContext.getResources(), bitmap), true);
		});
	}
}
