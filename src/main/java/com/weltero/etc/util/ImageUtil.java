/*
 * Static image and view helpers with a small set of shared process-wide flags. Six private
 * booleans start false and have only setters that turn them true, so nothing in this class can
 * clear a flag once it is set. Both bitmap decoders use a two-pass pattern: a bounds-only decode
 * fills the source size, computeSampleSize turns it into a power-of-two or multiple-of-8
 * subsample, and a second decode reads the pixels at that size. The remaining helpers render a
 * View into a Bitmap, convert bitmaps to JPEG bytes or Base64 PNG text and back, pick a size
 * factor by screen density, and set a view's height from its width after layout.
 */
package com.weltero.etc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

public class ImageUtil
{
	/**
	 * These flags are static and start false; each is set only by its matching setter, and no
	 * method here resets them.
	 */
	private static boolean IS_ROOT = false;
	private static boolean IS_EMULATOR = false;
	private static boolean IS_DEBUGGER = false;
	private static boolean IS_CHECKSUM = false;
	private static boolean IS_RES_VERIFICATION = false;
	private static boolean IS_HOOK_DETECTION = false;

	// SET Method
	public static void setIsRoot()
	{
		IS_ROOT = true;
	}

	public static void setIsEmulator()
	{
		IS_EMULATOR = true;
	}

	public static void setIsDebugger()
	{
		IS_DEBUGGER = true;
	}

	public static void setIsCheckSum()
	{
		IS_CHECKSUM = true;
	}

	public static void setIsResVerification()
	{
		IS_RES_VERIFICATION = true;
	}

	public static void setIsHookDetection()
	{
		IS_HOOK_DETECTION = true;
	}

	// GET Method
	public static boolean isRoot()
	{
		return IS_ROOT;
	}

	public static boolean isEmulator()
	{
		return IS_EMULATOR;
	}

	public static boolean isDebugger()
	{
		return IS_DEBUGGER;
	}

	public static boolean isCheckSum()
	{
		return IS_CHECKSUM;
	}

	public static boolean isResVerification()
	{
		return IS_RES_VERIFICATION;
	}

	public static boolean isHookDetection()
	{
		return IS_HOOK_DETECTION;
	}

