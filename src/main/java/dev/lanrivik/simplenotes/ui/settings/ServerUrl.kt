package dev.lanrivik.simplenotes.ui.settings

fun serverUrl(
    useHttps: Boolean,
    serverAddress: String
): String {
    val protocol = if (useHttps) "https://" else "http://"
    return if (serverAddress.isEmpty()) "" else "$protocol$serverAddress"
}
