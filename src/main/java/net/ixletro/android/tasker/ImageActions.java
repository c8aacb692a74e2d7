package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The image actions of group 52 as ExecuteService runs them: load an image, then crop, flip,
 * resize, rotate or filter it, then save it. The image is kept in memory from the load until a
 * save that lets it go, across actions and tasks; each action but load works on it and fails
 * when there is none.
 */
final class ImageActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_FILTER_IMAGE = 185;
	static final int ACTION_SAVE_IMAGE = 187;
	static final int ACTION_LOAD_IMAGE = 188;
	static final int ACTION_CROP_IMAGE = 189;
	static final int ACTION_FLIP_IMAGE = 190;
	static final int ACTION_RESIZE_IMAGE = 193;
	static final int ACTION_ROTATE_IMAGE = 191;

	/** the longest side of a loaded image; larger ones are subsampled */
	private static final int MAX_SIDE = 4096;

	/** the image the actions work on, null when none is loaded */
	private static Bitmap image = null;

	private final Context context;

	ImageActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		return code == ACTION_FILTER_IMAGE || code == ACTION_SAVE_IMAGE || code == ACTION_LOAD_IMAGE
				|| code == ACTION_CROP_IMAGE || code == ACTION_FLIP_IMAGE || code == ACTION_RESIZE_IMAGE
				|| code == ACTION_ROTATE_IMAGE;
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		int code = action.getCode();
		if (code == ACTION_LOAD_IMAGE)
			return load(action, locals);
		synchronized (ImageActions.class)
		{
			if (image == null)
			{
				Logger.warn(LOGTAG, action.getName() + ": no image loaded");
				return ActionResult.Err;
			}
			switch (code)
			{
			case ACTION_SAVE_IMAGE:
				return save(action, locals);
			case ACTION_CROP_IMAGE:
				return crop(action, locals);
			case ACTION_FLIP_IMAGE:
			{
				// arg 0: 0 horizontal, 1 vertical
				Matrix m = new Matrix();
				if (action.getIntArg(0).getValue() == 0)
					m.setScale(-1, 1);
				else
					m.setScale(1, -1);
				return replace(transform(image, m));
			}
			case ACTION_RESIZE_IMAGE:
				return resize(action, locals);
			case ACTION_ROTATE_IMAGE:
				return rotate(action);
			case ACTION_FILTER_IMAGE:
				return filter(action, locals);
			default:
				return ActionResult.Err;
			}
		}
	}

	/**
	 * The image of arg 0 (a file, a variable naming one, a content or resource uri).
	 */
	private ActionResult load(TaskAction action, Bundle locals)
	{
		ImageArgIcon arg = action.getImageArg(0).copy();
		arg.resolveLocalVars(context, locals);
		Uri uri = arg.getResolvedUri(context, false);
		Bitmap b = BitmapLoader.fromUri(context, uri, MAX_SIDE, MAX_SIDE, "loadImage");
		if (b == null)
			return ActionResult.Err;
		synchronized (ImageActions.class)
		{
			image = b.isMutable() ? b : b.copy(Bitmap.Config.ARGB_8888, true);
			if (image == null)
				return ActionResult.Err;
			Logger.debug(LOGTAG, "image loaded: " + uri + " " + image.getWidth() + "x" + image.getHeight());
		}
		return ActionResult.OK;
	}

	/**
	 * arg 0 the file, its extension telling the format (png, webp, else jpeg); arg 1 the quality;
	 * arg 2 let the image go after.
	 */
	private ActionResult save(TaskAction action, Bundle locals)
	{
		File f = new File(TaskerUtils.toExternalPath(ExecuteService.getArgString(context, 0, action, locals).trim()));
		String ext = TaskerUtils.getFileExtension(f.getName(), false).toLowerCase();
		BitmapFormat format = ext.equals("png") ? BitmapFormat.PNG : ext.equals("webp") ? BitmapFormat.WEBP : BitmapFormat.JPEG;
		File parent = f.getParentFile();
		if (parent != null)
			TaskerUtils.makeDirs(parent);
		if (!BitmapLoader.saveBitmap(image, f, format, ExecuteService.getArgInt(context, 1, action, locals)))
			return ActionResult.Err;
		if (action.getBoolArg(2).getValue())
		{
			image.recycle();
			image = null;
		}
		return ActionResult.OK;
	}

	/**
	 * args 0 to 3: the percent to cut off the left, right, top and bottom.
	 */
	private ActionResult crop(TaskAction action, Bundle locals)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int left = w * ExecuteService.getArgInt(context, 0, action, locals) / 100;
		int right = w * ExecuteService.getArgInt(context, 1, action, locals) / 100;
		int top = h * ExecuteService.getArgInt(context, 2, action, locals) / 100;
		int bottom = h * ExecuteService.getArgInt(context, 3, action, locals) / 100;
		if (left < 0 || right < 0 || top < 0 || bottom < 0 || left + right >= w || top + bottom >= h)
		{
			Logger.warn(LOGTAG, "crop: nothing left of " + w + "x" + h);
			return ActionResult.Err;
		}
		return replace(Bitmap.createBitmap(image, left, top, w - left - right, h - top - bottom));
	}

	/**
	 * arg 0 the width, arg 1 the height; one of them 0 keeps the image's proportions.
	 */
	private ActionResult resize(TaskAction action, Bundle locals)
	{
		int w = ExecuteService.getArgInt(context, 0, action, locals);
		int h = ExecuteService.getArgInt(context, 1, action, locals);
		if (w <= 0 && h > 0)
			w = Math.max(1, image.getWidth() * h / image.getHeight());
		else if (h <= 0 && w > 0)
			h = Math.max(1, image.getHeight() * w / image.getWidth());
		if (w <= 0 || h <= 0)
		{
			Logger.warn(LOGTAG, "resize: bad size " + w + "x" + h);
			return ActionResult.Err;
		}
		return replace(Bitmap.createScaledBitmap(image, w, h, true));
	}

	/**
	 * arg 0: 0 left (anticlockwise), 1 right; arg 1 the angle, an index of
	 * ActionSpecs.rotationAngles. The new image holds the whole rotated one.
	 */
	private ActionResult rotate(TaskAction action)
	{
		int index = action.getIntArg(1).getValue();
		if (index < 0 || index >= ActionSpecs.rotationAngles.length)
			return ActionResult.Err;
		float angle = Float.parseFloat(ActionSpecs.rotationAngles[index]);
		Matrix m = new Matrix();
		m.setRotate(action.getIntArg(0).getValue() == 0 ? -angle : angle);
		return replace(transform(image, m));
	}

	/**
	 * arg 0 the filter: 0 black and white (arg 1 the threshold of brightness), 1 greyscale, 2
	 * sepia, 3 invert, 4 alpha (arg 1 the alpha), 5 white to transparent (arg 1 the threshold).
	 */
	private ActionResult filter(TaskAction action, Bundle locals)
	{
		int mode = action.getIntArg(0).getValue();
		int value = ExecuteService.getArgInt(context, 1, action, locals);
		ColorMatrix cm = new ColorMatrix();
		switch (mode)
		{
		case 1:
			cm.setSaturation(0);
			break;
		case 2:
		{
			cm.setSaturation(0);
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(1f, 0.95f, 0.82f, 1f);
			cm.postConcat(tint);
			break;
		}
		case 3:
			cm.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
			break;
		case 4:
			cm.setScale(1, 1, 1, value / 255f);
			break;
		case 0:
		case 5:
			return replace(threshold(image, value, mode == 5));
		default:
			return ActionResult.Err;
		}
		Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(image, 0, 0, p);
		return replace(out);
	}

	/**
	 * Pixels brighter than limit white, the others black; or with clearWhite, the brighter ones
	 * transparent and the others kept.
	 */
	private static Bitmap threshold(Bitmap src, int limit, boolean clearWhite)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++)
		{
			int c = px[i];
			int lum = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
			if (clearWhite)
			{
				if (lum > limit)
					px[i] = 0;
			}
			else
				px[i] = (c & 0xff000000) | ((lum > limit) ? 0xffffff : 0);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static Bitmap transform(Bitmap src, Matrix m)
	{
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/**
	 * Call with the class locked.
	 */
	private static ActionResult replace(Bitmap b)
	{
		if (b == null)
			return ActionResult.Err;
		if (b != image)
			image.recycle();
		image = b;
		Logger.debug(LOGTAG, "image now " + b.getWidth() + "x" + b.getHeight());
		return ActionResult.OK;
	}
}
