/*
 * Serializable record of a name, a type and a data string, all kept non-null with empty defaults;
 * each setter rejects a null argument with an exception. The two-argument constructor builds a URL
 * entry, fixing type to u and putting the url in data. The nested UrlClass holds url, en and post
 * strings under the same rules and is not referenced by ChildEng itself.
 */
package cn.wellalix.config.item;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

//搜索内容子项
public final class ChildEng implements Serializable {

    @NotNull
    private String name;

    @NotNull
    private String type;

    @NotNull
    private String data;

    @NotNull
    public final String getData() {
        return data;
    }

    public final void setData(@NotNull String data) {
        Intrinsics.checkNotNullParameter(data, "<set-?>");
        this.data = data;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    public final void setName(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    public final void setType(@NotNull String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public static final class UrlClass implements Serializable {

        @NotNull
        private String url = "";

        @NotNull
        private String en = "";

        @NotNull
        private String post = "";

        @NotNull
        public final String getUrl() {
            return url;
        }

        public final void setUrl(@NotNull String url) {
            Intrinsics.checkNotNullParameter(url, "<set-?>");
            this.url = url;
        }

        @NotNull
        public final String getEn() {
            return en;
        }

        public final void setEn(@NotNull String en) {
            Intrinsics.checkNotNullParameter(en, "<set-?>");
            this.en = en;
        }

        @NotNull
        public final String getPost() {
            return post;
        }

        public final void setPost(@NotNull String post) {
            Intrinsics.checkNotNullParameter(post, "<set-?>");
            this.post = post;
        }
    }

    /**
     * Leaves every field empty so a new instance never exposes null.
     */
    public ChildEng() {
        name = "";
        type = "";
        data = "";
    }

    /**
     * Example: new ChildEng("Web", "x") yields name Web, type u and data x.
     */
    public ChildEng(@NotNull String name, @NotNull String url) {
        this.name = "";
        type = "";
        data = "";
        // The empty defaults are stored before these checks, so a null argument throws before the
        // given values are written.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(url, "url");

        this.name = name;
        this.type = "u";
        this.data = url;
    }
}
