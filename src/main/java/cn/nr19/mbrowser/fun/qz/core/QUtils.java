/*
 * Static helpers that move sites between QSql database rows (via LitePal) and in-memory QItem
 * objects, keeping the module, variable and entry lists as Gson JSON text in the row. Installing
 * parses JSON into a QItem. If a row with the same sign already exists, the user may be asked
 * whether to replace it or keep both. The row is then saved, and reEngine updates a type-5
 * EngineSql entry whose valueId is the row id, then refreshes the search engines. Deleting a site
 * removes the row together with its type-5 EngineSql and HomeSql entries. parseQMHost resolves an
 * address field: a '#'-prefixed placeholder is matched to a QHostType, and any other text is
 * treated as a variable name and resolved recursively.
 */
package cn.nr19.mbrowser.fun.qz.core;

import android.content.Context;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.install.InstallMode;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.HomeSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.litepal.LitePal;

public class QUtils {


    /**
     * Loads the row by primary key and opens a page with the row's inq as the entry. A missing row
     * or an empty inq only shows a message.
     */
    public static void open( int sqlId ) {
        QSql sql = LitePal.find( QSql.class , sqlId );
        if( sql == null ) {
            M.echo2("哎啊，找不到对应的轻站了");
            return;
        }
        QItem qItem = QUtils.tQSql2QItem( sql );
        if( qItem != null && !J.empty( qItem.inq ) ) {
            PageUtils.load_qn( qItem , qItem.inq , null );
        }else {
            M.echo2("项目已埙坏或未定义轻站应用模块");
        }
    }

    /**
     * 从数据库根据 md5 获取轻站
     */
    public static QSql getItemMD5(String md5 ) {
        if( J.empty( md5) ) return null;
        List<QSql> qSqls = LitePal.where("sign=?" , md5 ).find( QSql.class );
        // When several rows share the sign, only the first is returned.
        return qSqls.size() > 0 ? qSqls.get( 0 ) : null;
    }

    /**
     * 检查安装状态
     */
    public static InstallState getInstallState( String md5 , int verson ){
        // Only the first matching row's version is compared with verson. With verson 3, a stored 2
        // gives up, a stored 3 or higher gives end, and no row gives no.
        List<QSql> qSqls = LitePal.where("sign=?" , md5 ).find( QSql.class );
        if( qSqls.size() == 0 ) return InstallState.no;
        if( qSqls.get( 0 ).getVersion() < verson ) return InstallState.up;
        return InstallState.end;
    }

    public static void outApp( Context context , int aid ) {
        QSql qSql = LitePal.find( QSql.class , aid );
        if( qSql == null ) { M.echo("导出失败，姿势有误！");return;}

        // The dialog is prefilled with the row's name and the configured export folder. The row is
        // converted and written only inside the callback, after both fields come back non-empty,
        // to a file named name plus ".mqz".
        JenDia.input( context , "导出轻站", "文件名", "文件夹", qSql.getName(), MyApp.config.outQzPath, "导出", "取消", ( outName,dirPath)-> {
            if( J.empty( outName ) || J.empty( dirPath ) ) {
                M.echo("导出失败"); return;
            }

            QItem qItem = tQSql2QItem(qSql);

            try {
                if (!Fun.文件_写出文本文件( MyApp.getAty(), dirPath, outName+".mqz", new Gson().toJson(qItem )) ) {
                    M.echo("写出文件失败");
                }else {
                    M.echo( context , "导出完毕" );
                }
            } catch (Exception e) {
                M.echo("写出文件失败" + e.toString() );
            }

        } );
    }

    /**
     * 根据 QItem 生成签名
     */
    public static String getSign(QItem item) {
        // With no item, the hash comes from the current time in milliseconds, so calls made in
        // different milliseconds get different signs.
        if( item == null ) return Fun.getMD5( Long.toString( System.currentTimeMillis() ) );

        // Hashes the name, the info and the two list sizes joined together. For example, name "a",
        // info "b", 2 modules and 0 vars hash "ab20", so two items that differ only in their list
        // contents get the same sign.
        return Fun.getMD5( item.name + item.info + item.mous.size() + item.vars.size() );
    }

