/*
 * Shows a module whose sort categories come either from one fixed entry or from a parsing rule run
 * over fetched content. start() registers a result listener on the view's nex helper. Then, only
 * when the state is start, it reads the "sort" and "s_name" options from the first input of the
 * module item. With no rule it adds a single entry. Otherwise it registers a "sort" parser and
 * starts fetching, and each parsed child is later passed to AddItemAction on the browser activity.
 * getTitle() builds the list configuration and root layout and returns any failure as text.
 * createHostItem() turns a chosen tag into host variables for a follow-up request.
 */
package app.render.slist;

import android.content.Context;
import android.widget.LinearLayout;

import cn.wellalix.config.App;
import cn.wellalix.config.item.OItem;
import cn.wellalix.config.type.State;
import cn.wellalix.exten.qm.item.QrunHostItem;
import cn.wellalix.exten.qm.mou.list.slist2.QmSList2;
import cn.wellalix.exten.qm.mou.list.slist2.AddItemAction;
import cn.wellalix.exten.qm.run.OnStateChangeNoOp;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.netbug.NetItem;
import cn.wellalix.utils.net.nex.NexResultItem;
import cn.wellalix.utils.net.nex.jx.NexParserItem;
import cn.wellalix.widget.TagListView;
import cn.wellalix.widget.listview.ListItem;

