package tracks

import media.TrackGroup

/** Track [index] of [group], with its format [support] under the selection [params]. */
data class TrackInfo(val trackId: Int, val group: TrackGroup, val index: Int, val params: SelectionParameters, val support: Int)
