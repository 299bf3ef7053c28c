package com.caldavia.framework2.daemon;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台执行任务基类
 * 定时规则类似crontab（即“分 时 日 月 周”），以空白分隔，支持“*”、“a-b”、“a,b,c”和单个数字
 * 
 */
public abstract class DaemonBase implements Runnable {

	private AtomicBoolean running;					// 是否正在运行，保证只能运行一个
	private AtomicBoolean canceled;					// 是否要求取消执行

	/*定时任务要素*/

	private boolean scheduleDaemon = false;			// 是否定时任务
	private int[] min = null;						// 分钟设置
	private int[] hour = null;						// 小时设置
	private int[] dayOfMonth = null;				// 天设置
	private int[] month = null;						// 月设置
	private int[] dayOfWeek = null;					// 周设置

	/**
	 * 构造函数
	 * 【注意】：仅执行本构造函数，不使用DaemonPool方式执行后台任务
	 */
	public DaemonBase() {
		running = new AtomicBoolean(false);
		canceled = new AtomicBoolean(false);
	}

	/**
	 * 构造函数
	 * @param crontab 定时规则（分 时 日 月 周），缺少的字段不限制
	 */
	public DaemonBase(String crontab) {
		running = new AtomicBoolean(false);
		canceled = new AtomicBoolean(false);

		scheduleDaemon = true;
		crontab = crontab == null ? "" : crontab.trim();
		// A null or blank rule yields no fields, so every field stays null and the task matches
		// every minute; "0 3" restricts only minute 0 and hour 3.
		String[] crons = crontab.isEmpty() ? new String[0] : crontab.split("\\s+");
		if (crons.length > 0) min			= parse(crons[0], 0,59);
		if (crons.length > 1) hour			= parse(crons[1], 0,23);
		if (crons.length > 2) dayOfMonth	= parse(crons[2], 1,31);
		if (crons.length > 3) month			= parse(crons[3], 1,12);
		if (crons.length > 4) dayOfWeek		= parse(crons[4],0,6);
	}

	/**
	 * 线程运行
	 */
	@Override
	public void run() {
		/*同一时间仅运行一次*/
		if (!running.compareAndSet(false, true)) return;
		try {
			// Clearing before and after the task means a cancel request only affects the run
			// during which it was made.
			canceled.set(false);	// 任务前清除取消设置
			doTask();				// 运行任务
		} finally {
			canceled.set(false);	// 任务后清除取消设置
			running.set(false);		// 释放任务锁
		}
	}
	
	/**
	 * 判断是否正在运行
	 * @return 是否正在运行
	 */
	public boolean getRunning() {
		return running.get();
	}

	/**
	 * 判断是否要求取消本次任务
	 * @return 是否要求取消
	 */
	public boolean getCanceled() {
		return canceled.get();
	}

	/**
	 * 任务实现方法（这里写入需要服务执行的业务）
	 */
	protected abstract void doTask();

	/**
	 * 要求任务取消
	 */
	public void cancelTask() {
		// A request made while idle is ignored.
		if (getRunning()) canceled.set(true);
	}

	/**
	 * 判断是否超时（超时后定时任务将从服务中移除）
	 * @return 是否超时
	 */
	public boolean getTimeout() {
		return false;
	}

	/*定时任务方法*/

	/**
	 * 判断指定时间是否符合定时规则
	 * @param timeStamp 定时调度的需要判断的时间戳（毫秒）
	 * @return 是否符合定时规则，非定时任务始终为false
	 */
	public boolean onSchedule(long timeStamp) {
		if (!scheduleDaemon) return false;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeStamp);
		if (!match(min, c.get(Calendar.MINUTE))) return false;
		if (!match(hour, c.get(Calendar.HOUR_OF_DAY))) return false;
		if (!match(dayOfMonth, c.get(Calendar.DAY_OF_MONTH))) return false;
		// Calendar months start at 0, so add 1 to compare against the 1-12 range of the fourth
		// field.
		if (!match(month, c.get(Calendar.MONTH) + 1)) return false;
		// Calendar counts Sunday as 1, so subtracting 1 maps Sunday to 0 and Saturday to 6,
		// matching the 0-6 range of the fifth field.
		if (!match(dayOfWeek, c.get(Calendar.DAY_OF_WEEK) - 1)) return false;
		return true;
	}

	/**
	 * 判断当前调度是否在执行条件内
	 * @param set 允许的取值，null表示不限制
	 * @param val 当前值
	 * @return 是否匹配
	 */
	private static boolean match(int[] set, int val) {
		// A null set matches any value; the loop stops at the first equal entry.
		boolean match = (set == null);
		for (int i = 0; !match && i < set.length; i++) {
			match = (set[i] == val);
		}
		return match;
	}

	/**
	 * 解析执行时间
	 * @param s 单个字段的规则
	 * @param min 字段最小值
	 * @param max 字段最大值
	 * @return 允许的取值，null表示不限制
	 */
	private static int[] parse(String s, int min, int max) {
		int idx = 0;
		String t1, t2;
		// number "-" number
		if ((idx = s.indexOf('-')) >= 0) {
			t1 = s.substring(0, idx);
			t2 = s.substring(idx + 1);
			int from = parseInt(t1, min);
			// An end that is missing or not a number falls back to the field limit, so "-5" on
			// minutes gives 0..5.
			int to = parseInt(t2, max);
			if (from > to) return null;
			int[] set = new int[to - from + 1];
			for (int i = from; i <= to; i++) {
				set[i - from] = i;
			}
			return set;
		}
		// number {"," number}
		if (s.indexOf(',') >= 0) {
			String[] t = s.split(",");
			int[] set = new int[t.length];
			for (int i = 0; i < t.length; i++) {
				// An item that is not a number becomes the field minimum.
				set[i] = parseInt(t[i], min);
			}
			return set;
		}
		// "*"
		if ("*".equals(s)) {
			return null;
		}
		// number
		return new int[] { parseInt(s, min) };
	}

	/**
	 * 转换数字
	 * @param num 数字字符串
	 * @param defVal 转换失败时的默认值
	 * @return 转换结果
	 */
	private static int parseInt(String num, int defVal) {
		try {
			// Any failure, including null or an empty string, returns the default.
			return Integer.parseInt(num);
		} catch (Exception ex) {
			return defVal;
		}
	}

}
