package com.caldavia.framework2.data;

import java.util.ArrayList;

public class DataStack<Obj> {

    public static final int NO_LIMIT = -1;

    protected final ArrayList<Obj> stack;

    public int sizeLimit = NO_LIMIT;

    public DataStack() {
        stack = new ArrayList<>();
    }

    public DataStack(Obj[] data) {
        stack = new ArrayList<>();
        initData(data);
    }

    public DataStack(int sizeLimit) {
        stack = new ArrayList<>();
        this.sizeLimit = sizeLimit;
    }

    public DataStack(Obj[] data, int sizeLimit) {
        stack = new ArrayList<>();
        this.sizeLimit = sizeLimit;
        initData(data);
    }

    // 参数: Obj[] data
    // 功能: 初始化栈数据
    // 说明: 初始化前,会清空原数据
    // 返回: 是否成功,成功: true,失败: false
    private boolean initData(Obj[] data) {
        if (stack.size() > 0) {
            stack.clear();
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
    // 功能: 判断Stack是否为空
    // 说明:
    // 返回: 是空,为空: 返回true,不为空: 返回false
    public boolean isEmpty() {
        synchronized (stack) {
            return stack.isEmpty();
        }
    }

    // 参数: Obj object
    // 功能: 判断Stack是否含有Obj
    // 说明:
    // 返回: 包含Obj,包含: true,不包含: false
    public boolean contains(Obj object) {
        synchronized (stack) {
            return stack.contains(object);
        }
    }

    // 参数: Obj object
    // 功能: Stack返回Obj对应的偏移值
    // 说明:
    // 返回: 偏移值,找到: 偏移值,没找到: -1
    public int indexOf(Obj object) {
        synchronized (stack) {
            return stack.indexOf(object);
        }
    }

    // 参数: Obj object
    // 功能: 压栈
    // 说明:
    // 返回: 是否成功,成功: true,失败: false
    public boolean push(Obj object) {
        if (object == null) {
            return false;
        }
        synchronized (stack) {
            if (sizeLimit == NO_LIMIT || stack.size() < sizeLimit) {
                return stack.add(object);
            } else {
                return false;
            }
        }
    }

    // 参数: 无
    // 功能: 弹栈
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj pop() {
        synchronized (stack) {
            if (stack.size() > 0) {
                return stack.remove(stack.size() - 1);
            }
            return null;
        }
    }

    // 参数: 无
    // 功能: 返回Stack的深度
    // 说明:
    // 返回: 深度
    public int size() {
        synchronized (stack) {
            return stack.size();
        }
    }

    public Obj getBottom() {
        synchronized (stack) {
            if (!stack.isEmpty()) {
                return stack.get(0);
            }
            return null;
        }
    }

    // 参数: 无
    // 功能: 返回栈顶Obj
    // 说明: 无
    // 返回: 对象,成功: 对象,失败: null
    public Obj getTop() {
        synchronized (stack) {
            if (!stack.isEmpty()) {
                return stack.get(stack.size() - 1);
            }
            return null;
        }
    }

    // 参数: int index
    // 功能: 返回index处的Obj
    // 说明:
    // 返回: 对象,成功: 对象,失败: null
    public Obj get(int index) {
        synchronized (stack) {
            if (index >= 0 && index < stack.size()) {
                return stack.get(index);
            }
            return null;
        }
    }

    // 参数: Obj[] data
    // 功能: 初始化Stack数据
    // 说明: 无
    // 返回: 是否初始化成功,成功: true,失败: false
    public boolean init(Obj[] data) {
        synchronized (stack) {
            return initData(data);
        }
    }

}
