/*
 * Stand-in for the droidtools GifDrawable, which no registry serves. It keeps only the members the
 * app calls and hands the decoding on to Glide's gifdecoder (StandardGifDecoder). The level is the
 * time since playing began, in hundredths of a second; it picks the frame that shows then in the
 * GIF's loop, by the frames' own delays.
 */
package com.droidtools.android.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GifDrawable extends Drawable {
	private final Bitmap[] frames;
	private final int[] delays;
	private final int loopDuration;
	private final int width;
	private final int height;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int currentFrame;

	private GifDrawable(Bitmap[] frames, int[] delays, int width, int height) {
		this.frames = frames;
		this.delays = delays;
		int duration = 0;
		for (int delay : delays) {
			duration += delay;
		}
		this.loopDuration = duration;
		this.width = width;
		this.height = height;
	}

	/** Decodes every frame of the GIF file; null when the file can't be read or is no GIF. */
	public static GifDrawable gifFromFile(Resources resources, String path) {
		byte[] data;
		try {
			data = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
		StandardGifDecoder decoder = new StandardGifDecoder(new FrameBitmapProvider());
		if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
			return null;
		}
		int count = decoder.getFrameCount();
		Bitmap[] frames = new Bitmap[count];
		int[] delays = new int[count];
		for (int i = 0; i < count; i++) {
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame == null) {
				return null;
			}
			frames[i] = frame.copy(Bitmap.Config.ARGB_8888, false);
			// A delay of 0 would stop the loop on one frame; such frames show for 10 ms.
			delays[i] = Math.max(decoder.getDelay(i), 10);
		}
		GifDrawable drawable = new GifDrawable(frames, delays, decoder.getWidth(), decoder.getHeight());
		decoder.clear();
		return drawable;
	}

	@Override
	protected boolean onLevelChange(int level) {
		int time = (level * 10) % loopDuration;
		int frame = 0;
		while (time >= delays[frame]) {
			time -= delays[frame];
			frame++;
		}
		if (frame == currentFrame) {
			return false;
		}
		currentFrame = frame;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap frame = frames[currentFrame];
		if (frame != null) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/** Frees the decoded frames; the drawable draws nothing afterwards. */
	public void recycle() {
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null) {
				frames[i].recycle();
				frames[i] = null;
			}
		}
	}

	private static class FrameBitmapProvider implements GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
			bitmap.recycle();
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {}
	}
}
