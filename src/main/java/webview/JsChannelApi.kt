package webview

import pigeon.ProxyApiRegistrar

class JsChannelApi(@JvmField val registrar: ProxyApiRegistrar)
