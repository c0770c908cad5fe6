/*
 * One page of a book: a title and a list of content blocks, each holding lines of text and a state
 * that says whether it continues the previous block.
 */
package cn.nr19.mbrowser.fn.read.view_book.item;

import java.util.ArrayList;
import java.util.List;

public class BookPage {

    public String title;

    // 合并正文类正确的内容索引值
    public int lastMergeContentPosition;

    public List<Content> nContent = new ArrayList<>();

    public static class Content {
        public List<String> value = new ArrayList<>();
        // 正文内容正常 = 0，合并正文（之后的内容与前一个属于一个内容）= 1
        public int state;
        public int id;
        /**
         * A negative id is clamped to 0, so id is never below zero.
         */
        public Content(int id){
            if(id<0){
                this.id = 0;
            }else{
                this.id = id;
            }
        }
    }

}
