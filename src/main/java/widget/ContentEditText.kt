package widget

import android.content.Context
import android.widget.EditText

class ContentEditText(context: Context) : EditText(context)
