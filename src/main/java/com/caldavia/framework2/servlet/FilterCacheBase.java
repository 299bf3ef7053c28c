/*
 * A servlet filter that puts HTTP caching headers on each response and then passes the request
 * down the chain. The cache lifetime comes from getCacheTime, which subclasses override to pick a
 * period in milliseconds. A result of zero or less switches the response to no-cache.
 */
package com.caldavia.framework2.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 *  页面缓存过滤器基类
 * 
 */
public abstract class FilterCacheBase implements Filter
{
	/** 一个月 */
	protected static final long CACHE_MONTH=60l*60l*24l*30l*1000l;
	/** 一周 */
	protected static final long CACHE_WEEK=60l*60l*24l*7l*1000l;
	/** 一天 */
	protected static final long CACHE_DAY=60l*60l*24l*1000l;
	/** 不缓存 */
	protected static final long CACHE_NONE=-1l;
	
	/** 处理过滤请求，对指定的资源适用指定的缓存时间 */
	@Override
	public void doFilter(ServletRequest request,ServletResponse response,FilterChain chain) throws IOException,ServletException
	{
		long ct=this.getCacheTime();
		HttpServletResponse resp=(HttpServletResponse)response;
		// Zero counts the same as CACHE_NONE, so any non-positive value turns caching off instead
		// of sending max-age=0.
		if(ct<=0l){
			resp.setHeader("Cache-Control","no-cache");
			resp.setHeader("Pragma","no-cache");
			resp.setDateHeader("Expires",0l);
		}else{
			long now=System.currentTimeMillis();
			// ct is in milliseconds but max-age takes seconds, so CACHE_WEEK, which is 604800000,
			// becomes max-age=604800.
			resp.addHeader("Cache-Control","max-age="+ct/1000l);
			resp.setDateHeader("Last-Modified",now);
			resp.setDateHeader("Expires",now+ct);
		}
		// The headers are set before the chain runs because they can no longer be changed once
		// downstream output commits the response.
		chain.doFilter(request,response);
	}
	/** 设置常规缓存时间 */
	protected long getCacheTime()
	{
		return CACHE_WEEK;
	}
	@Override
	public void init(FilterConfig fc) throws ServletException
	{
	}
	@Override
	public void destroy()
	{
	}
}
