/*
 * Static shortcuts for user output: toasts and dialogs posted through MyApp.handler, debug and
 * error logs, entries in the Out log list, and opening links with the system. Overloads without a
 * Context fall back to MyApp.ctx for toasts and MyApp.getAty() for dialogs.
 */
package cn.nr19.browser.app.m;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.u.utils.UUrl;

/*
    常用输出：提示、对话框、日志、链接
*/
public class M {

    /*
        轻提示
    */
    public static void echo(String text){
        echo(MyApp.ctx, text);
    }

    public static void echo(Context ctx, String text){
        // A null context drops the message without output.
        if (ctx == null) return;
        // The toast is built and shown inside the posted task, not during this call.
        MyApp.handler.post(() -> Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show());
    }

    // 带代码的提示，如 (ctx,"502","导出失败")
    public static void echo(Context ctx, String code, String text){
        // The code goes in parentheses after the text.
        echo(ctx, text + " (" + code + ")");
    }

    /*
        对话框提示
    */
    public static void echo2(String text){
        echo2(MyApp.getAty(), text);
    }

    public static void echo2(Context ctx, String text){
        if (ctx == null) return;
        // No title and a single button; with no listener, the click only closes the dialog.
        MyApp.handler.post(() -> JenDia.text(ctx, null, text, "确定", null, null));
    }

    // 确认框，确定 which=0，取消 which=1
    public static void echo2(Context ctx, String text, JenDia.OnClickListener listener){
        if (ctx == null) return;
        MyApp.handler.post(() -> JenDia.text(ctx, null, text, "确定", "取消", listener));
    }

    /*
        日志
    */
    public static void log(Object... objs){
        StringBuilder sb = new StringBuilder();
        for (Object o : objs) {
            // The separator goes only between items; a null argument is appended as "null".
            if (sb.length() > 0) sb.append(" , ");
            sb.append(o);
        }
        Log.d("M", sb.toString());
    }

    public static void lerr(String text){
        // String.valueOf turns a null text into "null" instead of failing.
        Log.e("M", String.valueOf(text));
    }

    /*
        错误输出：记入日志列表
    */
    public static void out(String text){
        // The text serves as both title and message, with no extra content.
        Out.out(-1, text, text, null);
    }

    public static void out(int type, String msg){
        Out.out(type, msg, msg);
    }

    public static void out(int type, String title, String msg){
        Out.out(type, title, msg, null);
    }

    // 记入日志并以对话框提示
    public static void out2(String text){
        // The entry is logged before the dialog is posted.
        Out.out(-1, text, text, null);
        echo2(text);
    }

    /*
        链接
    */
    public static String newUrl(String url, String baseUrl){
        return UUrl.newUrl(url, baseUrl);
    }

    // 用系统打开链接，成功返回 true
    public static boolean openLink(Context ctx, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the call start an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no app that can handle the link, gives false.
            return false;
        }
    }

    // 加入交流群，未安装手Q时返回 false
    public static boolean joinQQGroup(Context ctx){
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            // The failure is shown as a dialog on the same context.
            echo2(ctx, "未发现手Q或安装的版本不支持");
            return false;
        }
    }
}
