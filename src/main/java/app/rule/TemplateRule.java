/*
 * Mutable key/value pair of strings, both starting empty.
 */
package app.rule;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class TemplateRule {
  @NotNull
  public String key;
  @NotNull
  public String value;

  @NotNull
  public final String getKey() {
    return this.key;
  }

  /**
   * The setters throw on null, but since both fields are public, direct assignment bypasses this
   * check.
   */
  public final void setKey(@NotNull String key) {
    Intrinsics.checkNotNullParameter(key, "<set-?>");
    this.key = key;
  }

  @NotNull
  public final String getValue() {
    return this.value;
  }

  public final void setValue(@NotNull String value) {
    Intrinsics.checkNotNullParameter(value, "<set-?>");
    this.value = value;
  }

  public TemplateRule() {
    key = "";
    value = "";
  }
}