	/**
	 * 取得縮放大小
	 * 
	 * @param context
	 * @param array
	 * @param size
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getScaledSize(Context context, double[] array, int size)
	{
		// Any array other than exactly four factors returns size unchanged, and the Activity cast
		// below is never reached.
		if (array == null || array.length != 4)
		{
			return size;
		}

		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The factors are indexed by density bucket: 0 for low, 1 for medium, 2 for high. Any
		// other density uses 3.
		if (dm.densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			return (int) (size * array[0]);
		}

		else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			return (int) (size * array[1]);
		}

		else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			return (int) (size * array[2]);
		}

		else
		{
			// Any density not matched above, such as 320 or 480 dpi, uses the fourth factor; the
			// int cast truncates, so a size of 100 with a factor of 1.333 gives 133.
			BigDecimal bigSize = BigDecimal.valueOf((size * array[3]));
			bigSize.setScale(2, BigDecimal.ROUND_HALF_UP);

			return (int) bigSize.doubleValue();
		}
	}

	/**
	 * 計算縮放
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Example: a 4000x3000 image with reqHeight 1048576 gives an initial size of 4, which
		// stays 4 after rounding.
		int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);

		int roundedSize;

		// Sizes up to 8 round up to the next power of two, so 5 becomes 8. Larger sizes round up
		// to a multiple of 8, so 11 becomes (11+7)/8*8 = 16.
		if (initialSize <= 8)
		{
			roundedSize = 1;

			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 計算縮放大小
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// The outWidth and outHeight values come from a bounds-only decode, so they must be filled
		// before this is called.
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound;

		if (reqHeight == -1)
		{
			lowerBound = 1;
		}
		else
		{
			// Here reqHeight acts as a maximum pixel count, and lowerBound is the smallest side
			// divisor that keeps w*h/divisor² within it. For 4000x3000 with 1048576,
			// 12000000/1048576 ≈ 11.44, its root is ≈ 3.38, and ceil gives 4.
			lowerBound = (int) Math.ceil(Math.sqrt((double) (w * h / reqHeight)));
		}

		int upperBound;

		if (reqWidth == -1)
		{
			upperBound = 128;
		}
		else
		{
			// A reqWidth of -1 leaves upperBound at 128. Otherwise it is the smaller of the two
			// floored side ratios.
			upperBound = (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
		}

		// When reqWidth is -1, both branches return lowerBound. This is the path both decoders
		// take.
		if (upperBound >= lowerBound)
		{
			if (reqHeight == -1 && reqWidth == -1)
			{
				return 1;
			}
			else if (reqWidth == -1)
			{
				return lowerBound;
			}
			else
			{
				return upperBound;
			}
		}
		else
		{
			return lowerBound;
		}
	}

	/**
	 * 解讀Local圖片
	 * 
	 * @param path
	 * @param reqSize
	 * @return
	 */
	public static Bitmap decodeLocalBitmap(String path, int reqSize)
	{
		Bitmap bitmap = null;

		// A null path returns null without touching the file system.
		if (path == null)
		{
			return bitmap;
		}

		BitmapFactory.Options opts;

		try
		{
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, this call fills only opts.outWidth and opts.outHeight
			// and allocates no pixels.
			BitmapFactory.decodeFile(path, opts);

			// A negative reqSize means a cap of 1024*1024 pixels, about one megapixel.
			reqSize = reqSize < 0 ? (1024 * 1024) : reqSize;

			opts.inSampleSize = computeSampleSize(opts, -1, reqSize);
			// This must be reset before the second decode, or it would again return no pixels.
			opts.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, opts);
		}
		catch (Exception e)
		{
			// Any exception is printed and swallowed, so callers see a null return rather than an
			// error.
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 解讀Remote圖片
	 * 
	 * @param path
	 * @param reqSize
	 * @return
	 */
	public static Bitmap decodeRemoteBitmap(String path, int reqSize)
	{
		Bitmap bitmap = null;

		if (path == null)
		{
			return bitmap;
		}

		InputStream is;
		BitmapFactory.Options opts;

		// The URL is fetched twice, because the bounds pass consumes the first stream and the
		// pixel decode needs a fresh one. On the main thread, Android's network check throws here,
		// and the catch turns that into a null result.
		try
		{
			is = (InputStream) new URL(path).getContent();
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is, null, opts);
			is.close();

			reqSize = reqSize < 0 ? (1024 * 1024) : reqSize;

			opts.inSampleSize = computeSampleSize(opts, -1, reqSize);
			opts.inJustDecodeBounds = false;

			is = (InputStream) new URL(path).getContent();
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * 將View轉成Bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap loadBitmapFromView(View view)
	{
	    Bitmap content;
	 
	    // An unmeasured view is measured with EXACTLY specs taken from its layout params, so those
	    // params must hold concrete pixel sizes. In either branch, the measured width and height
	    // must be positive, or createBitmap throws IllegalArgumentException.
	    if (view.getMeasuredHeight() <= 0)
	    {
	        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
	        		View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
	 
	        content = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	    }
	    else
	    {
	        content = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	    }
	 
	    Canvas c = new Canvas(content);
	 
	    // Laying the view out at the origin with its measured size gives draw the bounds it paints
	    // into the bitmap.
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	 
	    view.draw(c);
	 
	    return content;
	}
	
	/**
	 * Bitmap轉成ByteArray
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100 still has no alpha channel, so transparent pixels do not survive
		// this conversion.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		return baos.toByteArray();
	}
	
	/**
	 * 取得Bitmap大小
	 * 
	 * @param bitmap
	 * @return
	 */
	public static int getBitmapSize(Bitmap bitmap)
	{
		// This is the pixel memory size, for example 100x100 in ARGB_8888 gives 40000 bytes.
		return bitmap.getByteCount();
	}
	
	/**
	 * Bitmap轉成String
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToString(Bitmap bitmap)
	{
		if(bitmap == null)
		{
			return null;
		}
		
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;
		String imgStr = null;
		
		baos = new ByteArrayOutputStream();
		// PNG keeps the image lossless, including alpha. NO_WRAP produces a single line with no
		// line breaks, which matches the flag stringToBitmap decodes with.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		bytes = baos.toByteArray();
	  
		imgStr = Base64.encodeToString(bytes, Base64.NO_WRAP);
		
		return imgStr;
	}
	
	/**
	 * String轉成Bitmap
	 * 
	 * @param base64String
	 * @return
	 */
	public static Bitmap stringToBitmap(String base64String)
	{
		// Null and empty strings both return null.
		if(TextUtils.isEmpty(base64String))
		{
			return null;
		}
		
		byte[] decodedString = null;
		Bitmap bitmap = null;
		
		decodedString = Base64.decode(base64String, Base64.NO_WRAP);
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not
		// an image make decodeByteArray return null.
		bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		
		return bitmap;
	}
	
	/**
	 * 調整size大小
	 * @param view
	 * @param subHeight
	 * @param ratio
	 */
	public static void scaleView(final View view, final int subHeight, final double ratio)
	{
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener is removed first so the resize runs only once, on the first layout
				// pass, when getWidth is already known.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	
				// For example, a width of 1080 with subHeight 40 and ratio 0.5 gives (1080-40)*0.5
				// = 520.
				int height = (int) ((view.getWidth() - subHeight) * ratio);
	
				// The view's parent must give it RelativeLayout.LayoutParams, or this cast throws
				// ClassCastException.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				layoutParams.height = height;
				view.setLayoutParams(layoutParams);
			}
		});
	}
}
