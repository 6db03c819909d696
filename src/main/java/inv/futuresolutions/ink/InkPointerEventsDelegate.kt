package inv.futuresolutions.ink

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.PointerEvents
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.views.view.ReactViewGroup

/**
 * Sets pointerEvents on the view itself, as ReactViewGroup reads it for hit testing; every other
 * prop and every command goes to [inner].
 */
class InkPointerEventsDelegate<T : ReactViewGroup>(private val inner: ViewManagerDelegate<T>) :
    ViewManagerDelegate<T> {
    override fun setProperty(view: T, propName: String, value: Any?) {
        // A value that is not a String reaches parsePointerEvents as null.
        if (propName == "pointerEvents") view.pointerEvents = PointerEvents.parsePointerEvents(value as? String)
        else inner.setProperty(view, propName, value)
    }

    override fun receiveCommand(view: T, commandName: String, args: ReadableArray) {
        inner.receiveCommand(view, commandName, args)
    }
}
