/*
 * Concrete reader ① page. After base setup it opens the menu when the reading view is clicked, and
 * it re-initialises the view's page animation when the animation style changes.
 */
package cn.nr19.mbrowser.fun.read.read1;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;

@SuppressLint("ViewConstructor")
public class Read1Page extends Read1Data {


    @SuppressLint("ClickableViewAccessibility")
    public Read1Page(@NonNull MainActivity activity, Read1HostItem newRecord) {
        super(activity,newRecord);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        mRead.setOnClickListener(v->{
            showMenu();
        });

    }

    @Override
    protected void onAnimStyleRefresh() {
        mRead.initAnim();
    }
}