import app.browser.ext.qm.util.QmHostUtils;
import app.qm.view.QmBaseView;
import app.ui.AppUtils2;
import app.web.view.nex.NexListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SortListView extends QmBaseView {
   public LinearLayout root;
   public QmSList2 listView;
   public static final int DEFAULT_SORT = 0;
   public final List<SortEntry> sortEntries = new ArrayList<>();
   /**
    * Selected sort and item indexes, held only here and read and written through the accessors
    * below.
    */
   public int curSortPosition;
   public int curItemPosition;
   /**
    * Filled by getTitle() from the name, list and url options; a field stays empty when its option
    * is absent.
    */
   public SortListView.SourceConfig sourceConfig = new SortListView.SourceConfig();

   public SortListView(@NotNull Context context) {
      super(context);
   }

   @Override
   public void start() {
      super.start();
      this.getNNex().setResultListener(new NexListener() {
         @NotNull
         public final VarHelper varHelper = SortListView.this.getNVarHelper();

         @Override
         public void onResult(@NotNull NexParserItem item, long dataJson, @NotNull NexResultItem result) {
            // Only results from the parser signed "sort" are handled, and a null node list ends
            // handling without adding entries.
            if (Objects.equals(item.getSign(), "sort")) {
               if (result.getNode() == null) {
                  return;
               }

               List<NexResultItem> nodes = result.getNode();
               // Zero-based child index, used as the entry position and for fallback names.
               int i = 0;
               for (NexResultItem child : nodes) {
                  String name;
                  List<NexResultItem> childNodes = child.getNode();
                  // A child with exactly one sub-node that has text takes that text as its name.
                  // Otherwise it is named by order: the third child becomes "P3".
                  if (childNodes != null && childNodes.size() == 1 && childNodes.get(0).getWord() != null) {
                     // 只有一个子节点时以其文本作为分类名，否则按序号命名
                     name = childNodes.get(0).getWord();
                  } else {
                     name = new StringBuilder("P").append(i + 1).toString();
                  }

                  // The child's own text is the category URL; null becomes "" so AddItemAction
                  // never receives a null URL.
                  String url = child.getWord();
                  if (url == null) {
                     url = "";
                  }

                  // Each entry is added through the browser activity rather than on the callback's
                  // thread, with positions 0, 1, 2… in result order.
                  App.Companion.runOnBrowserActivity(new AddItemAction(SortListView.this, name, url, i));
                  i++;
               }
            }
         }

         @Override
         public void onError(@NotNull NexParserItem item, @NotNull String msg) {
         }

         @Override
         public void onStateChange(@NotNull State state, @NotNull String msg) {
            // The new state is stored on the view before OnStateChangeNoOp is posted to the single
            // worker thread.
            SortListView.this.state = state;
            App.Companion.runOnSingleThread(OnStateChangeNoOp.INSTANCE);
         }

         @Override
         @NotNull
         public VarHelper getVarHelper() {
            return this.varHelper;
         }
      });
      // The listener is registered on every call, but options are read and fetching starts only in
      // the start state.
      if (this.getNState() != State.start) {
         return;
      }

      // Options come from the first input of the module item; an empty input list makes get(0)
      // throw, while a null option list leaves both values empty.
      List<OItem> options = this.getNItem().getIns().get(0).s;

      String sortValue = null;
      if (options != null && !AppUtils2.isEmpty("sort")) {
         for (OItem it : options) {
            if (Objects.equals(it.getA(), "sort")) {
               sortValue = it.getV();
               break;
            }
         }
      }
      String sortRule = sortValue != null ? sortValue.toString() : "";

      String nameValue = null;
      if (options != null && !AppUtils2.isEmpty("s_name")) {
         for (OItem it : options) {
            if (Objects.equals(it.getA(), "s_name")) {
               nameValue = it.getV();
               break;
            }
         }
      }
      String sname = nameValue != null ? nameValue.toString() : "";

      // Without a rule, one entry named by s_name (possibly "") is added at position 0 with an
      // empty URL, and nothing is fetched.
      if (AppUtils2.isEmpty(sortRule)) {
         App.Companion.runOnBrowserActivity(new AddItemAction(this, sname, "", 0));
      } else {
         // The "sort" parser carries a child parser "s_name" holding the configured name; the leaf
         // list is set first because getLeaf() is appended to right after.
         NexParserItem parser = new NexParserItem("sort", sortRule);
         parser.setLeaf(new ArrayList<>());
         List<NexParserItem> leaf = parser.getLeaf();
         leaf.add(new NexParserItem("s_name", sname));
         this.getNNex().addParser(parser);
         // The host is resolved from the item's host, the view host, variables and event; results
         // arrive through the listener registered above.
         this.getNNex().start(QmHostUtils.resolveHostValue(this.getNItem().getHost(), this.getNHost(), this.getNVarHelper(), this.getNEvent()));
      }
   }

   public final int getCurSelectSortPosition() {
      return this.curSortPosition;
   }

   public final void setCurSelectSortPosition(int position) {
      this.curSortPosition = position;
   }

   public final int getCurSelectItemPosition() {
      return this.curItemPosition;
   }

   public final void setCurSelectItemPosition(int position) {
      this.curItemPosition = position;
   }

   /**
    * Parses the list config from the item's attr JSON, creates a vertical root, copies the name,
    * list and url options into sourceConfig and attaches the root. Returns "" on success or the
    * exception text on any failure.
    */
   @Override
   @NotNull
   public String getTitle() {
      try {
         this.listView = new Gson().fromJson(this.getNItem().getAttr(), QmSList2.class);
         this.root = new LinearLayout(this.getContext());
         this.root.setOrientation(LinearLayout.VERTICAL);

         // Later options with the same key overwrite earlier ones and unknown keys are skipped; a
         // null key makes the string switch throw NullPointerException, which is caught and
         // returned as text.
         for (OItem it : this.getNItem().getIns().get(0).s) {
            String key = it.getA();
            switch (key) {
               case "name": {
                  String value = it.getV();
                  this.sourceConfig.name = value != null ? value.toString() : "";
                  break;
               }
               case "list": {
                  String value = it.getV();
                  this.sourceConfig.listKey = value != null ? value.toString() : "";
                  break;
               }
               case "url": {
                  String value = it.getV();
                  this.sourceConfig.url = value != null ? value.toString() : "";
                  break;
               }
               default:
                  break;
            }
         }

         // Reached only when every earlier step succeeded, so a failure leaves the root detached.
         this.addView(this.root);
         return "";
      } catch (Exception e) {
         return e.toString();
      }
   }

   /**
    * Writes name, url, CODE and POSITION into the view's variable helper (nulls become ""), then
    * places its variable list and the nex net item on a new host item. Example: i = 2 sets
    * POSITION to "3". These variables remain set on the helper after the call.
    */
   @NotNull
   public final QrunHostItem createHostItem(@NotNull TagListView tab, int i) {
      // An index outside the tag list throws here.
      ListItem item = tab.mList.get(i);

      QrunHostItem poshost = new QrunHostItem();
      String name = item.getName();
      this.getNVarHelper().putEn("name", name == null ? "" : name);
      String url = item.getUrl();
      this.getNVarHelper().putEn("url", url == null ? "" : url);
      String code = item.getT();
      this.getNVarHelper().putEn("CODE", code == null ? "" : code);
      this.getNVarHelper().putEn("POSITION", String.valueOf(i + 1));
      poshost.setVars(this.getNVarHelper().getNEnList());
      poshost.setNet(this.getNNex().netItem);
      NetItem net = poshost.getNet();
      // The POST data of the attached net item is cleared; a null net item is left alone.
      if (net != null) {
         net.setPost(null);
      }

      return poshost;
   }

   /**
    * Mirrors ItemConfig's three fields and is filled by getTitle().
    */
   public static final class SourceConfig {
      @NotNull
      public String listKey = "";
      @NotNull
      public String name = "";
      @NotNull
      public String url = "";
   }

   public static final class SortEntry {
   }
}
