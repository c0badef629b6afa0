// Stand-in for the app's REST API server (stubs/): the seed model read from data.json, per-user state, session JWTs and the match/standings/prediction computations.
package fan360.stub

import com.squareup.moshi.Moshi
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

typealias Obj = Map<String, Any?>

/** Moshi on plain Map/List/String/Number/Boolean values; whole Doubles are written as integers. */
object Json {
    private val any = Moshi.Builder().build().adapter(Any::class.java)
    fun parse(text: String): Any? = any.fromJson(text)
    fun write(value: Any?): String = any.toJson(norm(value))
    private fun norm(v: Any?): Any? = when (v) {
        is Double -> if (!v.isInfinite() && v % 1.0 == 0.0) v.toLong() else v
        is Float -> norm(v.toDouble())
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k.toString()] = norm(x) } }
        is Iterable<*> -> v.map { norm(it) }
        else -> v
    }
}

@Suppress("UNCHECKED_CAST")
fun Obj.objs(k: String): List<Obj> = (this[k] as List<Obj>?) ?: emptyList()
fun Obj.strs(k: String): List<String> = ((this[k] as List<*>?) ?: emptyList<Any>()).map { str(it)!! }
fun Obj.str(k: String): String? = str(this[k])
fun Obj.int(k: String): Int? = (this[k] as Number?)?.toInt()
fun str(v: Any?): String? = if (v is Double && v % 1.0 == 0.0) v.toLong().toString() else v?.toString()

/** An error answered as ErrorResponse {Status, ErrorCode, Message} with the given HTTP code. */
class ApiException(val http: Int, val code: String, message: String) : Exception(message)
fun bad(code: String, message: String): Nothing = throw ApiException(400, code, message)

class Tournament(val id: Int, val srId: String, val name: String, val category: String, val image: String,
                 val groupOf: Map<String, String?>, val outcomes: List<Pair<List<Int>, String>>)
class Team(val id: String, val seed: Obj, val badge: String) {
    val title = seed.str("TeamTitle")!!
    val srId = seed.str("TeamID")!!
}
class Player(val id: String, val team: Team, val seed: Obj) {
    val name = seed.str("Name")!!
    val role = seed.str("Role") ?: "substitute"
}
class Event(val type: String, val minute: Int, val side: String, val player: Player?, val playerIn: Player?)
class Match(val id: String, val srId: String, val tournament: Tournament, val home: Team, val away: Team, val kickoff: Instant,
            val events: List<Event>, val stats: Obj?, val highlights: List<Obj>, val funFacts: List<String>) {
    val date: LocalDate = kickoff.atOffset(ZoneOffset.UTC).toLocalDate()
    val time: String = kickoff.atOffset(ZoneOffset.UTC).toLocalTime().toString().let { if (it.length == 5) "$it:00" else it }
    fun team(side: String) = if (side == "home") home else away
}
class News(val id: String, val seed: Obj, val date: LocalDate, val teams: Set<String>, val players: Set<String>) {
    val time = seed.str("Time") ?: "00:00"
    val rumor = seed.str("Type") == "rumor"
}
class Tweet(val seed: Obj, val at: Instant)

class User(val id: String, var username: String) {
    var email: String? = null
    var facebookToken: String? = null
    private var salt = ""
    private var passwordHash: String? = null
    var language = "en"
    var timezone = "UTC"
    var displayAds = true
    val notifications = linkedMapOf("Goals" to true, "Fouls" to true, "Substitutions" to true, "RedCards" to true,
            "YellowCards" to true, "News" to true, "MatchStatus" to true)
    val teams = linkedSetOf<String>()
    val players = linkedSetOf<String>()
    var tournaments: MutableSet<Int>? = null          // null: every tournament is displayed
    val followedMatches = linkedSetOf<String>()
    val pushTokens = linkedSetOf<String>()
    val notificationEvents = mutableListOf<Obj>()
    val passwordResets = mutableListOf<Instant>()
    val hasPassword get() = passwordHash != null

    fun setPassword(password: String) {
        salt = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        passwordHash = hash(password)
    }
    fun checkPassword(password: String) = passwordHash != null && MessageDigest.isEqual(hash(password).toByteArray(), passwordHash!!.toByteArray())
    private fun hash(password: String) = MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
            .joinToString("") { "%02x".format(it) }
}

