package playback

class OutputInfo
