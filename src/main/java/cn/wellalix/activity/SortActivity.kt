/*
 * Builds a drag-sortable list from intent extras: rowSize for the column count, layout for the
 * item view, and type for the data source. An ItemTouchHelper reorders mList.itemList step by step
 * in onMove during a drag, then clearView writes the final order back. The "type" extra is read
 * both when loading and when saving, so the two switches must agree. For types 5 and 15, each
 * item's id must be the database row id so the later update hits the right row. For type 14, each
 * item's name is what gets saved.
 */
package cn.wellalix.activity

import android.content.ContentValues
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.swipeback.SwipeBackActivity
import cn.wellalix.config.App
import cn.wellalix.config.sql.ExtensionsSql
import cn.wellalix.config.sql.QmSql
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import cn.nr19.u.uutils.UColor
import app.util.text.StringHelper
import java.util.ArrayList
import java.util.Collections
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import app.touch.buildMenuItems
import app.touch.findIconId
import app.touch.getMenuTitles
import org.litepal.LitePal

/**
 * This screen reorders a list by long-press drag. The "type" extra picks the source: 5 loads QmSql
 * rows of one catalog, 14 loads menu titles, and 15 loads the web extensions. Any other type shows an empty list.
 */
class SortActivity : SwipeBackActivity() {

    lateinit var mList: IListView
    private var touchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort)

        findViewById<View>(R.id.btReturn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The back color sets the status bar color below and, through UColor.isDarkFont, whether
        // the bar icons are dark.
        val isDark = UColor.isDarkFont(App.getColor(R.color.back))
        with(ImmersionBar.with(this)) {
            statusBarDarkFont(isDark, 0.2f)
            navigationBarDarkIcon(isDark, 0.2f)
            fitsSystemWindows(false)
            barParams.statusBarColor = this@SortActivity.getColor(R.color.back)
            init()
        }

        mList = findViewById(R.id.list)
        // With no extras, the list has one column and uses item_card_block as its item layout.
        mList.columnCount = this.intent.getIntExtra("rowSize", 1)
        mList.inin(
            this.intent.getIntExtra("layout", R.layout.item_card_block)
        )
        // The 100-pixel bottom padding leaves space under the last item.
        mList.setPadding(0, 0, 0, 100)
        mList.initDragHelper()

        touchHelper =
            ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun isItemViewSwipeEnabled(): Boolean {
                    return false
                }

                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }

                override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                    // These are ItemTouchHelper's UP, DOWN, LEFT and RIGHT bits. Allowing all four
                    // directions lets items move between columns when rowSize is above 1.
                    val dragFlags = 0x0001 or 0x0002 or 0x0004 or 0x0008
                    val swipeFlags = 0
                    return makeMovementFlags(dragFlags, swipeFlags)
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // A move from i to j is done as a chain of adjacent swaps, which acts like
                    // remove-then-insert. For i=4, j=1 the swaps are (4,3), (3,2), (2,1), so the
                    // dragged item lands at 1 and the old items 1..3 shift to 2..4. The abs==1
                    // case is just the one-swap form of the same chain.
                    var i = viewHolder.adapterPosition
                    val j = target.adapterPosition

                    if (Math.abs(i - j) == 1) {
                        Collections.swap(
                            mList.itemList,
                            i,
                            j
                        )

                    } else if (i > j) {
                        while (i > j) {
                            Collections.swap(
                                mList.itemList,
                                i,
                                --i
                            )
                        }

                    } else if (i < j) {
                        while (i < j) {
                            Collections.swap(
                                mList.itemList,
                                i,
                                ++i
                            )
                        }
                    }
                    // The arguments are read before the adapter is told about the move, so they
                    // are still the original i and j that were swapped above.
                    mList.nAdapter?.notifyItemMoved(
                        viewHolder.adapterPosition,
                        target.adapterPosition
                    )
                    // Returning true confirms the move, so the helper keeps calling onMove while
                    // the drag goes on.
                    return true
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {}

                // This runs once a drag ends, so the new order is saved per drop, not per step.
                // For types 5 and 15, each row gets its list index as position, with one database update
                // per row. For type 14, names are saved as a JSON list under "menuList", and null
                // names become "".
                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

                    val type = intent.getIntExtra("type", defaultIndex)
                    when (type) {
                        5, 15 -> {
                            var ii = 0
                            mList.itemList.forEach {
                                LitePal.update(if (type == 5) QmSql::class.java else ExtensionsSql::class.java, ContentValues().apply {
                                    put("position",ii++)
                                }, it.getId().toLong())
                            }
                        }
                        14 -> {
                            val list = ArrayList<String>()
                            mList.itemList.forEach {
                                list.add(it.name?:"")
                            }
                            StringHelper.saveValue("menuList",Gson().toJson(list))
                        }
                    }


                    // The super call resets the dragged view's look once the order has been saved.
                    super.clearView(recyclerView, viewHolder)
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
                }
            })
        touchHelper!!.attachToRecyclerView(mList)
        val list = ArrayList<IListItem>()


        when(intent.getIntExtra("type", defaultIndex)){
            14 -> {
                val list2 = ArrayList<IListItem>()
                // Each menu title becomes an item whose name is that title, and that name is what
                // clearView writes into "menuList" in the new order.
                val icons = buildMenuItems()
                getMenuTitles().forEach {
                    list2.add(IListItem(it).apply {
                        imgId = icons.findIconId(it)
                    })
                }
                list.addAll(list2)
            }
            15 -> {
                // Only id, name and sign are loaded. Sorting by "position asc" makes the positions
                // written in clearView decide the order the next time the screen opens.
                LitePal.select("id","name","sign").order("position asc").find(ExtensionsSql::class.java).forEach {
                    list.add(IListItem(it.id, it.name).apply { t = it.sign })
                }
            }
            5 -> {
                // A missing catalog extra counts as "未分类". That catalog also matches rows whose
                // catalogName is null or empty, so rows without a catalog are sorted together with
                // it.
                var catalog = intent.getStringExtra("catalog")
                if (catalog == null) catalog = "未分类"
                (if (catalog == "未分类") {
                   LitePal.where("(catalogName is null) or catalogName=? or catalogName=''",catalog)
                }else{
                    LitePal.where("catalogName=?",catalog)
                }).order("position asc").find(QmSql::class.java).forEach {
                    list.add(
                        IListItem(it.name).apply {
                            // The id is the QmSql row id, which clearView turns back into a Long
                            // for its update. msg shows the version with a "v:" prefix.
                            id = it.id.toInt()
                            t = it.sign
                            msg = "v:${it.version}"
                        }
                    )
                }
            }
        }

        mList.list = list

        // A long-press hint is shown each time the screen is created.
        App.toast("长按需要移动的项目1秒后即可进行拖动换位。")

    }



    override fun finish() {
        super.finish()
    }

    companion object {
        /**
         * This is the type used when the "type" extra is missing. It matches no branch, so the
         * list stays empty and drops save nothing.
         */
        const val defaultIndex = 0
    }

}
