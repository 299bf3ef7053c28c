/*
 * Builds and sends an image captcha. doSolve takes four letters from CH_ARRAY, stores them in the
 * session under the key from getCaptchaSessionName, and draws them on a 100x25 white image. Grey
 * noise is drawn first, then the rotated letters, then white noise on top. The image is written as
 * a GIF to the response output stream. The code string is stored before the image is drawn or
 * written, so the session holds the new value even if output fails.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 *  验证码生成服务，将字符转换为图片以防止程序识别
 * 
 */
public abstract class ServletCaptchaSolver<RC extends ResServlet> extends ServletSolver<RC>
{
	// 验证码字符库
	private static final char[] CH_ARRAY=new char[]{
		'A','B','C','D','E','F','G','H','J','K','L','M','N','P','Q','R',
		'S','T','U','V','W','X','Y','Z'
	};
	
	// 验证码尺寸
	private static final int WIDTH=100,HEIGHT=25;
	/**
	 * Font size comes from nextInt(23-18)+18, which gives 18 to 22 points.
	 */
	private static final int FONT_HEIGHT_MAX=23;
	private static final int FONT_HEIGHT_MIN=18;
	/**
	 * Stroke width comes from nextInt(3-1)+1+nextFloat()-1, which gives a value in [0,2).
	 */
	private static final int STROKE_MAX=3;
	private static final int STROKE_MIN=1;
	/**
	 * Rotation is nextInt(45)-22, so each letter is turned between -22 and +22 degrees.
	 */
	private static final int ROT_RANGE=45;
	
	// 验证码样式设定
	private static final String[] CAPTCHA_FONT=new String[]{
		"Default"
	};
	private static final int[] CAPTCHA_STYLE=new int[]{
		Font.BOLD,Font.BOLD|Font.ITALIC,Font.PLAIN
	};
	private static final Color[] CAPTCHA_COLOR=new Color[]{
		new Color(0x7d7d7d)
	};
	/**
	 * The first noise pass uses the same grey as the text, so its lines can be mistaken for letter
	 * strokes.
	 */
	private static final Color[] CONFUSE_COLOR1=CAPTCHA_COLOR;
	/**
	 * The second noise pass is white, drawn after the letters, so it cuts gaps into them.
	 */
	private static final Color[] CONFUSE_COLOR2=new Color[]{
		new Color(0xffffff)
	};
	private static final String CAPTCHA_FORMAT="GIF";
	/**
	 * With CHAR_WIDTH 20 and CAPTCHA_LEFT 10, the four letters start at x = 10, 30, 50 and 70,
	 * which fits in the 100-pixel width.
	 */
	private static final int CAPTCHA_CNT=4;
	/**
	 * A level gives that many lines plus twice as many dots: 2 lines and 4 dots for the first
	 * pass, and 1 line and 2 dots for the second.
	 */
	private static final int CONFUSE_LEVEL1=2;
	private static final int CONFUSE_LEVEL2=1;
	private static final int CHAR_WIDTH=20;
	private static final int CAPTCHA_LEFT=10;
	/**
	 * The text baseline is HEIGHT - CAPTCHA_BOTTOM = 20, which leaves 5 pixels below for
	 * descenders and rotation.
	 */
	private static final int CAPTCHA_BOTTOM=5;
	
	public ServletCaptchaSolver(RC res){
		super(res);
	}
	
	@Override
	public void doSolve() throws ServletException{
		String captchaStr=createCaptchaStr();
		getRes().printMsg("Create Captcha");
		setServerCaptcha(captchaStr);
		BufferedImage image=createCaptchaImg(captchaStr);
		try {
			ouputCaptchaImg(image);
		}catch(IOException ex){
			throw new ServletException(ex);
		}
	}
	
