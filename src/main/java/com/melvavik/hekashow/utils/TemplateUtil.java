/*
 * Builds template and card-type lists from fixed data. `geTemplates` makes numbered PNG entries
 * with CDN URLs for known category names. `getHolidayCardTypes` parses a fixed "type_count_title"
 * list and stores each count in config under its type. One lazily created instance is shared.
 */
package com.melvavik.hekashow.utils;

import android.content.Context;

import com.melvavik.hekashow.entity.CardType;
import com.melvavik.hekashow.entity.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板的工具类
 */
public class TemplateUtil {

	private static TemplateUtil templateUtil;

	private TemplateUtil() {

	}

	public static TemplateUtil getInstance() {
		if (templateUtil == null) {
			templateUtil = new TemplateUtil();
		}
		return templateUtil;
	}

	/**
	 * 获取模版的信息
	 * @param context
	 * @param name
	 * @return
	 */
	public List<Template> geTemplates(Context context, String name) {
		List<Template> templates = new ArrayList<Template>();
		try {
			// Each of the eight known names gives 100 templates. Any other name leaves `num` at 0
			// and returns an empty list. A null name throws inside the try and also returns an
			// empty list.
			int num = 0;
			if (name.equals("youqing")) {
				num = 100;
			}
			if (name.equals("aiqing")) {
				num = 100;
			}
			if (name.equals("shengri")) {
				num = 100;
			}
			if (name.equals("jieri")) {
				num = 100;
			}
			if (name.equals("shengdan")) {
				num = 100;
			}
			if (name.equals("zhuti")) {
				num = 100;
			}
			if (name.equals("xinnian")) {
				num = 100;
			}
			if (name.equals("ganen")) {
				num = 100;
			}
			// Numbering starts at 1. For example, "aiqing" yields "aiqing1.png" through
			// "aiqing100.png", and each URL carries the image-processing query string.
			for (int i = 1; i <= num; i++) {
				Template template = new Template();
				template.setType(name);
				template.setName(name + i + ".png");
				template.setWebUrl("http://cdn.example/" + template.getName()
						+ "?imageView2/2/q/20/format/jpg");
				templates.add(template);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templates;
	}

	/**
	 * 获取本地节日的卡片类型
	 * @param context
	 * @param type
	 * @return
	 */
	public List<CardType> getHolidayCardTypes(Context context, String type) {
		List<CardType> cardTypes = new ArrayList<CardType>();
		String jiris;
		// `type` must be non-null. "jieri" picks the first list, and any other value gets the list
		// whose third entry differs.
		if (type.equals("jieri")) {
			jiris="guoqing_100_国庆,shengdan_100_圣诞,zhongqiu_100_中秋";
		}else {
			jiris="guoqing_100_国庆,shengdan_100_圣诞,zhuti_100_主题";
		}
		String[] jieriString = jiris.split(",");
		if (jieriString != null) {
			for (int i = 0; i < jieriString.length; i++) {
				String[] countTitle = jieriString[i].split("_");
				// An entry such as "guoqing_100_…" splits into type, count and title. Entries that
				// do not give exactly three parts are skipped.
				if (countTitle.length == 3) {
					CardType cardType = new CardType();
					cardType.setTitle(countTitle[2]);
					cardType.setType(countTitle[0]);
					// The count is saved as a config value keyed by the type, for example
					// "guoqing" → "100".
					TCommUtil.setConfigValues(context, cardType.getType(), countTitle[1]);
					cardTypes.add(cardType);
				}
			}
		}
		return cardTypes;
	}
}
