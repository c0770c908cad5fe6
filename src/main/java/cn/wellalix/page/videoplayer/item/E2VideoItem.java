/*
 * Holds one video source's settings as a Serializable bean: a name and url, two OItem lists,
 * several string settings, a web-parser flag, and an optional code and NetItem. Every string field
 * starts as "" and both lists start empty, so only code and net can be null. Setters for non-null
 * fields reject null at runtime, and each getter hands back the stored reference itself.
 * Serializing an instance succeeds only when every OItem in the lists and the NetItem are
 * themselves serializable.
 */
package cn.wellalix.page.videoplayer.item;

import cn.wellalix.config.item.OItem;
import cn.wellalix.utils.net.netbug.NetItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Final, so no subclass can add state or change getter behaviour.
 */
public final class E2VideoItem implements Serializable {
   /**
    * 名称
    */
   @NotNull
   private String name = "";
   /**
    * url地址
    */
   @NotNull
   private String url = "";
   /**
    * Both lists start as fresh empty ArrayLists per instance, so two new items never share a list
    * until a setter passes one in.
    */
   @NotNull
   private List<OItem> prevVars = new ArrayList<>();
   @NotNull
   private List<OItem> vars = new ArrayList<>();
   @NotNull
   private String qmSign = "";
   /**
    * The five e2_list_ strings and e2_info default to "" rather than null, so callers can call
    * string methods on them without a null check.
    */
   @NotNull
   private String e2_list_catalog = "";
   @NotNull
   private String e2_list_catalog_name = "";
   @NotNull
   private String e2_list_item = "";
   @NotNull
   private String e2_list_item_name = "";
   @NotNull
   private String e2_list_item_url = "";
   
   @NotNull
   private String e2_info = "";
   /**
    * 网页解析
    */
   private boolean isWebPraser = true;
   
   @NotNull
   private String webParserPutScript = "";
   
   /**
    * playUrlRegex is only stored here and never compiled, so an invalid pattern is not detected by
    * this class.
    */
   @NotNull
   private String playUrlRegex = "";
   
   @NotNull
   private String parserHeader = "";
   
   @NotNull
   private String e2VideoUrl = "";
   
   /**
    * code is the only String field allowed to be null, and it stays null until setCode is called.
    */
   @Nullable
   private String code;
   
   @Nullable
   private NetItem net;
   
   @Nullable
   public final String getCode() {
      return this.code;
   }
   
   @NotNull
   public final String getE2VideoUrl() {
      return this.e2VideoUrl;
   }
   
   @NotNull
   public final String getE2_info() {
      return this.e2_info;
   }
   
   @NotNull
   public final String getE2_list_catalog() {
      return this.e2_list_catalog;
   }
   
   @NotNull
   public final String getE2_list_catalog_name() {
      return this.e2_list_catalog_name;
   }
   
   @NotNull
   public final String getE2_list_item() {
      return this.e2_list_item;
   }
   
   @NotNull
   public final String getE2_list_item_name() {
      return this.e2_list_item_name;
   }
   
   @NotNull
   public final String getE2_list_item_url() {
      return this.e2_list_item_url;
   }
   
   @NotNull
   public final String getName() {
      return this.name;
   }
   
   @Nullable
   public final NetItem getNet() {
      return this.net;
   }
   
   @NotNull
   public final String getParserHeader() {
      return this.parserHeader;
   }
   
   @NotNull
   public final String getPlayUrlRegex() {
      return this.playUrlRegex;
   }
   
   /**
    * Returns the live list, so adding to it changes this item's prevVars directly; the same holds
    * for getVars.
    */
   @NotNull
   public final List<OItem> getPrevVars() {
      return this.prevVars;
   }
   
   @NotNull
   public final String getQmSign() {
      return this.qmSign;
   }
   
   @NotNull
   public final String getUrl() {
      return this.url;
   }
   
   @NotNull
   public final List<OItem> getVars() {
      return this.vars;
   }
   
   @NotNull
   public final String getWebParserPutScript() {
      return this.webParserPutScript;
   }
   
