/*
 * Reader callbacks; preChapter requests a chapter, and by default returns false.
 */
package cn.nr19.mbrowser.frame.function.read.listener;

public abstract class OnReadDataListener {

    public boolean preChapter(int index){
        return false;
    }

    public void chapterChange(int index){

    }

}
