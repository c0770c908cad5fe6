package app.ext

import android.view.View
import android.widget.TextView

/** The child TextView with the given id. */
fun View.findTextView(id: Int): TextView = findViewById(id)
