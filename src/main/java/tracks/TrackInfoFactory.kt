package tracks

import collect.SequenceList
import media.TrackGroup

interface TrackInfoFactory {
  fun createTrackChunks(trackId: Int, group: TrackGroup, support: IntArray): SequenceList
}
