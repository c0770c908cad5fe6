/*
 * Concrete reading page. On start it binds the menu to itself, makes a tap on the reading view
 * toggle the menu, rebuilds the page animation when the style changes, and refuses parent slide
 * gestures.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import cn.nr19.u.event.OnTouchType;

public class Read1Page extends Read1Data {

    @Override
    public void onStart() {
        super.onStart();

        mMenu.inin(this);
        mRead.setOnClickListener(view -> {
            showMenu();
        });
    }

    public void onRefreshDraw(){
        mRead.onRefresh();
    }


    @Override
    protected void onAnimStyleRefresh() {
        mRead.initAnim();
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        return false;
    }
}