@Suppress("UNCHECKED_CAST")
class Store(seedJson: String, val startedAt: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()) {
    private val seed = Json.parse(seedJson) as Obj
    val today: LocalDate = startedAt.atZone(zone).toLocalDate()
    val imageBase = seed.str("ImageBase") ?: "http://localhost:8360/media"
    val videoBase = seed.str("VideoBase") ?: "http://localhost:8360/media/videos/embed"
    val newsBase = seed.str("NewsBase") ?: "http://localhost:8360/media/news"
    val statsOrder = seed.strs("StatsOrder")
    val pages: Map<String, String> = (seed["Pages"] as Obj? ?: emptyMap()).mapValues { it.value.toString() }
    val teams: Map<String, Team> = seed.objs("Teams").associate { t ->
        t.str("ID")!! to Team(t.str("ID")!!, t, "$imageBase/teams/${t.str("ID")}/badge.png")
    }
    val players: Map<String, Player> = seed.objs("Players").associate { p ->
        p.str("ID")!! to Player(p.str("ID")!!, teams[p.str("Team")] ?: error("player ${p["ID"]}: unknown team"), p)
    }
    val tournaments: List<Tournament> = seed.objs("Tournaments").map { t ->
        @Suppress("UNCHECKED_CAST")
        val groups = t["Groups"] as Map<String, List<Any?>>?
        val groupOf = groups?.flatMap { (g, ids) -> ids.map { str(it)!! to g } }?.toMap() ?: t.strs("Teams").associateWith { null }
        Tournament(t.int("ID")!!, t.str("SportRadarTournamentID")!!, t.str("Name")!!, t.str("Category") ?: "",
                "$imageBase/tournaments/${t.int("ID")}.png", groupOf,
                t.objs("Outcomes").map { o -> (o["Ranks"] as List<*>).map { (it as Number).toInt() } to o.str("Name")!! })
    }
    val matches: List<Match> = seed.objs("Matches").map { m ->
        val kickoff = m.int("MinutesFromStart")?.let { startedAt.truncatedTo(ChronoUnit.MINUTES).plusSeconds(it * 60L) }
                ?: LocalDateTime.of(today.plusDays(m.int("DayOffset")!!.toLong()), LocalTime.parse(m.str("Time")!!)).toInstant(ZoneOffset.UTC)
        val events = m.objs("Events").map { e ->
            Event(e.str("Type")!!, e.int("Minute")!!, e.str("Team")!!, players[e.str("Player") ?: e.str("PlayerOut")], players[e.str("PlayerIn")])
        }.sortedBy { it.minute }
        Match(m.str("MatchID")!!, m.str("SportRadarMatchID")!!, tournaments.first { it.id == m.int("Tournament") },
                teams[m.str("Home")]!!, teams[m.str("Away")]!!, kickoff, events, m["Stats"] as Obj?, m.objs("Highlights"), m.strs("FunFacts"))
    }
    val news: List<News> = seed.objs("News").map { n ->
        News(n.str("NewsID")!!, n, today.plusDays((n.int("DayOffset") ?: 0).toLong()), n.strs("Teams").toSet(), n.strs("Players").toSet())
    }.sortedWith(compareByDescending<News> { it.date }.thenByDescending { it.time })
    val tweets: List<Tweet> = seed.objs("Tweets").map { Tweet(it, startedAt.minusSeconds((it.int("SecondsAgo") ?: 0).toLong())) }
            .sortedByDescending { it.at }

