package app.annotations

/** The annotations on a declaration or a type, by name. */
class Annotations(val names: List<String>) {
    fun isEmpty(): Boolean = names.isEmpty()
}
