package output

import mediautil.ValueConsumer
import playback.OutputInfo

object OutputUtil {
  fun apply(target: ValueConsumer, info: OutputInfo) = target.accept(info)
}
