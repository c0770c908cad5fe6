/*
 * A bottom-sheet fragment. It stores its host activity on attach and inflates the page_music
 * layout. It then fills a list with fixed categories.
 */
package cn.nr19.mbrowser.fn.old.function.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MusicDialog extends BottomSheetDialogFragment {

    private Activity aty ;
    private View mRoot ;
    private SeekBar mProgress ;
    private TextView mTime1 ;
    private TextView mTime2 ;
    private TextView mTitle ;
    private TextView mMsg ;
    private IListView mSortList ;

    /**
     * The cast throws ClassCastException if the fragment is attached to a context that is not an
     * Activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        aty = (Activity)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against a container.
        mRoot = inflater.inflate(R.layout.page_music,null) ;
        mTitle = mRoot.findViewById(R.id.music_name) ;
        mMsg = mRoot.findViewById(R.id.music_msg) ;
        mSortList = mRoot.findViewById(R.id.musicSortList) ;
        mSortList.inin(R.layout.fun_music_sort_item) ;
        ininSortList();
        return mRoot ;
    }

    /**
     * The list is cleared first, so repeated calls do not duplicate entries. The fixed ids 0, -3,
     * -2 and -1 tell the built-in entries apart.
     */
    private void ininSortList() {
        mSortList.clear();
        mSortList.add(new IListItem(0,"默认歌单"));
        mSortList.add(new IListItem(-3,"本地文件"));
        mSortList.add(new IListItem(-2,"播放历史"));
        mSortList.add(new IListItem(-1,"添加歌单"));
    }
}
