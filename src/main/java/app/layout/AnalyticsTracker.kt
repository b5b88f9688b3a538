package app.layout

import logging.Logger

/**
 * One analytics event, built by its setters and sent by startTracking. No analytics service
 * is linked into the app, so the event is written to the app's log.
 */
class AnalyticsTracker private constructor() {

    private val params = LinkedHashMap<String, String>()
    private var eventName = ""

    fun setEventName(name: String?) = apply { eventName = name ?: "" }

    fun setId(id: String?) = put("id", id)

    fun setCategory(category: String?) = put("category", category)

    fun setVariant(variant: String?) = put("variant", variant)

    fun setLocation(location: String?) = put("location", location)

    fun setItemName(itemName: String?) = put("item_name", itemName)

    fun setLevel(level: Int) = put("level", level.toString())

    fun setSource(source: String?) = put("source", source)

    fun setMedium(medium: String?) = put("medium", medium)

    fun setValue(value: Long) = put("value", value.toString())

    fun setValue(value: String?) = put("value", value)

    fun setPrice(price: String?) = put("price", price)

    fun setCurrency(currency: String?) = put("currency", currency)

    private fun put(key: String, value: String?) = apply { if (value != null) params[key] = value }

    fun startTracking() {
        Logger.info("AnalyticsTracker", "$eventName $params")
    }

    companion object {
        /** Each call starts a new event. */
        fun getInstance() = AnalyticsTracker()
    }
}