    /**
     * 数据 QSql 转 QItem
     */
    public static QItem tQSql2QItem( QSql qSql ) {
        if( qSql == null ) return null;

        QItem item = new QItem();
        // sqlId keeps the row id, so a later tQItem2QSql or save can target the same row.
        item.sqlId = qSql.getId();
        item.name = qSql.getName();
        item.info = qSql.getInfo();
        item.version = qSql.getVersion();
        item.coreVersion = qSql.getCoreVersion();
        item.sign = qSql.getSign();

        item.ine = qSql.getIne();
        item.inq = qSql.getInq();

        // Each of the three JSON columns is decoded separately. A null column or a parse error
        // leaves that field as the new QItem set it, and the other lists still load.
        if( qSql.getMou() != null ) {
            try {
                item.mous = new Gson().fromJson( qSql.getMou() , new TypeToken<List<QMItem>>(){}.getType() );
            } catch (Exception e) { e.printStackTrace(); }
        }
        if( qSql.getVar() != null ) {
            try {
                item.vars = new Gson().fromJson( qSql.getVar() , new TypeToken<List<QVItem>>(){}.getType() );
            } catch (Exception e) { e.printStackTrace(); }
        }
        if( qSql.getIn() != null ) {
            try {
                item.ins = new Gson().fromJson( qSql.getIn() , new TypeToken<List<OItem>>(){}.getType() );
            } catch (Exception e) { e.printStackTrace(); }
        }

        return item;
    }

    /**
     * QItem 转数据 QSql , 并返回更改的Qsql
     */
    public static QSql tQItem2QSql( QSql qSql , QItem item ) {
        // Without a row, a new unsaved QSql is filled. Otherwise the given row is changed in place
        // and keeps its id.
        if( qSql == null ) qSql = new QSql();

        qSql.setName( item.name );
        qSql.setInfo( item.info );
        qSql.setVersion( item.version );
        qSql.setCoreVersion(item.coreVersion);
        qSql.setSign( item.sign );


        qSql.setIne(item.ine);
        qSql.setInq(item.inq);

        // Lists are written as Gson JSON, the reverse of tQSql2QItem. sqlId is not copied into the
        // row.
        qSql.setIn( new Gson().toJson( item.ins ) );
        qSql.setMou( new Gson().toJson( item.mous ) );
        qSql.setVar( new Gson().toJson( item.vars ) );

        return qSql;
    }

    /**
     * If a row with the same sign exists, the user chooses: button 0 replaces the first matching
     * row, button 1 saves an extra row, and any other choice reports no result at all.
     */
    public static void install( String json , OnBooleanEvent e ) {
        try {
            QItem qItem = new Gson().fromJson(json, QItem.class);
            // A null sign skips the duplicate check. A null parse result throws here, and the
            // catch reports it as a failure.
            if( qItem.sign != null ) {
                List<QSql> qSqls = LitePal.where("sign=?", qItem.sign).find(QSql.class);
                if( qSqls.size() > 0 ) {
                    JenDia.text( App.getCtx() , null , "数据重复，是否替换原有数据？" , "替换" , "保留" , "取消" , (which,data)->{
                        if( which == 0 ) {
                            install2( QUtils.install( json , InstallMode.替换 ) , e );
                        }else if( which == 1 ) {
                            install2( QUtils.install( json , InstallMode.保留所有 ) , e );
                        }
                    } );
                }else {
                    install2( QUtils.install( json , InstallMode.替换 ) , e );
                }
            }else {
                install2( QUtils.install( json , InstallMode.替换 ) , e );
            }
        } catch (Exception ex) { ex.printStackTrace(); install2( false , e ); }
    }

    /**
     * Passes the result to the callback when one is given, otherwise shows a message itself.
     */
    private static void install2( boolean result , OnBooleanEvent e ) {
        if( e != null ) {
            e.end( result );
        }else {
            if( result ) {
                M.echo("安装完毕，请手动进入'轻站'窗口查看！");
            }else {
                M.echo("安装失败");
            }
        }
    }

    /**
     * Installs without asking: a row with the same sign is overwritten, and if there is none a new
     * row is added.
     */
    public static boolean install( String json ) {
        return QUtils.install( json , InstallMode.替换 );
    }

