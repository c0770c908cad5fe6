package cn.nr19.mbrowser.utils;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.view.diapage.card.CardItem;
import cn.nr19.mbrowser.view.search.engine.EngineUtils;
import cn.nr19.u.event.InstallMode;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 启动与首次使用的初始化（view.activity.BrowserActivity）
 */
public class StartUtils {

    /**
     * 启动时读入设置项与各路径（AppConfig），之后的界面代码才能读 AppConfig 的字段；
     * 广告拦截规则（Adg）如 G2 的启动一样在界面线程外载入
     */
    public void inin(Context ctx) {
        AppConfig.inin(ctx);
        new Thread(Adg::inin).start();
    }

    /**
     * 首次使用：装入内置的网址搜索引擎（assets/text/eng_n.txt，每行一个 json），不提示归类
     */
    public static void ininDefaultData() {
        String text = readAsset(App.ctx, "text/eng_n.txt");
        if (text == null) return;
        Gson gson = new Gson();
        for (String line : text.split("\n")) {
            if (line.trim().isEmpty()) continue;
            EngineSql sql;
            try {
                sql = gson.fromJson(line, EngineSql.class);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (sql == null) continue;
            // 内置的都是网址引擎
            if (sql.type == 0) sql.type = 2;
            EngineUtils.install(sql, InstallMode.替换及不提示归类, b -> {});
        }
    }

    /**
     * 卡片的默认页面（assets/text/card.txt），读不到时返回 null
     */
    public static CardItem getDefaultData(Context ctx) {
        String json = readAsset(ctx, "text/card.txt");
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, CardItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readAsset(Context ctx, String path) {
        if (ctx == null) return null;
        try (InputStream in = ctx.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
