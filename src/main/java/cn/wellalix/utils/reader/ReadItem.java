/*
 * Serializable holder for one read request: name, url, head and body strings, an optional host and
 * NetItem, and two lists of OItem variables. The string fields start as "" and the constructor
 * creates both lists empty. All state is changed only through plain setters and read back exactly
 * as it was stored.
 */
package cn.wellalix.utils.reader;

import cn.wellalix.config.item.OItem;
import cn.wellalix.utils.net.netbug.NetItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReadItem implements Serializable {
   @Nullable
   private NetItem net;
   @Nullable
   private String host;
   /**
    * The non-null strings start empty so readers get "" rather than null before any setter runs.
    */
   @NotNull
   private String name = "";
   @NotNull
   private String url = "";

   @NotNull
   private String head = "";

   @NotNull
   private String body = "";

   /**
    * Created in the constructor rather than here, so every new instance gets its own empty list.
    */
   @NotNull
   private List<OItem> hostVars;
   @NotNull
   private List<OItem> inVars;

   @NotNull
   public final List<OItem> getHostVars() {
      return this.hostVars;
   }

   /**
    * Keeps the passed list itself, not a copy, so later changes the caller makes to that list show
    * through getHostVars.
    */
   public final void setHostVars(@NotNull List<OItem> hostVars) {
      this.hostVars = hostVars;
   }

   @NotNull
   public final List<OItem> getInVars() {
      return this.inVars;
   }

   /**
    * Same as setHostVars: the caller's list is stored directly.
    */
   public final void setInVars(@NotNull List<OItem> inVars) {
      this.inVars = inVars;
   }

   @Nullable
   public final String getHost() {
      return this.host;
   }

   public final void setHost(@Nullable String host) {
      this.host = host;
   }

   @NotNull
   public final String getName() {
      return this.name;
   }

   public final void setName(@NotNull String name) {
      this.name = name;
   }

   @NotNull
   public final String getUrl() {
      return this.url;
   }

   public final void setUrl(@NotNull String url) {
      this.url = url;
   }

   @Nullable
   public final NetItem getNet() {
      return this.net;
   }

   public final void setNet(@Nullable NetItem net) {
      this.net = net;
   }

   @NotNull
   public final String getHead() {
      return this.head;
   }

   public final void setHead(@NotNull String head) {
      this.head = head;
   }

   @NotNull
   public final String getBody() {
      return this.body;
   }

   public final void setBody(@NotNull String body) {
      this.body = body;
   }

   public ReadItem() {
      this.hostVars = new ArrayList<>();
      this.inVars = new ArrayList<>();
   }
}