	/** 生成验证码字符串 */
	public String createCaptchaStr(){
		// The letters come from SecureRandom, while the noise and layout in the drawing methods
		// use plain Random.
		Random rand=new SecureRandom();
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<CAPTCHA_CNT;i++){
			int index=rand.nextInt(CH_ARRAY.length);
			char ch=CH_ARRAY[index];
			sb.append(ch);
		}
		return sb.toString();
	}
	/** 根据字符创建验证码图片 */
	protected BufferedImage createCaptchaImg(String captchaStr){
		BufferedImage image=new BufferedImage(WIDTH,HEIGHT,BufferedImage.TYPE_INT_RGB);
		Graphics g=image.getGraphics();
		g.setColor(Color.WHITE);  // 先填充背景色
		g.fillRect(0,0,WIDTH,HEIGHT);
		// The fill context is disposed at once; each drawing step below opens its own Graphics2D,
		// so transforms and strokes do not carry between passes.
		g.dispose();
		drawConfuse(image,CONFUSE_COLOR1,CONFUSE_LEVEL1);
		drawCaptchaStr(image,captchaStr);
		drawConfuse(image,CONFUSE_COLOR2,CONFUSE_LEVEL2);
		
		return image;
	}
	/** 绘制混淆点 */
	private void drawConfuse(BufferedImage image,Color[] colors,int level){
		Graphics2D g2d=(Graphics2D)image.getGraphics();
		Random rand=new Random();
		
		for(int i=0;i<level;i++){
			int x1=rand.nextInt(image.getWidth());
			int x2=rand.nextInt(image.getWidth());
			int y1=rand.nextInt(image.getHeight());
			int y2=rand.nextInt(image.getHeight());
			g2d.setStroke(new BasicStroke(rand.nextInt(STROKE_MAX-STROKE_MIN)+STROKE_MIN+rand.nextFloat()-STROKE_MIN));
			g2d.setColor(colors[rand.nextInt(colors.length)]);
			g2d.drawLine(x1,y1,x2,y2);
		}
		for(int i=0;i<level*2;i++){
			int x=rand.nextInt(image.getWidth());
			int y=rand.nextInt(image.getHeight());
			// Each dot is a 1-2 by 1-2 pixel rectangle.
			int width=rand.nextInt(2)+1;
			int height=rand.nextInt(2)+1;
			g2d.setColor(colors[rand.nextInt(colors.length)]);
			g2d.fillRect(x,y,width,height);
		}
		
		g2d.dispose();
	}
	/** 将验证码字符绘制到图片上 */
	private void drawCaptchaStr(BufferedImage image,String str){
		Graphics2D g2d=(Graphics2D)image.getGraphics();
		Random rand=new Random();
		
		char[] chArr=str.toCharArray();
		for(int i=0;i<chArr.length;i++){
			int rot=rand.nextInt(ROT_RANGE)-ROT_RANGE/2;
			int left=i*CHAR_WIDTH+CAPTCHA_LEFT;
			int top=image.getHeight()-CAPTCHA_BOTTOM;
			
			String[] fonts=CAPTCHA_FONT;
			int[] styles=CAPTCHA_STYLE;
			Color[] captchaColor=CAPTCHA_COLOR;
			g2d.setFont(new Font(fonts[rand.nextInt(fonts.length)],styles[rand.nextInt(styles.length)],rand.nextInt(FONT_HEIGHT_MAX-FONT_HEIGHT_MIN)+FONT_HEIGHT_MIN));
			// Moving the origin to the letter's baseline point before rotating makes each letter
			// turn around its own position, not around the image corner.
			g2d.translate(left,top);
			g2d.rotate(Math.PI*rot/180);
			
			g2d.setColor(captchaColor[rand.nextInt(captchaColor.length)]);
			g2d.drawChars(chArr,i,1,0,0);
			
			// The rotation and the translation are undone in reverse order, so the next letter
			// starts from an unchanged transform.
			g2d.rotate(-(Math.PI*rot)/180);
			g2d.translate(-left,-top);
		}
		
		g2d.dispose();
	}
	/** 向客户端输出验证码图片 */
	protected void ouputCaptchaImg(BufferedImage image) throws IOException{
		ServletOutputStream responseOutputStream=this.getRes().getResponse().getOutputStream();
        try{
            // The GIF is encoded straight into the response stream; an IOException is wrapped as a
            // ServletException by doSolve.
            ImageIO.write(image,CAPTCHA_FORMAT,responseOutputStream);
            responseOutputStream.flush();
			responseOutputStream.close();
        }finally{
            responseOutputStream.close();
        }
	}
	/** 设置验证码到服务端Session */
	protected void setServerCaptcha(String captchaStr){
		getRes().setSession(getCaptchaSessionName(),captchaStr);
	}
	/** 真实验证码所在Session键名 */
	protected abstract String getCaptchaSessionName();
	
	@Override
	protected void setResponseContentType()
	{
		this.getRes().getResponse().setHeader("Content-Type","image/gif");
		this.getRes().getResponse().setContentType("image/gif");
	}
}
