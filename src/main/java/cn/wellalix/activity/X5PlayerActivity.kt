/*
 * Plays one video by filling the playvideo.html asset template and loading it into an X5PlayView
 * added to the content layout. The "url" and "name" extras fill the source and title placeholders
 * after escaping, the height is fixed at 100%, and the start time is 0. The "speed" extra defaults
 * to 1.
 */
package cn.wellalix.activity

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.R
import cn.wellalix.widget.X5PlayView
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText

class X5PlayerActivity : AppCompatActivity() {

    private lateinit var mWeb: X5PlayView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x5_player)

        // If either extra is missing, onCreate returns after setContentView and leaves the layout
        // empty.
        val name = intent.getStringExtra("name")?:return
        val url = intent.getStringExtra("url")?:return
        val speed = intent.getFloatExtra("speed",1f)

        this.mWeb = X5PlayView(this)

        // A missing asset gives an empty template, so an empty page is loaded.
        var html =  UFile.getAssets2String(this,"playvideo.html")?:""
        // The URL is percent-escaped and the title is entity-escaped, so neither can end an
        // attribute or inject markup into the template.
        html = html.replace("xxxurlxxx",encodeTemplateUrl(url))
                .replace("xxxtitlexxx",encodeTemplateText(name))
                .replace("xxxheightxxx","100%")
                .replace("#CURTIME#",UText.to(0))

        mWeb.videoListener = { type, time ->
        }
        mWeb.setSpeed(speed.toString())
        mWeb.loadData(html,"text/html","utf-8")
        findViewById<ViewGroup>(R.id.content).addView(mWeb)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only the listed characters are encoded, as % plus their two-digit hex code; for example, a
     * space becomes %20 and a double quote becomes %22. Every other character, including
     * non-ASCII, is passed through unchanged.
     */
    private fun encodeTemplateUrl(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '"', '\'', '<', '>', '\\', '`', ' ', '\n', '\r', '\t' ->
                    sb.append('%').append(String.format("%02X", c.code))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Escapes markup characters as HTML entities and turns line breaks into spaces, so "a<b"
     * becomes "a&lt;b" and the title stays on one line.
     */
    private fun encodeTemplateText(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                '\'' -> sb.append("&#39;")
                '\\' -> sb.append("&#92;")
                '`' -> sb.append("&#96;")
                '\n', '\r' -> sb.append(' ')
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }
}
