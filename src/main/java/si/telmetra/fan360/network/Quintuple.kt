package si.telmetra.fan360.network

/**
 * Five values of a zip of five requests, as Pair and Triple hold two and three.
 */
data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
