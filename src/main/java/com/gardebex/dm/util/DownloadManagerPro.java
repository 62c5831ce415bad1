package com.gardebex.dm.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers for download rows: URL encoding of the address handed to DownloadManager, speed, time and percent
 * texts.
 */
public class DownloadManagerPro {

	private static final String HEX = "0123456789abcdef";

	/**
	 * Percent-encodes, as UTF-8 bytes, every non-ASCII character and every space of url, so that Uri.parse and the
	 * download service take the address. Other characters (":/?&=#" and escapes already in the url) stay as they
	 * are. Escapes this method writes use lower-case hex; a '%' of url that starts such an escape is itself written
	 * as "%25", so decodeUTF_8 gives url back exactly.
	 */
	public static String encodeUTF_8(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length() + 16);
		int i = 0;
		while (i < url.length()) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
				i++;
			} else if (c == '%' && escapeLength(url, i) > 0) {
				sb.append("%25");
				i++;
			} else if (c < 0x80) {
				sb.append(c);
				i++;
			} else {
				int cp = url.codePointAt(i); // a lone surrogate comes back as itself
				for (byte b : utf8(cp)) {
					sb.append('%').append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
				}
				i += Character.charCount(cp);
			}
		}
		return sb.toString();
	}

	/**
	 * The exact inverse of encodeUTF_8: turns back only the escapes that encodeUTF_8 writes ("%20", "%25" and the
	 * lower-case UTF-8 escapes of non-ASCII characters). '+' and any other "%XX" stay as they are.
	 */
	public static String decodeUTF_8(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		int i = 0;
		while (i < url.length()) {
			int len = escapeLength(url, i);
			if (len == 0) {
				sb.append(url.charAt(i));
				i++;
				continue;
			}
			int b0 = hexByte(url, i);
			if (len == 3) {
				sb.append((char) b0); // "%20" or "%25"
			} else {
				int n = len / 3;
				int cp = b0 & (n == 2 ? 0x1f : n == 3 ? 0x0f : 0x07);
				for (int k = 1; k < n; k++) {
					cp = (cp << 6) | (hexByte(url, i + 3 * k) & 0x3f);
				}
				sb.appendCodePoint(cp);
			}
			i += len;
		}
		return sb.toString();
	}

	/**
	 * Length of the escape encodeUTF_8 could have written at s[i] ("%20", "%25", or the 2 to 4 escapes of one
	 * shortest-form UTF-8 character in lower-case hex), or 0 when there is none.
	 */
	private static int escapeLength(String s, int i) {
		int b0 = hexByte(s, i);
		if (b0 == 0x20 || b0 == 0x25) {
			return 3;
		}
		int n;
		int lo = 0x80, hi = 0xbf; // allowed range of the second byte
		if (b0 >= 0xc2 && b0 <= 0xdf) {
			n = 2;
		} else if (b0 >= 0xe0 && b0 <= 0xef) {
			n = 3;
			if (b0 == 0xe0) lo = 0xa0;
		} else if (b0 >= 0xf0 && b0 <= 0xf4) {
			n = 4;
			if (b0 == 0xf0) lo = 0x90;
			if (b0 == 0xf4) hi = 0x8f;
		} else {
			return 0;
		}
		for (int k = 1; k < n; k++) {
			int b = hexByte(s, i + 3 * k);
			if (b < (k == 1 ? lo : 0x80) || b > (k == 1 ? hi : 0xbf)) {
				return 0;
			}
		}
		return 3 * n;
	}

	/** The byte of a "%xx" escape (lower-case hex only) at s[i], or -1. */
	private static int hexByte(String s, int i) {
		if (i + 2 >= s.length() || s.charAt(i) != '%') {
			return -1;
		}
		int h = HEX.indexOf(s.charAt(i + 1)), l = HEX.indexOf(s.charAt(i + 2));
		return h < 0 || l < 0 ? -1 : (h << 4) | l;
	}

	/** UTF-8 bytes of one code point (a lone surrogate gets the 3-byte form). */
	private static byte[] utf8(int cp) {
		if (cp < 0xd800 || cp > 0xdfff) {
			return new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(3);
		out.write(0xe0 | (cp >> 12));
		out.write(0x80 | ((cp >> 6) & 0x3f));
		out.write(0x80 | (cp & 0x3f));
		return out.toByteArray();
	}

	/**
	 * Speed text of a download, from bytes per second: "512B/s", "123KB/s", "1.5MB/s".
	 */
	public static String getSpeedString(int current_speed) {
		if (current_speed < 1024) {
			return Math.max(current_speed, 0) + "B/s";
		} else if (current_speed < 1024 * 1024) {
			return current_speed / 1024 + "KB/s";
		}
		return String.format(java.util.Locale.US, "%.1fMB/s", current_speed / (1024.0 * 1024.0));
	}

	/**
	 * Remaining time as "mm:ss", or "hh:mm:ss" from one hour on.
	 */
	public static String TimeFormat(long seconds) {
		long s = Math.max(seconds, 0);
		long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
		if (h > 0) {
			return String.format(java.util.Locale.US, "%02d:%02d:%02d", h, m, sec);
		}
		return String.format(java.util.Locale.US, "%02d:%02d", m, sec);
	}

	/**
	 * Whole percent of progress in max, as "NN%": "0%" when max is not positive, never below 0% or above 100%.
	 */
	public static String getNotiPercent(long progress, long max) {
		if (max <= 0 || progress <= 0) {
			return "0%";
		}
		long percent = progress >= max ? 100 : progress * 100 / max;
		return percent + "%";
	}
}
