/*
 * Static text helpers: regex extraction, slicing by markers or positions, URL and domain picking,
 * HTML stripping, number, boolean and color parsing, time formatting and an EditText insertion
 * helper. Most regex helpers build on eqs, which returns each match as a list with the whole match
 * first and its groups after; eqs1, eqs2 and reg narrow that down. The callback form of eq turns a
 * rule with #KEY markers into an anchored regex and reports the captured text through EqReturn,
 * relying on isZy to tell escaped characters apart. No state is shared between calls.
 */
package cn.nr19.u.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UText {

	public static String eq(String text,String reg){
		if(J.empty2(text) || J.empty2(reg)) return "";
		try {  
		    Pattern pattern = Pattern.compile(reg);
		    Matcher matcher = pattern.matcher(text);
			// Returns on the first find, so only the first match's full text is produced; a
			// pattern that fails to compile also yields "".
			while(matcher.find()){
		        return matcher.group();
		    }
		     return "";  
		} catch (Exception e) {  
		    e.printStackTrace();  
		    return ""; 
		}  
	}

	public static String eq2(String text,String reg){
		try {
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(text);
			// Group 1 of the first match; null if nothing matches or the pattern has no groups, ""
			// if it fails to compile.
			while(matcher.find()){
				if(matcher.groupCount()>0) {
					return matcher.group(1);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 其中一个为空直接返回
	 */
	public static boolean equals(String text,String reg){
		if(J.empty(text) || J.empty(reg)) return false;
		try {
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(text);
			// find looks anywhere in the text, so a partial match is enough; a bad pattern gives
			// false.
			while(matcher.find()){
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean eq3(String s1,String s2){
		if(s1==null){
			return s2==null;
		}
		return s1.equals(s2);
	}

	/**
	 * 获取全部分组，正则分组 第一个元素是总体 后面是子组
	 */
	public static List<List<String>> eqs(String text,String reg) {
		List<List<String>> matches = new ArrayList<List<String>>();
		if (J.empty(text) || J.empty(reg)) {
			return matches;
		}
		// An invalid pattern is not caught here and throws PatternSyntaxException.
		Pattern pattern = Pattern.compile(reg);

		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			List<String> list = new ArrayList<String>();
			list.add(matcher.group());
			// Each inner list holds groupCount()+1 items, null for a group that took no part;
			// "a1b2" with "([a-z])(\\d)" gives [[a1, a, 1], [b2, b, 2]].
			for (int i = 0; i<matcher.groupCount(); i++) {
				String gStr = matcher.group(1 + i);
				list.add(gStr);
			}
			matches.add(list);
		}
		return matches;
	}


	/**
	 * 获取全部匹配文本
	 */
	public static List<String> eqs1(String text,String reg) {
		List<List<String>> t = eqs(text,reg);
		List<String> list = new ArrayList<>();
		for(List<String> t2 : t){
			list.add(t2.get(0));
		}
		if(list.size()>0){
			return list;
		}else{
			return null;
		}
	}

	/**
	 * 获取第一个分组
	 */
	public static List<String> eqs2(String text,String reg){
		List<List<String>> t = eqs(text,reg);
		if(t.size()  > 0){
			return t.get(0);
		}
		return null;
	}

	/**
	 * 获取文本中第一个匹配正则的文本
	 */
	public static String reg(String text,String reg){
		if(J.empty(text) || J.empty(reg)) return "";
		List<String> list = eqs1(text,reg);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 取中间文本
	 * @param str 待裁切文本，如果为null或者空，则返回空字符串
	 * @param start 开始位置
	 * @param len 长度
	 */
	public static String Center(String str,int start,int len){
		if(J.empty(str))return "";
		int end = start + len;
		// end is clamped to the text length when len is negative, start + len overflows or runs
		// past the end; Center("abcdef", 2, 10) gives "cdef". start itself must lie within
		// 0..length.
		if(end <0 || end < start || end > str.length()) end=str.length();
		return str.substring(start,end);
	}

	/**
	 * 取指定文本之后的文本，未找到时返回空字符串
	 */
	public static String Center(String str,String st1){
		if(J.empty(str))return "";
		int loap1=str.indexOf(st1);
		if(loap1==-1){
			return "";
		}
		return str.substring(loap1+st1.length(),str.length());
	}

	/**
	 * 取中间文本
	 *
	 * @return 任一参数为空或未找到时返回null
	 */
	public static String Center(String str, String st1, String st2) {

		if (J.empty(str) || J.empty(st1) || J.empty(st2))
			return null;
		int loap1 = str.indexOf(st1);
		if (loap1 == -1) {
			return null;
		}
		loap1 += st1.length();
		// st2 is searched only after st1, so Center("]a[b]c", "[", "]") gives "b".
		int loap2 = str.indexOf(st2, loap1);
		if (loap2 == -1) {
			return null;
		}
		return str.substring(loap1, loap2);
	}

	/**
	 * 从指定位置起截取中间字符串
	 * @param st1 左侧文本，如果为null、空字符串或未找到，则左侧会认为是字符串开头
	 * @return 右侧文本为空或未找到时截取到结尾
	 */
	public static String Center(String str, String st1, String st2, int start) {
		int loap1 =0;
		if(st1!=null && !st1.isEmpty()) {
			// start only bounds the search for st1; if st1 is missing, slicing still begins at 0.
			int find = str.indexOf(st1, start);
			if(find>-1)loap1 =find+st1.length();
		}
		
		int loap2 = str.indexOf(st2, loap1);
		// An empty st2 is found at loap1 itself, hence the explicit check to slice to the end;
		// ("k=1;v=2;", "v=", ";", 0) gives "2".
		if (loap2 < 0 || st2.isEmpty()) {
			loap2 = str.length();
		}

		return str.substring(loap1, loap2);
	}

	/**
	 * 从指定位置截取到下一个字符串
	 */
	public static String Center(String str,int start,String nextStr){
		int find = str.indexOf(nextStr, start);
		if(find > -1){
			return str.substring(start, find);
		}
		return "";
	}

	/**
	 * 取左文本
	 */
	public static String Left(String str, String st1) {
		if(str==null||st1==null)return "";
		int loap1 = str.indexOf(st1);
		if (loap1 < 1) {
			return "";
		}
		return str.substring(0, loap1);
	}

	/**
	 * 查找最后一次出现的位置
	 */
	public static String Left2(String str, String st1) {
		if(str==null||st1==null)return "";
		int loap1 = str.lastIndexOf(st1);
		if (loap1 < 1) {
			return "";
		}
		return str.substring(0, loap1);
	}

	/**
	 * 取左文本
	 *
	 * @param add 拼接的文本
	 */
	public static String Left(String str, String st1,String add) {
		return str.substring(0, str.indexOf(st1))+add;
	}

	public static String Left(String str,int len){
		if(str.length()<len){
			return "";
		}
		if(str.length()>len){
			return str.substring(0,len);
		}
		return str;
	}

	/**
	 * 取左文本
	 *
	 * @param str 需要取左文本的文本
	 * @param start 开始查找的位置
	 * @param st1 结束文本
	 */
	public static String Left(String str, int start, String st1) {
		try {
			if(str==null ||str.isEmpty())return "";
			// The search starts at start but the result is cut from 0; when st1 is not found,
			// substring(0, -1) throws and the catch returns "".
			int loap1 = str.indexOf(st1, start);
			if(loap1==0){//在开始位置
				return "";
			}
			return str.substring(0, loap1);
		}catch (Exception e){
			return "";
		}
	}

	/**
	 * 取右文本
	 */
	public static String Right(String text,int len){
		if(text.length()<len){
			return "";
		}
		return text.substring(text.length()-len);
	}

	/**
	 * 取右文本
	 *
	 * @param st1 如果值为空，则返回空
	 */
	public static String Right(String str, String st1) {
		if(str==null || st1==null) return "";
		int loap1 = str.indexOf(st1);
		if (loap1 == -1) {
			return "";
		}
		return str.substring(loap1 + st1.length());
	}

	/**
	 * 取右文本，查找最后一次指定文本位置
	 */
	public static String Right2(String str, String st1) {
		if(str==null || st1==null) return "";
		int loap1 = str.lastIndexOf(st1);
		if (loap1 == -1) {
			return "";
		}
		return str.substring(loap1 + st1.length());
	}

	/**
	 * 获取几组中间的文本对应的集合
	 * @param str 要查询的字符串
	 * @param startStr 开始字符串
	 * @param endStr 结束字符串
	 * @return 返回一个集合
	 */
	public static List<String> get中间文本集合(String str, String startStr, String endStr) {
		if (str == null || startStr == null || endStr == null) return null;
		List<String> result = new ArrayList<>();// 保存结果的集合

        int startIndex = str.indexOf(startStr, 0);// 记录开始索引
        // Each end marker is sought only after its start marker and each next start only after the
        // previous end, so pairs never overlap; "<b>1</b><b>2</b>" with "<b>" and "</b>" gives [1,
        // 2].
        int endIndex = startIndex == -1 ? -1 : str.indexOf(endStr, startIndex + startStr.length());// 记录结束索引

        while (endIndex > 0) {
            result.add(str.substring(startIndex + startStr.length(), endIndex));// 添加新的结果

            startIndex = str.indexOf(startStr, endIndex + endStr.length());// 移动开始索引
            if (startIndex != -1) {// 还存在开始字符串
                endIndex = str.indexOf(endStr, startIndex + startStr.length());// 更新结束索引
            } else {// 不存在开始字符串
                endIndex = -1;
            }
        }
		return result;
	}

	/**
	 * 中间截取正则
	 *
	 * @param content 源文本
	 * @param left 左侧文本
	 * @param middle 右侧文本
	 */
	public static List<String> get中间文本集合_正则(String content, String left, String middle) {
		List<String> results = new ArrayList<String>();
		// left and middle are regex source, so their metacharacters act as syntax; the lazy group
		// takes the shortest text and does not cross line breaks.
		Pattern p = Pattern.compile(left + "(.*?)" + middle);
		Matcher ms = p.matcher(content);
		while (!ms.hitEnd() && ms.find()) {
			results.add(ms.group(1));
		}
		return results;
	}



	/**
	 * 仅用于从文本中获取磁力链接
	 */
	public static String getMagnet(String str) {
		// The first 40 consecutive ASCII letters or digits, even inside a longer run, are taken as
		// the info hash; "" when none.
		Pattern pattern = Pattern.compile("([0-9a-zA-Z]{40})");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			return "magnet:?xt=urn:btih:" + matcher.group(1);
		}
		return "";

	}

	public static String getSiteHome(String url){
		return eq(url,"\\w+\\.[a-zA-Z]{2,6}(/|$|:)").replaceAll("/","");
	}

	public static String getDomainName(String url){
		return eq(url,"\\w+\\.[a-zA-Z]{2,6}(/|$|:)").replaceAll("/","");
	}

	/**
	 * 按指定前缀层数查找域名
	 *
	 * @param url 网址
	 * @param qz 域名前缀层数，例如 getDomainName(url,3) 返回 wsz.wrerw.roeer 形式的域名
	 */
	public static String getDomainName(String url, int qz) {
		if (qz < 1) qz = 1;
		StringBuilder qzs = new StringBuilder();
		for (int i = 0; i < qz; i++) {
			qzs.append("\\w+\\.");
		}
		qzs.append("[a-zA-Z]{2,6}(/|$|:)");
		return eq(url, qzs.toString()).replaceAll("/", "");
	}

	/**
	 * 获取正常链接的文件名称
	 * @param url 例如：http://www.site.example/dfd/sdf/sdf.mp3?sdf&sdf&sf=sdf
	 */
	public static String getFileName(String url){
		try{
			String suffer = url;
			int findx=-1;
			if(url.contains("?")){
				// The query is cut off before taking the part after the last '/', so the
				// documented URL gives "sdf.mp3"; a null url ends in the catch and gives null.
				suffer = suffer.substring(0,suffer.indexOf("?"));
			}
			findx= suffer.lastIndexOf("/");
			if(findx!=-1){
				suffer = suffer.substring(findx+1);
			}
			return suffer;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 删除HTML标签
	 */
	public static String delHtmlCode(String txt) {
		if(J.empty(txt))return null;
		return txt.replaceAll("<(/|)\\w+[^>]*>", "");
	}

	/**
	 * 删除HTML标签，并且将长度限制在 size 以内
	 * @param txt 文本
	 * @param size 文本长度
	 */
	public static String deleteHtml标识符号(String txt, int size){
		if(txt==null || txt.trim().equals("")){
			return "";
		}
		// Entities such as "&nbsp;" go first, then whole tags, then every '(', ')', '/', '<' and
		// '>' still left, plain text included.
		String txt2 = txt.replaceAll("\\&[a-zA-Z]{1,10};", "");
	    txt2 = txt2.replaceAll("<[^>]*>", "");
		txt2 = txt2.replaceAll("[(/>)<]", "");
		txt2 = txt2.replace("\n","");
		// One pass halves each run of spaces rather than collapsing it; four spaces become two.
		txt2 = txt2.replace("  "," ");
		if(txt2.length()<=size){
			return txt2;
		}else{
			return txt2.substring(0,size)+"......";
		}
	}

	/**
	 * 替换字符串
	 * @param source 原字符串
	 * @param oldStr 被替换的字符串
	 * @param newStr 新字符串
	 */
	public static String 替换(String source,String oldStr,String newStr){
		try {
			source = source.replace(oldStr, newStr);
		} catch (Exception e) {
		}
		return source;
	}

    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) 
    {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the cast rounds positive results to nearest; 10dp at density 2.75
        // gives 27.5 + 0.5, so 28.
        return (int) (dpValue * scale + 0.5f);  
    }  
	
	public static int toInt(Object text){
		if(text == null) return 0;
		String t = text.toString();
		if(J.empty(t)){
			return 0;
		}
		try{
			// All whitespace is removed, not only at the ends, so " 1 2 " parses as 12;
			// non-numeric or out-of-range text gives 0.
			t = t.replaceAll("\\s","");
			if(J.empty(t)){
				return 0;
			}else{
				return Integer.parseInt(t);
			}
		}catch(Exception e){
			return 0;
		}
		
	}
	
	public static String to(Object text){
		if(text==null) return "";
		return text.toString();
	}
	
	public static boolean toBoolean(Object text){
		try{
			if(text==null) return false;
            return Boolean.valueOf(text.toString());
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * 获取颜色 支持#fff #EDEDED sss 场景
	 */
	public static int getColor(String text){
		if(J.empty(text)) return 0;
		int color = 0;
		if(text.substring(0,1).equals("#")){
			text = text.substring(1,text.length());
		}
		// Three-digit shorthand doubles each digit, so "#fff" becomes "#ffffff"; an unparsable
		// value is logged and 0 is returned.
		if(text.length() == 3){
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<text.length();i++){
				sb.append(text.substring(i,i+1));
				sb.append(text.substring(i, i+1));
			}
			text = sb.toString();
		}
		try{
			color = Color.parseColor("#"+text);
		}catch(Exception e){
			e.printStackTrace();
		}
		return color;
	}

	/**
	 * 查找颜色
	 */
	public static String eqColor(String str){
		return eq(str,"#[A-Fa-f\\d]+");
	}
	public static String eqInt(String str){
		// Matches digits at the very start or digits after a whitespace character, which then
		// belongs to the result; "ab 12" gives " 12".
		return eq(str,"^\\d+|\\s\\d+");
	}


	/**
	 *
	 * @param value 要插入的文字
	 */
	public static void insert(EditText et,String value){
		int position = et.getSelectionStart();
		//从自己所在的字段里面截取(两头都不取)
		String resultStr = insert(et.getText().toString(),value,
								et.getSelectionStart(),
								et.getSelectionEnd());
		et.setText(resultStr);
		// Places the cursor just after the inserted text, using the selection start read before
		// setText.
		et.setSelection(position + value.length());
	}

	public static String insert(String source,String insert,int start,int end){
		// A reversed selection collapses to its start; insert("abcd", "X", 1, 3) replaces "bc" and
		// gives "aXd".
		if(end < start){
			end = start;
		}
		if(J.empty(source) || source.length() == start){
			return source + insert;
		}
		if(start == end && start == 0){
			return insert + source;
		}
		return source.substring(0,start) + insert + source.substring(end);
	}

	public static String getTimeText(long now){
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(now);
			return format.format(date);
		}catch (Exception e){
			return "";
		}
	}

	public static String getTimeText(long now,String format){
		SimpleDateFormat format2 = new SimpleDateFormat(format);
		Date date = new Date(now);
		return format2.format(date);
	}

	/** A point in time (ms since 1970) as date and time, fit for a file name. */
	public static String stringForTime(long time) {
		return getTimeText(time, "yyyy-MM-dd HH-mm-ss");
	}

	public static String stringForTime(int timeMs) {
		// 3725000 ms is 3725 s, so 1 h, 2 min, 5 s, built as "1:2:5" and padded per part to
		// "01:02:05"; under an hour only minutes and seconds appear.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		String text = "";
		if(hours == 0){
			text = minutes +":"+ seconds;
		}else{
			text = hours + ":" + minutes +":"+ seconds;
		}

		String[] split = text.split(":");
		text = "";
		for(int i = 0;i<split.length;i++){
			String item = split[i];
			if(item.length() == 1){
				item = "0" + item;
			}
			text = text + item;
			if(i < split.length - 1){
				text += ":";
			}
		}
		return text;
	}

	public static long dateToStamp(String format){
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			// Parsed in the default time zone; text not in this form gives 0.
			Date date= simpleDateFormat.parse(format);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	//获取字符串游标前面的第一个字符串
	public static String LeftGoEmpty(String html,int location){
		// Walks back from the character before location, skipping only '\n' and ' ' (tabs count as
		// content), and returns the first other character.
		while (location > 0) {
			String item = html.substring(location-1,location);
			if(item.equals("\n") || item.equals(" ")){

			}else {
				return item;
			}
			location--;
		}
		return "";
	}

	//获取字符串游标后面的第一个字符串
	public static String RightGoEmpty(String html,int location){
		int i = location;
		while (i < html.length()) {
			String item = html.substring(i, i + 1);
			if (item.equals("\n") || item.equals(" ")) {

			} else {
				return item;
			}
			i++;
		}
		return "";
	}

	/**
	 *
	 * @param eq 匹配规则
	 * #KEY# 相当于正则规则 (.*?)，匹配成功后返回该位置的内容
	 * 与文本相同时类型为2，规则为#KEY#时类型为-2，文本整体匹配正则时类型为1，其余为0
	 */
	public static void eq(String text,String eq,EqReturn call){
		if(J.empty2(text) || J.empty2(eq)) return ;

		//如果两个都一样，返回全部
		if(eq.equals(text)){
			call.end(text,2);
			return;
		}
		if(eq.equals("#KEY#")){
			call.end(text,-2);
			return;
		}
		// The rule is first tried as a plain regex over the whole text, before any #KEY
		// translation.
		if (text.matches(eq)) {
			call.end(text,1);
			return;
		}
		StringBuilder keyBuilder = new StringBuilder();
		if(!eq.substring(0,1).equals("^")){
			eq = "^" + eq;
		}
		if(!eq.substring(eq.length()-1).equals("$")){
			eq = eq + "$";
		}

		// field is the read position in eq, keyBuilder collects the translated regex, and target
		// becomes the index, among groups counted so far, of the last #KEY marker, which picks the
		// value reported.
		int field = 0;
		int target = 0;//需要返回的是第几组分组
		int groupCount = 0;//当前已出现的分组数量
		int length = eq.length();

		while (length > field){
			int nameLength = field + 1;
			boolean isGroup = false;
			if(eq.substring(field,nameLength).equals("(")){
				if(isZy(eq,field)){
					keyBuilder.append(eq.substring(field,nameLength));
					field = nameLength;
					continue;
				}
				//查找未转义的 ) 位置
				int find = eq.indexOf(")",nameLength);
				// Takes the first ')' not directly preceded by a backslash and counts a group; the
				// text from '(' up to it is then copied unchanged, so markers inside a group are
				// not translated.
				while (find!=-1){
					if(!eq.substring(find-1,find).equals("\\")){
						isGroup = true;
						groupCount++;
						break;
					}
					find++;
					find = eq.indexOf(")",find);
				}
				nameLength = find;
			}else{
				nameLength = field;
			}

			int keyEnd = nameLength + 4;
			if(keyEnd < length && eq.substring(nameLength,keyEnd).equals("#KEY")){
				if(isZy(eq,nameLength)){
					keyBuilder.append(eq.substring(field,keyEnd));
					field = keyEnd;
					continue;
				}
				nameLength = keyEnd + 1;
				//#KEY# 情况时
				if(eq.substring(keyEnd,nameLength).equals("#")){
					// Example: text "id=42;" with rule "id=#KEY#;" becomes "^id=(.*?);$" with
					// target 0, and the callback gets "42" with type 0.
					keyBuilder.append("(.*?)");
					target = groupCount;
					groupCount++;
					field = nameLength;
					continue;
				}
				//#KEY_SDF_DFHYJGGG_# 情况时
				if(eq.substring(keyEnd,nameLength).equals("_")){
					//查找下一个未转义的 # 字符位置
					int find = eq.indexOf("#",nameLength);
					while (isZy(eq,find)) {
						find ++;
						find = eq.indexOf("#", find);
					}
					// In the underscore form, the characters from two past "#KEY" up to the one
					// before the next unescaped '#' are copied in as the target group.
					keyBuilder.append(eq, nameLength + 1, find - 1);
					target = groupCount;
					groupCount++;
					field = find;
					continue;
				}
				//#KEYSDFsfsfs 情况时
				nameLength = keyEnd;
			}
			if(!isGroup){
				nameLength++;
			}
			keyBuilder.append(eq.substring(field,nameLength));
			field = nameLength;
		}

		List<String> find = eqs2(text,keyBuilder.toString());
		// Item 0 of eqs2's list is the whole match, so the target group sits at target + 1; no
		// match or too few groups reports null with type 0.
		if(find!=null && find.size() > target + 1){
			call.end(find.get(target+1),0);
			return;
		}
		call.end(null,0);
	}

	/**
	 *
	 * @param anyString //如果多次转义,偶数则不转义，反之
	 * @param index
	 */
	public static boolean isZy(String anyString,int index){
		// An odd run of backslashes right before index means the character is escaped: in a\\( the
		// '(' is not escaped, in a\( it is; index 0 never is.
		int count = 0;
		index = index-1;
		if(index < 0){
			return false;
		}
		String item = anyString.substring(index,index+1);

		while (item.equals("\\")){
			count++;
			index = index - 1;
			if(index >= 0){
				item = anyString.substring(index,index+1);
			}else item = "";
		}

		if(count % 2 == 1){
			return true;
		}
		return false;
	}

	// 将未转义的 target 字符加上转义符
	public static String zy(String source, String target){
		if(source == null || target == null) return "";
		StringBuilder n = new StringBuilder();
		// Only a one-character target can equal an item, so a longer one leaves source unchanged;
		// zy("a.b\.c", ".") gives "a\.b\.c", leaving the escaped dot alone.
		for(int i = 0;i<source.length();i++){
			String item = String.valueOf(source.charAt(i));
			if(item.equals(target)){
				if(!isZy(source,i)) {
					n.append("\\");
					n.append(item);
				}else{
					n.append(item);
				}
			}else{
				n.append(item);
			}
		}
		return n.toString();
	}

	/**
	 * 获取下一个未被转义的相同字符串位置
	 */
	public static int getNextWordPosition(String source,String target,int index){
		int i = source.indexOf(target, index);
		// Escaped occurrences are skipped by searching again one past them; -1 when none is
		// unescaped.
		while (i != -1) {
			if (!isZy(source, i)) {//未被转义
				return i;
			}
			i++;
			i = source.indexOf(target, i);
		}
		return -1;
	}

	public static interface EqReturn{
		void end(String text,int type);
	}

    // null 或长度为 0
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
