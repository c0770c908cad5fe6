/*
 * Main screen that starts the browser in stages and routes links handed to the app. onCreate sets
 * the layout, records the window height and starts DownloadService. A background thread then posts
 * init and start to the UI thread 50 ms apart. init builds the MFControl and its first window and
 * hides the start view, and start reads the launching intent's data. getDataFromBrowser loads http
 * and https links directly and installs content or file links by extension; several methods check
 * mControl for null because input can arrive before init has run.
 */
package cn.nr19.mbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.m.cn.styles.CnStatusBar;
import cn.nr19.browser.app.core.BuiltInValue;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.ui.NullBackView;
import cn.nr19.download.DownloadService;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnTextListener;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.data.nav.NavConfigItem;
import cn.nr19.mbrowser.app.data.nav.NavEventItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.app.start.Start;
import cn.nr19.mbrowser.fun.abp.Abp;
import cn.nr19.mbrowser.fun.bnr.BugUtils;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.ui.frame.control.MFControl;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends MainActivityImpl {

    /**
     * 包含了控制器所有的操作
     */
    public MFControl mControl;

    public BuiltInValue In;

    public OnTextListener nSelectResultListener;

    private FrameLayout mFrame;
    private FrameLayout mStartView;

    /**
     * Last link rebuilt from scheme, host and path with the query dropped; static, and read again
     * by the error handler.
     */
    private static String fromUrl ;

    public NullBackView mNullBack;
    public MFControl Ui(){ return mControl; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        CnStatusBar.setWhiteBar(this);

        MyApp.setAty(this);
        //获取手机分辨率和屏幕宽度
        getPhoneConfig();
        //主要区域
        mFrame = findViewById(R.id.frame);
        mStartView = findViewById(R.id.startview);

        FrameLayout mmff = findViewById(R.id.mmmmffff);
        // Stores the container's height in MyApp.winInfo once it is laid out and reloads the frame
        // layout. The listener removes itself so it runs only once, and a zero height is ignored.
        mmff.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mmff.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if(mmff.getHeight() != 0){
                    //将信息存储
                    MyApp.winInfo.height = mmff.getHeight();

                    if(Ui() != null){
                        //重新加载布局
                        Ui().mFrame.reloadLayout();
                    }

                }
            }
        });

        // Repeats the same height check from a posted runnable; both paths skip the reload while
        // mControl does not yet exist.
        mmff.post(()->{

            if(mmff.getHeight() != 0){
                //将信息存储
                MyApp.winInfo.height = mmff.getHeight();

                if(Ui() != null){
                    //重新加载布局
                    Ui().mFrame.reloadLayout();
                }

            }
        });


        //启动服务
        startService(new Intent(this, DownloadService.class));

        // Both runnables go onto the UI thread's queue in order, so init has created mControl
        // before start reads it.
        new Thread(()->{
            try {Thread.sleep(50);} catch (Exception e) { e.printStackTrace(); }
            runOnUiThread(()->init());

            try {Thread.sleep(50);} catch (Exception e) { e.printStackTrace(); }
            runOnUiThread(()->start());
        }).start();

    }

    private boolean isVideoUrl(String url){

        String ext = UUrl.getFileExt( url.contains("=http")?"http"+UText.Right(url,"=http"):url);

        return UUrl.isVideoHz(ext);

    }

    protected void start(){

        //处理传递的链接
        if(getIntent().getData() != null){
            // Receives getDataFromBrowser's result: true once the data has a scheme, false when it
            // has none.
            mControl.isWakeUP = getDataFromBrowser(getIntent());
        }

    }

    /**
     * 初始化数据，防止阻塞程序运行
     */
    private void init(){

        //初始化各个类包括App 和 application
        In = new BuiltInValue(this);
        Start.inin(this);
        App.inin(this);

        //开始UI初始化，防止阻塞
        mControl = new MFControl(this);
        // mNullBack is looked up inside the controller's own view and starts hidden.
        mNullBack = mControl.getView().findViewById(R.id.nullback);
        mNullBack.setVisibility(View.GONE);
        mFrame.addView(mControl.getView());
        //添加第一个窗体
        Ui().addDefaultWindows();

        findViewById(R.id.startview).setVisibility(View.GONE);
        findViewById(R.id.frame).setVisibility(View.VISIBLE);

        // Config and rule loading run off the UI thread so the first window appears without
        // waiting for them.
        new Thread(()->{
            //更新功能列表
            upNavConfig();
            //更新广告规则
            upAdRule();
        }).start();
    }

    public void upNavConfig(){

        //查询配置
        try{
            // A parse failure is swallowed, leaving nNavConfig as it was; a null result, or a zero
            // u1 or v3, counts as no saved config.
            nNavConfig = new Gson().fromJson(MSetupUtils.get(MSetupKeys.nav配置,""),NavConfigItem.class);
        }catch (Exception e){}
        if(nNavConfig == null || nNavConfig.u1 == 0 || nNavConfig.v3 == 0){
            // Builds the default values and one event entry, then saves them as JSON so the next
            // start parses them back.
            nNavConfig = new NavConfigItem();
            nNavConfig.u1 = 1;
            nNavConfig.u2 = 2;
            nNavConfig.u3 = 3;
            nNavConfig.u4 = 4;

            nNavConfig.v1 = 2;
            nNavConfig.v2 = 7;
            nNavConfig.v3 = 3;
            nNavConfig.v4 = 8;
            nNavConfig.v5 = 10;

            nNavConfig.event = new ArrayList<>();
            NavEventItem item = new NavEventItem();
            item.type = 1;
            item.bt = 2;
            nNavConfig.event.add(item);
            //保存
            MSetupUtils.set(MSetupKeys.nav配置,new Gson().toJson(nNavConfig));
        }

        //更新功能
        nNavFunList = NavUtils.getFunListIl();

        //更新缓存内容
        if(mControl != null && mControl.mFrame != null){
            // The bottom touch button view is refreshed only when the controller and its frame
            // already exist.
            mControl.mFrame.mBottomTouchButtonView.re(this);
        }

    }

    public void upAdRule(){
        // Created lazily, so repeated calls reuse one Abp and only call up again.
        if(nAbp == null){
            nAbp = new Abp();
        }
        nAbp.up();
    }

    @Override
    public void onResume() {
        MyApp.setAty(this);
        MobclickAgent.onResume(this);
        if(mControl!=null && mControl.cut()!=null && mControl.cut()!=null)
            mControl.cut().resume();
        super.onResume();
    }

    @Override
    public void onPause() {

        if(mControl!=null && mControl.cut()!=null)
            mControl.cut().pause();
        MobclickAgent.onPause(this);
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before init has built mControl, every key is reported as unhandled.
        if(mControl==null)return false;
        return mControl.onKeyDown(keyCode,event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mControl.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {

        // Stopping the service runs its onDestroy, which cancels every running download.
        stopService(new Intent(this, DownloadService.class));

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Links delivered to the running activity are handled the same way, but only once the
        // controller exists.
        if(mControl!=null)
            mControl.isWakeUP = getDataFromBrowser(intent);
    }

    //页面加载
    public boolean getDataFromBrowser(Intent intent){

        android.net.Uri uri = intent.getData();

        if (uri != null){

            try {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                // Without a scheme the data is not treated as a link, and false is returned.
                if (scheme == null) return false;

                //长链接
                fromUrl = scheme+"://"+host+path;

                // Example: https maps to 1 and takes the browser branch. Any scheme other than
                // these four leaves sc at -1, so nothing is loaded, yet true is still returned.
                int sc = -1;
                switch (scheme){
                    case "http":sc=0;break;
                    case "https":sc=1;break;
                    case "content":sc=2;break;
                    case "file":sc=3;break;
                }

                switch (sc){

                    //浏览器链接
                    case 0:
                    case 1:
                        // The full data string, query included, is loaded; the flag is true only
                        // when the current window has page info with pos_page above zero.
                        MFn.loadUrl(intent.getData().toString(),(mControl.cut()!=null && mControl.cut().nPageInfo!=null && mControl.cut().nPageInfo.pos_page>0)?true:false);
                    break;

                    //内容提供者
                    //文件
                    case 2:
                    case 3:

                        //获取文件类型
                        String fileExt = UUrl.getFileExt(path);

                        //普通链接，按照http链接处理
                        if(fileExt==null){
                            MFn.loadUrl(fromUrl,false);
                        }else {

                            // The file is read by path after "/external_files" is removed; a null
                            // result stops here with a message and still returns true.
                            String fileContent = UFile.getFile2String(path.replace("/external_files",""));

                            if(fileContent == null){
                               M.echo2("规则不合法！");
                               return true;
                            }

                            //判断文件类型处理
                            switch (fileExt){

                                // m2 installs with an empty callback, and msou and mqz report
                                // through installComplete with their own codes; any other
                                // extension loads fromUrl as a page.
                                case "m2":
                                    BugUtils.install2(fileContent, aBoolean -> {

                                    });
                                break;

                                //搜索引擎，弹出提示
                                case "msou":
                                    EngineUtils.install_msou_tips(this, fileContent, aBoolean -> installComplete(aBoolean, 7));
                                    break;

                                case "mqz":
                                    QUtils.install(fileContent, aBoolean -> installComplete(aBoolean, 5));
                                break;

                                default:

                                    MFn.loadUrl(fromUrl,false);
                                break;

                            }

                        }

                    break;
                }

            }catch (Exception e){
                // Reports fromUrl when it is set, otherwise the exception text, and the intent
                // still counts as handled.
                e.printStackTrace();
                if(fromUrl != null){
                    M.out(-1,"未知链接",fromUrl);
                }else {
                    M.out(-1,"打开链接",e.toString());
                }
            }

            return true;
        }
        return false;
    }

}
