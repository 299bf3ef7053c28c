/*
 * Sends the LangMap of a LangPack chosen by the subclass to the browser as a JavaScript file that
 * assigns the JSON to window.langPack. getSolver returns an anonymous ServletSolver that sets a
 * text/javascript content type in the resource charset and writes this single statement. It takes
 * its cache time from getJsCacheTime, so subclasses tune caching by overriding that method.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.lang.LangMap;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.resource.ResServlet;

import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 *  语言文件Json化Js发送基类
 * 
 */
public abstract class ServletLangJsBase<RC extends ResServlet> extends ServletBase<RC>
{
	/** 默认语言定义JS地址 */
	public static final String DEFAULT_URL="/js/lang.js";
	/** JS中语言包变量名 */
	private static final String VAR_LANG_PACK="langPack";
	
	/** 一个月 */
	protected static final long CACHE_MONTH=60l*60l*24l*30l*1000l;
	/** 一周 */
	protected static final long CACHE_WEEK=60l*60l*24l*7l*1000l;
	/** 一天 */
	protected static final long CACHE_DAY=60l*60l*24l*1000l;
	/** 不缓存 */
	protected static final long CACHE_NONE=-1l;
	
	@Override
	protected ServletSolver getSolver(RC res){
		return new ServletSolver<ResServlet>(res){
			@Override
			protected void setResponseContentType()
			{
				this.getRes().getResponse().setHeader("Content-Type","text/javascript");
				this.getRes().getResponse().setContentType("text/javascript;charset="+this.getRes().getCharset());
			}
			@Override
			public void doSolve() throws ServletException
			{
				LangMap map=getRes().getLangMap(ServletLangJsBase.this.getLangPack());
				String jsonStr=map.json().toString();
				PrintWriter out=this.getRes().getWriter();
				try{
					// The output has the form window.langPack={...}; so a page that loads this
					// script gets the language pack as a global.
					out.print("window."+VAR_LANG_PACK+"="+jsonStr+";");
				}finally{
					out.close();
				}
			}

			@Override
			protected long getCacheTime()
			{
				return ServletLangJsBase.this.getJsCacheTime();
			}
		};
	}

	protected abstract LangPack getLangPack();
	
	/** 设置JS缓存 */
	protected long getJsCacheTime(){
		return CACHE_WEEK;
	}
}
