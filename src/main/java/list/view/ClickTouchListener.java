package list.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClickTouchListener implements View.OnTouchListener {

    public final ItemAdapter adapter;
    public final BaseViewHolder holder;

    public ClickTouchListener(ItemAdapter adapter, BaseViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The listener fires on press rather than on release. Returning false
        // leaves the event to normal click and scroll handling.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            Function1<? super RecyclerView.ViewHolder, Unit> listener = adapter.clickListener;
            if (listener != null) {
                listener.invoke(holder);
            }
        }
        return false;
    }
}
