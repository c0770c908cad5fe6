/*
 * Base reader screen that passes added pages and chapter skips to the content view mRead, which a
 * subclass must assign before addData or skip is called; load and both setState overloads are
 * empty here.
 */
package cn.nr19.mbrowser.frame.function.read.read2.viewr;

import android.app.Activity;

import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;
import cn.nr19.mbrowser.frame.function.read.read2.content.Read2ContentImpl;

public class Read2Impl extends Read2Record {

    protected Read2ContentImpl mRead;

    public Activity ctx;

    public Read2Impl(Activity context) {
        super(context);
        ctx = context;
    }

    public void addData(Read2Book data) {
        mRead.addBook(data);
    }

    protected void skip(int chapterIndex){
        mRead.skip(chapterIndex);
    }

    public void setState(int chapterIndex,int pageCount,ReadState state) {

    }

    public void load() {

    }

    public void setState(ReadState state){

    }



}
