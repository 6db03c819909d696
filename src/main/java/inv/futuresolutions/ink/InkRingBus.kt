package inv.futuresolutions.ink

/** Delivers ring start/stop events to the registered listeners. */
object InkRingBus {

    const val EVENT_STARTED = "started"
    const val EVENT_STOPPED = "stopped"

    @Volatile
    var listener: ((event: String, data: InkRingData, reason: String?) -> Unit)? = null

    /** Secondary listener the fullscreen ring Activity registers so it can finish when the ring ends. */
    @Volatile
    var activityListener: ((event: String, ringId: String) -> Unit)? = null

    /**
     * Runs on the caller's thread. Each listener is guarded separately, so an exception in one
     * neither blocks the other nor reaches the caller.
     */
    fun emit(event: String, d: InkRingData, reason: String? = null) {
        try { listener?.invoke(event, d, reason) } catch (e: Exception) {}
        try { activityListener?.invoke(event, d.ringId) } catch (e: Exception) {}
    }
}