    /**
     * Uses the same duplicate prompt as install(String, OnBooleanEvent) but reports only through
     * messages. A parse error is printed without any message to the user.
     */
    public static void install2( String json ) {
        try {
            QItem qItem = new Gson().fromJson(json, QItem.class);
            if( qItem.sign != null ) {
                List<QSql> qSqls = LitePal.where("sign=?", qItem.sign).find(QSql.class);
                if( qSqls.size() > 0 ) {
                    JenDia.text( App.getCtx() , null , "数据重复，是否替换原有数据？" , "替换" , "保留" , "取消" , (which,data)->{
                        if( which == 0 ) {
                            if( QUtils.install( json , InstallMode.替换 ) ) {
                                M.echo("安装完毕，请手动进入'轻站'窗口查看！");
                            }else {
                                M.echo("安装失败");
                            }
                        }else if( which == 1 ) {
                            if( QUtils.install( json , InstallMode.保留所有 ) ) {
                                M.echo("安装完毕，请手动进入'轻站'窗口查看！");
                            }else {
                                M.echo("安装失败");
                            }
                        }
                    } );
                }else {
                    M.echo( QUtils.install( json , InstallMode.替换 ) ? "已安装" : "安装失败" );
                }
            }else {
                M.echo( QUtils.install( json , InstallMode.替换 ) ? "已安装" : "安装失败" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean install( String json , InstallMode mode ) {
        try {
            QItem nItem = new Gson().fromJson(json, QItem.class);
            if( nItem == null ) return false;

            QSql sql = null;

            // An existing row is looked up only in replace mode with a non-null sign. Keep-all
            // mode, a null sign or no match all lead to a new row.
            if( mode == InstallMode.替换 && nItem.sign != null ) {
                List<QSql> qSqls = LitePal.where("sign=?", nItem.sign).find(QSql.class);
                sql = qSqls.size() > 0 ? qSqls.get(0) : null;
                if( sql != null ) {
                    sql = QUtils.tQItem2QSql( sql , nItem );
                }
            }

            if( sql == null ) sql = QUtils.tQItem2QSql( null , nItem );
            if( sql == null ) return false;

            // reEngine runs only after a successful save, because it looks up and writes EngineSql
            // rows by this row's id.
            boolean save = sql.save();
            if( save ) {
                QUtils.reEngine( sql );
            }
            return save;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 解析 QM 地址字段,输出实际值
     */
    public static Object parseQMHost( OItem inURL , QnHost net , OnQnEvent qEvent ) {
        // 判断link是否为占位符类型
        QHostType hostType;
        // Placeholders resolve against the parent context net. 取上级源码 returns its source code, and
        // 读上级地址 returns a crawler built from its netbug and its "url" variable. A null net gives
        // null for all of these.
        if( ( hostType = QUtils.getHostNZType( inURL.a ) ) != null ){
           switch ( hostType ) {
               case 取上级源码: { if( net == null ) return null; return net.code; }
               case 读上级地址: { if( net == null ) return null; return QUtils.newNetbug( net.net , QMUtils.getValue(net.vars,"url") ); }
               case 读上级地址_Jsoup:
               case 读上级地址_Web:
               case 读上级地址_OkHttp:
                   if( net == null ) return null;
                   Netbug netbug = QUtils.newNetbug( net.net , QMUtils.getValue(net.vars,"url") );
                   if( netbug != null ) {
                       switch ( hostType ) {
                           // Jsoup sets mode 0, OkHttp 1 and Web 2. Plain 读上级地址 keeps whatever
                           // mode the template had.
                           case 读上级地址_Jsoup: { netbug.mode = 0; break; }
                           case 读上级地址_OkHttp: { netbug.mode = 1; break; }
                           case 读上级地址_Web: { netbug.mode = 2; break; }
                       }
                   }
                   return netbug;
               case 爬虫:
                   if( inURL.v == null ) return null;
                   try {
                       // The v text is decoded as a Netbug JSON object. On a parse error, the
                       // break falls through to the final null.
                       return new Gson().fromJson( UText.to(inURL.v) , Netbug.class );
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   break;
               case 文本: { return UText.to( inURL.v ); }
           }
       } else {
            // Any other field is read as a variable name. The variable's type and value become a
            // new field that is resolved again, so a variable may hold a placeholder. An unknown
            // name gives null.
            QVItem var = qEvent.getVar( inURL.a );
            if( var != null ) {
                OItem child = new OItem();
                child.a = var.type;
                child.v = var.value;
                return QUtils.parseQMHost( child , net , qEvent );
            }
       }

       return null;
    }

    /**
     * 判断字段文本 是否为系统的地址占位符
     */
    public static QHostType getHostNZType(String str) {
        try {
            // 第一位为 "#"为占位符
            if( str.substring(0,1).equals("#") ) {
                // Strips the leading # and matches the rest to a QHostType constant by exact name,
                // so "#文本" gives 文本. A null, empty or unknown string throws, is caught, and gives
                // null.
                return QHostType.valueOf(str.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建新的爬虫，通过模板对象与 url
     */
    public static Netbug newNetbug( Netbug mb , String url ) {
        //  如果模板为空，和网址为空
        if( J.empty( url )) return mb;
        if( mb == null && J.empty( url ) ) return null;
        // With a url present, the url is set on the result of Fun.clone(mb), or on a new Netbug
        // when there is no template. A null clone result gives null.
        Netbug netbug;
        if( mb == null ) {
            netbug = new Netbug();
        }else {
            netbug = Fun.clone(mb);
            if( netbug == null ) return null;
        }
        if( !J.empty( url ) ) netbug.url = url;
        return netbug;
    }

    /**
     * 根据sign获取具体的模块指针
     */
    public static QMItem getQMItem(List<QMItem> qmItems , String sign ) {
        // Linear search that returns the first element whose sign equals the argument. A null list
        // or an empty sign gives null.
        if( qmItems == null || J.empty( sign) ) return null;
        for( QMItem o : qmItems ) {
            if( o.sign.equals( sign ) ) return o;
        }
        return null;
    }

    public static QVItem getVar( List<QVItem> vars , String sign ) {
        if( vars == null || J.empty( sign) ) return null;
        for( QVItem o : vars ) {
            if( o.sign.equals( sign ) ) return o;
        }
        return null;
    }

    /**
     * 保存 Qsql 到数据库，并处理 EngineSql
     */
    public static boolean save(QSql sql, QItem item) {
        // Fills sql in place, or a new row when sql is null, and updates the engine entry only if
        // the save succeeds.
        QSql qSql = tQItem2QSql(sql,item);
        if( qSql.save() ) {
            reEngine( qSql );
            return true;
        }
        return false;
    }

    /**
     * 处理搜索引擎信息
     */
    public static void reEngine( QSql qSql ) {
        // Site search entries use type 5, with valueId set to the row id. Only the first matching
        // entry is kept in sync.
        List<EngineSql> engines = LitePal.where("type=? and valueId=?", Integer.toString(5), Integer.toString(qSql.getId())).find(EngineSql.class);
        EngineSql engine = engines.size() > 0 ? engines.get(0) : null;
        // An empty ine removes the entry. Otherwise the entry is created or renamed to the row's
        // name.
        if( J.empty( qSql.getIne() ) ) {
            if( engine != null ) {
                engine.delete();
            }
        }else {
            if( engine == null ) engine = new EngineSql();
            engine.setType( 5 );
            engine.setValueId( qSql.getId() );
            engine.setName( qSql.getName() );
            engine.save();
        }
        // The search engine refresh runs in both branches.
        MFn.RefreshSearchEngine();
    }

    /**
     * Deletes the row by id, then every EngineSql and HomeSql row of type 5 whose valueId is that
     * id.
     */
    public static void del(int id) {
        // 删除轻站
        LitePal.delete( QSql.class , id );

        // 清理相关的搜索引擎
        LitePal.deleteAll( EngineSql.class , "valueId=? and type=?" , Integer.toString( id ) , Integer.toString( 5 ) );

        // 清理起始页
        LitePal.deleteAll( HomeSql.class , "type=? and valueId=?" , UText.to( 5 ) , UText.to( id ) );
    }

}
