package source

import extract.SourceInfo

interface MediaSink {
  fun consume(info: SourceInfo)
}
