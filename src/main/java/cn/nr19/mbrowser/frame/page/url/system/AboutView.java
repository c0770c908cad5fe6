/*
 * Builds the about page: one shared click listener routes taps on four buttons by view id,
 * covering the group link, a contact dialog, the update page and a tip chooser. The tip flow
 * either opens an installed payment app with a fixed code, or saves a bundled QR image to the
 * gallery and then offers to open the other app's scanner. saveBmp2Gallery and toWeChatScanDirect
 * serve that second path. The touch listener override lets an outside listener also see touches on
 * the inner scroll view.
 */
package cn.nr19.mbrowser.frame.page.url.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import cn.nr19.browser.util.AlipayZeroSdk;
import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.UpdataUtils;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutView extends ChildView {
    public AboutView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // View.inflate with this as root adds the layout to this view and returns this view, so
        // the findViewById calls below search the inflated layout.
        View inflate = View.inflate(ctx, R.layout.about_g2, this);

        View.OnClickListener on = v1 -> {
            switch (v1.getId()){
                case R.id.qun:
                    AppConfig.joinQQGroup(ctx);
                    break;
                case R.id.qq:
                    DiaTools.text(ctx, "联系开发者", "\n" +
                            "developer@mail.example\n\n" +
                            "企鹅、微信、支付宝... 同号，欢迎偷偷打赏。","确定", "复制账号", (which, dialog) -> {
                        // which is the index of the pressed dialog button; only 1, the second
                        // button, copies the account to the clipboard, and other values do nothing
                        // here.
                        switch (which){
                            case 1:
                                Fun.system_copy(ctx, "developer@mail.example");
                                App.echo2("已复制");
                                break;
                        }
                    });
                    break;
                case R.id.checkUpgrade:
                    Manager.load("https://updates.example/5.html");
                    UpdataUtils updataUtils = new UpdataUtils();
                    updataUtils.updata(ctx);
                    break;
                case R.id.dashang:
                    // Shows a two-item chooser at the tapped view's screen position; which is the
                    // chosen item index, 0 for the first label and 1 for the second.
                    DiaTools.redio_mini(getContext(), UView.getX(v1), UView.getY(v1), which -> {
                        switch (which){
                            case 0:
                                if (AlipayZeroSdk.hasInstalledAlipayClient(getContext())) {// 首先需要判断对方是否安装的是支付宝。
                                    AlipayZeroSdk.startAlipayClient(App.aty,"ALIPAY_PAY_CODE_PLACEHOLDER");// 传入支付二维码后面的那段字符串即可直接进入付款页面。
                                } else {
                                    App.echo2("谢谢，但您未装支付宝");
                                }
                                break;
                            case 1:
                                // The bundled QR image is decoded from resources and written to
                                // the gallery; false means the file write threw, and the fallback
                                // message is shown instead of the scanner dialog.
                                boolean save = saveBmp2Gallery(BitmapFactory.decodeResource(getResources(), R.mipmap.vxpay), "打赏M浏览器");
                                if (!save){
                                    App.echo2("首先非常感谢，不过微信的一些策略没法直接跳转打赏页面，大佬可否关注下公众号[示例号]，在底部菜单的关于菜单进行打赏跳转");
                                }else {
                                    // The dialog callback opens the scanner whatever button index
                                    // it receives.
                                    DiaTools.text(ctx, "已保存二维码图片到手机相册(小老虎头像的二维码就是开发者了)\n\n进入微信后打开扫描窗口后选择本地图片就能进打赏页了，谢谢。", (which1, dialog1) -> toWeChatScanDirect(ctx));
                                }
                                break;
                        }
                    }, new String[]{"支付宝", "微信"});
                    break;
            }
        };

        inflate.findViewById(R.id.qun).setOnClickListener(on);
        inflate.findViewById(R.id.qq).setOnClickListener(on);
        inflate.findViewById(R.id.checkUpgrade).setOnClickListener(on);
        inflate.findViewById(R.id.dashang).setOnClickListener(on);
    }

    /**
     * Writes bmp as a quality-90 JPEG to DCIM/Camera/<picName>.jpg on external storage, then also
     * inserts the bitmap into MediaStore with that path as title and broadcasts a media scan for
     * the file; for picName "x" the file is .../DCIM/Camera/x.jpg. Returns false only when opening
     * or writing the file throws; errors from the MediaStore insert or the broadcast are not
     * caught here.
     */
    public boolean saveBmp2Gallery(Bitmap bmp, String picName) {
        String fileName;

        // 系统图库目录
        String galleryPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        // 图库中的文件
        File file;
        // 文件输出流
        FileOutputStream out = null;
        try {
            // 打开文件
            file = new File(galleryPath, picName + ".jpg");
            // 获得文件路径
            fileName = file.toString();
            // 获得文件输出流对象
            out = new FileOutputStream(fileName);
            // 格式化为JPEG文件，90为JPEG图片质量
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.getStackTrace();
            return false;
        } finally {
            // 文件流操作完成后必须要关闭
            if (out != null) {
                try {
                    // Closing in finally releases the stream on both success and failure; a close
                    // error is only printed and does not change the result.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 插入到系统图库
        MediaStore.Images.Media.insertImage(
                getContext().getContentResolver(), bmp, fileName, null);
        // 通知图库更新
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // file is assigned inside the try, and any failure there has already returned, so it is
        // non-null here.
        Uri uri = Uri.fromFile(file);
        mediaScanIntent.setData(uri);
        getContext().sendBroadcast(mediaScanIntent);

        return true;
    }

    /**
     * Starts the other app's launcher activity by explicit component with the scanner-shortcut
     * extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it; if the app is missing,
     * the thrown exception is caught and only printed, so the call does nothing visible.
     */
    public static void toWeChatScanDirect(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.control.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Also set on the inner scroll view, since a ViewGroup's own touch listener does not
        // receive events a child has already consumed; the null check covers a layout without that
        // id or a call before inflation.
        if (findViewById(R.id.scroll) != null)
            ((NestedScrollView)findViewById(R.id.scroll)).setOnTouchListener(l);
        super.setOnTouchListener(l);
    }
}
