/*
 * Shows locally stored engines as tabs, one per catalog, with an uncategorized tab always built
 * last, plus a search list that overlays the tabs while the search box has text. onReload rebuilds
 * every tab from the catalog and engine tables and places each engine under the tab whose title
 * matches its catalog name. Menus from the add button, a tab long press and an engine long press
 * change the database through LitePal and then call onReload to redraw. managerCatalog opens a
 * dialog that moves engines into or out of one catalog, orders them and renames the catalog in a
 * single save.
 */
package cn.wellalix.page.local

import android.content.ContentValues
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.QmCatalogSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.Pw
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.widget.slidingtab.OnTabLongClickListener
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.nr19.u.USystem

import org.litepal.LitePal

class QmLpage( context: Context ) : LPage2( context ) {

    /**
     * Assigned at the end of init, after the search box watcher is registered; the watcher only
     * reads it once text is typed, so by then it is set.
     */
    lateinit var listSearch: cn.wellalix.widget.listview.ListView;

    override fun getLayout(): Int {
        return R.layout.lpage_qm
    }

    init {

        /**
         * 添加按钮
         */
        getAddButton().setImageResource( R.mipmap.ic_add )
        getAddButton().visibility=View.VISIBLE;
        // Opens a small menu at the button's screen position; the index passed back selects one of
        // the seven labels listed after the callback, in the same order.
        getAddButton().setOnClickListener{
            var x = UView.getX( it );
            var y = UView.getY( it );
            DiaUtils.redio_mini( x , y , {
                when( it ){
                    //添加引擎
                    0 -> QmManager.loadEditor( -1L , "" );
                    //创建分类
                    1 -> createCatalog( );
                    // Install dialog, prefilled with the clipboard text or with an empty string
                    // when the clipboard gives null.
                    2->App.getString( R.string.install ).run { DiaUtils.input( this , "输入口令或网络文件地址" , USystem.getCopyText(App.getCtx()) ?: "" ){ t , b ->
                        if( J.empty2( t ) ){
                            App.echo( App.getString( R.string.tips_nameNoNull ) )
                        }else{
                            // installCode reports through a key and a data string. Only the fixed
                            // marker key counts as an install result, and then a non-empty data
                            // string is the content that loadQm can open. Any other key goes to
                            // the generic tip display.
                            ExtendUtils.installCode( t, { key, data ->
                                if( key == "\u0444\u03a6" ){
                                    if( data != "" ){
                                        DiaUtils.text2("安装完毕，是否打开" , {
                                            if( it == 0 ){
                                                QmManager.loadQm( data )
                                            }
                                        } )
                                        // Reloads straight away, without waiting for the
                                        // open-or-not answer, so the new engine shows up in its
                                        // tab either way.
                                        onReload()
                                    }
                                    else {
                                        DiaUtils.text("安装失败，内容无法识别。\n\n（若为口令可尝试使用JSON重新导入）。")
                                    }
                                }else{
                                    ExtendUtils.showCallbackTips( key , data )
                                }
                            }, null )
                        }
                    } }
                    //导入文件
                    3-> Pw( {
                        // Runs only when the write-storage permission is granted; otherwise the
                        // user is told that file access is missing.
                        if( it ){
                            Manager.loadUrl("m:qmin")
                        }else{
                            DiaUtils.text( App.getString( R.string.tips_noFileRead2WritePw ) )
                        }
                    } ,  "android.permission.WRITE_EXTERNAL_STORAGE"  )
                    //扩展商店
                    4->Manager.loadUrl( App.getString( R.string.urlQmGet ) )
                    5->DiaUtils.text( App.getString( R.string.精品扩展获取说明 ) )
                    //疑难解答
                    6->Manager.loadUrl( App.getString( R.string.urlQmHelp ) )
                }
            }
                , App.getString( R.string.qm_create )
                , App.getString( R.string.addsort ),  App.getString( R.string.put_kouling ) , App.getString( R.string.put_file ) ,  App.getString( R.string.用户分享 ) , App.getString( R.string.获取精品引擎 ) , App.getString( R.string.name_help ) )
        }

        //刷新
        App.thread {
            // The first load is queued through App.thread, and onReload then does its own work on
            // the UI thread.
            onReload()
        }

        /**
         * 分类长按标签菜单
         */
        mTabLayout.setOnTabLongClickListener(object : OnTabLongClickListener {
            override fun click(view: View?, position: Int ) {

                var x = UView.getX( view );
                var y = UView.getY( view );

                DiaUtils.redio_mini( x , y , {

                    // The last tab is always the uncategorized one, because onReload adds it after
                    // every catalog. On that tab every choice except create (index 2) only shows a
                    // message that it can't be edited.
                    if( position == mTabLayout.tabCount - 1 && it != 2 ){
                        DiaUtils.text( App.getString( R.string.weiFenLeiBuKeBianJi ) );
                    }else {
                        // The title is read before any change, because engines point to their
                        // catalog by name and the rename and delete branches need the old name to
                        // find them.
                        var qlcatalogtitle = nPagerAdapter.getItem( position ).title;

                        when( it ){

                            //分类管理
                            0-> {
                                var qlid = nPagerAdapter.getItem( position ).sign
                                var qlcatalogtitle = nPagerAdapter.getItem( position ).title;
                                managerCatalog( qlid , qlcatalogtitle );
                            }

                            //重命名
                            1->App.getString( R.string.edit ).run { DiaUtils.input( this , App.getString( R.string.name ) , qlcatalogtitle ){ t , b ->
                                if( J.empty2( t ) ){
                                    App.echo( App.getString( R.string.tips_nameNoNull ) )
                                }else{
                                    var t = t.trim()

                                    /**
                                     * 检查名称是否重复
                                     */
                                    if( LitePal.where( "name=?" , t ).count( QmCatalogSql::class.java ) <= 0 && t != App.getString( R.string.weifenlei ) ){

                                        /**
                                         * 批量修改某个引擎分类的qm
                                         */
                                        var values = ContentValues();
                                        values.put( "catalogName" , t );
                                        // Engine rows are moved to the new name before the catalog
                                        // row changes. Otherwise the next reload would find no tab
                                        // titled with their old name and would move them to
                                        // uncategorized.
                                        LitePal.updateAll( QmSql::class.java , values , "catalogName=?" , qlcatalogtitle );

                                        /**
                                         * 修改分类列表
                                         */
                                        values = ContentValues();
                                        values.put( "name" , t );
                                        // The tab's sign is used as the catalog row id.
                                        LitePal.update( QmCatalogSql::class.java , values , nPagerAdapter.getList().get( position ).sign.toLong()  )

                                        /**
                                         * 刷新标签
                                         */
                                        nPagerAdapter.getItem( position ).title=t;
                                        // Only the tab label is updated in place. The engines were
                                        // already rewritten above, so no full reload is needed.
                                        mTabLayout.notifyDataSetChanged();
                                    }

                                }
                            } }

                            //创建分类
                            2->createCatalog()

                            //标签左移
                            3->{
                                // The tab index is written as the stored position, so this tab
                                // gets index-1 and its left neighbour gets this index, and the
                                // reload shows them swapped. For example, tabs at 2 and 1 are
                                // stored as 1 and 2. The first tab has no left neighbour and is
                                // skipped.
                                if( position != 0 ) {
                                    var data = ContentValues();
                                    data.put( "position" , position - 1 );
                                    LitePal.update( QmCatalogSql::class.java, data, nPagerAdapter.getItem( position ).sign.toLong() )

                                    data = ContentValues();
                                    data.put( "position" , position );
                                    LitePal.update( QmCatalogSql::class.java, data, nPagerAdapter.getItem( position - 1 ).sign.toLong() )

                                    onReload()
                                }
                            }

                            //标签右移
                            4->{
                                // tabCount-2 is the last real catalog. Moving right from there is
                                // blocked so a catalog never swaps with the uncategorized tab.
                                if( position != mTabLayout.tabCount - 2 ) {
                                    var data = ContentValues();
                                    data.put("position", position + 1);
                                    LitePal.update( QmCatalogSql::class.java , data , nPagerAdapter.getItem( position ).sign.toLong() )

                                    data = ContentValues();
                                    data.put( "position" , position );
                                    LitePal.update(QmCatalogSql::class.java, data, nPagerAdapter.getItem( position + 1).sign.toLong()  )

                                    onReload()
                                }
                            }

                            //删除分类
                            5-> DiaUtils.text( "", App.getString(R.string.engine_tips_deleteCatalog ), App.getString( R.string.yes ), App.getString( R.string.cancel ) , App.getString( R.string.engine_all_delete ) ) {
                                // The dialog's buttons report 0 for yes, 1 for cancel and 2 for
                                // delete all. Cancel falls through and changes nothing.
                                if (it == 0) {
                                    App.echo("删除")
                                    /**
                                     * 批量修改某个引擎分类的qm
                                     */
                                    var values = ContentValues();
                                    values.put("catalogName", App.getString(R.string.weifenlei));
                                    // Yes keeps the engines by moving them to uncategorized before
                                    // the catalog row is deleted.
                                    LitePal.updateAll( QmSql::class.java , values , "catalogName=?" , qlcatalogtitle );

                                    /**
                                     * 删除掉无用分类
                                     */
                                    LitePal.delete( QmCatalogSql::class.java , nPagerAdapter.getList().get( position ).sign.toLong()  )

                                    onReload();

                                } else if ( it == 2 ) {

                                    App.echo("全部删除")

                                    /**
                                     * 删除其下引擎
                                     */
                                    LitePal.deleteAll( QmSql::class.java , "catalogName=?" , qlcatalogtitle )

                                    /**
                                     * 删掉分类
                                     */
                                    LitePal.delete( QmCatalogSql::class.java , nPagerAdapter.getList().get( position ).sign.toLong()  )

                                    onReload();
                                }
                            }

                        }
                    }
                } , App.getString( R.string.manager ) ,  App.getString( R.string.rename ) , App.getString( R.string.createCatalog ) , App.getString( R.string.toLeft ) , App.getString( R.string.toRight ) , App.getString( R.string.delete ) )
            }
        })

        findViewById<EditText>(R.id.tdSearch).also {
            it.addTextChangedListener(object : TextWatcher{
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                    // An empty box hides the search overlay and shows the tabs again. Any other
                    // text rebuilds the results on each keystroke.
                    if( text?.length == 0 ){
                        listSearch.visibility = View.GONE;
                    }else{
                        listSearch.visibility = View.VISIBLE;
                        listSearch.clear();
                        // The typed text goes into a LIKE pattern as a bound argument, so any part
                        // of a name matches. For example, "ab" matches "xabc". Results are not
                        // ordered by position.
                        LitePal.where( "name like ?" , "%${text}%" ).find( QmSql::class.java ).forEach {
                            var item = ListItem( it.name )
                            item.id = it.id.toInt();
                            // t holds the engine's sign, which a click passes to loadQm.
                            item.t = it.sign;
                            item.msg = "v:${it.version}"
                            listSearch.add( item )
                        }
                    }

                }

                override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {

                }

            })
        }
        listSearch = findViewById<cn.wellalix.widget.listview.ListView>( R.id.listSearch )
            .also {
                // The search list is set up like a tab list, but its empty view says that no
                // search records exist.
                it.nAdapter?.hideNullView=false;
                it.inin( R.layout.item_card_block , 2 )
                it.nAdapter?.setEmptyView(PageUtils.createErrView( context , App.getString( R.string.没有搜索记录 ) ))
                it.nAdapter?.setOnItemClickListener { _, _, i ->
                    it.get( i )?.t?.run {
                        QmManager.loadQm( this )
                    }
                }
                it.nAdapter?.setOnItemLongClickListener{ _, view, i ->
                    longClickItem( "", -1, view, listSearch, i )
                    true
                }
                it.nAdapter?.setOnItemChildClickListener { _, view, i ->
                    if( view.id == R.id.button ){
                        longClickItem( "" , -1 , view, listSearch , i )
                    }
                }
            };
        // Hidden until the user types text into the search box.
        listSearch.visibility=View.GONE;
    }

    override fun onReload() {
        App.uiThread {
            // Clears all tabs before rebuilding, so calling it repeatedly does not duplicate tabs.
            clear( )
            nPagerAdapter.notifyDataSetChanged()
            //添加分类
            LitePal.order( "position asc" ).find( QmCatalogSql::class.java ).forEach {
                // Catalogs come in ascending position order, and a null name gets a fallback
                // title. Each tab carries the catalog id, which later code reads back as the sign.
                add( it.name ?: "未命名" , it.id )
            }
            //添加未分类
            add( App.getString( R.string.weifenlei ) , 0 )

            // Engines link to a catalog by its name, not its id, so each engine is matched to a
            // tab by title. This runs on the UI thread after the tabs are built.
            run {
                LitePal.order( "position asc" ).find( QmSql::class.java ).forEach { q ->
                    var item = false;
                    for( page in nPagerAdapter.getList() ){
                        // Only the first tab with a matching title gets the engine. Catalog names
                        // are kept unique by the rename checks, so there is normally just one.
                        if( page.title == q.catalogName ){
                            addItem( page.view , q )
                            item=true;
                            break;
                        }
                    }
                    // An engine whose catalog name matches no tab, for example after its catalog
                    // was deleted elsewhere, is saved as uncategorized so later reloads agree,
                    // then shown in the last tab.
                    if( !item ){
                        q.catalogName=App.getString( R.string.weifenlei );
                        var values = ContentValues();
                        values.put( "catalogName" , q.catalogName )
                        LitePal.update( QmSql::class.java , values , q.id )
                        nPagerAdapter.getList().last().run {
                            addItem( view , q )
                        }
                    }
                }
            }

        }
    }

    /**
     * 创建分类
     */
    fun createCatalog( ){
        App.getString( R.string.addsort ).run {
            DiaUtils.input( this , App.getString( R.string.title ) ){ t , b ->
                if( J.empty2( t ) ){
                    App.echo( App.getString( R.string.tips_nameNoNull ) )
                }else{
                    QmCatalogSql( t ).save()
                    onReload();
                }
            }
        }

    }

    /**
     * 添加引擎项目
     */
    fun addItem( listView: View , q: QmSql ){
        listView.also {
            // Views that are not this ListView type are ignored, so the engine is not shown.
            if( it is cn.wellalix.widget.listview.ListView ){
                var item = ListItem( q.name )
                item.id = q.id.toInt();
                item.t = q.sign;
                item.msg = "v:${q.version}"
                it.add( item )
            }
        }
    }

    /**
     * 添加一个列表
     */
    fun add( name: String , qlid: Int ){
        var list = cn.wellalix.widget.listview.ListView( context )
        list.also {
            // Each tab gets its own list. Its click and menu callbacks capture name and qlid, so
            // the menu knows which catalog the item came from.
            it.inin( R.layout.item_card_block , 2 )
            it.nAdapter?.hideNullView=false;
            it.nAdapter?.setOnItemClickListener { _, _, i ->
                list.get( i )?.t?.run {
                    QmManager.loadQm( this )
                }
            }
            it.nAdapter?.setOnItemLongClickListener{ _ , view, i ->
                var v = view.findViewById<View>( R.id.button );
                longClickItem( name , qlid , v, list , i )
                true
            }
            it.nAdapter?.setOnItemChildClickListener { _, view, i ->
                if( view.id == R.id.button ){
                    longClickItem( name , qlid , view, list , i )
                }
            }
            it.nAdapter?.setEmptyView(PageUtils.createErrView( context , App.getString( R.string.tips_qm_empty ) ))
        }

        addView( name , list , qlid );
    }

    /**
     * 引擎长按菜单
     */
    private fun longClickItem( catalogName: String , catalogId: Int , view: View, listView: cn.wellalix.widget.listview.ListView, position: Int ){
        // Does nothing if the position no longer holds an item. Inside run, this is the ListItem,
        // where id is the engine row id and t its sign.
        listView.get( position )?.run {
            var x = UView.getX( view )
            var y = UView.getY( view )
            DiaUtils.redio_mini( x , y , {
                when( it ){

                    //执行
                    0-> {
                        QmManager.loadQm( this.t ?: "" )
                    }

                    //修改
                    1-> {
                        QmManager.loadEditor( this.id.toLong() , this.t ?: "" )
                    }

                    //管理
                    2-> {
                        // 0 is the uncategorized tab and -1 the search list, and neither has a
                        // catalog to manage.
                        if( catalogId == 0 ){
                            DiaUtils.text( App.getString( R.string.weiFenLeiBuKeBianJi ) );
                        }else if( catalogId == -1 ){
                            DiaUtils.text( App.getString( R.string.搜索页无需管理 ) );
                        }else {
                            managerCatalog(catalogId, catalogName);
                        }
                    }

                    //克隆
                    3-> {

                        var name = this.name.toString() + "(new)"
                        DiaUtils.input( "标题" , getString( R.string.name ) , name ){ td1, bool ->
                            if( J.empty2( td1 ) ){
                                DiaUtils.text( App.getString( R.string.tips_nameNoNull ) )
                            }else{
                                // Reads the source engine's catalog name so the clone is saved in
                                // the same catalog. The clone is then appended to the list that
                                // was pressed, without a reload. A null result shows "error", and
                                // a thrown exception is shown in a dialog.
                                LitePal.select( "catalogName" ).where( "id=?" , UText.to( this.id ) ).findFirst( QmSql::class.java )?.let { sql ->
                                    try {
                                        QUtils.cloneQm( this.t ?: "" , td1 , sql.catalogName )?.run {
                                            App.echo("克隆成功")
                                            addItem( listView ,  this )
                                        }?:App.echo("error")
                                    }catch ( e: Exception ){
                                        DiaUtils.text("error \n\n${e}")
                                    }
                                }
                            }
                        }

                    }

                    //分类
                    4-> {
                        var qlSql = LitePal.find( QmSql::class.java , this.id.toLong() );
                        ExtendUtils.chooseCatalog( qlSql ) {
                            // The page reloads only when the value returned by chooseCatalog
                            // equals the engine's sign.
                            if (it == qlSql.sign) {
                                onReload()
                            }
                        }

                    }

                    //放到首页
                    5-> {
                        var name = this.name ?: "";
                        // The home item's link is the sign with a "qm:" prefix.
                        ExtendUtils.addHomeItem( name , "qm:${this.t}" , "" , {
                            App.echo( App.getString( R.string.tips_addcomplete ) )
                            Manager.onReload( )
                        } )
                    }

                    //创建口令
                    6-> {
                        var ql = QUtils.qm2QItem( this.id.toLong() ) ;
                        // If the engine gives no exportable text, the page reloads instead of
                        // opening the share dialog.
                        if( J.empty( ql ) ){
                            onReload()
                        }else{
                            // The share text is built from the engine name, the fixed marker key
                            // and the exported text, then shown on the UI thread for copying.
                            App.uiThread { context ->
                                KoulingUtils.showCopyDialog(context, KoulingUtils.buildShareText( this.name ?: "" ,"\u0444\u03a6" ,  ql!! ) )
                            }
                        }
                    }

                    //导出JSON
                    7-> {
                        // Same export as the share option, but the raw text is offered for copying
                        // with no wrapper.
                        var ql = QUtils.qm2QItem( this.id.toLong() ) ;
                        if( J.empty( ql ) ){
                            onReload()
                        }else{
                            App.uiThread { context ->
                                KoulingUtils.showCopyDialog(context, ql!! )
                            }
                        }
                    }

                    //写出文件
                    8-> {
                        Pw( {
                            if( it ){
                                // The file is written only after the write-storage permission is
                                // granted.
                                writeFile( this.id )
                            }else{
                                App.echo( "导出失败，没有文件读出权限！" )
                            }
                        } , "android.permission.WRITE_EXTERNAL_STORAGE" )
                    }

                    //删除
                    9-> {
                        DiaUtils.text2( App.getString( R.string.tips_delete ) ) {
                            if (it == 0) {
                                // The item is removed from the pressed list before the row is
                                // deleted. A result from search is also shown in a tab, so the
                                // search case reloads to drop it there too.
                                listView.removeItem( position )
                                ExtendUtils.deleteQm(this.id.toLong() );
                                if( catalogId == -1 ){
                                    onReload();
                                }
                            }
                        }
                    }
                }
            } , App.getString( R.string.run ) , App.getString( R.string.edit ) , App.getString( R.string.manager ) , App.getString( R.string.clone ) , "分类" , "放到首页" , App.getString( R.string.createSign ) , App.getString( R.string.createJson ) , App.getString( R.string.导出文件 ) , App.getString( R.string.delete ) )
        }
    }

    fun writeFile( qlId: Int ){
        // Nothing happens if no row has this id. The dialog is prefilled with the engine name as
        // the file name and AppInfo.outPath as the folder.
        LitePal.find( QmSql::class.java , qlId.toLong() )?.also {
            DiaUtils.input( App.getString( R.string.导出文件 ) , App.getString( R.string.fileName ) , App.getString( R.string.dirName ) , it.name , AppInfo.outPath , App.getString( R.string.yes ) , App.getString( R.string.cancel ) ) { t, b ->
                if( J.empty( t ) || J.empty( b ) ){
                    App.echo( App.getString( R.string.tips_value_not_null ) )
                }else{
                    var data = QUtils.qm2QItem( it.id )
                    // An empty or null export is reported as a failure, and nothing is written.
                    if( data.isNullOrEmpty() ){
                        App.echo( App.getString( R.string.fail ) )
                    }else{
                        // t is the file name and b the folder, so the file ends up at b/t.mqz. For
                        // example, name "demo" gives demo.mqz.
                        if( UFile.writeStringFile( b , "${t}.mqz" , data ) ){
                            App.echo( App.getString( R.string.已写出文件 ) )
                        }else{
                            App.echo(App.getString(R.string.fail))
                        }
                    }
                }
            }
        }

    }

    /**
     * 分类管理
     */
    fun managerCatalog( catalogId: Int , catalogName: String ){
        // Without a context no dialog can be inflated, so the method returns quietly.
        context ?: return;
        val view = inflate( context , R.layout.view_sortmanager, null)

        var listView = view.findViewById<cn.wellalix.widget.listview.ListView>( cn.nr19.mbrowser.R.id.listView ).also {
            it.inin( R.layout.item_check_block,2 )
            it.enableTouchSort()
        }

        /**
         * 加载本分类的引擎
         */
        LitePal.order( "position asc" ).where( "catalogName=?", catalogName ).find( QmSql::class.java ).forEach {
            var item = ListItem( it.name ?: "" )
            item.id = it.id.toInt()
            item.b = true;
            item.isSelected = true;
            listView.add( item )
        }
        LitePal.order( "position asc" ).where("catalogName=?",  App.getString( R.string.weifenlei ) ).find( QmSql::class.java ).forEach {
            var item = ListItem( it.name ?: "" )
            item.id = it.id.toInt()
            item.b = false;
            item.isSelected = false;
            listView.add( item )
        }

        LitePal.order( "position asc" ).where( "catalogName!=? and catalogName != ?" , App.getString( R.string.weifenlei ) , catalogName ).find( QmSql::class.java ).forEach {
            var item = ListItem( it.name ?: "" )
            item.id = it.id.toInt()
            item.b = false
            item.isSelected = false
            listView.add( item )
        }

        // Switching an item only changes its isSelected flag. Nothing reaches the database before
        // Complete is pressed.
        listView.nAdapter?.setOnSwitchCheckedChangeListener { b, i ->
            listView.get(i)!!.isSelected = b
        }

        //重命名
        val ttName = view.findViewById<TextView>( cn.nr19.mbrowser.R.id.ttName )
        ttName.text = catalogName

        view.findViewById<View>( R.id.btnHelp ).setOnClickListener { DiaUtils.text( App.getString( R.string.qm_help_manager ) ) }
        view.findViewById<View>( R.id.btnTouchSort ).setOnClickListener {

            val selectedItems = ArrayList<ListItem>()

            // Checked items move to the top and unchecked ones go below, each group in its current
            // order. For example, [A off, B on, C on] becomes [B, C, A].
            listView.nList.forEach {
                if (it.isSelected){
                    selectedItems.add(it)
                }
            }
            listView.nList.forEach {
                if (!it.isSelected){
                    selectedItems.add(it)
                }
            }

            listView.set(selectedItems)

        }
        view.findViewById<View>( R.id.btnEdit ).setOnClickListener {
            DiaUtils.input( App.getString( R.string.rename ) , App.getString( R.string.name ) ){ td0, b ->
                var t = td0.trim()
                // Blank input or the current name is ignored. A name used by another catalog, or
                // the uncategorized label, shows a repeat message. Otherwise only the label
                // changes, and the database row is updated on Complete.
                if( t != catalogName && t != "" ) {
                    if( LitePal.where( "name=?" , t ).count( QmCatalogSql::class.java ) > 0 || t == App.getString( R.string.weifenlei ) ){
                        App.echo( App.getString( R.string.nameRepeat ) )
                    }else{
                        ttName.text = t
                    }
                }
            }
        }

        /**
         * 创建弹窗
         */
        DiaUtils.newView( view ){ dia, ctx ->

            //取消按钮
            view.findViewById<View>( R.id.btnCancel ).setOnClickListener{
                dia.dismiss();
            }

            //完成
            view.findViewById<View>( cn.nr19.mbrowser.R.id.btnComplete ).setOnClickListener {
                dia.dismiss()
                //重命名分类
                var newName = catalogName
                // The catalog row is renamed only if the label differs from the name the dialog
                // opened with. newName then carries the new name into the engine updates below.
                if( ttName.text.toString() != catalogName ){
                    val data = ContentValues()
                    data.put( "name" , ttName.text.toString() )
                    LitePal.update( QmCatalogSql::class.java , data , catalogId.toLong() )
                    newName = ttName.text.toString()
                }
                var position = 0;
                listView.nList.forEach {
                    // Only engines that started here or are now checked get written. Unchecked
                    // engines from other catalogs stay where they were.
                    if( it.b || it.isSelected ){
                        // The counter rises once for every written item and once more for each
                        // checked one before it is stored. For example, two checked items in a row
                        // get positions 2 and 4. So the stored order follows the list's
                        // top-to-bottom order.
                        position++
                        val values = ContentValues()
                        if( it.isSelected ){
                            position++;
                            values.put( "position" , position )
                            values.put( "catalogName" , newName )
                        }else{
                            // An engine that started in this catalog but was unchecked is moved to
                            // uncategorized. Its position is left unchanged.
                            values.put( "catalogName" , App.getString( R.string.weifenlei ) )
                        }
                        LitePal.update( QmSql::class.java , values , it.id.toLong() )
                    }
                }
                // Reloads after all rows are written, so the tabs show the new name, membership
                // and order.
                onReload()
            }

        }
    }
}
