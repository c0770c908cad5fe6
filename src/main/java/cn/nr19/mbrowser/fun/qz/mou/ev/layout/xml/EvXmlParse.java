/*
 * Converts between a tag-style layout text and a tree of EvXml elements, in both directions.
 * Parsing splits the text into tag fragments and consumes them from the front of one shared list.
 * getItemValue turns each fragment into an element whose class is chosen by the tag name, and
 * fills its public fields from name='value' attributes by reflection. A fragment not ending in
 * "/>" makes getSon read the following fragments as children, up to the matching closing tag. The
 * reverse get methods write elements back out, and getFieldList chooses which fields become
 * attributes. Problems are printed through out.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml;

import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvUtil;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.EvList;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtXml;
import cn.nr19.u.utils.UText;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EvXmlParse {

    /**
     * 解析 EV 布局文本为元素列表，失败返回 null
     */
    public static List<EvXml> get(String xml){
        List<EvXml> xmlList = new ArrayList<>();

        // Each fragment starts at a "<" or "</" and runs up to the next "<", so "<mm><tt/></mm>"
        // gives "<mm>", "<tt/>" and "</mm>".
        List<String> items = UText.eqs1(xml,"<(/|)\\s*[a-zA-Z]+.[^<]*");
        if(items == null)return null;

        // Fragments are removed as they are read, so the nested getSon calls and this loop share
        // one shrinking list; a closing tag reaching this top level fails in getItemValue and
        // returns null.
        while (items.size() > 0){
            String item = items.get(0);
            items.remove(0);
            EvXml xml1 = getItemValue(item);
            if(xml1 == null)return null;

            // An empty match means the fragment does not end in "/>", so the fragments up to its
            // closing tag become its children.
            if(UText.eq(item, "/\\s*>\\s*$").isEmpty()){
                xml1.son = getSon(items,xml1.name);
            }

            xmlList.add(xml1);
        }

        if(xmlList.size() == 0){
            return null;
        }

        return xmlList;
    }
    /**
     * Each top-level element is written on its own line.
     */
    public static String get(List<EvXml> xml){
        StringBuilder sb = new StringBuilder();
        for (EvXml evXml : xml) {
            sb.append(get(evXml));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Writes attributes as name='value' from getFieldList, then either nests the serialized
     * children between open and close tags or self-closes; an element named tt with id x and no
     * children gives <tt id='x'/>. Any exception yields "".
     */
    public static String get(EvXml xml){
        if(xml == null)return "";
        StringBuilder sb = new StringBuilder();
        try {
            List<Field> fields = getFieldList(xml);
            for (Field field:fields) {
                sb.append(" " + field.getName() + "='" + field.get(xml) + "'");
            }

            String s = "<" + xml.name;
            s+=sb.toString();

            if(xml.son!=null && xml.son.size()>0){
                s+=">";
                sb = new StringBuilder();
                for (EvXml son:xml.son) {
                    sb.append(get(son));
                }
                s+=sb.toString();
                s+= "</" + xml.name + ">";
            }else {
                s+="/>";
            }

            return s;
        } catch (Exception e) {

            return "";
        }
    }

    /**
     * Keeps only public instance String and int fields, excluding name and type, that are non-null
     * and non-zero; an int set to 0 is therefore never written, and boolean fields never are.
     */
    public static List<Field> getFieldList(EvXml xml){
        List<Field> list = new ArrayList<>();
        try {
            Field[] fields = xml.getClass().getFields();
            for (Field field:fields) {
                if(Modifier.isStatic(field.getModifiers()))continue;
                if(field.getName().equals("type"))continue;
                if(field.getName().equals("name"))continue;
                if(field.getType() != String.class && field.getType() != int.class)continue;
                if(field.get(xml) == null)continue;
                if(field.getType() == int.class && field.getInt(xml) == 0)continue;
                list.add(field);
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Reads child elements from the shared list until the closing tag named parent, recursing for
     * nested open tags; if the list runs out first, the children gathered so far are returned.
     */
    private static List<EvXml> getSon(List<String> items,String parent){
        List<EvXml> xmls = new ArrayList<>();
        while (items.size() > 0){
            String item = items.get(0);
            items.remove(0);

            List<String> eq;
            // Group 1 is the closing tag's name, so a match list of size 2 marks a closing tag.
            eq = UText.eqs2(item, "^\\s*<\\s*/(\\w+)\\s*>");
            if(eq!=null && eq.size() == 2){
                if(!eq.get(1).equals(parent)){
                    out(-1,"无法匹配闭包元素：'"+parent+"' and '"+eq.get(1));
                    return null;
                }
                // The closing tag has already been removed from the list, so breaking here
                // consumes it.
                break;
            }

            EvXml xml1 = getItemValue(item);
            if(xml1 == null){
                out(-1,"解析错误");
                return null;
            }

            if(UText.eq(item, "/\\s*>\\s*$").isEmpty()){
                xml1.son = getSon(items,xml1.name);
            }

            xmls.add(xml1);
        }

        return xmls;
    }

    private static final  String _引号 = "#_ZHUANYI_YINHAO_#";
    private static final  String _单引号 = "#_ZHUANYI_DANYINHAO_#";

    /**
     * Builds one element from a fragment; returns null when no tag name is found or the name is
     * not one of the known view types.
     */
    private static EvXml getItemValue(String item){
        EvXml xml;
        List<String> i = UText.eqs2(item, "^\\s*<\\s*([a-zA-Z]+)");
        if(i == null || i.size() < 2){
            out(-1,"识别元素失败："+item);
            return null;
        }

        // An element is created before the type is checked, so an unknown name still gets a
        // default element here; the check below then rejects it.
        xml = EvUtil.ininXml(EvList.getViewType(i.get(1)));
        xml.name = i.get(1);
        xml.type = EvList.getViewType(i.get(1));

        if(xml.type == -1){
            out(-1,"未知的视图名："+i.get(1));
            return null;
        }

        item = item.replaceAll("\\\\\"", _引号);
        item = item.replaceAll("\\\\\"", _单引号);

        // Each match holds the whole text, the attribute name and the value, so only 3-entry
        // matches are applied.
        List<List<String>> eqs = UText.eqs(item,"(\\w+)=[\"|\'](.*?)[\"|\']");
        for (List<String> eq:eqs) {
            if(eq.size() != 3){
                continue;
            }
            String v2 = eq.get(2);
            if(v2!=null)v2=v2.replaceAll(_引号,"\"");
            if(!setValue(xml,eq.get(1),v2)){
                // An unknown attribute is only reported with code -3; the element is still
                // returned.
                out(-3,"未知参数名："+eq.get(1));
            }
        }

        return xml;
    }

    /**
     * Looks up a public field named key on the class chosen by the element's type, then converts
     * value to that field's type; returns false for a null key, an unmatched type or a missing
     * field.
     */
    private static boolean setValue(EvXml xml,String key,String value){
        if(key == null)return false;
        try {
            Field field = null;
            switch (xml.type){
                case EvList.mm:
                    field = EvMmXml.class.getField(key);
                    break;
                case EvList.tt:
                    field = EvTtXml.class.getField(key);
                    break;
                case EvList.tp:
                    field = EvTpXml.class.getField(key);
                    break;
            }
            if(field == null)return false;

            if(field.getType() == String.class){
                field.set(xml,value);
            }else if(field.getType() == boolean.class){
                // Boolean.parseBoolean gives true only for "true", ignoring case, and false for
                // any other text, including null.
                field.set(xml,Boolean.parseBoolean(value));
            }else if(field.getType() == int.class){
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception is not among those caught below.
                field.set(xml,Integer.parseInt(value));
            }

            return true;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints the code and the message, e.g. "-1 :: 解析错误".
     */
    public static void out(int i,String t){
        System.out.format("%s :: %s \n",i,t);
    }


}
