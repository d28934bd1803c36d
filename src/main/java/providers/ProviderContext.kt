package providers

interface ProviderContext
