/*
 * Shows a directory tree as a flat RecyclerView list, where a folder's shown descendants directly
 * follow its row at higher levels. Clicking a folder row either reads its children from disk and
 * inserts them, or removes the deeper rows after it. createFile puts a new file row at a sorted
 * place. List edits are made under the shared write lock, and adapter notifications run through
 * App.withActivity.
 */
package cn.wellalix.widget.TreeList

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.widget.listview.utils.ILinearLayoutManager
import cn.nr19.mbrowser.R
import data.adapter.tree.list.TreeListAdapter
import cn.nr19.utils.android.UView
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

@SuppressLint("NotifyDataSetChanged")
class TreeFileList(context: Context , attr: AttributeSet?= null): RecyclerView(context, attr) {

    /**
     * Flattened tree rows, passed to the adapter at construction; each row's level is one more
     * than its parent folder's.
     */
    var list = ArrayList<TreeListItem?>()
    lateinit var adapter: TreeListAdapter
    var downX = 0f
    var downY = 0f
    /**
     * Shared with the action classes so that list edits and their notifications do not interleave;
     * it is reentrant.
     */
    val lock = ReentrantReadWriteLock().writeLock()
    //点击监听
    var clickListener : ((longClick:Boolean,item: TreeListItem,pos:Int)->Boolean)? = null

    init {


        //创建适配器
        adapter = TreeListAdapter(R.layout.qmstudio_tree_item,list)
        setAdapter(adapter)
        //设置布局管理器
        layoutManager = ILinearLayoutManager(context)
        //记录按下位置
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            // Stores each touch's raw X and returns false, so rows still receive their clicks.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
        // Zero durations make expand, collapse and insert changes show at once.
        itemAnimator?.apply {
            changeDuration = 0
            addDuration = 0
            removeDuration = 0
        }

        //列表点击事件
        adapter.apply {
            // Folders have type 0. If clickListener returns true, the default toggle is skipped;
            // file rows get no default action.
            setOnItemClickListener { _, view, position ->
                downY = UView.getY(view).toFloat()
                val item = list[position]
                //打开当前树
                if (item != null){
                    //触发点击监听
                    if (clickListener?.invoke(false,item,position) == true) return@setOnItemClickListener
                    //打开或关闭
                    if (item.type == 0){
                        if (item.isOpen){

                            //关闭
                            lock.lock()
                            try {
                                val currentItem = list[position]!!
                                currentItem.isOpen = false
                                // Removal shifts the next row into i, so i never advances. E.g. a
                                // folder at level 1 at index 3, rows 4 and 5 at levels 2 and 3,
                                // row 6 at level 1: rows 4 and 5 go, and the former row 6 stops
                                // the loop.
                                var i = position + 1
                                while (true){
                                    if (list.size > i && list[i]?.level!! > currentItem.level){
                                        list.removeAt(i)
                                    }else{
                                        break
                                    }
                                }
                            }finally {
                                lock.unlock()
                                // Rows from the folder to the end may have shifted, so that whole
                                // range is refreshed after the lock is released.
                                notifyRangeChanged(position,list.size - position)
                            }

                        }else{

                            //打开
                            expandItem(position)
                        }
                    }

                }
            }
            setOnItemLongClickListener { _, view, position ->
                downY = UView.getY(view).toFloat()
                val item = list[position]
                //打开当前树
                if (item != null){
                    //触发点击监听
                    if (clickListener?.invoke(true,item,position) == true) return@setOnItemLongClickListener true
                }
                // Long clicks not handled by the listener are reported to the adapter as not consumed.
                false
            }
        }

    }

    //加载树
    fun loadChildren(path:String,parent: TreeListItem?): MutableList<TreeListItem?> {
        // Folders come first, then names; a path that cannot be listed yields an empty list.
        // Levels are parent's plus one, or 0 for a null parent.
        val file = File(path).listFiles()?.sortedWith(FileOrderComparator)
        if (file == null) return mutableListOf()
        val fileTree = mutableListOf<TreeListItem?>()
        file.forEach {
            val item = TreeListItem()
            item.name = it.name
            item.path = it.path
            item.type = if (it.isDirectory) 0 else 1
            item.level = (parent?.level?:-1)+1
            fileTree.add(item)
        }
        return fileTree
    }

