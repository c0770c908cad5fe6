/*
 * Default listener whose nextPage supplies no unit; subclasses override it.
 */
package cn.nr19.mbrowser.fun.read.listener;

import cn.nr19.mbrowser.fun.read.ReadBook;

/**
 * 阅读器数据 查询监听
 */
public class OnReadListener {

    /**
     * 下一页
     * @return
     */
    public ReadBook nextPage(ReadBook book){

        // A null result means no unit is supplied.
        return null;
    }
}
