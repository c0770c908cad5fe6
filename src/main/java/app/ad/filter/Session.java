/*
 * Plain holder for a title, url, a list of Long ids and a name; every field starts empty, and
 * setName throws on a null argument.
 */
package app.ad.filter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class Session {

  @NotNull
  public String title;
  @NotNull
  public String url;
  @NotNull
  public ArrayList<Long> ids;
  @NotNull
  public String name;

  public final void setName(@NotNull String name) {
    Intrinsics.checkNotNullParameter(name, "<set-?>");
    this.name = name;
  }

  public Session() {
    title = "";
    url = "";
    ids = new ArrayList<>();
    name = "";
  }
}
