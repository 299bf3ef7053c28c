/*
 * Sends a file chosen by getFile to the client, with support for a single HTTP Range request.
 * doDownload parses the Range header into an inclusive byte span limited to the file length. It
 * sets status 206 or 200 and the content headers, with the type taken from a shared MIME map. It
 * then skips to the start and copies exactly that many bytes through a 4096-byte buffer.
 * hasAttachment and getRename can be overridden to send an attachment filename.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolStr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载服务
 */
public abstract class ServletDownloadSolver<RC extends ResServlet> extends ServletSolver<RC>
{
	/** 文件分段缓存大小 */
	protected static final int BUFF_SIZE = 4096;
	
	/** MIME类型工具类 */
	private static final MimetypesFileTypeMap mime=new MimetypesFileTypeMap();
	
	/** 常用Mime类型映射表 */
	static{
		// Each entry maps a type to space-separated extensions; "video/mpeg" is registered twice,
		// and both sets of extensions are added.
		mime.addMimeTypes("text/plain txt");
		mime.addMimeTypes("text/html htm html xhtml jsp php");
		mime.addMimeTypes("text/css css");
		mime.addMimeTypes("text/javascript js");
		mime.addMimeTypes("text/xml xml");
		mime.addMimeTypes("text/csv csv");
		mime.addMimeTypes("text/asp asp");
		mime.addMimeTypes("text/richtext rtx");
		mime.addMimeTypes("application/msword doc");
		mime.addMimeTypes("application/vnd.ms-excel xls");
		mime.addMimeTypes("application/pdf pdf");
		mime.addMimeTypes("application/vnd.openxmlformats-officedocument.wordprocessingml.document docx");
		mime.addMimeTypes("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet xlsx");
		mime.addMimeTypes("application/vnd.rn-realmedia rm");
		mime.addMimeTypes("application/vnd.rn-realmedia-vbr rmvb");
		mime.addMimeTypes("application/zip zip");
		mime.addMimeTypes("application/x-tar tar");
		mime.addMimeTypes("image/jpeg jpeg jpg jpe");
		mime.addMimeTypes("image/gif gif");
		mime.addMimeTypes("image/png png");
		mime.addMimeTypes("image/bmp bmp");
		mime.addMimeTypes("image/tiff tif tiff");
		mime.addMimeTypes("image/x-icon ico");
		mime.addMimeTypes("audio/amr amr");
		mime.addMimeTypes("audio/basic au");
		mime.addMimeTypes("audio/x-ms-wma wma");
		mime.addMimeTypes("audio/midi midi mid");
		mime.addMimeTypes("audio/mp3 mp3");
		mime.addMimeTypes("audio/wav wav");
		mime.addMimeTypes("video/3gpp 3gp");
		mime.addMimeTypes("video/mpeg mpeg");
		mime.addMimeTypes("video/mp4 mp4");
		mime.addMimeTypes("video/ogg ogg");
		mime.addMimeTypes("video/webm webm");
		mime.addMimeTypes("video/vnd.rn-realvideo rv");
		mime.addMimeTypes("video/quicktime qt mov moov");
		mime.addMimeTypes("video/mpeg mpeg mpg mpe mpv vbs mpegv");
		mime.addMimeTypes("video/msvideo avi");
	}
	
	/** 根据文件获取Mime类型 */
	protected static String getMimetype(File file)
	{
		// The map is a shared static object, so lookups from concurrent requests run one at a time
		// under its lock.
		synchronized(mime){
			return mime.getContentType(file);
		}
	}
	
	public ServletDownloadSolver(RC res){
		super(res);
	}

	@Override
	public void doInit() throws ServletException
	{
		// super.doInit is not called; Content-Type is set later in doDownload from the file's MIME
		// type instead.
		this.setRequestCharacterEncoding();
		this.setResponseCache();
	}
	
	@Override
	public void doSolve() throws ServletException
	{
		try {
			doDownload(getFile());
		}catch(IOException ex){
			throw new ServletException(ex);
		}
	}
	/** 获取要下载的文件对象 */
	protected abstract File getFile() throws ServletException;
	
