package app.rule;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class TemplateRule {
  @NotNull
  public String key;
  @NotNull
  public String value;

  public final void setValue(@NotNull String value) {
    Intrinsics.checkNotNullParameter(value, "<set-?>");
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
