/*
 * Serializable tree node holding a sign, a rule and a list of child nodes in leaf, each of which
 * may be null. Only the one-argument constructor creates the child list; the default and
 * two-argument constructors leave leaf null.
 */
package cn.wellalix.utils.net.nex.jx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class NexParserItem implements Serializable {
   @Nullable
   private String sign;
   @Nullable
   private String rule;
   @Nullable
   private List<NexParserItem> leaf;

   @Nullable
   public final String getSign() {
      return this.sign;
   }

   public final void setSign(@Nullable String sign) {
      this.sign = sign;
   }

   @Nullable
   public final String getRule() {
      return this.rule;
   }

   public final void setRule(@Nullable String rule) {
      this.rule = rule;
   }

   @Nullable
   public final List<NexParserItem> getLeaf() {
      return this.leaf;
   }

   public final void setLeaf(@Nullable List<NexParserItem> leaf) {
      this.leaf = leaf;
   }

   public NexParserItem() {
   }

   /**
    * Nodes built here can take children at once because leaf starts as an empty list.
    */
   public NexParserItem(@Nullable String sign) {
      this();
      this.sign = sign;
      this.leaf = new ArrayList<>();
   }

   /**
    * Leaves leaf null, so a caller must check getLeaf or call setLeaf before adding children to a
    * node built this way.
    */
   public NexParserItem(@Nullable String sign, @Nullable String rule) {
      this();
      this.sign = sign;
      this.rule = rule;
   }
}
