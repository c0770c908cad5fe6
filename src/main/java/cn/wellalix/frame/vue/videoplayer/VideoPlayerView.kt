/*
 * An abstract page view that inflates the video page layout, binds its views, and drives choosing
 * a source, choosing an episode, parsing it and playing the resulting link. Clicking a source
 * fills the episode grid. Clicking an episode either reuses parsed links cached in
 * parserResultList under a "source-position" key or starts parsing through onStartParser. Picking
 * a link passes its URL to the embedded player, the X5 view, the floating player, DLNA, a download
 * or an external app, according to AppInfo.videoPlayMode. playItemSign, curPlayCodePosition and
 * playItemName hold the current selection across these methods. setPlayList must run before any
 * source is selected, and subclasses supply the base URL, start progress, configs and seeking.
 */
package cn.wellalix.frame.vue.videoplayer

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import cn.wellalix.page.videoplayer.item.PlayUrlItem as ParserResult
import base.app.video.parser.item.PlayerConfigs
import app.player.FloatVideoPlayer as VmPlayer
import app.ui.AppUtils2
import app.ui.StringUtils as StrUtils
import app.ui.TickTimer
import cn.nr19.u.utils.UUrl

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItems
import cn.wellalix.config.type.State
import cn.wellalix.page.videoplayer.list.PlayListView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.widget.X5PlayView
import cn.wellalix.widget.listview.ListView
import cn.nr19.dkplayer.VmState
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView


import com.chad.library.adapter.base.BaseQuickAdapter

// views of R.layout.page_video, looked up by id
private val android.view.View.modeDefault get() = findViewById<android.widget.RadioButton>(R.id.modeDefault)!!
/**
 * Each of these getters searches the view tree on every read and throws if the id is missing, so
 * they only work once init has inflated the layout.
 */
private val android.view.View.modeX5 get() = findViewById<android.widget.RadioButton>(R.id.modeX5)!!
private val android.view.View.modeFloat get() = findViewById<android.widget.RadioButton>(R.id.modeFloat)!!
private val android.view.View.modeDlna get() = findViewById<android.widget.RadioButton>(R.id.modeDlna)!!
private val android.view.View.modeDownload get() = findViewById<android.widget.RadioButton>(R.id.modeDownload)!!
private val android.view.View.modeApp get() = findViewById<android.widget.RadioButton>(R.id.modeApp)!!
private val android.view.View.modeMx get() = findViewById<android.widget.RadioButton>(R.id.modeMx)!!
private val android.view.View.modeIdm get() = findViewById<android.widget.RadioButton>(R.id.modeIdm)!!

// 播放页面视图 及 事件控制
abstract class VideoPlayerView(context: Context) : RelativeLayout(context) {

    // 选中播放源的位置（选集）；declared before init, which reads it through setPlayMode
    var curPlayCodePosition : Int = -1

