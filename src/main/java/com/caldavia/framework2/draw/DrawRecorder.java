/*
 * Converts values to and from text for DrawBill action records: a BufferedImage becomes Base64
 * text of its JPEG bytes and is decoded back, while other objects are written with toString.
 */
package com.caldavia.framework2.draw;

import com.caldavia.framework2.crypto.BASE64;
import com.caldavia.framework2.extend.ActionRecorder;
import com.caldavia.framework2.tool.ToolImage;

import java.awt.image.BufferedImage;

public class DrawRecorder extends ActionRecorder<DrawBill> {
	public DrawRecorder() {
		super(DrawBill.class);
	}
	
	@Override
	public String parseObj(Object obj) {
		if (obj instanceof BufferedImage) {
			// 生成压缩的图片
			byte[] data = ToolImage.toDataJpg((BufferedImage) obj);
			// 转字符串
			return BASE64.encode(data);
		} else {
			// A null obj fails this instanceof test and throws NullPointerException here.
			return obj.toString();
		}
	}
	
	@Override
	public Object parseStr(String str, Class c) {
		if (c.equals(BufferedImage.class)) {
			// 字符串转数据
			byte[] data = BASE64.decode(str);
			// 转图片数据
			return ToolImage.fromData(data);
		} else {
			// Only BufferedImage values are rebuilt; any other class gives null.
			return null;
		}
	}
}
