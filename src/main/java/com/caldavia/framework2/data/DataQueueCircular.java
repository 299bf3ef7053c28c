/*
 * A fixed-capacity ring buffer over a caller-supplied array. Push appends at the tail, and when
 * the buffer is full it overwrites the oldest element by advancing head and tail together. Pop
 * removes from the head in FIFO order. Offsets used by get, offset and contains count from the
 * head, so offset 0 is the oldest element. Public methods lock on the array itself, and the
 * private helpers rely on the caller already holding that lock.
 */
package com.caldavia.framework2.data;

public class DataQueueCircular<Obj> {

    protected final Obj[] data;

    private int size;

    private int tailIndex;

    private int headIndex;

    /**
     * The array's length is the capacity; any elements already in it are ignored because size
     * starts at 0.
     */
    public DataQueueCircular(Obj[] data) {
        this.data = data;
        size = 0;
        tailIndex = 0;
        headIndex = 0;
    }

    private int getOffset(int offset) {
        if (offset < 0 || offset >= size) {
            return -1;
        }
        // Example: with capacity 4, head 3 and offset 2, the index is (3+2)%4 = 1.
        return (headIndex + offset) % data.length;
    }

    private Obj getObj(int offset) {
        int index = getOffset(offset);
        return index >= 0 ? data[index] : null;
    }

    public boolean isFull() {
        synchronized (data) {
            return size == data.length;
        }
    }

    public boolean isEmpty() {
        synchronized (data) {
            return size == 0;
        }
    }

    public int size() {
        synchronized (data) {
            return size;
        }
    }

    public boolean contains(Obj object) {
        if (object == null) {
            return false;
        }
        synchronized (data) {
            for (int i = 0; i < size; i++) {
                if (object.equals(getObj(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    // 参数: Obj object
    // 功能: 获取Obj对应的偏移量
    // 说明: 无
    // 返回: 偏移量,成功: 偏移量,失败: -1
    public int offset(Obj object) {
        if (object == null) {
            return -1;
        }
        synchronized (data) {
            for (int i = 0; i < size; i++) {
                if (object.equals(getObj(i))) {
                    return i;
                }
            }
            return -1;
        }
    }

    public boolean push(Obj object) {
        // A zero-length array is rejected here, which also keeps the modulo below from dividing by
        // zero.
        if (object == null || data.length == 0) {
            return false;
        }
        synchronized (data) {
            if (size >= data.length) {
                // full: overwrite the oldest element and move the head along
                data[tailIndex] = object;
                // Example: a full buffer of capacity 3 with head=tail=0 writes slot 0 and moves
                // both to 1, so slot 1 becomes the oldest.
                headIndex = tailIndex = (tailIndex + 1) % data.length;
                size = data.length;
            } else {
                data[tailIndex] = object;
                tailIndex = (tailIndex + 1) % data.length;
                size++;
            }
            return true;
        }
    }

    public Obj pop() {
        synchronized (data) {
            if (size > 0) {
                Obj rtn = getObj(0);
                // The popped slot is left as is and is reused when the tail wraps around to it.
                headIndex = (headIndex + 1) % data.length;
                size--;
                return rtn;
            } else {
                return null;
            }
        }
    }

    public Obj get(int offset) {
        synchronized (data) {
            return getObj(offset);
        }
    }

}