    val users = linkedMapOf<String, User>()
    /** match id -> (user id -> "home" | "draw" | "away") */
    private val predictions = linkedMapOf<String, LinkedHashMap<String, String>>()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }

    init {
        for (u in seed.objs("Users")) {
            val user = User(u.str("UserID")!!, u.str("Username")!!)
            user.email = u.str("Email")
            u.str("Password")?.let { user.setPassword(it) }
            user.facebookToken = u.str("FacebookToken")
            user.displayAds = u["DisplayAds"] as Boolean? ?: true
            user.teams += u.strs("Teams"); user.players += u.strs("Players"); user.followedMatches += u.strs("FollowedMatches")
            if (u["Tournaments"] != null) user.tournaments = u.strs("Tournaments").map { it.toInt() }.toMutableSet()
            users[user.id] = user
        }
        for (p in seed.objs("Predictions")) predictions.getOrPut(p.str("MatchID")!!) { linkedMapOf() }[p.str("UserID")!!] = p.str("Prediction")!!
    }

    // ---- lookups --------------------------------------------------------------------------------
    fun team(id: String) = teams[id] ?: teams.values.firstOrNull { it.srId == id }
    fun player(id: String) = players[id] ?: players.values.firstOrNull { it.seed.str("PlayerID") == id }
    fun match(id: String) = matches.firstOrNull { it.srId == id || it.id == id } ?: bad("006", "Unknown match $id")
    fun tournament(id: String) = tournaments.firstOrNull { it.srId == id || it.id.toString() == id } ?: bad("006", "Unknown tournament $id")
    fun newsItem(id: String) = news.firstOrNull { it.id == id } ?: bad("006", "Unknown news item $id")

    // ---- match clock: status, minute, visible events, score ----------------------------------------
    private fun elapsed(m: Match, now: Instant) = Duration.between(m.kickoff, now).toMinutes()
    fun status(m: Match, now: Instant) = when {
        now.isBefore(m.kickoff) -> "not_started"
        elapsed(m, now) < 105 -> "live"          // 90 minutes plus a 15 minute break
        else -> "closed"
    }
    /** Match minute: 0..45, stays 45 during the break, then up to 90. */
    fun clock(m: Match, now: Instant): Int {
        val e = elapsed(m, now).toInt()
        return when { e < 0 -> 0; e <= 45 -> e; e <= 60 -> 45; else -> minOf(90, e - 15) }
    }
    fun events(m: Match, now: Instant): List<Event> = when (status(m, now)) {
        "not_started" -> emptyList()
        "live" -> clock(m, now).let { c -> m.events.filter { it.minute <= c } }
        else -> m.events
    }
    fun score(m: Match, now: Instant): Pair<Int, Int>? {
        if (status(m, now) == "not_started") return null
        val goals = events(m, now).filter { it.type == "score_change" }
        return goals.count { it.side == "home" } to goals.count { it.side == "away" }
    }
    fun outcome(m: Match, now: Instant): String? = score(m, now)?.takeIf { status(m, now) == "closed" }?.let { (h, a) ->
        if (h > a) "home" else if (h < a) "away" else "draw"
    }

    // ---- standings, computed from closed matches ---------------------------------------------------
    class Row(val team: Team, val group: String?) {
        var played = 0; var win = 0; var draw = 0; var loss = 0; var goalsFor = 0; var goalsAgainst = 0
        val points get() = 3 * win + draw
        fun add(scored: Int, conceded: Int) {
            played++; goalsFor += scored; goalsAgainst += conceded
            if (scored > conceded) win++ else if (scored == conceded) draw++ else loss++
        }
    }
    /** side: "total", "home" (home matches only) or "away". Sorted by group, points, goal difference, goals. */
    fun table(t: Tournament, closed: List<Match>, side: String, now: Instant): List<Row> {
        val rows = t.groupOf.mapValues { (id, g) -> Row(teams[id]!!, g) }
        for (m in closed) {
            val (h, a) = score(m, now)!!
            if (side != "away") rows[m.home.id]?.add(h, a)
            if (side != "home") rows[m.away.id]?.add(a, h)
        }
        return rows.values.sortedWith(compareBy<Row>({ it.group ?: "" }, { -it.points }, { -(it.goalsFor - it.goalsAgainst) },
                { -it.goalsFor }, { it.team.title }))
    }
    private fun ranks(rows: List<Row>): Map<String, Int> =
            rows.groupBy { it.group }.values.flatMap { g -> g.mapIndexed { i, r -> r.team.id to i + 1 } }.toMap()

    /** StandingsData JSON {Total, Home, Away}; Change compares with the table before the last match day. */
    fun standings(t: Tournament, now: Instant): Obj {
        val closed = matches.filter { it.tournament === t && status(it, now) == "closed" }
        val lastDay = closed.maxOfOrNull { it.date }
        val before = closed.filter { it.date != lastDay }
        return listOf("Total" to "total", "Home" to "home", "Away" to "away").associate { (key, side) ->
            val rows = table(t, closed, side, now)
            val rank = ranks(rows)
            val previous = ranks(table(t, before, side, now))
            key to rows.map { r ->
                val rk = rank[r.team.id]!!
                linkedMapOf("TeamName" to r.team.title, "Group" to r.group, "Badge" to r.team.badge, "Rank" to rk,
                        "CurrentOutcome" to t.outcomes.firstOrNull { rk in it.first }?.second,
                        "Played" to r.played, "Win" to r.win, "Draw" to r.draw, "Loss" to r.loss,
                        "GoalsFor" to r.goalsFor, "GoalsAgainst" to r.goalsAgainst, "GoalDiff" to r.goalsFor - r.goalsAgainst,
                        "Points" to r.points, "Change" to if (before.isEmpty()) 0 else previous[r.team.id]!! - rk)
            }
        }
    }

    // ---- predictions and points ---------------------------------------------------------------
    fun predictionOf(matchId: String, user: User?) = user?.let { predictions[matchId]?.get(it.id) }
    fun predict(m: Match, user: User, choice: String, now: Instant) {
        if (choice !in listOf("home", "draw", "away")) bad("005", "Prediction must be home, draw or away")
        if (status(m, now) != "not_started") bad("008", "Predictions are closed for this match")
        predictions.getOrPut(m.id) { linkedMapOf() }[user.id] = choice
    }
    /** Counts [home, draw, away] of all saved predictions of the match. */
    fun predictionCounts(m: Match): IntArray {
        val all = predictions[m.id]?.values ?: emptyList<String>()
        return intArrayOf(all.count { it == "home" }, all.count { it == "draw" }, all.count { it == "away" })
    }
    /** Whole percentages summing to 100 (largest remainder); null without predictions. */
    fun percentages(counts: IntArray): IntArray? {
        val total = counts.sum()
        if (total == 0) return null
        val result = IntArray(3) { counts[it] * 100 / total }
        val order = (0..2).sortedByDescending { (counts[it] * 100) % total }
        for (i in 0 until 100 - result.sum()) result[order[i]]++
        return result
    }
    /** 3 points for each correct prediction of a closed match. */
    fun points(user: User, now: Instant) = 3 * predictions.entries.count { (matchId, byUser) ->
        val m = matches.firstOrNull { it.id == matchId }
        m != null && byUser[user.id] != null && byUser[user.id] == outcome(m, now)
    }

    // ---- users ----------------------------------------------------------------------------------
    fun userByEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun validEmail(email: String?): String {
        val e = email?.trim().orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(e)) bad("005", "A valid e-mail address is required")
        return e
    }

    fun register(f: Map<String, String>): User {
        val username = f["Username"]?.trim().orEmpty()
        if (username.isEmpty()) bad("005", "Username is required")
        if (users.values.any { it.username.equals(username, ignoreCase = true) }) bad("003", "Username is already taken")
        val user = User(((users.keys.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString(), username)
        val fb = f["FacebookAccessToken"]
        if (!fb.isNullOrBlank()) {
            if (users.values.any { it.facebookToken == fb }) bad("007", "This Facebook account is already registered")
            user.facebookToken = fb
            user.email = f["Email"]?.takeIf { it.isNotBlank() }?.let { validEmail(it) }
        } else {
            val email = validEmail(f["Email"])
            if (userByEmail(email) != null) bad("002", "This e-mail address is already registered")
            val password = f["Password"]
            if (password.isNullOrEmpty()) bad("005", "Password is required")
            user.email = email
            user.setPassword(password)
        }
        f["Language"]?.takeIf { it.isNotBlank() }?.let { user.language = it }
        f["Timezone"]?.takeIf { it.isNotBlank() }?.let { user.timezone = it }
        users[user.id] = user
        return user
    }

    fun login(f: Map<String, String>): User {
        val fb = f["FacebookAccessToken"]
        if (fb != null) {
            if (fb.isBlank()) bad("005", "FacebookAccessToken is required")
            return users.values.firstOrNull { it.facebookToken == fb } ?: bad("004", "No account uses this Facebook login yet; please register")
        }
        val user = userByEmail(f["Email"].orEmpty())
        if (user == null || !user.checkPassword(f["Password"].orEmpty())) bad("001", "Wrong e-mail or password")
        return user
    }

    // ---- session tokens: HS256 JWT, payload = JWTPayload {"UserID"} ----------------------------------
    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun sign(data: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
            .doFinal(data.toByteArray()))

    fun tokenFor(user: User): String {
        val head = b64(Json.write(linkedMapOf("alg" to "HS256", "typ" to "JWT")).toByteArray())
        val body = b64(Json.write(linkedMapOf("UserID" to user.id, "iat" to Instant.now().epochSecond)).toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    fun userForToken(token: String?): User? {
        val parts = token?.trim()?.split(".") ?: return null
        if (parts.size != 3) return null
        if (!MessageDigest.isEqual(sign("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())) return null
        val payload = try { Json.parse(String(Base64.getUrlDecoder().decode(parts[1]))) as? Obj } catch (e: Exception) { null }
        return payload?.str("UserID")?.let { users[it] }
    }
}
