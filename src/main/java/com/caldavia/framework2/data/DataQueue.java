package com.caldavia.framework2.data;

import java.util.LinkedList;

public class DataQueue<Obj> {

    public static final int NO_LIMIT = -1;

    protected final LinkedList<Obj> queue;

    public int sizeLimit = NO_LIMIT;

    public DataQueue() {
        queue = new LinkedList<>();
    }

    public DataQueue(Obj[] data) {
        queue = new LinkedList<>();
        initData(data);
    }

    public DataQueue(int sizeLimit) {
        queue = new LinkedList<>();
        this.sizeLimit = sizeLimit;
    }

    public DataQueue(Obj[] data, int sizeLimit) {
        queue = new LinkedList<>();
        this.sizeLimit = sizeLimit;
        initData(data);
    }

    // 参数: Obj[] data
    // 功能: 初始化Queue数据
    // 说明: 无
    // 返回: 是否初始化成功,成功: true,失败: false
    private boolean initData(Obj[] data) {
        if (queue.size() > 0) {
            queue.clear();
        }
        if (data != null) {
            for (Obj datum : data) {
                if (!push(datum)) {
                    return false;
                }
            }
        }
        return true;
    }

    // 参数: 无
    // 功能: 判断Queue是否为空
    // 说明:
    // 返回: 是空,为空: 返回true,不为空: 返回false
    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    // 参数: Obj object
    // 功能: 判断Queue是否含有Obj
    // 说明:
    // 返回: 包含Obj,包含: true,不包含: false
    public boolean contains(Obj object) {
        synchronized (queue) {
            return queue.contains(object);
        }
    }

    // 参数: Obj object
    // 功能: Queue返回Obj对应的偏移值
    // 说明:
    // 返回: 偏移值,找到: 偏移值,没找到: -1
    public int indexOf(Obj object) {
        synchronized (queue) {
            return queue.indexOf(object);
        }
    }

    // 参数: Obj object
    // 功能: Queue压栈
    // 说明:
    // 返回: 是否成功,成功: true,失败: false
    public boolean push(Obj object) {
        if (object == null) {
            return false;
        }
        synchronized (queue) {
            if (sizeLimit == NO_LIMIT || queue.size() < sizeLimit) {
                return queue.add(object);
            } else {
                return false;
            }
        }
    }

    // 参数: 无
    // 功能: Queue弹栈
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj pop() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.remove();
            }
            return null;
        }
    }

    // 参数: 无
    // 功能: 返回Queue的深度
    // 说明:
    // 返回: 深度
    public int size() {
        synchronized (queue) {
            return queue.size();
        }
    }

    // 参数: 无
    // 功能: 返回头部Obj
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj getFirst() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.getFirst();
            }
            return null;
        }
    }

    // 参数: 无
    // 功能: 返回尾部Obj
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj getLast() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.getLast();
            }
            return null;
        }
    }

    // 参数: int index
    // 功能: 返回index处的Obj
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj get(int index) {
        synchronized (queue) {
            if (index >= 0 && index < queue.size()) {
                return queue.get(index);
            }
            return null;
        }
    }

    // 参数: Obj[] data
    // 功能: 初始化Queue数据
    // 说明: 无
    // 返回: 是否初始化成功,成功: true,失败: false
    public boolean init(Obj[] data) {
        synchronized (queue) {
            return initData(data);
        }
    }

}
