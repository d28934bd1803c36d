package webview

class JsChannel(@JvmField val api: JsChannelApi)
