package media

class TrackGroup(vararg formats: TrackFormat) {
  val length = formats.size
}
