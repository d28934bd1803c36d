package providers

interface ProvidedValue
