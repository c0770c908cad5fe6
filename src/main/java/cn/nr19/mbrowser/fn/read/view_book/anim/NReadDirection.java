/*
 * Finger directions, each tied to a page: left and up turn forward, right and down turn back.
 */
package cn.nr19.mbrowser.fn.read.view_book.anim;

public enum NReadDirection {
    None(NReadAnimGetPageType.None), toLeft(NReadAnimGetPageType.Next),
    toRight(NReadAnimGetPageType.Prev),toUp(NReadAnimGetPageType.Next),toDown(NReadAnimGetPageType.Prev);

    public NReadAnimGetPageType type;

    NReadDirection(NReadAnimGetPageType type) {
        this.type = type;
    }
}
