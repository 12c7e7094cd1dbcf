/*
 * Turns bracketed emoji codes in text into inline images. getFileText loads the assets/emoji table
 * into emojiMap once per process. getExpressionString loads the table if needed, then replaces
 * each mapped code with an ImageSpan of the named drawable. Access to the map is synchronized on
 * the singleton.
 */
package com.app.faceemoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情转换：assets/emoji 每行 "[代码],drawable名"，把文字中的 [代码] 换成表情图片。
 */
public class ChatFaceConversionUtil {

	private static final String EMOJI_FILE = "emoji";
	/**
	 * Matches a bracketed run with no brackets inside it, so in [a[b] only [b] is found.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static ChatFaceConversionUtil instance;

	/** 表情代码 -> drawable 名 */
	private final Map<String, String> emojiMap = new HashMap<String, String>();
	private boolean loaded;

	private ChatFaceConversionUtil() {
	}

	public static synchronized ChatFaceConversionUtil getInstance() {
		if (instance == null) {
			instance = new ChatFaceConversionUtil();
		}
		return instance;
	}

	/** 读取表情数据文件 */
	public synchronized void getFileText(Context context) {
		// loaded is set only after a full read, so a failed read is tried again on the next call.
		if (loaded) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Splitting at the last comma lets a code contain commas. Lines that start with #,
				// have no comma, or have the comma first are skipped. For [smile],face_01 the key
				// is [smile] and the name is face_01; if a code repeats, its last line wins.
				int comma = line.lastIndexOf(',');
				if (line.startsWith("#") || comma <= 0) {
					continue;
				}
				emojiMap.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
			}
			reader.close();
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 把 str 中的表情代码换成表情图片 */
	public SpannableString getExpressionString(Context context, String str) {
		getFileText(context);
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Resources res = context.getResources();
		// This is 20 dp in pixels, so at density 2.0 each image is 40 by 40.
		int size = (int) (20 * res.getDisplayMetrics().density);
		Matcher m = CODE.matcher(spannable);
		while (m.find()) {
			String name;
			synchronized (this) {
				name = emojiMap.get(m.group());
			}
			// Codes missing from the table, and names with no drawable in this package, stay as
			// plain text.
			int id = name == null ? 0 : res.getIdentifier(name, "drawable", context.getPackageName());
			if (id == 0) {
				continue;
			}
			Drawable d = res.getDrawable(id);
			d.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
