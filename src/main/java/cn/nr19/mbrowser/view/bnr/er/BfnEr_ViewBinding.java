/*
 * Connects a BfnEr to its layout: the constructor finds three TextViews and four buttons by id
 * inside the source view, stores the TextViews in the target's fields, and sends every button
 * click to the target's single onClick through debouncing listeners. The four button views are
 * kept here so unbind can detach their listeners and drop the target's field references.
 */
package cn.nr19.mbrowser.view.bnr.er;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.nr19.mbrowser.R;

public class BfnEr_ViewBinding implements Unbinder {
  private BfnEr target;

  private View viewRuleBt;

  private View viewTypeBt;

  private View viewDel;

  private View viewKeywordBt;

  public BfnEr_ViewBinding(BfnEr target) {
    // BfnEr is passed as the View argument, so it acts as its own root and every id is searched
    // beneath it.
    this(target, target);
  }

  public BfnEr_ViewBinding(final BfnEr target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the quoted field or method if the id is
    // missing or the view has the wrong type, so the layout must contain all seven ids.
    target.mKeyword = Utils.findRequiredViewAsType(source, R.id.bfn_er_keyword, "field 'mKeyword'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.bfn_er_type, "field 'mType'", TextView.class);
    target.mRule = Utils.findRequiredViewAsType(source, R.id.bfn_er_rule, "field 'mRule'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bfn_er_rulebt, "method 'onClick'");
    viewRuleBt = view;
    // All four buttons share one target method, so onClick has to tell them apart from the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bfn_er_typebt, "method 'onClick'");
    viewTypeBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bfn_er_del, "method 'onClick'");
    viewDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bfn_er_keywordbt, "method 'onClick'");
    viewKeywordBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BfnEr target = this.target;
    // Nulling target first makes the binding one-shot, and a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeyword = null;
    target.mType = null;
    target.mRule = null;

    // Detaching each listener stops the button views from keeping the target reachable through the
    // anonymous listener classes.
    viewRuleBt.setOnClickListener(null);
    viewRuleBt = null;
    viewTypeBt.setOnClickListener(null);
    viewTypeBt = null;
    viewDel.setOnClickListener(null);
    viewDel = null;
    viewKeywordBt.setOnClickListener(null);
    viewKeywordBt = null;
  }
}
