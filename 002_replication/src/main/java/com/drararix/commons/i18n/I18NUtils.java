package com.drararix.commons.i18n;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * Font helpers for a console shown in Chinese.
 */
public class I18NUtils
{
	/** Sample of Chinese characters ("Chinese", "replication") a font must be able to show. */
	private static final String CHINESE_SAMPLE = "\u4e2d\u6587\u590d\u5236";

	/** @return true if the font can show Chinese characters */
	public static boolean supportsChinese(Font font)
	{
		return font != null && font.canDisplayUpTo(CHINESE_SAMPLE) == -1;
	}

	/**
	 * @return a plain 12 point font of this machine able to show Chinese text, when the default
	 * locale is Chinese; otherwise, or when no such font is installed, null
	 */
	public static Font getPrefferedChineseFont()
	{
		if (!"zh".equals(java.util.Locale.getDefault().getLanguage()))
			return null;
		for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts())
		{
			if (supportsChinese(font))
				return font.deriveFont(Font.PLAIN, 12f);
		}
		return null;
	}
}