   /**
    * The getter follows the misspelled field name; renaming it would break every caller of
    * isWebPraser.
    */
   public final boolean isWebPraser() {
      return this.isWebPraser;
   }
   
   /**
    * Unlike the other String setters, this one performs no null check, so setCode(null) clears the
    * value.
    */
   public final void setCode(@Nullable String code) {
      this.code = code;
   }
   
   public final void setE2VideoUrl(@NotNull String e2VideoUrl) {
      // checkNotNullParameter throws a NullPointerException naming "<set-?>" when given null, so a
      // Java caller passing null fails here instead of storing it.
      Intrinsics.checkNotNullParameter(e2VideoUrl, "<set-?>");
      this.e2VideoUrl = e2VideoUrl;
   }
   
   public final void setE2_info(@NotNull String e2_info) {
      Intrinsics.checkNotNullParameter(e2_info, "<set-?>");
      this.e2_info = e2_info;
   }
   
   public final void setE2_list_catalog(@NotNull String e2_list_catalog) {
      Intrinsics.checkNotNullParameter(e2_list_catalog, "<set-?>");
      this.e2_list_catalog = e2_list_catalog;
   }
   
   public final void setE2_list_catalog_name(@NotNull String e2_list_catalog_name) {
      Intrinsics.checkNotNullParameter(e2_list_catalog_name, "<set-?>");
      this.e2_list_catalog_name = e2_list_catalog_name;
   }
   
   public final void setE2_list_item(@NotNull String e2_list_item) {
      Intrinsics.checkNotNullParameter(e2_list_item, "<set-?>");
      this.e2_list_item = e2_list_item;
   }
   
   public final void setE2_list_item_name(@NotNull String e2_list_item_name) {
      Intrinsics.checkNotNullParameter(e2_list_item_name, "<set-?>");
      this.e2_list_item_name = e2_list_item_name;
   }
   
   public final void setE2_list_item_url(@NotNull String e2_list_item_url) {
      Intrinsics.checkNotNullParameter(e2_list_item_url, "<set-?>");
      this.e2_list_item_url = e2_list_item_url;
   }
   
   public final void setName(@NotNull String name) {
      Intrinsics.checkNotNullParameter(name, "<set-?>");
      this.name = name;
   }
   
   /**
    * Accepts null without a check, resetting net to its initial unset state.
    */
   public final void setNet(@Nullable NetItem net) {
      this.net = net;
   }
   
   public final void setParserHeader(@NotNull String parserHeader) {
      Intrinsics.checkNotNullParameter(parserHeader, "<set-?>");
      this.parserHeader = parserHeader;
   }
   
   public final void setPlayUrlRegex(@NotNull String playUrlRegex) {
      Intrinsics.checkNotNullParameter(playUrlRegex, "<set-?>");
      this.playUrlRegex = playUrlRegex;
   }
   
   /**
    * Stores the caller's list as is, so later changes the caller makes to that list show up in
    * this item.
    */
   public final void setPrevVars(@NotNull List<OItem> prevVars) {
      Intrinsics.checkNotNullParameter(prevVars, "<set-?>");
      this.prevVars = prevVars;
   }
   
   public final void setQmSign(@NotNull String qmSign) {
      Intrinsics.checkNotNullParameter(qmSign, "<set-?>");
      this.qmSign = qmSign;
   }
   
   public final void setUrl(@NotNull String url) {
      Intrinsics.checkNotNullParameter(url, "<set-?>");
      this.url = url;
   }
   
   public final void setVars(@NotNull List<OItem> vars) {
      Intrinsics.checkNotNullParameter(vars, "<set-?>");
      this.vars = vars;
   }
   
   public final void setWebParserPutScript(@NotNull String webParserPutScript) {
      Intrinsics.checkNotNullParameter(webParserPutScript, "<set-?>");
      this.webParserPutScript = webParserPutScript;
   }
   
   /**
    * Takes a primitive boolean, so there is no null case, and the default of true holds until this
    * is called.
    */
   public final void setWebPraser(boolean isWebPraser) {
      this.isWebPraser = isWebPraser;
   }
}
