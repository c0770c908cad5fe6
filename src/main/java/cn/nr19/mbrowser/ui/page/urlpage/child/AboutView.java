/*
 * Builds the about page: it inflates a layout, sends clicks on four buttons through one shared
 * listener, and offers a tip flow with two payment choices. The second choice writes a bundled QR
 * bitmap into the camera folder of external storage and registers it with the media store. After
 * the user confirms a dialog, it tries to open the chat app's scanner directly. Touch listeners
 * set on the page are also passed to its inner scroll view.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.util.AlipayZeroSdk;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.page.core.ChildPage;
import cn.nr19.utils.android.UView;

import com.tencent.bugly.beta.Beta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("ViewConstructor")
public class AboutView extends ChildPage {

    public AboutView(@NonNull MainActivity context) {
        super(context);
    }

    @Override
    protected void onStart() {

        // Inflating with this page as root attaches the layout to the page and returns the page
        // itself, so findViewById on v finds the buttons.
        View v = View.inflate(ctx,R.layout.about_g2,this);

        // One listener serves all four buttons and branches on the clicked view's id, so a new
        // button needs both a case here and a setOnClickListener call below.
        OnClickListener on = view -> {
            switch (view.getId()) {
                case R.id.dashang: {
                    // Shows a small choice menu at the tapped button's position; the callback gets
                    // the picked index, 0 for the first label and 1 for the second in the array
                    // passed at the end.
                    DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), i -> {
                        if(i == 0) {
                            // The first option starts the payment client only when it is
                            // installed; otherwise M.echo2 is called with a notice.
                            if(AlipayZeroSdk.hasInstalledAlipayClient(getContext())){
                                AlipayZeroSdk.startAlipayClient(MyApp.getAty(), "ALIPAY_QR_CODE_PLACEHOLDER");
                            }else {
                                M.echo2("谢谢，但您未装支付宝");
                            }
                        }else if(i == 1) {
                            // The boolean result picks the path: false shows a notice only, and
                            // true shows a dialog that can lead to the scanner.
                            boolean is = saveBmp2Gallery(BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.vxpay),"打赏M浏览器");
                            if (!is){
                                M.echo2("首先非常感谢，不过微信的一些策略没法直接跳转打赏页面，我已经把我的账号复制了，还请大佬手动到微信加我打赏，嘿嘿嘿。");
                            }else{
                                JenDia.text(getContext(), null, "已保存二维码图片到手机相册(小老虎头像的二维码就是我了)\n\n进入扫描窗口后选择本地图片就能进打赏页了，谢谢哟。", "确定", null, (which, dialog) -> {
                                    // Only the first dialog button, index 0, opens the scanner;
                                    // any other outcome does nothing.
                                    if (which == 0) {
                                        toWeChatScanDirect(getContext());
                                    }
                                });

                            }
                        }
                    }, new String[]{"支付宝","微信"});
                    break;
                }
                case R.id.qq:
                    JenDia.text(ctx,"联系开发者","\ndeveloper@mail.example\n\n企鹅、微信、支付宝... 同号，欢迎偷偷打赏。","确定","复制账号", (which, dialog) -> {
                        // Only the second button, index 1, copies the account text to the
                        // clipboard; the first just closes the dialog.
                        if(which == 1) {
                            Fun.system_copy(ctx,"developer@mail.example");
                            M.echo2("已复制");
                        }
                    });
                    break;
                case R.id.qun:
                    M.joinQQGroup(ctx);
                    break;
                case R.id.checkUpgrade:
                    // The upgrade check is left entirely to the Bugly Beta library.
                    Beta.checkUpgrade();
                    break;
            }
        };

        v.findViewById(R.id.qun).setOnClickListener(on);
        v.findViewById(R.id.qq).setOnClickListener(on);
        v.findViewById(R.id.checkUpgrade).setOnClickListener(on);
        v.findViewById(R.id.dashang).setOnClickListener(on);
    }


    //把Bitmap图片保存到相册
    @SuppressLint("WrongThread")
    public boolean saveBmp2Gallery(Bitmap bmp, String bmpName) {

        // 刷新图片并通知图库更新
        String fileName;
        File file;
        // The target is DCIM/Camera under the external storage root, and the file name is the
        // given name plus .jpg, so saving twice with the same name overwrites the same file.
        String path = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // 系统相册目录
        FileOutputStream fos = null;

        // Any failure while opening or compressing returns false before the media store and scan
        // steps run; the finally block closes the stream in both cases.
        try {

            file = new File(path, bmpName +  ".jpg");
            fileName = file.toString();
            fos = new FileOutputStream(fileName);
            // JPEG quality 90 on the 0 to 100 scale.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {

            e.getStackTrace();
            return false;

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Adds the bitmap to the media store as its own image entry, then broadcasts a scan
        // request for the written file so the gallery lists it too.
        MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                bmp, fileName, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        getContext().sendBroadcast(intent);

        return true;
    }

    /**
     * Opens the chat app's launcher activity by explicit component, with an extra that asks it to
     * start on its scanner. NEW_TASK is set because the context passed in need not be an activity.
     * Any exception, such as the app not being installed, is swallowed, so the call then does
     * nothing.
     */
    @SuppressLint("WrongConstant")
    public static void toWeChatScanDirect(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.control.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // The scroll view is looked up on each call and is absent until onStart has inflated the
        // layout. The listener goes on it as well as on the page, so touches that land on the
        // scroll view also reach it.
        if(findViewById(R.id.scroll) != null){
            ((NestedScrollView) findViewById(R.id.scroll)).setOnTouchListener(onTouchListener);
        }
        super.setOnTouchListener(onTouchListener);
    }
}
