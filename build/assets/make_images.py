#!/usr/bin/env python3
# Writes the placeholder images under src/main/assets: each is one solid colour, in a colour of its own.
# Needs Pillow (Debian: python3-pil). Usage: python3 build/assets/make_images.py
import colorsys, os
from PIL import Image

ASSETS = os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))), "src/main/assets")
SHARE = ["lamp", "christmas_tree_closeup", "backpack", "woman_parka", "trees_on_mountain", "bird", "cross", "feet",
         "flock", "flowers", "hands", "highway", "land_and_sea", "lighthouse", "path", "psalm23", "winter"]
GIFS = ["LaunchAnimation_MenuAccess_01", "LaunchAnimation_Themes_02", "LaunchAnimation_BibleAccess_01",
        "LaunchAnimation_BibleAccess_Alt_01", "BibleAnimation_BookChapter_02", "BibleAnimation_VerseJumpList_02",
        "BibleAnimation_Navigation_02", "LaunchAnimation_DailyNotifications_01", "BibleAnimation_VerseSelectionFeatures_01"]


def save(path, size, hue, value, **opts):
    rgb = tuple(int(255 * c) for c in colorsys.hsv_to_rgb(hue, 0.6, value))
    os.makedirs(os.path.dirname(os.path.join(ASSETS, path)), exist_ok=True)
    Image.new("RGB", size, rgb).save(os.path.join(ASSETS, path), **opts)


for i, name in enumerate(SHARE):  # dark, so the white verse text over them stays readable
    save("ShareVerseImgs/%s.jpg" % name, (240, 240), i / len(SHARE), 0.45, quality=60)
for lang, hue in (("en", 0.58), ("es", 0.05)):
    for n in range(1, 7):
        save("screenshots/%s/%s%d.jpg" % (lang, lang, n), (180, 320), hue, 0.4 + n * 0.08, quality=60)
for i, name in enumerate(GIFS):
    save("WhatsNewGifs/%s.gif" % name, (160, 120), i / len(GIFS), 0.8)
save("WhatsNewGifs/splash_can_logo.png", (128, 128), 0.0, 0.75)
save("WhatsNewGifs/splash_intl_logo.png", (128, 128), 0.6, 0.75)
