/*
 * Renders a page that the subclass chooses through getPage. The page gets the resource, is
 * initialised, prints itself to the response writer and is disposed, and the writer is closed
 * afterwards. When getPage returns null, the response becomes a 404 instead.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面控制渲染服务
 */
public abstract class ServletPageSolver<RC extends ResServlet> extends ServletSolver<RC>
{
	public ServletPageSolver(RC res){
		super(res);
	}
	
	@Override
	public void doSolve() throws ServletException
	{
		PageBase page=getPage();
		if(page!=null){
			PrintWriter out=this.getRes().getWriter();
			try{
				page.setRes(getRes());
				page.doInit();
				page.printPage(out);
				page.doDispose();
			}finally{
				// The writer is closed even when printPage throws, but doDispose is skipped in
				// that case.
				out.close();
			}
		}else{
			try {
				getRes().getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			}catch(IOException ex){
				// If sending the 404 fails, the error is only logged and doSolve returns normally.
				Logger.getLogger(ServletPageSolver.class.getName()).log(Level.SEVERE,null,ex);
			}
		}
	}
	
	// 抽象方法
	/** 获取页面对象 */
	protected abstract PageBase getPage();
}
