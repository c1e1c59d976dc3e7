/*
 * Shows text mixed with LaTeX in a WebView, typeset by KaTeX loaded from the app's assets.
 * Construction configures the WebView, copies any XML attributes into the properties and then
 * loads the page once with their values. After that, assigning a different value to a property
 * pushes it into the loaded page by calling one of the page's JavaScript functions.
 */
package com.zenletia.matrix.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.zenletia.matrix.R
import kotlin.properties.Delegates.observable

class MathLatexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {
    @Suppress("Unused")
    var text: String? by observable("") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            doRender()
        }
    }

    @Suppress("Unused")
    var textAlignment: TextAlign by observable(TextAlign.START) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // The enum name is lowercased to give a CSS text-align value; for example,
            // TextAlign.CENTER becomes "center".
            evaluateJavascript("setTextAlignment(\"${newValue.toString().lowercase()}\");") { }
        }
    }

    @Suppress("Unused")
    var textColor: String? by observable("#000000") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // The string is only uppercased before it is inserted, so it has to be a CSS colour
            // such as "#FF0000".
            evaluateJavascript("setTextColor(\"${newValue.toString().uppercase()}\");") { }
        }
    }

    @Suppress("Unused")
    var mathBackgroundColor: String? by observable("#FFFFFF") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            evaluateJavascript("setMathBackgroundColor(\"${newValue.toString().uppercase()}\");") { }
        }
    }

    init {
        settings.loadWithOverviewMode = true
        // JavaScript has to be enabled, because KaTeX and every property update run as scripts in
        // the page.
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = true
        settings.setGeolocationEnabled(false)
        settings.setNeedInitialFocus(false)
        settings.defaultFontSize = 12
        settings.setSupportZoom(true)
        isVerticalScrollBarEnabled = true
        isHorizontalScrollBarEnabled = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        //Load attributes
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.MathLatexView, 0, 0)
            if (array.hasValue(R.styleable.MathLatexView_text)) {
                // The value also reaches the page through the markup built by renderFull at the
                // end of init.
                text = array.getString(R.styleable.MathLatexView_text)
            }
            if (array.hasValue(R.styleable.MathLatexView_textColor)) {
                textColor = array.getString(R.styleable.MathLatexView_textColor)
            }
            if (array.hasValue(R.styleable.MathLatexView_mathBackgroundColor)) {
                mathBackgroundColor = array.getString(R.styleable.MathLatexView_mathBackgroundColor)
            }
            // The TypedArray is returned once all three attributes have been read; textAlignment
            // has no XML attribute and keeps its default.
            array.recycle()
        }
        setBackgroundColor(Color.TRANSPARENT)
        //Create web page
        renderFull()
    }

    private fun renderFull() {
        // The current text, alignment and colors are written into the markup here, and the text
        // is typeset once the page has loaded. Later changes go through the page's functions.
        loadDataWithBaseURL("", """<!DOCTYPE html>
                <html>
                <head>
                    <meta charset="utf-8">
                    <meta name="viewport" content="width=device-width">
                    <title>Matrix Math LaTeX Page</title>
                    <link rel="stylesheet" type="text/css" href="file:///android_asset/katex/katex.min.css">
                    <script type="text/javascript" defer src="file:///android_asset/katex/katex.min.js"></script>
                    <script type="text/javascript" defer src="file:///android_asset/katex/contrib/auto-render.min.js"></script>
                    <script type="text/javascript">
                        function b64DecodeUnicode(str) {
                            return decodeURIComponent(atob(str).split('').map(function(c) {
                                return '%' + ('00' + c.charCodeAt(0).toString(16)).slice(-2);
                            }).join(''));
                        }
                        function render(text){
                            console.log(text);
                            text = b64DecodeUnicode(text);
                            document.getElementById("res").innerHTML = text;
                            console.log("Render called");
                            renderMathInElement(document.getElementById("res"))
                        }
                        
                        function setTextColor(color){
                            document.getElementById("res").style.color = color;
                        }
                        
                        function setTextAlignment(alignment){
                            document.getElementById("res").style.textAlign = alignment;
                        }
                        
                        function setMathBackgroundColor(color){
                            document.body.style.backgroundColor = color;
                        }
                    </script>
                    
                </head>
                    <body style="background-color: ${
                            mathBackgroundColor.toString().uppercase()
                        }" onload="renderMathInElement(document.getElementById('res'))">
                        <p id="res" style="background-color: rgba(0,0,0,0); text-align: ${textAlignment.toString().lowercase()}; color:${
                            textColor.toString().uppercase()
                        }">${text.orEmpty()}</p>
                    </body>
                </html>
        """, "text/html", "utf-8", "about:blank")
    }

    private fun doRender() {
        // The text is sent as NO_WRAP Base64 of its UTF-8 bytes, so the JavaScript string literal
        // contains only letters, digits, '+', '/' and '='. The page's b64DecodeUnicode rebuilds
        // the Unicode text; for example, "é" is sent as "w6k=", which decodes to the bytes C3 A9.
        val value = Base64.encodeToString((text ?: "").toByteArray(), Base64.NO_WRAP)
        // render replaces the paragraph's HTML and runs KaTeX auto-render over it again; the
        // callback's result is ignored.
        evaluateJavascript("render(\"${value.replace("\n", "")}\");") { }
    }
}
