/*
 * Uploads a multipart form to a share endpoint on a background thread, showing a progress dialog
 * meanwhile and reporting the outcome to the callback on the UI thread. The form always carries
 * token and type. It carries sid only when positive, and version, sign, name and the raw bytes as
 * a file part when an item is given. The reply body is parsed by NrUtils.inin, and a result code
 * of zero counts as success.
 */
package cn.nr19.mbrowser.ui.page.user.share;

import android.app.Activity;
import android.app.Dialog;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.server.NrUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SShareUtils {

    /**
     * 分享到服务器
     */
    public static void post(Activity ctx, String token, int type, SFileItem item, OnBooleanEvent onEvent){
        // Passing sid 0 means no "sid" field is sent, because the other overload adds it only for
        // values above zero.
        post(ctx,token,type,item,0,onEvent);
    }
    //分享到服务器
    public static void post(Activity ctx, String token, int type, SFileItem item, int sid, OnBooleanEvent onEvent){
        // The dialog is created on the calling thread, so this must be called from the UI thread.
        Dialog dia = JenDia.ing(ctx,"ing");
        // OkHttp's execute blocks, so the request runs on its own thread and every UI change is
        // posted back through runOnUiThread.
        new Thread(() -> {
            try {
                OkHttpClient mOkHttpClient = new OkHttpClient();
                MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

                requestBody.addFormDataPart("token",token);
                requestBody.addFormDataPart("type",Integer.toString(type));
                if(sid > 0)
                    requestBody.addFormDataPart("sid",Integer.toString(sid));

                if(item != null) {
                    requestBody.addFormDataPart("version",Integer.toString(item.version));
                    requestBody.addFormDataPart("sign", item.sign);
                    requestBody.addFormDataPart("name", item.name);
                    RequestBody body = RequestBody.create(MediaType.parse("*"), item.obj);
                    // The "name" key appears twice: once as a plain text field and once as the
                    // file part carrying item.obj.
                    requestBody.addFormDataPart("name", item.name, body);
                }


                Request request = new Request.Builder()
                        .url("http://api.share.example/share")
                        .post(requestBody.build())
                        .build();
                Call call = mOkHttpClient.newCall(request);
                // Network or I/O failures thrown here fall through to the catch below, which
                // reports false.
                Response response = call.execute();

                // With a null body none of the branches below runs, so the callback is never
                // called and only the final dismiss happens.
                if(response.body() != null){
                    String result = response.body().string();
                    M.log("result",result);
                    NrUtils.OnResult onResult = NrUtils.inin(result);
                    if(onResult != null){
                        // A non-zero code is reported as failure together with the server's
                        // message.
                        if(onResult.code != 0){
                            ctx.runOnUiThread(() -> {
                                M.echo2("分享失败  " + onResult.msg);
                                dia.dismiss();
                                onEvent.end(false);
                            });
                        }else{
                            ctx.runOnUiThread(() -> {
                                M.echo("分享成功");
                                dia.dismiss();
                                onEvent.end(true);
                            });
                        }
                    }else{
                        // A reply that NrUtils.inin cannot turn into a result is reported as a
                        // server connection failure.
                        ctx.runOnUiThread(() -> {
                            M.echo2("链接服务器失败");
                            dia.dismiss();
                            onEvent.end(false);
                        });
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // This branch does not dismiss the dialog itself; the dismiss after the try block
                // handles it.
                ctx.runOnUiThread(() -> {
                    M.echo2("err:" + e.toString());
                    onEvent.end(false);
                });
            }
            // Runs after every path, including exceptions, so the dialog is always closed; on the
            // success and failure paths it is dismissed a second time, after the callback.
            ctx.runOnUiThread(() -> dia.dismiss());
        }).start();
    }
}
