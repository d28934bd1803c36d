package pigeon

import app.dispatch.ReplyCallback

class NewInstanceCall(@JvmField val callback: ReplyCallback)