    //添加文件
    fun createFile(path:String,position:Int,createItem: TreeListItem){
        // The new row is a child when createItem is a folder, otherwise a sibling at its level.
        val file = File(path)
        if (!file.exists()){
            file.createNewFile()
        }
        //构建项目
        val item = TreeListItem()
        item.name = file.name
        item.path = path
        item.level = if (createItem.type == 0) createItem.level+1 else createItem.level
        item.type = 1
        //获得插入位置
        //如果是文件夹并且未打开，则直接打开
        if (createItem.type == 0 && !createItem.isOpen){
            // Expanding reloads the folder from disk, which picks up the new file, so no separate
            // insert is made.
            expandItem(position)
        }
        else{
            // The new file sorts at or after its sibling createItem, so the scan starts at
            // createItem's row. E.g. rows 5 'b.txt' and 6 'd.txt', new 'c.txt': row 5 passes, row
            // 6 stops, pos is 6.
            val pos  =
                if (createItem.type != 0 && item.name.compareTo(createItem.name) >= 0){
                    //如果是文件，则从 position 开始向后查找同级文件
                    var index = position
                    while (index < list.size){
                        val f = list[index]!!
                        //遇到不同层级、文件夹或文件名更大的文件时停止
                        if (f.level != item.level || f.type == 0 || item.name.compareTo(f.name) < 0){
                            break
                        }
                        index++
                    }
                    index
                }
                else{

                    //从选择的项目之后开始查找同级文件中应该插入的位置
                    var index = position + 1
                    // Same-level folders are skipped; a level change, a file with a greater name,
                    // or the list end stops the scan.
                    while (index < list.size){
                        val f = list[index]!!
                        //层级不同，说明游标移出同级范围
                        if (f.level != item.level) {
                            break
                        }
                        //跳过文件夹
                        if (f.type == 0){
                            index++
                            continue
                        }
                        if (item.name.compareTo(f.name) < 0){
                            break
                        }
                        index++
                    }
                    index
                }
            insertItem(pos,item)
        }
    }


    //打开文件夹
    fun expandItem(position: Int) {
        lock.lock()
        try {
            val item = list[position]!!
            item.isOpen = true
            //打开文件夹
            val treeList = loadChildren(item.path,item)
            //当前位置
            var startPos = position+1
            treeList.forEach {
                // startPos advances so that the children keep loadChildren's order directly after
                // the folder row.
                list.add(startPos++,it)
            }
        }finally {
            lock.unlock()
            notifyRangeChanged(position,list.size - position)

        }
    }

    //插入项目
    fun insertItem(pos:Int,item:TreeListItem){
        // The adapter is told of a range change from pos to the end, not of an insertion.
        App.withActivity {
            lock.lock()
            try {
                list.add(pos,item)
                adapter.notifyItemRangeChanged(pos,list.size-pos)
            }finally {
                lock.unlock()
            }
        }
    }

    /** 删除 position 行 */
    fun del(position: Int) = App.withActivity(DeleteItemAction(this, position))

    /** 刷新 position 行 */
    fun re(position: Int) = App.withActivity(RefreshItemAction(this, position))

    fun notifyRangeChanged(startPos:Int,count:Int){
        App.withActivity {
            lock.lock()
            try {
                adapter.notifyItemRangeChanged(startPos,count)
            }finally {
                lock.unlock()
            }
        }
    }

    /**
     * String.compareTo is case-sensitive, so 'B' sorts before 'a'. Entries that are neither file
     * nor folder fall through to name order.
     */
    object FileOrderComparator: Comparator<File> {
        override fun compare(obj1: File, obj2: File): Int {
            if (obj1.isDirectory){
                if (obj2.isFile  ) return -1
            }
            if (obj1.isFile){
                if (obj2.isDirectory) return 1
            }
            return (obj1.name.compareTo(obj2.name))
        }
    }
}
