package com.gardebex.english.view;

import com.gardebex.cache.BitmapCache;

/**
 * Volley内存图片缓存（排行榜头像）：与在线资源的封面共用同一种缓存。
 */
public class UserIconBitmapCache extends BitmapCache {
}
