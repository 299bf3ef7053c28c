/*
 * Base servlet that sends GET and POST to one request pipeline: build the resource wrapper, ask
 * the subclass for a solver, then run doInit, doSolve and doDispose on it. When isAsync returns
 * true, the same sequence runs on a thread taken from the container's AsyncContext. In both modes
 * disposeRes runs after every attempt. A ServletException from the solver steps goes to
 * doException, and doDispose is then skipped.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  请求处理基类
 * 
 */
public abstract class ServletBase<RC extends ResServlet> extends HttpServlet
{
	/** Servlet资源封装 */
	protected abstract RC createRes(HttpServletRequest request,HttpServletResponse response);
	/** 获取请求处理对象 */
	protected abstract ServletSolver getSolver(RC res);
	
	/** 执行事件处理 */
	protected void processRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
		if(this.isAsync()){
			// This request attribute is set before the support check, so a Tomcat container treats
			// the request as allowing async.
			request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED",true);
			// Async handling starts only if the request supports it and is not already in async
			// mode.
			if(request.isAsyncSupported()&&!request.isAsyncStarted()){
				AsyncContext ac = request.startAsync(request,response);
				// Default timeout is 300000 ms, that is five minutes, unless getAsyncTimeout is
				// overridden.
				ac.setTimeout(getAsyncTimeout());
				ac.start(new AsyncRunnable(ac));
			}
		}else{
			RC res=this.createRes(request,response);
			try{
				ServletSolver solver=this.getSolver(res);
				if(solver!=null){
					try {
						solver.doInit();
						solver.doSolve();
						solver.doDispose();
					}catch(ServletException ex){
						// Reached when doInit, doSolve or doDispose throws; any steps after the
						// one that failed are not run.
						solver.doException(ex);
					}
				}
			}finally{
				// The resource is released even when getSolver returns null or doException throws.
				res.disposeRes();
			}
		}
	}
	/** 是否为异步模式 */
	public boolean isAsync()
	{
		return false;
	}
	/** 异步模式超时时间 */
	public long getAsyncTimeout()
	{
		return 300000l;
	}
	
	@Override
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
	{
		this.processRequest(request,response);
	}
	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
	{
		this.processRequest(request,response);
	}

	/** 异步处理线程类 */
	private class AsyncRunnable implements Runnable
	{
		protected AsyncContext ac;
		public AsyncRunnable(AsyncContext ac){
			this.ac=ac;
		}
		@Override
		public void run()
		{
			RC res=createRes((HttpServletRequest)ac.getRequest(),(HttpServletResponse)ac.getResponse());
			try {
				ServletSolver solver=getSolver(res);
				if(solver!=null){
					try {
						solver.doInit();
						solver.doSolve();
						solver.doDispose();
					}catch(ServletException ex){
						solver.doException(ex);
					}
				}
			}catch(ServletException ex){
				// A ServletException from getSolver or doException cannot leave run(), so it is
				// logged here.
				Logger.getLogger(AsyncRunnable.class.getName()).log(Level.SEVERE,null,ex);
			}finally{
				res.disposeRes();
				// complete() ends the async cycle; it follows disposeRes so the response is
				// finished only after the resource is released.
				ac.complete();
			}
		}
	}
}
