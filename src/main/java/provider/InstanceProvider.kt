package provider

import providers.ProviderContext

interface InstanceProvider {
    fun unwrap(asset: ProviderContext): Any?
}
