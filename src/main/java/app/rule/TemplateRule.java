package app.rule;

import org.jetbrains.annotations.NotNull;

import s.s.b.Intrinsics;

public final class TemplateRule {
  @NotNull
  public String key;
  @NotNull
  public String value;

  public final void setValue(@NotNull String value) {
    Intrinsics.f(value, "<set-?>");
    this.value = value;
  }

  /**
   * Both fields start empty so they are never null.
   */
  public TemplateRule() {
    key = "";
    value = "";
  }
}
