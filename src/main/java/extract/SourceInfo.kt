package extract

open class SourceInfo
