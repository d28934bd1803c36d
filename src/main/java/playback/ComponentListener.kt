package playback

/** Hands renderer and output events to its [player]. */
class ComponentListener(val player: PlayerImpl)