	/** 执行下载，支持Range分段请求 */
	private void doDownload(File file) throws IOException
	{
		// The span is inclusive: a 1000-byte file gives since=0 and until=999; an empty file gives
		// until=-1, and so a content length of 0.
		long since = 0,until=file.length()-1;
		boolean partial=false;
		String range = getRes().getRequest().getHeader("range");
		if(range!=null){
			int eq=range.indexOf('=');
			if(eq>=0){
				// split drops trailing empty strings: "bytes=200-" gives ["200"] (200-999), while
				// "bytes=-100" gives ["", "100"].
				String[] rs=range.substring(eq+1).split("-");
				long s=rs.length>0?ToolStr.parseLong(rs[0],since):since;
				long u=rs.length>1?ToolStr.parseLong(rs[1],until):until;
				// Suffix form, traced: with length 1000, "-100" gives s = max(1000-100, 0) = 900
				// and u = 999; asking for more bytes than exist starts at 0.
				if(rs.length>1&&rs[0].isEmpty()){ // bytes=-N：最后 N 个字节
					s=Math.max(until+1-ToolStr.parseLong(rs[1],0),0);
					u=until;
				}
				// An end past the file is capped, so "bytes=0-5000" on 1000 bytes sends 0-999 as a
				// 206.
				if(u>until){
					u=until;
				}
				// A negative start or a start after the end leaves partial false, and the whole
				// file is sent with 200.
				if(s>=0&&s<=u){
					since=s;
					until=u;
					partial=true;
				}
			}
		}
		if(partial){
			getRes().getResponse().setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
		}else{
			getRes().getResponse().setStatus(HttpServletResponse.SC_OK);
		}
        
		String contentType=getMimetype(file);
		contentType=contentType==null?"application/octet-stream":contentType;
		getRes().getResponse().setHeader("Content-Type",contentType);
        getRes().getResponse().setContentType(contentType);
		if(this.hasAttachment()){
			String newName=this.getRename();
			newName=newName==null?file.getName():newName;
			// The name is encoded in the framework charset and the bytes are read back as
			// ISO-8859-1, so the header carries those raw bytes.
			getRes().getResponse().setHeader("Content-Disposition","attachment; filename=\""+new String(newName.getBytes(ConstFramework.getCharset()),"ISO8859_1")+"\""); // 下载提示
		}
		getRes().getResponse().setHeader("Accept-Ranges","bytes");
		// Content-Range is sent even for a 200 response, then describing the full span 0 to
		// length-1.
		getRes().getResponse().setHeader("Content-Range","bytes "+since+"-"+until+"/"+file.length());
		long contentLength=until-since+1;
		getRes().getResponse().setHeader("Content-Length",""+contentLength);
		// Content-Length is also sent as a header string, so files over 2 GB still get a length
		// when setContentLength cannot take the value.
		if(contentLength<=Integer.MAX_VALUE){
			getRes().getResponse().setContentLength((int)contentLength);
		}
		BufferedInputStream is=new BufferedInputStream(new FileInputStream(file));
		try{
			BufferedOutputStream os=new BufferedOutputStream(getRes().getResponse().getOutputStream());
            try{
				if(since>0){
					is.skip(since);
				}
				byte[] buf=new byte[BUFF_SIZE];
				long left=contentLength;
				int len;
				while((len=is.read(buf))>0){
					left-=len;
					// The last read may overshoot: with 500 bytes wanted and a 4096-byte read,
					// left becomes -3596, and len+left = 500 bytes are written.
					if(left<=0){
						os.write(buf,0,(int)(len+left)); break;
					}
					os.write(buf,0,len);
				}
            }finally{
				os.flush();
                os.close();
            }
		}finally{
            is.close();
			// flushBuffer runs after both streams are closed, including when the copy fails.
			getRes().getResponse().flushBuffer();
        }
	}
	
	/** 下载提示时使用的文件名，返回空则使用原文件名 */
	protected String getRename(){
		// Returning null keeps the file's own name in Content-Disposition.
		return null;
	}
	/** 是否需要下载提示 */
	protected boolean hasAttachment(){
		// Returns false by default, so no Content-Disposition header is sent unless a subclass
		// overrides this.
		return false;
	}
}
