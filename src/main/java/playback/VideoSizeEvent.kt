package playback

import media.VideoSize

data class VideoSizeEvent(val size: VideoSize)
