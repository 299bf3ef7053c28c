/*
 * Handles an Ajax DOM request by turning the path info into a class name and creating that class
 * as an AjaxDomBase. It then runs the object's doInit, getDom and doDispose in that order and
 * prints the result as plain text. If building or rendering throws an AjaxDomException, the text
 * in its dom field is printed instead. Subclasses decide which class a name resolves to through
 * forName.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.ajax.AjaxDomBase;
import com.caldavia.framework2.ajax.AjaxDomException;
import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolClass;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * Ajax DOM渲染服务
 */
public abstract class ServletAjaxDomSolver<RC extends ResServlet> extends ServletSolver<RC>
{
	/** 默认DOM请求路径 */
	public final static String DEFAULT_URL="/dom";
	/** 路径匹配模式 */
	public final static String URL_PATTERN="/*";
	
	/** 调试时延时 */
	public final static long DEBUG_DELAY=1500l;
	
	public ServletAjaxDomSolver(RC res){
		super(res);
	}

	@Override
	protected void setResponseContentType()
	{
		this.getRes().getResponse().setHeader("Content-Type","text/plain");
		this.getRes().getResponse().setContentType("text/plain;charset="+this.getRes().getCharset());
	}
	
	@Override
	public void doSolve() throws ServletException
	{
		// In debug mode each request waits DEBUG_DELAY, which is 1.5 seconds, before any output,
		// and an interrupt during the wait is only logged.
		if(ConstFramework.getDebug()){
			try {
				Thread.sleep(DEBUG_DELAY);
			}catch(InterruptedException ex){
				Logger.getLogger(ServletAjaxDomSolver.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		PrintWriter out=this.getRes().getWriter();
        try{
			AjaxDomBase ajax=build(this.getRes().getPathInfo());
			// The resource has to be attached before doInit, and doDispose runs only when getDom
			// returns without throwing.
			ajax.setRes(this.getRes());
			ajax.doInit();
			String outStr=ajax.getDom();
			ajax.doDispose();
			out.print(outStr);
		}catch(AjaxDomException ex){
			out.print(ex.dom);
		}finally{
            // The writer is closed both after normal output and after the exception's dom text has
            // been printed.
            out.close();
        }
	}
	
	private AjaxDomBase build(String pathInfo) throws AjaxDomException
	{
		try{
			String ajaxName=null;
			if(pathInfo==null||!pathInfo.startsWith("/")){
				throw new AjaxDomException("ajax name path missing");
			}else{
				// For example, the path info "/user/List" becomes the name "user.List".
				ajaxName=pathInfo.substring(1).replace('/','.');
			}
			Class<?> ajaxClass=forName(ajaxName);
			if(ajaxClass==null||!ToolClass.baseOfClass(ajaxClass,AjaxDomBase.class)){
				throw new AjaxDomException("ajax name not accept");
			}
			return (AjaxDomBase)ajaxClass.newInstance();
		}catch(AjaxDomException ex){
			throw ex;
		}catch(Exception ex){
			throw new AjaxDomException(ex.getMessage());
		}
	}
	
	/** 根据命令名称查找Class对象 */
	protected abstract Class<?> forName(String className) throws ClassNotFoundException;
}
