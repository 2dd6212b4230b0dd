package flipboard.model

/**
 * An audio item that the app's player plays from audioUrl.
 */
class AudioItem<T>(core: ValidItem<T>, val audioUrl: String) : ValidItem<T>(core)
