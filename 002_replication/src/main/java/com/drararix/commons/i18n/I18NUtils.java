package com.drararix.commons.i18n;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

/**
 * Font helpers for showing Chinese text.
 */
public class I18NUtils {

	// "Chinese" written in Chinese.
	private static final String CHINESE_SAMPLE = "\u4e2d\u6587";

	/**
	 * @return whether the font can show Chinese characters
	 */
	public static boolean supportsChinese(Font font) {
		return font != null && font.canDisplayUpTo(CHINESE_SAMPLE) == -1;
	}

	/**
	 * @return under a Chinese locale, the first installed font that can show Chinese (plain, 12 pt);
	 *         otherwise, or when there is none, null
	 */
	public static Font getPrefferedChineseFont() {
		if (!"zh".equals(Locale.getDefault().getLanguage())) {
			return null;
		}
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
			Font font = new Font(family, Font.PLAIN, 12);
			if (supportsChinese(font)) {
				return font;
			}
		}
		return null;
	}
}
