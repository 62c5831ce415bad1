#!/usr/bin/env python3
"""Writes the plain placeholder PNGs that the code loads as images (no real art): one solid shape each on a
transparent or plain ground, colours that tell the states apart. Run from the project's root:
python3 tools/placeholders.py   (the PNGs it writes are committed; rerun after changing the table)."""
import os, struct, zlib

def png(path, w, h, pixel):
    """pixel(x, y) -> (r, g, b, a)."""
    rows = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

def rgba(hexcolor, a=255):
    v = int(hexcolor, 16)
    return (v >> 16 & 255, v >> 8 & 255, v & 255, a)

CLEAR = (0, 0, 0, 0)

def solid(color):
    return lambda x, y: color

def rect(color, x0, y0, x1, y1):   # a filled rectangle on a transparent ground (fractions of the size)
    return lambda w, h: (lambda x, y: color if x0 * w <= x < x1 * w and y0 * h <= y < y1 * h else CLEAR)

def disc(color):
    return lambda w, h: (lambda x, y: color if (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (w / 2) ** 2 else CLEAR)

def plus(color, ground):
    return lambda w, h: (lambda x, y: color if abs(x - w / 2) < w / 10 and .25 * h < y < .75 * h
                         or abs(y - h / 2) < w / 10 and .25 * w < x < .75 * w else ground)

def whole(color):
    return lambda w, h: solid(color)

def nine_patch(color, plank):
    """A shelf row: transparent above, a plank at the bottom; 1-px frame with black marks (whole width, the
    rows above the plank stretch)."""
    def make(w, h):
        def px(x, y):
            black = (0, 0, 0, 255)
            if y == 0:
                return black if 0 < x < w - 1 else CLEAR
            if x == 0:
                return black if 0 < y < h - 1 - plank else CLEAR
            if x == w - 1 or y == h - 1:
                return CLEAR
            return color if y >= h - 1 - plank else CLEAR
        return px
    return make

ASSETS = "src/main/assets"
DRAWABLE = "src/main/res/drawable-nodpi"
TABLE = [
    # shelf rows (BookShelf), default cover (BookListAdapter), cell decorations (BookShelfItemView)
    (ASSETS, "shelf_junior.9.png", 42, 42, nine_patch(rgba("8D5A2B"), 12)),
    (ASSETS, "shelf_senior.9.png", 42, 42, nine_patch(rgba("5D4037"), 12)),
    (ASSETS, "bookcover_default.png", 157, 209, whole(rgba("B0BEC5"))),
    (ASSETS, "book_cover_shadow.png", 40, 40, whole(rgba("000000", 70))),
    (ASSETS, "paper_cover_shadow.png", 40, 40, whole(rgba("000000", 50))),
    (ASSETS, "bookvision_default.png", 40, 40, whole(rgba("FFF8E1"))),
    (ASSETS, "bookvision_shadow.png", 40, 40, rect(rgba("000000", 90), 0, 0, .1, 1)),
    (ASSETS, "name_bgd.png", 40, 24, whole(rgba("FFFFFF", 200))),
    (ASSETS, "download_bg.png", 40, 24, whole(rgba("263238", 180))),
    (ASSETS, "download_pause.png", 40, 40, disc(rgba("FFA000"))),
    (ASSETS, "download_waiting.png", 40, 40, disc(rgba("90A4AE"))),
    (ASSETS, "dowanload_fail.png", 40, 40, disc(rgba("D32F2F"))),
    (ASSETS, "add_item_nor.png", 60, 80, plus(rgba("FFFFFF"), rgba("66BB6A"))),
    (ASSETS, "add_item_press.png", 60, 80, plus(rgba("FFFFFF"), rgba("2E7D32"))),
    (ASSETS, "del_unpressed.png", 40, 40, disc(rgba("E53935"))),
    (ASSETS, "del_pressed.png", 40, 40, disc(rgba("8E0000"))),
    (ASSETS, "item_pressed.png", 40, 40, whole(rgba("1E88E5", 90))),
    (ASSETS, "bs_study_process_bg.png", 36, 36, disc(rgba("7E57C2"))),
    (ASSETS, "info_unpressed.png", 40, 40, disc(rgba("42A5F5"))),
    (ASSETS, "info_pressed.png", 40, 40, disc(rgba("0D47A1"))),
    (ASSETS, "new_declare.png", 40, 40, rect(rgba("FF7043"), 0, 0, 1, .5)),
    (ASSETS, "continue_learn_nor.png", 60, 24, whole(rgba("26A69A"))),
    (ASSETS, "continue_learn_rev.png", 60, 24, whole(rgba("00695C"))),
    (ASSETS, "bs_bt_update_nor.png", 40, 40, disc(rgba("FFCA28"))),
    (ASSETS, "bs_bt_update_press.png", 40, 40, disc(rgba("FF8F00"))),
    # res drawables loaded as bitmaps (MenuActivity casts en_default_cover to BitmapDrawable) and the
    # menu's cover view decorations (BookCoverView)
    (DRAWABLE, "en_default_cover.png", 185, 232, whole(rgba("B0BEC5"))),
    (DRAWABLE, "dictation_book_cover_shadow.png", 40, 40, whole(rgba("000000", 70))),
    (DRAWABLE, "dictation_paper_cover_shadow.png", 40, 40, whole(rgba("000000", 50))),
    (DRAWABLE, "dictation_bookvision_default.png", 40, 40, whole(rgba("FFF8E1"))),
    (DRAWABLE, "dictation_bookvision_shadow.png", 40, 40, rect(rgba("000000", 90), 0, 0, .1, 1)),
    (DRAWABLE, "dictation_name_bgd.png", 40, 24, whole(rgba("FFFFFF", 200))),
    (DRAWABLE, "dictation_add_item_nor.png", 60, 80, plus(rgba("FFFFFF"), rgba("66BB6A"))),
    (DRAWABLE, "dictation_add_item_press.png", 60, 80, plus(rgba("FFFFFF"), rgba("2E7D32"))),
    (DRAWABLE, "dictation_item_pressed.png", 40, 40, whole(rgba("1E88E5", 90))),
]

if __name__ == "__main__":
    for folder, name, w, h, make in TABLE:
        png(os.path.join(folder, name), w, h, make(w, h))
        print(os.path.join(folder, name))
