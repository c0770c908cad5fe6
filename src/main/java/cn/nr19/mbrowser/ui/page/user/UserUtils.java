/*
 * Holds the static account helpers for logging in, registering, uploading a backup file and
 * syncing bookmarks, search engines and individual items with the server. The two dialog methods
 * check the input, hash the password and start the private network methods. Those methods run on
 * their own threads and report through OnEvent. A successful login or registration saves the user
 * through MSetupUtils. The upfile and sync methods make blocking requests and report nothing back,
 * so callers must run them off the main thread. Throughout, a parsed server result with code 0
 * counts as success.
 */
package cn.nr19.mbrowser.ui.page.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.server.NrUtils;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.record.BookmarkUtils;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserUtils {

    /**
     * On success, item is non-null and msg is null. On failure, item is null and msg describes the
     * error. The network variants call it on their worker thread.
     */
    public interface OnEvent{
        void end(UserItem item, String msg);
    }

    //登陆账露
    static void login(Activity ctx, OnEvent back){

        // Prefills the fields from the saved user. The saved pass is the value that was actually
        // sent at the last login, so the length rule below sends it unchanged.
        View view = View.inflate(ctx, R.layout.user_login,null);
        Dialog dia = JenDia.newView(ctx, view);

        TextView login = view.findViewById(R.id.login);

        UserItem userItem = MSetupUtils.getUserInfo();
        if(userItem != null){
            UView.getEditText(view,R.id.name).setText(userItem.name);
            UView.getEditText(view,R.id.pass).setText(userItem.pass);
        }

        view.findViewById(R.id.login).setOnClickListener(v -> {

            // The button text "ing." doubles as a busy flag, so a second tap during a request is
            // ignored. The text is reset on a validation failure and when the request returns.
            if(login.getText().toString().equals("ing.")) return;

            login.setText("ing.");

            String name = UView.getEditText(view,R.id.name).getText().toString();
            String pass = UView.getEditText(view,R.id.pass).getText().toString();

            // Requires a non-empty name and a password of at least 5 characters.
            if(J.empty(name)
                    || J.empty(pass)
                    || name.length() < 1
                    || pass.length() < 5){
                ctx.runOnUiThread(()->{
                    M.echo2("请输入正确的账密！");
                });
                login.setText("登录");
                return;
            }

            // Passwords shorter than 32 characters go through Fun.getMD5 before sending. Longer
            // ones, such as a prefilled saved value, are sent as they are.
            if(pass.length() < 32){
                pass = Fun.getMD5(pass);
            }

            //登陆
            login(name,pass,(item, msg) -> {
                // This callback runs on the worker thread started by the private login, so view
                // changes are posted with runOnUiThread. back.end is called on that worker thread.
                ctx.runOnUiThread(() -> login.setText("登录"));
                if(item == null){
                    ctx.runOnUiThread(()->{
                        M.echo(msg);
                    });
                }else{
                    back.end(item,null);
                    ctx.runOnUiThread(()-> dia.dismiss());
                }
            });
        });

        // Switching to registration closes this dialog and passes the same callback on.
        view.findViewById(R.id.reg).setOnClickListener((v)->{
            dia.dismiss();
            reg(ctx,back);
        });
    }

    private static void reg(Activity ctx, OnEvent back){

        View view = View.inflate(ctx, R.layout.user_reg,null);
        Dialog dia = JenDia.newView(ctx, view);

        // The input must satisfy all of these: the four fields are non-empty, the password is 5 to
        // 16 characters, the name is 2 to 10 characters, and both passwords match. For example,
        // "ab" with "12345" passes, but a one-letter name is rejected.
        TextView reg = view.findViewById(R.id.reg);

        reg.setOnClickListener(v -> {

            // "ing..." marks a request in flight. It is never reset, because the dialog is
            // dismissed when the request returns.
            if(reg.getText().toString().equals("ing...")) return;

            String name = UView.getEditText(view,R.id.name).getText().toString();
            String pass = UView.getEditText(view,R.id.pass).getText().toString();
            String pass2 = UView.getEditText(view,R.id.pass2).getText().toString();
            String email= UView.getEditText(view,R.id.email).getText().toString();

            if(J.empty(name)
                    || J.empty(pass)
                    || J.empty(pass2)
                    || J.empty(email)){
                M.echo2("所有项均不可为空！");
                return;
            }

            if(pass.length() < 5){
                M.echo2("密码长度不能少于5位");
                return;
            }

            if(name.length() < 2){
                M.echo2("用户名长度不能少于2位");
                return;
            }

            if(name.length() > 10 || pass.length() > 16){
                M.echo2("账号名称不得超过10字，密码不得超过16字");
                return;
            }

            if(!pass.equals(pass2)){
                M.echo2("二次密码不相同");
                return;
            }

            //提交服务器进行注册
            reg.setText("ing...");
            // Unlike login, the password is always hashed here, whatever its length. The dialog
            // closes on both success and failure.
            reg(name,Fun.getMD5(pass), email, (item, msg) -> {
                if(item == null){
                    M.echo2(msg);
                }else{
                    back.end(item,null);
                }
                dia.dismiss();
            });

        });

        // Goes back to the login dialog with the same callback.
        view.findViewById(R.id.login).setOnClickListener(v -> {

            dia.dismiss();
            login( ctx, back);

        });

    }

    /**
     * On code 0 it parses a UserItem, attaches the password that was sent and saves the item. Any
     * other code clears the saved user. A failed connection (null result) leaves the saved user as
     * it was.
     */
    private static void login(String name, String pass, OnEvent back){

        new Thread(()->{

            NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=login",
                    "name=" + name,
                    "pass=" + pass));


            if(result == null){
                back.end(null,"链接服务器失败");
                return;
            }
            if(result.code == 0){
                UserItem item = new Gson().fromJson(result.value,UserItem.class);
                item.pass = pass;
                MSetupUtils.setUserInfo(item);
                back.end(item,null);
            }else{
                MSetupUtils.setUserInfo(null);
                back.end(null,result.msg);
            }

        }).start();

    }

    //注册
    private static void reg(String name, String pass, String email, OnEvent back){

        new Thread(()->{

            String msg = NrUtils.get("http://api.usercloud.example/?v=reg",
                    "name=" + name,
                    "pass=" + pass,
                    "email="+ email);

            NrUtils.OnResult result = NrUtils.inin(msg);

            if(result == null){
                back.end(null,"链接服务器失败");
                return;
            }
            // Works like login, except that a nonzero code here does not clear the saved user.
            if(result.code == 0){

                UserItem item = new Gson().fromJson(result.value,UserItem.class);
                item.pass = pass;
                MSetupUtils.setUserInfo(item);
                back.end(item,null);
            }else{

                back.end(null,result.msg);
            }

        }).start();

    }

    //上传文件
    static String upfile(UserItem item, String filePath){
        // Makes a synchronous OkHttp call and returns the raw response body for NrUtils.inin to
        // parse, or null on any exception. The multipart form carries the file under a name built
        // from the user name and uid, plus the type mbackups and the token.
        try {

            File file = new File(filePath);  //filePath 为需要上传的文件的路径
            OkHttpClient client = new OkHttpClient();

            RequestBody fileBody = RequestBody.create(MediaType.parse("*/*"), file);
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("name", item.name + "_" + item.uid + "_mbrowser_backups",fileBody)
                    .addFormDataPart("type", "mbackups")
                    .addFormDataPart("token", item.token)
                    .build();
            Request request = new Request.Builder()
                    .url("http://api.usercloud.example/upfile")
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            return response.body().string();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Syncs bookmarks in two steps. It fetches the server copy with type=bookmark and installs it
     * locally when non-empty, then uploads the whole local set as word with its MD5 as sign. The
     * upload is skipped when the fetch fails.
     */
    static void up_bookmark(String token){

        NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                "token=" + token,
                "type=bookmark"));

        if(result == null) {
            M.out2("同步书签失败，链接服务器失败。");
            return;
        }
        if(result.code == 0){

            if(!J.empty(result.value)){
                //存入本地
                BookmarkUtils.installBookmark(result.value);
            }

            // Read after the install, so the uploaded text is the local state after the server
            // copy has been applied.
            String bookHtmlWord = BookmarkUtils.getBookHtmlWord();
            NrUtils.OnResult result1 = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                    "token=" + token,
                    "type=upbookmark",
                    "word=" + bookHtmlWord,
                    "sign=" + Fun.getMD5(bookHtmlWord)
                    ));
            if(result1 == null || result1.code != 0) {
                M.out2("同步书签失败");
                return;
            }

        }else{
            M.out2(result.msg);
        }

    }

    /**
     * Syncs search engines with the same fetch, install and upload sequence as up_bookmark.
     */
    static void up_engine(String token){

        NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                "token=" + token,
                "type=engine"));

        if(result == null) {
            M.out2("同步搜索引擎失败，链接服务器失败。");
            return;
        }
        if(result.code == 0){

            if(!J.empty(result.value)){
                //存入本地
                EngineUtils.ininWebSerachEngine(result.value);
            }


            String engineText = EngineUtils.getEngineText();
            NrUtils.OnResult result1 = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                    "token=" + token,
                    "type=upengine",
                    "word=" + engineText,
                    "sign=" + Fun.getMD5(engineText)
                    ));

            if(result1 == null || result1.code != 0) {
                M.out2("同步搜索引擎失败");
                return;
            }

        }else{
            M.out2(result.msg);
        }

    }

    /**
     * Uploads one item, serialized through QItem, with its sign, version and fid. Nothing changes
     * locally. A null result and a nonzero code report the same message.
     */
    static void up_qz(String token, QSql item, int fid){

        QItem qItem = QUtils.tQSql2QItem(item);
        String qzValue = new Gson().toJson(qItem);

        NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                "token=" + token,
                "type=upqz",
                "word=" + qzValue,
                "sign=" + item.getSign(),
                "version=" + item.getVersion(),
                "fid=" + fid
        ));

        if(result == null) {
            M.out2("同步轻站[" + item.getName() + "]失败，链接服务器失败。");
            return;
        }

        if(result.code != 0) {
            M.out2("同步轻站[" + item.getName() + "]失败，链接服务器失败。");
        }

    }

    /**
     * The filetext reply is used as raw text, not parsed through NrUtils.inin. Empty text is
     * reported as a connection failure; anything else is passed to QUtils.install.
     */
    static void in_qz(String token, int fid){
        String value = NrUtils.get("http://api.usercloud.example/?v=filetext",
                "token=" + token,
                "fid=" + fid);

        if(J.empty(value)) {
            M.out2("链接服务器失败");
            return;
        }

        QUtils.install(value);

    }

    /**
     * Sends the EngineSql stored value as it is, without parsing it, together with its sign,
     * version and fid.
     */
    static void up_msou(String token, EngineSql item, int fid){

        String msouValue = item.getValue();
        NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                "token=" + token,
                "type=upmsou",
                "word=" + msouValue,
                "sign=" + item.getSign(),
                "version=" + item.getVersion(),
                "fid=" + fid
        ));

        if(result == null) {
            M.out2("同步快搜[" + item.getName() + "]失败，链接服务器失败。");
            return;
        }

        if(result.code != 0) {
            M.out2("同步快搜[" + item.getName() + "]失败，链接服务器失败。");
        }

    }

    /**
     * Mirrors in_qz, but installs the fetched text with EngineUtils.installMsouEngine.
     */
    static void in_msou(String token, int fid){
        String value = NrUtils.get("http://api.usercloud.example/?v=filetext",
                "token=" + token,
                "fid=" + fid);

        if(J.empty(value)) {
            M.out2("链接服务器失败");
            return;
        }

        EngineUtils.installMsouEngine(value);

    }

}
