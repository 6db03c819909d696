/*
 * Registers InkTable with React Native. Each table is created from the themed context, and the
 * `columns` string is handed to setColumnsJson unparsed. Resize reports reach JS as direct events,
 * so only the table's own onInkTableResize handler receives them.
 */
package inv.futuresolutions.ink

import app.views.InkTableManagerInterface
import app.views.InkTableManagerDelegate

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * InkTable view manager: passes the `columns` JSON prop to the table and registers the direct
 * `onInkTableResize` event, which carries `{ colKey, width, phase: 'begin'|'change'|'end' }`.
 */
@ReactModule(name = InkTableManager.REACT_CLASS)
class InkTableManager(private val reactContext: ReactApplicationContext) : ViewGroupManager<InkTable>(), InkTableManagerInterface<InkTable> {
    private val delegate = InkPointerEventsDelegate<InkTable>(InkTableManagerDelegate(this))

    /**
     * The annotation reads this constant, and getName returns it as well, so the module and view
     * names cannot drift apart.
     */
    companion object { const val REACT_CLASS = "InkTable" }

    override fun getDelegate(): ViewManagerDelegate<InkTable> = delegate

    override fun getName() = REACT_CLASS
    override fun createViewInstance(reactContext: ThemedReactContext): InkTable = InkTable(reactContext)
    /**
     * A null value clears the columns, because setColumnsJson parses null as an empty array.
     */
    @ReactProp(name = "columns") override fun setColumns(view: InkTable, value: String?) { view.setColumnsJson(value) }

    /**
     * Direct events map to a single registration name with no capture phase, unlike the bubbling
     * map.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> = mapOf(
        "topInkTableResize" to mapOf("registrationName" to "onInkTableResize"),
    )
}
