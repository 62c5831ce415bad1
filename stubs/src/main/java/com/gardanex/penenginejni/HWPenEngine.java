/*
 * Stand-in for the device's native pen engine (the JNI library behind com.gardanex.penenginejni.HWPenEngine,
 * a part of the device that can't be had here). Plain Java: each engine draws the strokes it is given as
 * round-capped line segments, pen width = setSize, in the pen colour of the last setColor, straight into the
 * ARGB pixel array handed to initialize (row-major, width w), and reports the changed rect as {left, top,
 * right, bottom} with right/bottom exclusive, clipped to the array. The pressure argument does not change the
 * width in this stand-in.
 */
package com.gardanex.penenginejni;

import java.util.HashMap;
import java.util.Map;

public class HWPenEngine
{
	private static final Map<Long, Engine> sEngines = new HashMap<Long, Engine>();
	private static long sNextHandle = 1;

	private static class Engine
	{
		final int width;
		final int height;
		final int[] pixels;
		int color = 0xFF000000;
		float size = 1.0f;
		boolean inStroke = false;
		boolean hasLast = false;
		float lastX;
		float lastY;
		/** Area touched by the current (or last) stroke; strokeRect[2] < 0 means none. */
		final int[] strokeRect = { 0, 0, -1, -1 };

		Engine(int width, int height, int[] pixels)
		{
			this.width = width;
			this.height = height;
			this.pixels = pixels;
		}
	}

	/**
	 * Makes an engine that draws into pixels (width * height ARGB ints, row-major).
	 *
	 * @return the handle for the other calls, never 0
	 */
	public static synchronized long initialize(int width, int height, int[] pixels)
	{
		long handle = sNextHandle++;
		sEngines.put(handle, new Engine(width, height, pixels));
		return handle;
	}

	/** Frees the engine; an unknown handle (0, or one already destroyed) is ignored. */
	public static synchronized void destroyEngine(long handle)
	{
		sEngines.remove(handle);
	}

	/** Sets the pen colour, given as blue, green, red, alpha bytes. */
	public static synchronized void setColor(long handle, byte b, byte g, byte r, byte a)
	{
		Engine e = sEngines.get(handle);
		if (e != null)
		{
			e.color = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
		}
	}

	/** Sets the pen width in pixels. */
	public static synchronized void setSize(long handle, float size)
	{
		Engine e = sEngines.get(handle);
		if (e != null)
		{
			e.size = size;
		}
	}

	/** Starts a new stroke: the next point is not joined to the previous stroke. */
	public static synchronized void beginStroke(long handle)
	{
		Engine e = sEngines.get(handle);
		if (e != null)
		{
			e.inStroke = true;
			e.hasLast = false;
			e.strokeRect[0] = 0;
			e.strokeRect[1] = 0;
			e.strokeRect[2] = -1;
			e.strokeRect[3] = -1;
		}
	}

	/**
	 * Adds a point to the stroke: draws the segment from the previous point (a dot for the first point) and
	 * writes the changed area into rect as left, top, right, bottom (right and bottom exclusive). When nothing
	 * inside the pixel array changed, rect gets an empty area (right == left, bottom == top).
	 */
	public static synchronized void strokePoint(long handle, float x, float y, float pressure, int[] rect)
	{
		Engine e = sEngines.get(handle);
		if (e == null)
		{
			return;
		}
		if (!e.inStroke)
		{
			// A point without beginStroke starts a stroke of its own.
			beginStroke(handle);
		}
		float x0 = e.hasLast ? e.lastX : x;
		float y0 = e.hasLast ? e.lastY : y;
		drawSegment(e, x0, y0, x, y, rect);
		e.lastX = x;
		e.lastY = y;
		e.hasLast = true;
	}

	/**
	 * Ends the stroke. Nothing more is drawn; rect gets the area the whole stroke covered, or is left as it is
	 * when the stroke drew nothing.
	 */
	public static synchronized void endStroke(long handle, int[] rect)
	{
		Engine e = sEngines.get(handle);
		if (e == null)
		{
			return;
		}
		if (e.inStroke && e.strokeRect[2] >= 0 && rect != null && rect.length >= 4)
		{
			System.arraycopy(e.strokeRect, 0, rect, 0, 4);
		}
		e.inStroke = false;
		e.hasLast = false;
	}

	private static void drawSegment(Engine e, float x0, float y0, float x1, float y1, int[] rect)
	{
		float radius = Math.max(e.size, 1.0f) / 2.0f;
		int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - radius));
		int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - radius));
		int right = Math.min(e.width, (int) Math.ceil(Math.max(x0, x1) + radius) + 1);
		int bottom = Math.min(e.height, (int) Math.ceil(Math.max(y0, y1) + radius) + 1);

		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
		float dx = x1 - x0, dy = y1 - y0;
		float len2 = dx * dx + dy * dy;
		float r2 = radius * radius;
		for (int py = top; py < bottom; py++)
		{
			for (int px = left; px < right; px++)
			{
				// Distance from the pixel's centre to the segment.
				float cx = px + 0.5f, cy = py + 0.5f;
				float t = len2 == 0 ? 0 : ((cx - x0) * dx + (cy - y0) * dy) / len2;
				if (t < 0)
				{
					t = 0;
				} else if (t > 1)
				{
					t = 1;
				}
				float ex = x0 + t * dx - cx, ey = y0 + t * dy - cy;
				if (ex * ex + ey * ey <= r2)
				{
					int i = py * e.width + px;
					if (i < e.pixels.length)
					{
						e.pixels[i] = blend(e.pixels[i], e.color);
						minX = Math.min(minX, px);
						minY = Math.min(minY, py);
						maxX = Math.max(maxX, px);
						maxY = Math.max(maxY, py);
					}
				}
			}
		}

		if (rect == null || rect.length < 4)
		{
			return;
		}
		if (maxX < 0)
		{
			int cx = Math.min(Math.max((int) x1, 0), e.width);
			int cy = Math.min(Math.max((int) y1, 0), e.height);
			rect[0] = cx;
			rect[1] = cy;
			rect[2] = cx;
			rect[3] = cy;
			return;
		}
		rect[0] = minX;
		rect[1] = minY;
		rect[2] = maxX + 1;
		rect[3] = maxY + 1;

		int[] s = e.strokeRect;
		if (s[2] < 0)
		{
			System.arraycopy(rect, 0, s, 0, 4);
		} else
		{
			s[0] = Math.min(s[0], rect[0]);
			s[1] = Math.min(s[1], rect[1]);
			s[2] = Math.max(s[2], rect[2]);
			s[3] = Math.max(s[3], rect[3]);
		}
	}

	/** Source-over blend of two non-premultiplied ARGB colours. */
	private static int blend(int dst, int src)
	{
		int sa = src >>> 24;
		if (sa == 0xff)
		{
			return src;
		}
		if (sa == 0)
		{
			return dst;
		}
		int da = dst >>> 24;
		int outA = sa + da * (255 - sa) / 255;
		if (outA == 0)
		{
			return 0;
		}
		int r = (((src >> 16) & 0xff) * sa + ((dst >> 16) & 0xff) * da * (255 - sa) / 255) / outA;
		int g = (((src >> 8) & 0xff) * sa + ((dst >> 8) & 0xff) * da * (255 - sa) / 255) / outA;
		int b = ((src & 0xff) * sa + (dst & 0xff) * da * (255 - sa) / 255) / outA;
		return (outA << 24) | (r << 16) | (g << 8) | b;
	}
}
