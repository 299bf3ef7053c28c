package com.caldavia.framework2.daemon;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务服务池管理，
 * 注意！只能管理使用【定时任务】作为调度策略的任务
 * 
 */
public class DaemonPool {

	/**
	 * 服务池，
	 * remark：用于记录任务服务实现
	 */
	private static final HashMap<String, DaemonBase> pool = new HashMap<String, DaemonBase>();

	/**
	 * 调度定时器，null表示未启动
	 */
	private static Timer timer = null;

	/**
	 * 上次调度时间及调度间隔（精度）
	 */
	private static long lastTime = System.currentTimeMillis();
	private static long TIMER_TIME = 1000 * 60;

	/**
	 * 判断是否存在服务
	 * @param name 服务名（任务标识）
	 * @return true存在，false否
	 */
	public static boolean has(String name) {
		synchronized (pool) {
			return pool.containsKey(name);
		}
	}

	/**
	 * 加入服务
	 * @param name 服务名（任务标识）
	 * @param task 任务服务实现对象
	 * @return 原有同名任务对象，无则null
	 */
	public static DaemonBase add(String name, DaemonBase task) {
		return add(name, task, false);
	}

	/**
	 * 加入服务
	 * @param name 服务名（任务标识）
	 * @param task 任务服务实现对象
	 * @param autoStart 定时器未启动时是否自动启动
	 * @return 原有同名任务对象，无则null
	 */
	public static DaemonBase add(String name, DaemonBase task, boolean autoStart) {
		synchronized (DaemonPool.class) {
			if (autoStart && timer == null) {
				start(true);
			}
		}
		synchronized (pool) {
			return pool.put(name, task);
		}
	}

	/**
	 * 移除服务
	 * @param name 服务名（任务标识）
	 * @return 移除任务对象
	 */
	public static DaemonBase remove(String name) {
		synchronized (pool) {
			return pool.remove(name);
		}
	}

	/**
	 * 获取服务
	 * @param name 服务名（任务标识）
	 * @return 任务服务实现对象
	 */
	public static DaemonBase get(String name) {
		synchronized (pool) {
			return pool.get(name);
		}
	}

	/**
	 * 启动服务，
	 * remark：规定时间间隔，判断是否需要执行相应任务，每个任务是否执行由各自任务的onSchedule方法确定，各方法可自定义；
	 * 每次开启前都会自动关闭上一次进程
	 * @param daemon 是否守护线程方式运行
	 */
	public static synchronized void start(boolean daemon) {
		// Cancelling any previous timer keeps a single timer ticking.
		stop();
		timer = new Timer(daemon);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		lastTime = c.getTimeInMillis();
		// The first tick falls on the next whole minute: starting at 10:15:42 sets lastTime to
		// 10:15:00 and the first run to 10:16:00.
		timer.scheduleAtFixedRate(getNewTask(), new Date(lastTime + TIMER_TIME), TIMER_TIME);
	}

	/**
	 * 停止服务，
	 * remark：每次开启前都会自动调用该关闭一次进程
	 */
	public static synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/*任务启动方法*/

	/**
	 * 构建每次执行的任务实现
	 * @return 任务实现
	 */
	private static TimerTask getNewTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// lastTime advances by a fixed step instead of reading the clock, so onSchedule
				// always sees whole-minute stamps even when a tick runs late.
				lastTime += TIMER_TIME;

				/*遍历当前以启动的服务，并判断是否要继续执行*/
				synchronized (pool) {
					Iterator<String> si = pool.keySet().iterator();
					while (si.hasNext()) {
						String name = si.next();
						DaemonBase task = pool.get(name);
						if (task == null) continue;

						/*如果服务超时，则结束服务*/
						if (task.getTimeout()) {
							if (task.getRunning()) task.cancelTask();
							// Removing through the iterator avoids a
							// ConcurrentModificationException while the pool is being walked.
							si.remove();
							continue;
						}

						/*根据任务是否可执行，刷新执行状态*/
						/*remark：当前服务执行没结束就忽略*/
						if (!task.getRunning()
								&& task.onSchedule(lastTime)) {
							// Each due task gets its own thread, so a long task never delays the
							// timer; the running check skips a task still busy from an earlier
							// minute.
							new Thread(task).start();
						}
					}
				}
			}
		};
	}

}
