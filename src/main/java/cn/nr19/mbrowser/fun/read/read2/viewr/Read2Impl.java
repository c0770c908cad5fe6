package cn.nr19.mbrowser.fun.read.read2.viewr;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.read2.content.Read2ContentImpl;

@SuppressLint("ViewConstructor")
public class Read2Impl extends Read2Record{


    /**
     * Set only by subclasses; Read2Qn sets it for every attr type. addData and skip need it set.
     */
    protected Read2ContentImpl mRead;


    public MainActivity ctx;

    public Read2Impl(@NonNull MainActivity context) {
        super(context);
        ctx = context;
    }


    /** 加载数据 进来 */

    public void load(){}

    /** 添加一段数据进来 */

    public void addData(ReadBook obj){
        mRead.addBook(obj);
    }

    public void setState(ReadState state) {

    }

    public void setState(int index,int index1,ReadState state) {

    }

    /** 跳到指定目录 */

    protected void skip(int pos) {
        mRead.skip(pos);
    }
}
