/*
 * Lays out receipt-style output on a Graphics2D from top to bottom, using a vertical cursor. Each
 * print overload draws text or an image relative to the cursor and returns the height it used plus
 * the space gap. Unless notMove is set, it also advances the cursor by that amount, so successive
 * calls stack down the page. For alignment, x is taken as the item's left edge, centre or right
 * edge. The size, zoom and style calls replace the shared Graphics2D font, which changes every
 * later measurement and drawing until reset restores the font captured at construction.
 */
package com.caldavia.framework2.draw;

import com.caldavia.framework2.extend.ZXingHelper;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 票据式打印（默认墨点点阵打印机单位，最小点阵约0.350mm）
 */
public class DrawBill {
	private final Graphics2D g;
	/**
	 * Captured at construction so that reset can return to it after any number of size or zoom
	 * changes.
	 */
	private final Font defaultFont;
	public final double width;
	public final double height;
	/**
	 * Vertical offset of the current print position. Every print, line and divider call adds to it
	 * through move unless notMove is set.
	 */
	public double cursor; 
	/**
	 * Extra gap included in the advance after each printed item.
	 */
	public double space;
	/**
	 * Alignment is tested as align % 3, so 4 acts as CENTER and 5 as RIGHT. A negative value such
	 * as -1 gives -1 and leaves x unchanged.
	 */
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	
	public DrawBill(Graphics2D g, double width, double height) {
		this.g = g;
		Font font = g.getFont();
		this.defaultFont = font.deriveFont((float) font.getSize());
		this.width = width;
		this.height = height;
		this.cursor = 0;
		this.space = 0;
	}
	
	public Graphics2D getGraphics() {
		return g;
	}
	
	// 图片
	public double print( BufferedImage img) {
		return print(img, 0, 0, LEFT, false);
	}
	public double print(BufferedImage img, double x) {
		return print(img, x, 0, LEFT, false);
	}
	public double print(BufferedImage img, double x, double y) {
		return print(img, x, y, LEFT, false);
	}
	public double print(BufferedImage img, double x, double y, int align) {
		return print(img, x, y, align, false);
	}
	public double print(BufferedImage img, double x, double y, int align, boolean notMove) {
		if (img == null || img.getWidth() == 0 || img.getHeight() == 0) {
			return 0;
		}
		// 初始化坐标
		double left = x;
		// y is an offset from the cursor, not an absolute position.
		double top = cursor + y;
		// 校正坐标
		if (align % 3 != LEFT) {
			if (align % 3 == CENTER) {
				left = left - img.getWidth() / 2.0;
			} else if (align % 3 == RIGHT) {
				left = left - img.getWidth();
			}
		}
		// 打印图片
		g.drawImage(img, (int)left, (int)top, null);
		// 计算当前打印位置
		double movePos = y + img.getHeight() + space;
		if (!notMove) {
			move(movePos);
		}
		return movePos;
	}