    /**
     * The layout must be inflated before ButterKnife.bind, because the lateinit fields below are
     * resolved from the inflated tree and reading them earlier throws.
     */
    init {
        View.inflate(context , R.layout.page_video,this)
        ButterKnife.bind(this,this)
        // The parsed-link list starts hidden with empty text; a tap selects a link through
        // onChangePlayCode, and a long press goes to ItemCodeCallback.
        listItemCode.initAdapter(R.layout.item_tag)
        listItemCode.nAdapter?.name_notselect_color = App.getColor(R.color.text)
        listItemCode.nAdapter?.name_selected_color = App.getColor(R.color.select)
        listItemCode.nAdapter?.bgRes = R.drawable.item_tag
        listItemCode.nAdapter?.selectBgRes = R.drawable.item_tag_select
        listItemCode.nAdapter?.onItemClickListener = ClickDispatcher(0)
        listItemCode.nAdapter?.onItemLongClickListener = ItemCodeCallback()
        listItemCode.setVisibility(View.GONE)
        ttItemCode.text = ""
        // A tap on the source tabs goes to onSelectPlaySource with the tab position.
        listPlaySource.initList(R.layout.item_playcode_tab,1,true)
        listPlaySource.nAdapter?.selectTextColor = App.getColor(R.color.kuanlv)
        listPlaySource.nAdapter?.textColor = App.getColor(R.color.text)
        listPlaySource.nAdapter?.onItemClickListener = ClickDispatcher(1)
        btnSpeed.text = String.format("倍速：%s", AppInfo.videoSpeed)
        // Every RadioGroup child of framePlayMode gets its own listener, and the loop index i says
        // which group fired; only groups 0 and 1 clear each other, so a third group would clear
        // nothing.
        for( i in 0 until framePlayMode.childCount){
            val view = framePlayMode.getChildAt(i)
            if(view is RadioGroup)
                view.setOnCheckedChangeListener { group, checkedId ->
                    // 两组按钮互斥：选中一组后清除另一组的选中状态
                    if (checkedId != -1) {
                        val childRadioButton = group.findViewById<RadioButton>(checkedId)
                        if (childRadioButton != null && childRadioButton.isChecked) {
                            // 具体的选择逻辑
                            when (checkedId) {
                                // The button ids map to mode numbers 1 to 8, the same numbering
                                // that onChangePlayCode switches on and that the block below uses
                                // to restore the checked button.
                                R.id.modeDefault->{
                                    setPlayMode(1)
                                }
                                R.id.modeX5->{
                                    setPlayMode(2)
                                }
                                R.id.modeFloat->{
                                    setPlayMode(3)
                                }
                                R.id.modeDlna->{
                                    setPlayMode(4)
                                }
                                R.id.modeDownload->{
                                    setPlayMode(5)
                                }
                                R.id.modeApp->{
                                    setPlayMode(6)
                                }
                                R.id.modeMx->{
                                    setPlayMode(7)
                                }
                                R.id.modeIdm->{
                                    setPlayMode(8)
                                }
                            }
                            framePlayMode.check(checkedId)
                            when(i){
                                0->{
                                    (framePlayMode.getChildAt(1) as RadioGroup).clearCheck()
                                }
                                1->{
                                    (framePlayMode.getChildAt(0) as RadioGroup).clearCheck()
                                }
                                else -> return@setOnCheckedChangeListener
                            }
                        }else{
                            return@setOnCheckedChangeListener
                        }
                    }else{
                        return@setOnCheckedChangeListener
                    }
                }
        }

        // A saved X5 mode falls back to mode 1 when X5 is not loaded. curPlayCodePosition is still
        // -1 here, so setPlayMode only stores the mode.
        if(AppInfo.videoPlayMode==2)
            setPlayMode(if(AppInfo.isX5Loaded) 2 else 1)
        else setPlayMode(AppInfo.videoPlayMode)

        // Checking a button fires the group listener, which calls setPlayMode again with the same
        // number; a saved mode outside 1 to 8 checks no button.
        when(AppInfo.videoPlayMode){
            1->modeDefault.isChecked = true
            2->modeX5.isChecked = true
            3->modeFloat.isChecked = true
            4->modeDlna.isChecked = true
            5->modeDownload.isChecked = true
            6->modeApp.isChecked = true
            7->modeMx.isChecked = true
            8->modeIdm.isChecked = true
        }
    }

