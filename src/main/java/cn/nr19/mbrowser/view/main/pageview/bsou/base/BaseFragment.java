package cn.nr19.mbrowser.view.main.pageview.bsou.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 懒加载的页面 Fragment：界面建好后第一次显示（onResume）时调用一次 load()。
 * 子类的 load() 先调用 super.load()；子类在 onDestroyView 中清掉 isLoad 后，下次显示会重新加载。
 */
public class BaseFragment extends Fragment {

    protected Context ctx;

    /** load() 已执行 */
    protected boolean isLoad;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoad) load();
    }

    /** 加载内容 */
    protected void load() {
        isLoad = true;
    }
}
