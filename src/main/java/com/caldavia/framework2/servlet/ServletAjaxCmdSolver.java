/*
 * Serves JSON commands: the request path after the servlet mapping picks a command class, which is
 * found through the subclass's forName, created, run and written back as text. doSolve drives the
 * flow: optional debug delay, build, then setRes, doInit, adding the code, converting to a string,
 * doDispose and printing. Any AjaxCmdException from building or running the command becomes a JSON
 * object holding code and msg instead.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.ajax.AjaxCmdBase;
import com.caldavia.framework2.ajax.AjaxCmdException;
import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolClass;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * Json命令处理服务
 */
public abstract class ServletAjaxCmdSolver<RC extends ResServlet> extends ServletSolver<RC>
{
	/** 默认命令请求路径 */
	public final static String DEFAULT_URL="/cmd";
	/** 监听请求地址 */
	public final static String LISTEN_URL="/listen";
	/** API请求地址 */
	public final static String API_URL="/api";
	/** 路径匹配模式 */
	public final static String URL_PATTERN="/*";
	
	/** 调试时延时 */
	public final static long DEBUG_DELAY=1500l;
	
	public ServletAjaxCmdSolver(RC res){
		super(res);
	}

	@Override
	protected void setResponseContentType()
	{
		// Content-Type is set as a raw header and then again through setContentType so the charset
		// from the resource is included.
		this.getRes().getResponse().setHeader("Content-Type","text/plain");
		this.getRes().getResponse().setContentType("text/plain;charset="+this.getRes().getCharset());
	}
	
	@Override
	public void doSolve() throws ServletException
	{
		// In debug mode each command is held back by DEBUG_DELAY (1500 ms) before it runs; an
		// interrupt is only logged, and the command still runs.
		if(ConstFramework.getDebug()){
			try {
				Thread.sleep(DEBUG_DELAY);
			} catch (InterruptedException ex) {
				Logger.getLogger(ServletAjaxCmdSolver.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		PrintWriter out=this.getRes().getWriter();
        try{
			AjaxCmdBase ajax=build(this.getRes().getPathInfo());
			ajax.setRes(this.getRes());
			ajax.doInit();
			// The result string is built before doDispose, so the command's output is captured
			// while its resources are still open; the "code" field is added last and overwrites
			// any earlier "code" value.
			String outStr=ajax.put("code",ajax.getCode()).toString();
			ajax.doDispose();
			out.print(outStr);
		}catch(AjaxCmdException ex){
			JSONObject error=new JSONObject();
			error.put("code",ex.code);
			error.put("msg",ex.msg);
			out.print(error.toString());
		}finally{
            // The writer is closed on both the success path and the error path; exceptions other
            // than AjaxCmdException still pass through this finally.
            out.close();
        }
	}
	
	private AjaxCmdBase build(String pathInfo) throws AjaxCmdException
	{
		try{
			String ajaxName=null;
			// For example, "/user/login" becomes "user.login"; a null path or one not starting
			// with "/" is rejected before any class lookup.
			if(pathInfo==null||!pathInfo.startsWith("/")){
				throw new AjaxCmdException(AjaxCmdBase.CODE_FAILED,"ajax name path missing");
			}else{
				ajaxName=pathInfo.substring(1).replace('/','.');
			}
			Class<?> ajaxClass=forName(ajaxName);
			// A null result or a class not derived from AjaxCmdBase is refused, so only command
			// types can be created from a request path.
			if(ajaxClass==null||!ToolClass.baseOfClass(ajaxClass,AjaxCmdBase.class)){
				throw new AjaxCmdException(AjaxCmdBase.CODE_FAILED,"ajax name not accept");
			}
			// The command class needs a public no-argument constructor; any failure here is caught
			// below and reported as CODE_FAILED with the exception's message.
			return (AjaxCmdBase)ajaxClass.newInstance();
		}catch(AjaxCmdException ex){
			throw ex;
		}catch(Exception ex){
			throw new AjaxCmdException(AjaxCmdBase.CODE_FAILED,ex.getMessage());
		}
	}
	
	/** 根据命令名称查找Class对象 */
	protected abstract Class<?> forName(String className) throws ClassNotFoundException;
}