	// 文字
	public double print(String text) {
		return print(text, 0, 0, LEFT, false);
	}
	public double print(String text, double x) {
		return print(text, x, 0, LEFT, false);
	}
	public double print(String text, double x, double y) {
		return print(text, x, y, LEFT, false);
	}
	public double print(String text, double x, double y, int align) {
		return print(text, x, y, align, false);
	}
	public double print(String text, double x, double y, int align, boolean notMove) {
		return print(text, x, y, align, notMove, -1);
	}
	/**
	 * 
	 * @param text 文字
	 * @param x 输出点x
	 * @param y 输出点y
	 * @param align 文本对齐
	 * @param notMove 是否不移动坐标点
	 * @param limitWidth 每行的限制宽度，-1表示无限制
	 * @return 表示打印完成后的高度
	 */
	public double print(String text, double x, double y, int align, boolean notMove, double limitWidth) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		// 分割行
		ArrayList<String> lines = new ArrayList<>();
		{
			StringBuilder buff = new StringBuilder();
			// Wrapping is done character by character: the buffer plus the next character is
			// measured, and if that is wider than limitWidth the buffer becomes a line and the
			// character starts the next one. Words are not kept together.
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (limitWidth > 0) {
					Rectangle2D nextRect = g.getFont().getStringBounds(buff.toString() + ch, g.getFontRenderContext());
					if (nextRect.getWidth() > limitWidth) {
						lines.add(buff.toString());
						buff = new StringBuilder();
					}
				}
				buff.append(ch);
			}
			// The last buffer is always added, so there is at least one line.
			lines.add(buff.toString());
		}
		// 打印行 
		double linesHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// 计算指定文本的字符范围
			Rectangle2D rect = g.getFont().getStringBounds(line, g.getFontRenderContext());
			// 初始化坐标
			double left = x;
			// drawString takes a baseline, so each line's y is the cursor plus y plus the earlier
			// lines' heights plus this line's own bound height.
			double bottom = cursor + y + linesHeight + rect.getHeight();
			// 校正坐标
			if (align % 3 != LEFT) {
				if (align % 3 == CENTER) {
					left = left - rect.getWidth() / 2.0;
				} else if (align % 3 == RIGHT) {
					left = left - rect.getWidth();
				}
			}
			// 打印文字
			g.drawString(line, (float) left, (float) bottom);
			
			linesHeight += rect.getHeight();
		}
		// 计算当前打印位置
		double movePos = y + linesHeight + space;
		if (!notMove) {
			move(movePos);
		}
		return movePos;
	}
	
	// 文字数组（指定每一段的起始位置，让多段文字能在起始不同位置对齐）
	public double print(String[] texts) {
		return print(texts, LEFT, false, false);
	}
	public double print(String[] texts, int align) {
		return print(texts, align, false, false);
	}
	public double print(String[] texts, int align, boolean notMove) {
		return print(texts, align, notMove, false);
	}
	public double print(String[] texts, int align, boolean notMove, boolean limitWidth) {
		// The page width is split equally. For example, width 300 with three texts gives 100 each,
		// and column 1 is anchored at 100 for LEFT, 150 for CENTER and 200 for RIGHT.
		double w = this.width / texts.length;
		double rtn = 0;
		// When limitWidth is true, each text wraps within its own column width.
		double limit = (limitWidth ? w : -1);
		for (int i = 0; i < texts.length; i++) {
			// 初始化每一段文本的左边界
			double x = w * i;
			// 校正坐标
			if (align % 3 != LEFT) {
				if (align % 3 == CENTER) {
					x = x + w / 2.0;
				} else if (align % 3 == RIGHT) {
					x = x + w;
				}
			}
			// 打印文本
			double h = print(texts[i], x, 0, align, true, limit);
			// 记录最大高度
			rtn = Math.max(h, rtn);
		}
		if (!notMove) {
			move(rtn);
		}
		return rtn;
	}
	
	// 按总宽度的比例限制每行宽度的对齐打印
	public double printPercent(String text, int align, boolean notMove, double limitWidth) {
		// limitWidth here is a fraction of the page width. For example, width 384 and 0.5 wrap at
		// 192. A negative value gives -1, and 0 gives 0, so neither wraps.
		final double w = (limitWidth < 0 ? -1 : this.width * limitWidth);
		final double x = ((align % 3) == CENTER ? this.width / 2.0 : ((align % 3) == RIGHT ? this.width : 0));
		return print(text, x, 0, align, notMove, w);
	}
	
	
	// 便捷居中、居右打印（因此不提供坐标）
	public double printCenter(BufferedImage img) {
		return print(img, this.width / 2.0, 0, CENTER, false);
	}
	public double printRight(BufferedImage img) {
		return print(img, this.width, 0, RIGHT, false);
	}
	
	public double printCenter(String text) {
		return print(text, this.width / 2.0, 0, CENTER, false);
	}
	public double printRight(String text) {
		return print(text, this.width, 0, RIGHT, false);
	}
	
	public double printCenter(String[] texts) {
		return print(texts, CENTER, false);
	}
	public double printRight(String[] texts) {
		return print(texts, RIGHT, false);
	}
	
	// 生成二维码图片并在居中打印
	public double printQRcode(String content, double size, int correction) {
		// If the encoder returns null, print(img) draws nothing and returns 0.
		BufferedImage qrcode = ZXingHelper.encodeQRCode(content, (int)size, correction);
		return printCenter(qrcode);
	}
	// 生成一维码（商品码）EAN-8（8位数字）图片并在居中打印
	public double printEAN8(String content, double width, double height) {
		BufferedImage ean8 = ZXingHelper.encodeEAN8(content, (int)width, (int)height);
		return printCenter(ean8);
	}
	// 生成一维码（商品码）EAN-13（13位数字）图片并在居中打印
	public double printEAN13(String content, double width, double height) {
		BufferedImage ean13 = ZXingHelper.encodeEAN13(content, (int)width, (int)height);
		return printCenter(ean13);
	}

	// 行
	public double line(char ch) {
		return line(ch, false);
	}
	public double line(char ch, boolean notMove) {
		StringBuilder sb = new StringBuilder();
		// 计算指定文本的字符范围
		Rectangle2D rect = g.getFont().getStringBounds(sb.toString(), g.getFontRenderContext());
		Rectangle2D nextRect = g.getFont().getStringBounds(sb.toString() + ch, g.getFontRenderContext());
		// Grows a run of ch until one more character would exceed the page width, keeping the
		// bounds of the last run that fit.
		while (nextRect.getWidth() <= this.width) {
			rect = nextRect;
			sb.append(ch);
			nextRect = g.getFont().getStringBounds(sb.toString() + ch, g.getFontRenderContext());
		}
		// 打印
		g.drawString(sb.toString(), (float)(this.width - rect.getWidth()) / 2.f, (float)(cursor + rect.getHeight()));
		// 计算移动
		if (!notMove) {
			move(rect.getHeight() + space);
		}
		// Unlike print, the returned value leaves out space, even though the cursor moved by the
		// height plus space.
		return rect.getHeight();
	}
	
	// 移动
	public double move(double pos) {
		cursor = cursor + pos;
		return cursor;
	}
	
	// 自动横线
	public double divider(double padding/*左右缩进*/) {
		// Draws at the current cursor, indented by padding on both sides, then advances the cursor
		// by 1 plus space.
		g.drawLine((int)padding, (int)cursor, (int)(width - padding), (int)cursor);
		move(1 + space);
		return 1 + space;
	}
	
	public void reset() {
		g.setFont(defaultFont);
	}
	public void size(double size) {
		Font font = g.getFont();
		// Keeps the current style and changes only the size.
		g.setFont(font.deriveFont((float)size));
	}
	public void size(double size, boolean bold) {
		Font font = g.getFont();
		if (bold) {
			g.setFont(font.deriveFont(Font.BOLD, (float)size));
		} else {
			g.setFont(font.deriveFont(Font.PLAIN, (float)size));
		}
	}
	public void zoom(double zoom) {
		Font font = g.getFont();
		// Scales the integer size of the current font, so repeated calls compound. For example, 12
		// zoomed by 1.5 gives 18, and a second call gives 27.
		g.setFont(font.deriveFont((float)font.getSize() * (float)zoom));
	}
	public void zoom(double zoom, boolean bold) {
		Font font = g.getFont();
		if (bold) {
			g.setFont(font.deriveFont(Font.BOLD, (float)font.getSize() * (float)zoom));
		} else {
			g.setFont(font.deriveFont(Font.PLAIN, (float)font.getSize() * (float)zoom));
		}
	}
	public void style(int style) {
		Font font = g.getFont();
		g.setFont(font.deriveFont(style));
	}
	
	// 默认墨点的最小宽度约为0.350mm
	public static double mm2pixel(double mm) {
		// Uses 0.35 mm per dot, so 10 mm is about 28.57 dots.
		return mm / 0.35f;
	}
	public static double pixel2mm(double pixel) {
		return pixel * 0.35f;
	}
}
