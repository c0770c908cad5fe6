/*
 * A bottom sheet fragment for the music player panel. onAttach keeps the host activity, and
 * onCreateView inflates the music layout, finds the title, message and category list views, then
 * fills the category list with four fixed tabs. The list gets its item layout through inin before
 * any tab is added.
 */
package cn.nr19.mbrowser.frame.function.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 音乐播放面板
 */
public class MusicDialog extends BottomSheetDialogFragment {

    private Activity aty;

    private View mRoot;

    private IListView mSortList;

    private TextView mTitle;
    private TextView mMsg;

    private TextView mTime1;
    private TextView mTime2;

    private SeekBar  mProgress;

    public MusicDialog(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so attaching from any other Context type throws
        // ClassCastException.
        aty = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout attributes are not applied.
        mRoot = inflater.inflate(R.layout.fun_music, null);
        mTitle = (TextView) mRoot.findViewById(R.id.music_name);
        mMsg = (TextView) mRoot.findViewById(R.id.music_msg);
        mSortList = mRoot.findViewById(R.id.musicSortList);
        mSortList.inin(R.layout.fun_music_sort_item);
        ininSortList();
        return mRoot;
    }

    /**
     * 显示分类选项卡
     */
    private void ininSortList(){
        // Cleared first so calling this again does not duplicate the tabs.
        mSortList.clear();

        // Tabs: default playlist with id 0, then local files, play history and add playlist with
        // ids -3, -2 and -1.
        mSortList.add(new ItemList(0,"默认歌单"));
        mSortList.add(new ItemList(-3,"本地文件"));
        mSortList.add(new ItemList(-2,"播放历史"));
        mSortList.add(new ItemList(-1,"添加歌单"));
    }

}
