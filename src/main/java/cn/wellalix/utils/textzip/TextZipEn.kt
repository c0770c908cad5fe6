/*
 * Encodes text by replacing pieces that appear as words in the asset token library with the sign
 * from the same library line, and copies any other character as is. p walks the input; at each
 * position matchToken looks in the library for a line containing the candidate and matchLibLine
 * checks that line. On a hit, matchLibLine calls matchToken again so that a longer word later in
 * the library can replace the first hit. curTPosition, pPosition, tLength and curToken are the
 * state these methods share, and p resets them before each position.
 */
package cn.wellalix.utils.textzip

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UText

class TextZipEn(private val nText: String) {

    /**
     * The library text is read from assets when an instance is built; the !! throws if it cannot
     * be read.
     */
    private val nTokenlib = UFile.getAssets2String(App.ctx,"txtziplib.txt")!!

    private val builder = StringBuilder()

    private var curTPosition = 0

    private var pPosition = 0

    private var curToken: OItem? = null

    private var tLength = 0

    fun p(): String {

        curTPosition = 0
        System.currentTimeMillis()

        while (curTPosition < nText.length){
            curToken = null
            pPosition = 0
            tLength = 1
            // On a hit the sign is written and the position skips the whole word. Otherwise one
            // character is copied, so the loop always moves forward.
            if (matchToken()){
                builder.append(this.curToken!!.a)
                curTPosition += this.curToken!!.v.length
            }else{
                builder.append(nText.substring(curTPosition,curTPosition + 1))
                curTPosition += 1
            }
        }

        builder.length
        nText.length

        return builder.toString()
    }

    private fun matchToken(): Boolean{
        // tLength is 1 on the first call from p. On a recursive call it is the length of the word
        // just matched, so the search looks for lines that hold a word at least that long.
        val tk = nText.substring(curTPosition,curTPosition + tLength)

        // The leading space makes hits fall after a space on a library line. Each failed line
        // resumes the search one character further on.
        pPosition = nTokenlib.indexOf(" $tk",pPosition)
        while (pPosition != -1) {
            if (matchLibLine())
                return true
            pPosition = nTokenlib.indexOf(" $tk",pPosition + 1)
        }

        return false
    }

    /**
     * 匹配当前 P 的行
     */
    private fun matchLibLine(): Boolean{
        // The candidate line runs from the newline before pPosition to the newline after it. A hit
        // on the first line, or on a last line with no trailing newline, is rejected.
        if (pPosition == -1)
            return false

        val s = nTokenlib.lastIndexOf("\n",pPosition)
        val e= nTokenlib.indexOf("\n",pPosition)
        if (s == -1 || e == -1)
            return false

        // The slice leaves out the newline and the one character just before it. UText.Left and
        // UText.Right then split the line at a space into sign and word.
        val line = nTokenlib.substring(s + 1 , e - 1 )
        val sign = UText.Left(line," ") ?: return false
        var word = UText.Right(line," ")?:""

        var text = nText.substring(curTPosition, curTPosition + tLength)
        var lengthIndex = 0
        // Grows the input slice one character at a time until it equals the word or gets longer
        // than it. For example, with text "ab" and word "abc", lengthIndex 1 gives a
        // three-character slice, which matches if the input reads "abc".
        while (word.length >= text.length){
            if (word == text){
                curToken = OItem().apply {
                    this.a = sign
                    this.v = word
                }
                tLength = curToken!!.v.length
                // Setting pPosition to the end of this line makes the recursive search look only
                // at later library lines. Each later hit overwrites curToken and tLength with a
                // longer word.
                pPosition = e

                // Whatever the deeper search finds, a match has already been recorded, so true is
                // returned either way.
                if (!matchToken())
                    return true

                //   这个后续操作就算匹配结果已经无法继续也不影响当前结果
                return true
            }
            lengthIndex += 1
            // Stops when the slice would run past the end of the input.
            if (curTPosition + tLength + lengthIndex > nText.length) {
                return false
            }
            text = nText.substring(curTPosition, curTPosition + tLength + lengthIndex)
        }
        return false
    }

}
