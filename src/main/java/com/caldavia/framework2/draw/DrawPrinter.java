/*
 * Drives Java printing for a named printer, with a subclass supplying draw. draw paints one page
 * per call and returns true when the page index is past the end. loadPrinterDefault fills the page
 * and imageable-area fields from the printer's default page. doPrint and doPreview both build
 * their page format from these fields, so the fields must hold real sizes before either is called,
 * since they start at -1. doPrint passes pages to the printer job through an inner Printable, and
 * doPreview renders them into white images until draw signals the end.
 */
package com.caldavia.framework2.draw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * 打印封装
 */
public abstract class DrawPrinter {
	/**
	 * 页面宽度（pixel）
	 */
	public double pageWidth = -1;
	/**
	 * 页面高度（pixel）
	 */
	public double pageHeight = -1;
	/**
	 * These fields mirror PageFormat's imageable x, y, width and height.
	 */
	public double innerLeft = -1;
	public double innerTop = -1;
	public double innerWidth = -1;
	public double innerHeight = -1;
	
	private String printerName;
	
	public DrawPrinter(final String printerName) {
		this.printerName = printerName;
	}
	
	public void setPrinterName(final String printerName) {
		this.printerName = printerName;
	}
	
	private class InnerPrint implements Printable {
	    @Override
	    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	        // Inverts draw's result: false means the page was drawn (PAGE_EXISTS), and true means
	        // there is no such page.
	        return DrawPrinter.this.draw(graphics, pageFormat, pageIndex) == false ? PAGE_EXISTS : NO_SUCH_PAGE;
	    }
	}
	
	/**
	 * 获取打印机首选设置
	 */
	public void loadPrinterDefault() throws PrinterException {
        // The service is looked up again on each call, by exact name.
        final PrintService ps = getPrintService(printerName);
        if (ps == null) {
        	throw new PrinterException("打印机不存在");
        }
		final PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintService(ps);
		final PageFormat pageFormat = printerJob.defaultPage();
		
		pageWidth = pageFormat.getWidth();
		pageHeight = pageFormat.getHeight();
		innerLeft = pageFormat.getImageableX();
		innerTop = pageFormat.getImageableY();
		innerWidth = pageFormat.getImageableWidth();
		innerHeight = pageFormat.getImageableHeight();
	}
	
	/**
	 * 执行打印操作
	 */
	public void doPrint() throws PrinterException {
        PrintService ps = getPrintService(printerName);
        if (ps == null) {
        	throw new PrinterException("打印机不存在");
        }
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		printerJob.setPrintService(ps);
		PageFormat pageFormat = printerJob.defaultPage();
		
		Paper paper = pageFormat.getPaper();
		// The default page only supplies the PageFormat object. Its paper size and imageable area
		// are replaced from the fields, so values changed after loadPrinterDefault take effect.
		paper.setSize(pageWidth, pageHeight);
		paper.setImageableArea(innerLeft, innerTop, innerWidth, innerHeight);
		pageFormat.setPaper(paper);
		
		printerJob.setPrintable(new InnerPrint(), pageFormat);
		printerJob.print();
	}
	
	/**
	 * 预览
	 */
	public ArrayList<BufferedImage> doPreview() {
        PageFormat pageFormat = new PageFormat();
    	Paper paper = new Paper();
		paper.setSize(pageWidth, pageHeight);
		paper.setImageableArea(innerLeft, innerTop, innerWidth, innerHeight);
		pageFormat.setPaper(paper);
		
		ArrayList<BufferedImage> imgs = new ArrayList<>();
		boolean end = false;
		while (true) {
			if (end) {
				break;
			}
			// 创建对象
			final BufferedImage img = new BufferedImage((int)pageWidth, (int)pageHeight, BufferedImage.TYPE_INT_RGB);
			// 绘制内容
			final Graphics g = img.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.BLACK);
			// The page index is the number of pages kept so far, so draw sees 0, 1, 2 and so on.
			// The loop only ends when draw returns true, and the image from that last call is
			// discarded.
			end = draw(g, pageFormat, imgs.size());
			g.dispose();
			// 记录页
			if (!end) {
				imgs.add(img);
			}
		}
		return imgs;
	}
	
	/**
	 * 绘制内容
	 */
	protected abstract boolean draw(Graphics graphics, PageFormat pageFormat, int pageIndex);

	
	/**
	 * 根据打印机名获取打印服务
	 * @param printerName 打印机名
	 * @return 打印服务，若不存在则为null
	 */
	public static PrintService getPrintService(String printerName) {
		// 获取所有打印服务
		final PrintService[] pss = PrintServiceLookup.lookupPrintServices(null, null);
		PrintService found = null;
		// A null name becomes an empty string so equals is never called on null. Matching is
		// exact, and the first matching service wins.
		printerName = printerName == null ? "" : printerName;
		for (final PrintService ps : pss) {
			if (printerName.equals(ps.getName())) {
				found = ps;
				break;
			}
		}
		return found;
	}
	
	/**
	 * 获取所有打印机名
	 * @return 打印机名数组
	 */
	public static String[] getPrinterNames() {
		// 获取所有打印服务
		final PrintService[] pss = PrintServiceLookup.lookupPrintServices(null, null);
		// 添加到列表
		final String[] printerList = new String[pss.length];
		for (int i = 0; i < pss.length; i++) {
			printerList[i] = pss[i].getName();
		}
		return printerList;
	}
}
