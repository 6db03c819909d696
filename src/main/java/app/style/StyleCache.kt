package app.style

/** Holds the styles that spans share. */
class StyleCache