    // 播放项标识（播放源位置-播放项位置）
    var playItemSign: String = ""
    // 视频名称
    var playItemName: String = ""
    @BindView(R.id.ttItemCode)
    lateinit var ttItemCode: TextView
    // 选择播放源
    fun onSelectPlaySource(index:Int){
        // An empty source list is a no-op, and an index past the end falls back to source 0; the
        // recursion ends because the size is known to be above zero.
        if(listPlaySource.size()==0)
            return
        if(index>=listPlaySource.size()){
            onSelectPlaySource(0)
            return
        }
        listPlaySource.setSelected(index)
        // This reads nPlayList at the same index as listPlaySource, so both must describe the same
        // sources in the same order.
        val item = nPlayList.get(index)
        // The column count fits the widest episode name at 14dp plus 30dp of padding into the
        // screen width minus 20dp. If dp2px scales by 3 on a 1080px screen and the widest name is
        // 150px, that gives 1020 / 240 = 4. The result is capped at the episode count, and a
        // single episode gives 1.
        val bigCell = if(item.s.size>1){
            paint.textSize = AppUtils2.dp2px(14).toFloat()
            var maxWidth = 1f
            item.s.forEach {
                val w : Float = (paint.measureText(it.a) )
                if(w > maxWidth) maxWidth = w
            }
            val bigCell = (AppInfo.screenWidth - AppUtils2.dp2px(20)) / (AppUtils2.dp2px(30) + maxWidth.toInt())

            if(bigCell>item.s.size) item.s.size else bigCell
        }else 1

        listPlayList.setSpanCount(if(bigCell<1) 1 else bigCell,false)
        // The listeners are rebuilt around this source index so that a tap plays (index,
        // position).
        listPlayList.nAdapter.onItemClickListener = ClickDispatcher2(index)
        listPlayList.nAdapter.onItemLongClickListener = SelectPlaySourceListener(index)
        listPlayList.list.clear()
        listPlayList.refresh()

        // 开始设置播放列表的数据
        nPlayList[index].s.forEach {
            // Names longer than 30 characters are cut on the source item itself, so nPlayList
            // keeps the shortened name for later calls.
            if(it.a.length>30)
                it.a = it.a.substring(0,30)
            listPlayList.add(VideoPlayListItem(it.a,it.v))
        }

        // 如果是该源里面的数据，就将其选中
        if(playItemSign!=""){
            val sign = StrUtils.left(playItemSign, "-") ?: ""
            if(sign == index.toString()) {
                val _curPlayCodePosition = StrUtils.toInt(StrUtils.right(playItemSign, "-"))
                listPlayList.list[_curPlayCodePosition].isSelect = true
                // 重新设置列表其他为false
                for (x in 0 until listPlayList.list.size) {
                    if (x != _curPlayCodePosition)
                        listPlayList.list[x].isSelect = false
                }
                listPlayList.refresh()
            }
        }

    }
    // 播放指定播放源中的播放项
    fun playItem(source:Int, position:Int): Boolean {
        // Any running playback is stopped and the selection cleared before the position is
        // checked, so even a rejected call leaves nothing playing and playItemSign empty.
        FloatPlayerUtils.exit()
        vmPlayer?.release()
        x5Player?.onPause()
        listItemCode.setList(ArrayList())
        playItemSign = ""
        curPlayCodePosition = -1
        playItemName = ""
        if (position >= listPlayList.list.size) {
            App.toast("播放项目不存在")
            return false
        }
        for (item in listPlayList.list) {
            item.isSelect = false
        }
        listPlayList.list[position].isSelect = true
        listPlayList.refresh()
        playItemName = listPlayList.list[position].name
        // The sign keys parserResultList and gates showParserTips; source 1, position 3 gives
        // "1-3".
        val sign = "$source-$position"
        vmPlayer?.nTitle = playItemName
        playItemSign = sign
        // When nothing is cached for this item, the loading tip is set and parsing starts, with the
        // entry URL resolved against sourceAbsUrl.
        if (parserResultList[sign] == null) {
            // 尚无解析结果，开始解析
            val url = UUrl.newUrl(listPlayList.list[position].url, sourceAbsUrl)
            // The state argument is not used by showParserTips; only the text is stored, and only
            // while this sign is still current.
            App.runOnUi {
                showParserTips(State.ing, sign, url)
            }
            onStartParser(sign, url)
        } else {
            // Each cached result becomes a link entry whose t holds the sign, which
            // onChangePlayCode uses to find the result list again. curPlayCodePosition was reset
            // to -1 above, so onChangePlayCode(0) is not skipped.
            for (result in parserResultList[playItemSign]!!) {
                val item = IListItem(result.name)
                item.url = result.url
                item.t = playItemSign
                listItemCode.addItem(item)
                listItemCode.setVisibility(View.VISIBLE)
            }
            onChangePlayCode(0)
        }
        return true
    }
    // item click 分发器0 播放链接  1播放源
    inner class ClickDispatcher(val type:Int): BaseQuickAdapter.OnItemClickListener {
        /**
         * Type 0 serves the parsed-link list and type 1 the source tabs; any other type ignores
         * taps.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            when(type){
                0 -> onChangePlayCode(position)
                1 -> onSelectPlaySource(position)
            }
        }
    }
    /**
     * Carries the source index that was current when onSelectPlaySource built the grid.
     */
    inner class ClickDispatcher2(val _source:Int): BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            playItem(_source,position)
        }
    }
    // item 长按回调
    inner class ItemCodeCallback: BaseQuickAdapter.OnItemLongClickListener {
        /**
         * A long press on the last link clears the whole link list and the selection state; on any
         * other link it removes only that entry.
         */
        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
            if(position==listItemCode.list.size-1){
                listItemCode.setList(ArrayList())
                playItemSign = ""
                curPlayCodePosition = -1
                playItemName = ""
            }else{
                listItemCode.list.removeAt(position)
            }
            return true
        }
    }
    inner class SelectPlaySourceListener(val type: Int): BaseQuickAdapter.OnItemLongClickListener {
        override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int): Boolean {
            // Returning false leaves the long press unconsumed.
            return false
        }
    }
    /**
     * 选中链接
     */
    fun onChangePlayCode(position:Int){
        // The tip text is cleared, because no text is passed, if the sign is still current.
        // Picking the same position again returns early, and setPlayMode sets the position to -1
        // first so that it forces a replay.
        showParserTips(State.complete,playItemSign)
        if(curPlayCodePosition==position)
            return
        curPlayCodePosition = position
        App.runOnUi{
            // The same position indexes both listItemCode and the parser result list found through
            // the item's tag, so the two must be filled in the same order.
            if(position<listItemCode.list.size&&position>-1){
                // 设置选中状态
                listItemCode.setSelected(position)
                val item = listItemCode.getItem(position)?:return@runOnUi
                val tag = item.t?:return@runOnUi
                val parserList = parserResultList[tag]?:return@runOnUi
                if(parserList.size<=position||position<0) return@runOnUi
                val parser = parserList[position]?:return@runOnUi


                val url : String = parser.url
                ttItemCode.text = url
                ttItemCode.layoutParams.height =ViewGroup.LayoutParams.WRAP_CONTENT
                when (AppInfo.videoPlayMode) {
                    1->{
                        // Mode 1 tears down an X5 view, then creates the embedded player once and
                        // reuses it for later links, starting at recordProgress with the parser's
                        // headers.
                        if(x5Player!=null) this.resetPlayers()

                        val progress = recordProgress
                        val headers = parser.headers

                        if (vmPlayer == null) {
                            frameDf.removeAllViews()
                            vmPlayer = VmPlayer(context)
                            vmPlayer!!.controller?.setFloatMode(false)
                            vmPlayer?.controller?.onSpeedChangeListener = DfSpeedListener(this)
                            vmPlayer?.controller?.progressCallbackListener = DfProgressListener(this)
                            frameDf.addView(vmPlayer)

                        }

                        vmPlayer!!.playUrl(url,progress , headers)

                        frameDf.visibility = View.VISIBLE
                        frameInfo.visibility = View.GONE
                    }
                    2->{
                        // Mode 2 drops an embedded player before playing in the X5 view, which
                        // startX5Play creates if needed.
                        if(vmPlayer!=null) this.resetPlayers()
                        this.startX5Play(url,this.recordProgress)
                    }
                    else->{
                        // All other modes hand the URL outside this view, so both embedded players
                        // are torn down first. Mode 6 and unknown modes fall through to a generic
                        // open with a message for when no app can take it.
                        this.resetPlayers()
                        when (AppInfo.videoPlayMode) {
                            3->{
                                FloatPlayerUtils.start(parser.name, url,null,recordProgress)
                            }
                            4->{
                                WidgetUtils.dlna(playItemName, url)
                            }
                            5->{
                                // The download name is the page title, "-", then the episode name.
                                WebUtils.downloadFile(this.ttName.text.toString()+"-"+playItemName,url)
                            }
                            7->{
                                // Two package names are tried in turn, and the toast shows only
                                // when neither opens the URL.
                                if(!WebUtils.openVideo(context,"com.mxtech.videoplayer.pro",url,null) && !WebUtils.openVideo(context,"com.mxtech.videoplayer.ad",url,null)) App.toast("无法调用MX播放器")
                            }
                            8->{
                                WebUtils.openInIdm(url)
                            }
                            else->{
                                WebUtils.openVideo(context,null,url,"没有可调用的App")
                            }
                        }
                    }
                }
            }
        }
    }
    @BindView(R.id.frameDf)
    lateinit var frameDf: FrameLayout
    @BindView(R.id.frameInfo)
    lateinit var frameInfo: ViewGroup

    @BindView(R.id.btnSpeed)
    lateinit var btnSpeed: TextView
    // 使用X5播放视频
    var x5Player:X5PlayView?=null
    var vmPlayer:VmPlayer?=null
    // 重置播放器
    fun resetPlayers(){
        // Both players are set to null so that the next onChangePlayCode builds a fresh one, and
        // the info frame is shown again in place of the player frame.
        frameDf.removeAllViews()
        x5Player?.onKill()
        vmPlayer?.release()
        x5Player = null
        vmPlayer = null
        frameDf.visibility = View.GONE
        frameInfo.visibility = View.VISIBLE
    }
    // 切换播放模式，0 视为默认模式；已选中播放链接时按新模式重新播放
    fun setPlayMode(i:Int){
        // Mode 0 is stored as 1. If a link is selected, the floating player is closed and the link
        // replays in the new mode; the position is reset to -1 first so that onChangePlayCode does
        // not take its early return.
        if(i==0) AppInfo.changePlayMode(1)
        else AppInfo.changePlayMode(i)
        if(curPlayCodePosition!=-1){
            FloatPlayerUtils.exit()
            val position = curPlayCodePosition
            curPlayCodePosition = -1
            onChangePlayCode(position)
        }
    }

    abstract fun seekProgress(user_s:Long)

    /**
     * The X5 view is created once and kept; the actual start is handed to X5PlayStarter through
     * runOnActivity.
     */
    fun startX5Play(url:String, progress:Long){
        App.runOnUi{
            if(x5Player==null){
                frameDf.removeAllViews()
                x5Player = X5PlayView(context)
                frameDf.addView(x5Player)
            }
            App.runOnActivity(X5PlayStarter(this, url, progress))
            frameDf.visibility = View.VISIBLE
            frameInfo.visibility = View.GONE
        }
    }

    // df播放速度 监听
    inner class StartDfPlaySpeedListener : VmState.OnSpeedChangeListener(){
        /**
         * A null speed is ignored, and the label is updated on the UI thread.
         */
        override fun onSpeedChange(speed: String?) {
            if(speed==null) return
            App.runOnUi{
                btnSpeed.text = String.format("倍速：%s", speed)
            }
        }

    }
    inner class StartDfPlayProgressListener : VmState.ProgressCallbackListener(){
        override fun getProgress(now: Long, max: Long) {
        }

    }
    fun showParserTips(state:State,tag:String,setText:String? = null){
        // Calls for any sign other than the current playItemSign are dropped, so a tip for an
        // earlier episode cannot overwrite the current one.
        if(tag != this.playItemSign) return
        App.runOnUi{
            parserTipsText = setText
        }
    }

    // 开始解析视频：sign 播放项标识，url 视频页面
    fun onStartParser(sign: String, url: String) = App.runOnActivity(OnStartParserAction(this, sign, url))

    var parserTimer:TickTimer?=null

    var parserTipsText : String?=null
    @BindView(R.id.imgPic)
    lateinit var imgPic : ImageView

    // Web parser===================================================================================
    @BindView(R.id.frameWebParser)
    lateinit var frameWebParser: FrameLayout

    // 播放源列表
    private lateinit var nPlayList : List<OItems>
    /**
     * This must be called before onSelectPlaySource, which reads the lateinit list and throws if
     * it was never set.
     */
    fun setPlayList(ls : List<OItems>){
        nPlayList = ls
    }
    // 播放标题
    @BindView(R.id.ttTitle)
    lateinit var ttTitle : TextView
    @BindView(R.id.ttName)
    lateinit var ttName : TextView
    @BindView(R.id.ttBookmark)
    lateinit var ttBookmark : TextView
    @BindView(R.id.ttLink)
    lateinit var ttLink : TextView
    // 播放列表
    @BindView(R.id.listPlaySource)
    lateinit var listPlaySource : ListView
    @BindView(R.id.ttInfo)
    lateinit var ttInfo : TextView
    // 解析选中集标签列表
    @BindView(R.id.listItemCode)
    lateinit var listItemCode : YListView
    @BindView(R.id.listPlayList)
    lateinit var listPlayList : PlayListView
    // 播放模式选择器
    @BindView(R.id.framePlayMode)
    lateinit var framePlayMode: RadioGroup

    /**
     * sourceAbsUrl is the base against which playItem resolves each episode URL, and
     * recordProgress is the start position passed to the embedded, X5 and floating players.
     */
    abstract val sourceAbsUrl : String
    abstract val recordProgress : Long
    fun setVideoInfo(str:String){
        // The string is rendered as HTML markup, not as plain text.
        ttInfo.text = Html.fromHtml(str)
    }
    abstract val configs:PlayerConfigs
    /**
     * The paint is shared by onSelectPlaySource, which overwrites its text size on each call
     * before measuring names.
     */
    var paint = Paint()

    /**
     * Keys are "source-position" signs; playItem treats a missing key as not yet parsed and
     * otherwise lists the stored results as links.
     */
    var parserResultList : MutableMap<String,MutableList<ParserResult>> = HashMap()

    companion object {
        // @JvmField exposes NONE to Java callers as a plain static field.
        @JvmField
        val NONE = 0
    }
}
