package media

class TrackFormat
