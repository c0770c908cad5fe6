/*
 * Lets the user reorder a list passed in the launching Intent by long-press dragging, then saves
 * each item's new index as its "position" column. onCreate builds the list view from the
 * "rowSize", "layout" and "list" extras. An ItemTouchHelper callback reorders the backing list in
 * place as rows are dragged. When a drag ends, clearView calls updata, which picks the table from
 * the "type" extra and updates rows by sqlId.
 */
package cn.nr19.mbrowser.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SortActivity extends AppCompatActivity {

    private IListView mList;
    private ItemTouchHelper itemTouchHelper;
    private List<ItemList> nList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_items);
        ImmersionBar
                .with(this)
                .statusBarColorInt(MColor.fbg())
                .autoStatusBarDarkModeEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init();

        findViewById(R.id.btReturn).setOnClickListener(v-> finish());
        mList = findViewById(R.id.list);
        // Falls back to one item per row and the item_card_block layout when the Intent carries no
        // such extras.
        mList.nRowSize = getIntent().getIntExtra("rowSize",1);
        mList.inin(getIntent().getIntExtra("layout",R.layout.item_card_block));
        mList.setPadding(0,0,0,100);

        // A tap only shows a hint, because reordering starts from the long press enabled in the
        // callback below.
        mList.nAdapter.setOnItemClickListener((adapter,view,position)-> App.echo("长按需要移动的项目1秒后即可进行拖动换位"));

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // All four directions are allowed so that multi-column layouts can be reordered,
                // and swipe flags are 0, so rows cannot be swiped away.
                int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // A drop onto the last row is refused, so no item can be moved into the last slot.
                if(target.getAdapterPosition() == mList.size() - 1) return false;
                int formPosition=viewHolder.getAdapterPosition();
                int toPosition=target.getAdapterPosition();
                // Moves the dragged entry so the backing list matches the row move reported below.
                // Repeated steps during one drag add up to a single move.
                ItemList it0 = mList.getList().remove(formPosition);
                mList.getList().add(toPosition,it0);
                // The holders are not rebound yet, so these still give the old and new positions.
                // For example, dragging row 2 over row 0 moves index 2 to 0 and reports a move
                // from 2 to 0.
                mList.nAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // clearView runs when the dragged row is released, so positions are saved once per
                // drag rather than on every onMove step.
                updata();
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });
        itemTouchHelper.attachToRecyclerView(mList);

        // A missing "list" extra or an element of another type makes this block throw, which shows
        // a failure message and closes the activity.
        try {
            nList = new ArrayList<>();
            // 引擎列表（类型 6）传来的是 view_list.i.IListItem，其 id 即引擎的 sqlId
            for (Object o : (List<?>) getIntent().getSerializableExtra("list")) {
                if (o instanceof IListItem) { ItemList n = new ItemList(((IListItem) o).name, ((IListItem) o).imgId); n.sqlId = ((IListItem) o).id; o = n; }
                nList.add((ItemList) o);
            }
            mList.setList(nList);
        }catch (Exception e){
            App.echo("加载列表失败");
            finish();
            return;
        }
        App.log("长按需要移动的项目1秒后即可进行拖动换位。");

    }

    /**
     * Writes each item's index in the current order as its "position", so the first item gets 0
     * and the second 1. Type 0, the default, returns before any write. Types without a case loop
     * without writing.
     */
    private void updata(){
        for (int i = 0; i < mList.getList().size(); i++) {
            ContentValues values = new ContentValues();
            values.put("position",i);
            switch (getIntent().getIntExtra("type",0)){
                case 0: return;
                case 3:
                    LitePal.update(BookmarkSql.class,values,
                            mList.get(i).sqlId);
                    break;
                case 5:
                    LitePal.update(QSql.class,values,
                            mList.get(i).sqlId);
                    break;
                case 6:
                    LitePal.update(EngineSql.class,values,
                            mList.get(i).sqlId);
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
