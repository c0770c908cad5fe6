/*
 * Holds a text source config in three parts: the value of a "mou=" line, the value of a "var="
 * line, and every other line in order as the body. parse splits the input by lines into these
 * fields, and toString writes them back as a "mou=" line, then a "var=" line, then the body. For
 * example, "mou=a\nvar=b\nk=v" parses to mou "a", variable "b" and body "k=v\n", which toString
 * turns into "mou=a\nvar=b\nk=v\n".
 */
package app.config.source;

import app.ui.StringUtilsKt;

import java.util.Iterator;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class SourceConfig {
    @NotNull
    public String mou = "";
    @NotNull
    public String variable = "";
    @NotNull
    public String body = "";

    /** Reads the "mou=" and "var=" lines; every other line is collected into the body. */
    @NotNull
    public static final SourceConfig parse(@NotNull String text) {
        SourceConfig sourceConfig = new SourceConfig();
        // The body is rebuilt by appending line by line, so it starts empty.
        sourceConfig.setBody("");
        Iterator<String> it = StringsKt.split(text, new String[]{"\n"}, false, 0).iterator();
        while (it.hasNext()) {
            String line = it.next();
            String key = StringUtilsKt.substringBefore(line, "=");
            if (key == null) {
                key = "";
            }
            String value = StringUtilsKt.substringAfter(line, "=");
            if (value == null) {
                value = "";
            }
            // A line with an empty key part keeps its newline unless it is the last line. A keyed
            // line other than mou or var keeps its newline.
            if ((key.length() > 0 ? 1 : 0) != 0) {
                boolean handled = false;
                // The hash test only narrows the choice; the equals call decides which field is
                // set. A repeated mou or var line overwrites the earlier value.
                int hashCode = key.hashCode();
                if (hashCode != 108307) {
                    if (hashCode == 116519 && key.equals("var")) {
                        sourceConfig.variable = value;
                        handled = true;
                    }
                } else if (key.equals("mou")) {
                    sourceConfig.mou = value;
                    handled = true;
                }
                if (!handled) {
                    String current = sourceConfig.body;
                    StringBuilder builder = new StringBuilder();
                    builder.append(current);
                    builder.append(line);
                    builder.append("\n");
                    sourceConfig.setBody(builder.toString());
                }
            } else {
                String current = sourceConfig.body;
                StringBuilder builder = new StringBuilder();
                builder.append(current);
                builder.append(line);
                if (it.hasNext()) {
                    builder.append("\n");
                }
                sourceConfig.setBody(builder.toString());
            }
        }
        return sourceConfig;
    }

    public final void setBody(@NotNull String body) {
        this.body = body;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mou=");
        sb.append(this.mou);
        sb.append("\n");
        sb.append("var=");
        sb.append(this.variable);
        sb.append('\n');
        sb.append(this.body);
        return sb.toString();
    }
}
