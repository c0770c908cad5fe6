/*
 * Measures an object's Java serialization size by writing it through ObjectOutputStream into a
 * stream that only counts bytes.
 */
package cn.nr19.u.serializable;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 计算序列化对象的大小
 */
public final class SizeCalculator {

    //计算序列化后字节大小
    public static int calcSize(Serializable object) {
        // Stays -1 when writing throws an IOException, for example on a non-serializable field.
        int size = -1;

        //只计数、不保存数据的输出流
        class DumbOutputStream extends OutputStream {
            int count = 0;
            @Override
            public void write(int b) throws IOException {
                count++;
            }
        }

        DumbOutputStream counter = new DumbOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(counter);

            out.writeObject(object);
            // The count includes the stream header written by the ObjectOutputStream constructor.
            size = counter.count;

        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                out.close();
            }catch (Exception e) {
                // 关闭失败时忽略
            }
        }

        return size;
    }
}
