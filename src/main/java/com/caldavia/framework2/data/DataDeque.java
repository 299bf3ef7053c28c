package com.caldavia.framework2.data;

/**
 * 数据队列，并支持首尾操作，
 * remark：此队列支持FIFO和FILO存取模式，将同步队列中的数据，限制队列长度、提供边界顺序的操作方法；
 * 线程安全
 * 
 *
 * @param <Obj> 数据队列类型
 */
public class DataDeque<Obj> extends DataQueue<Obj> {
	
	/**
	 * 构造函数
	 */
	public DataDeque() {
		super();
	}

	/**
	 * 构造函数
	 * @param data 数据集
	 */
	public DataDeque(Obj[] data) {
		super(data);
	}

	/**
	 * 构造函数
	 * @param sizeLimit 队列长度，-1表示无限
	 */
	public DataDeque(int sizeLimit) {
		super(sizeLimit);
	}

	/**
	 * 构造函数
	 * @param data 数据集
	 * @param sizeLimit 队列长度，-1表示无限
	 */
	public DataDeque(Obj[] data, int sizeLimit) {
		super(data, sizeLimit);
	}

	/**
	 * 将指定元素插入此队列的前端（如果立即可行且不会违反容量限制）
	 * @param object 入队数据对象
	 * @return true成功，false已满或对象为空
	 */
	public boolean pushFirst(Obj object) {
		// Nulls are refused, so a null from popFirst or popLast always means the queue was empty.
		if (object == null) return false;
		synchronized (queue) {
			// The size check and the insert share one lock, so concurrent pushes cannot exceed the
			// limit.
			if (sizeLimit != NO_LIMIT && queue.size() >= sizeLimit) return false;
			queue.addFirst(object);
		}
		return true;
	}

	/**
	 * 获取并移除此队列的第一个元素；
	 * 将第一个元素出队，若队列为空返回null
	 * @return 首端出队对象，null为空队
	 */
	public Obj popFirst() {
		synchronized (queue) {
			// An empty queue returns null instead of throwing.
			return queue.isEmpty() ? null : queue.removeFirst();
		}
	}

	/**
	 * 将指定元素插入此队列的末尾（如果立即可行且不会违反容量限制）
	 * @param object 入队数据对象
	 * @return true成功，false已满或对象为空
	 */
	public boolean pushLast(Obj object) {
		if (object == null) return false;
		synchronized (queue) {
			if (sizeLimit != NO_LIMIT && queue.size() >= sizeLimit) return false;
			queue.addLast(object);
		}
		return true;
	}

	/**
	 * 获取并移除此队列的最后一个元素；
	 * 将最后一个元素出队，若队列为空返回null
	 * @return 末端出队对象，null为空队
	 */
	public Obj popLast() {
		synchronized (queue) {
			return queue.isEmpty() ? null : queue.removeLast();
		}
	}

}
