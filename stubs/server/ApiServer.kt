// Stand-in for the app's REST API server (stubs/): a small JDK HttpServer answering every FanService call from data.json and per-user state,
// and the media addresses it hands out with placeholders.
package fan360.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

const val DEFAULT_PORT = 8360
const val DEFAULT_DATA_PATH = "stubs/server/data.json"

/** Reads the seed from [path], else [DEFAULT_DATA_PATH] (relative to the working directory). */
fun readSeed(path: String? = null): String = File(path ?: DEFAULT_DATA_PATH).readText()

/** One request: query and form fields merged, the raw body, the session user (if any) and the request time. */
class Call(val params: Map<String, String>, val body: String, val user: User?, val now: Instant) {
    fun req(key: String): String = params[key]?.takeIf { it.isNotBlank() } ?: bad("005", "Missing parameter $key")
    fun int(key: String, default: Int): Int = params[key]?.let { it.trim().toIntOrNull() ?: bad("005", "$key must be a number") } ?: default
    val me: User get() = user!!
    @Suppress("UNCHECKED_CAST")
    fun json(): Obj = try { Json.parse(body) as? Obj } catch (e: IOException) { null } ?: bad("005", "A JSON object body is required")
}

class ApiServer(private val dataPath: String? = null) {
    private class Route(val method: String, val auth: Boolean, val handler: (Call) -> Obj)

    lateinit var store: Store
        private set
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    val port: Int get() = server?.address?.port ?: -1

    /** Loads a fresh state from the seed and serves on 127.0.0.1:[port] (0 picks a free port). */
    fun start(port: Int = DEFAULT_PORT) {
        check(server == null) { "already started" }
        store = Store(readSeed(dataPath))
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "fan360-stub").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            executor = pool
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun handle(ex: HttpExchange) {
        media(ex.requestURI.path)?.let { (type, bytes) -> return send(ex, 200, type, bytes) }
        val (code, answer) = try {
            val name = ex.requestURI.path.trimEnd('/').substringAfterLast('/')   // any base path works
            val route = routes[name] ?: throw ApiException(400, "006", "Unknown endpoint /$name")
            if (ex.requestMethod != route.method) throw ApiException(400, "005", "/$name expects ${route.method}")
            val body = String(ex.requestBody.readBytes(), Charsets.UTF_8)
            val isForm = ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
            val params = decode(ex.requestURI.rawQuery) + (if (isForm) decode(body) else emptyMap())
            synchronized(store) {
                val user = store.userForToken(ex.requestHeaders.getFirst("SessionToken"))
                if (route.auth && user == null) throw ApiException(401, "009", "A valid SessionToken is required")
                200 to linkedMapOf<String, Any?>("Status" to "OK") + route.handler(Call(params, body, user, Instant.now()))
            }
        } catch (e: ApiException) {
            e.http to linkedMapOf("Status" to "ERROR", "ErrorCode" to e.code, "Message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to linkedMapOf("Status" to "ERROR", "ErrorCode" to "500", "Message" to "Internal server error: $e")
        }
        send(ex, code, "application/json; charset=utf-8", Json.write(answer).toByteArray(Charsets.UTF_8))
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** One placeholder colour per kind of image address handed out under imageBase. */
    private val imageColors = mapOf("teams" to 0x1565C0, "tournaments" to 0x6A1B9A, "players" to 0x2E7D32, "news" to 0xEF6C00,
            "profiles" to 0x00838F, "highlights" to 0xC62828, "tweets" to 0x455A64)

    /** The media addresses handed out: a solid PNG for an image, a page naming the video for an embed; else null. */
    private fun media(path: String): Pair<String, ByteArray>? {
        if (path.startsWith(URI(store.videoBase).path + "/")) {
            val title = videoTitle(path, Instant.now()) ?: return null
            return "text/html; charset=utf-8" to "<html><body><h1>$title</h1></body></html>".toByteArray(Charsets.UTF_8)
        }
        val images = URI(store.imageBase).path + "/"
        if (!path.startsWith(images) || !(path.endsWith(".png") || path.endsWith(".jpg"))) return null
        val color = imageColors[path.removePrefix(images).substringBefore('/')] ?: return null
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, color)
        return "image/png" to ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The title of the news item or match highlight whose video embed is at [path]. */
    private fun videoTitle(path: String, now: Instant): String? {
        val at = { url: String? -> url != null && URI(url).path == path }
        return store.news.firstOrNull { n -> n.seed.strs("Videos").any(at) }?.seed?.str("Title")
                ?: store.matches.flatMap { highlights(it, now) }.firstOrNull { at(it["Embed"] as String?) }?.get("Title") as String?
    }

    private fun decode(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split("=", limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun get(handler: (Call) -> Obj) = Route("GET", false, handler)
    private fun post(handler: (Call) -> Obj) = Route("POST", false, handler)
    private fun userGet(handler: (Call) -> Obj) = Route("GET", true, handler)
    private fun userPost(handler: (Call) -> Obj) = Route("POST", true, handler)
    private val ok: Obj = emptyMap()

    private val routes: Map<String, Route> = mapOf(
        // ---- users ----
        "user-registration" to post { c -> mapOf("Token" to store.tokenFor(store.register(c.params))) },
        "user-login" to post { c -> mapOf("Token" to store.tokenFor(store.login(c.params))) },
        "check-if-email-exists" to post { c ->
            if (store.userByEmail(store.validEmail(c.params["Email"])) != null) bad("002", "This e-mail address is already registered")
            ok
        },
        "forgot-password" to post { c ->
            val user = store.userByEmail(store.validEmail(c.params["Email"])) ?: bad("006", "No account uses this e-mail address")
            user.passwordResets += c.now   // a real server would e-mail a reset link here
            ok
        },
        "user-profile" to userGet { c -> mapOf("UserProfile" to profile(c.me, c.now)) },
        "save-user-profile" to userPost { c ->
            val body = c.json()
            for (key in c.me.notifications.keys) (body["Notification$key"] as? Boolean)?.let { c.me.notifications[key] = it }
            body.str("Language")?.let { c.me.language = it }
            body.str("Timezone")?.let { c.me.timezone = it }
            ok
        },
        "save-teams" to userPost { c ->
            val ids = c.json().strs("SelectedTeams").map { (store.team(it) ?: bad("005", "Unknown team $it")).id }
            c.me.teams.clear(); c.me.teams += ids; ok
        },
        "save-players" to userPost { c ->
            val ids = c.json().strs("SelectedPlayers").map { (store.player(it) ?: bad("005", "Unknown player $it")).id }
            c.me.players.clear(); c.me.players += ids; ok
        },
        "save-tournaments" to userPost { c ->
            val ids = c.json().strs("SelectedTournaments").map { store.tournament(it).id }
            if (ids.isEmpty()) bad("005", "Select at least one tournament")
            c.me.tournaments = ids.toMutableSet(); ok
        },
        "followed-teams" to userGet { c ->
            mapOf("Teams" to c.me.teams.mapNotNull { store.teams[it] }.map { mapOf("ID" to it.id, "TeamTitle" to it.title) })
        },
        "followed-players" to userGet { c ->
            mapOf("Players" to c.me.players.mapNotNull { store.players[it] }.map { mapOf("ID" to it.id, "Name" to it.name) })
        },
        "follow-match" to userPost { c ->
            val m = store.match(c.req("MatchID"))
            when (c.req("State").lowercase()) {
                "true" -> c.me.followedMatches += m.id
                "false" -> c.me.followedMatches -= m.id
                else -> bad("005", "State must be true or false")
            }
            ok
        },
        "save-prediction" to userPost { c ->
            val m = store.match(c.req("MatchID"))
            store.predict(m, c.me, c.req("Prediction"), c.now)
            val n = store.predictionCounts(m)
            val p = store.percentages(n)!!
            mapOf("PredictHome" to n[0], "PredictDraw" to n[1], "PredictAway" to n[2],
                    "PercentHome" to p[0], "PercentDraw" to p[1], "PercentAway" to p[2])
        },
        "register-token" to userPost { c -> c.me.pushTokens += c.req("Token"); ok },
        "log-notification-event" to userPost { c ->
            c.me.notificationEvents += mapOf("Action" to c.req("Action"), "Type" to c.req("Type"), "ItemId" to c.req("ItemId"), "At" to c.now.toString())
            ok
        },
        // ---- catalogue ----
        "page" to get { c -> mapOf("PageContent" to (store.pages[c.req("PageKey")] ?: bad("006", "Unknown page ${c.params["PageKey"]}"))) },
        "teams" to get { _ -> mapOf("Teams" to store.teams.values.map { team(it) }) },
        "players" to get { _ -> mapOf("Players" to store.players.values.map { player(it) }) },
        "tournaments" to get { c -> mapOf("Tournaments" to store.tournaments.map { tournament(it, c.user) }) },
        "tournament" to get { c ->
            val t = store.tournament(c.req("SportRadarTournamentID"))
            mapOf("Name" to t.name, "Image" to t.image, "Standings" to store.standings(t, c.now))
        },
        // ---- matches ----
        "matches" to get { c ->
            val from = date(c.req("MatchDateStart"), "MatchDateStart")
            val to = date(c.req("MatchDateEnd"), "MatchDateEnd")
            if (to.isBefore(from)) bad("005", "MatchDateEnd is before MatchDateStart")
            val shown = c.user?.tournaments
            val list = store.matches.filter { !it.date.isBefore(from) && !it.date.isAfter(to) && (shown == null || it.tournament.id in shown) }
                    .sortedWith(compareBy<Match>({ it.date }, { it.tournament.name }, { it.kickoff }, { it.id }))
            mapOf("TotalResults" to list.size, "Matches" to list.map { matchItem(it, c.user, c.now) },
                    "Tournaments" to list.map { it.tournament }.distinct().map { tournament(it, c.user) })
        },
        "match-basic" to get { c -> mapOf("Match" to matchItem(store.match(c.req("SportRadarMatchID")), c.user, c.now)) },
        "match-summary" to get { c -> summary(store.match(c.req("SportRadarMatchID")), c.user, c.now) },
        "match-statistics" to get { c ->
            val m = store.match(c.req("SportRadarMatchID"))
            mapOf("HomeStat" to stats(m, "home", c.now), "AwayStat" to stats(m, "away", c.now))
        },
        "match-standings" to get { c ->
            mapOf("Standings" to store.standings(store.match(c.req("SportRadarMatchID")).tournament, c.now))
        },
        "match-highlights" to get { c -> mapOf("Highlights" to highlights(store.match(c.req("MatchID")), c.now)) },
        // ---- news and tweets ----
        "latest-news" to get { c -> latestNews(c) },
        "news-detail" to get { c -> mapOf("News" to news(store.newsItem(c.req("NewsID")), c.user, false)) },
        "rumor-detail" to get { c ->
            val n = store.newsItem(c.req("NewsID")).takeIf { it.rumor } ?: bad("006", "${c.params["NewsID"]} is not a rumour")
            mapOf("News" to news(n, c.user, false))
        },
        "related-news" to get { c ->
            val base = store.newsItem(c.req("NewsID"))
            val count = c.int("Count", 10).coerceIn(0, 100)
            val scored = store.news.filter { it !== base && !it.rumor }.map { n ->
                n to 2 * n.teams.intersect(base.teams).size + 3 * n.players.intersect(base.players).size +
                        n.seed.strs("Tags").intersect(base.seed.strs("Tags").toSet()).size
            }.filter { it.second > 0 }.sortedByDescending { it.second }   // stable: newest first within a score
            mapOf("News" to scored.take(count).map { news(it.first, c.user, false) })
        },
        "tweets" to get { c -> mapOf("Tweets" to store.tweets.take(c.int("Count", 20).coerceIn(0, 200)).map { tweet(it) }) },
    )

    // ---- views: JSON shapes read by the app's Moshi adapters ----------------------------------------
    private val day = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US)
    private val tweetTime = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC)

    private fun date(s: String, key: String): LocalDate =
            try { LocalDate.parse(s.trim().take(10)) } catch (e: Exception) { bad("005", "$key must be yyyy-MM-dd") }

    private fun profile(u: User, now: Instant): Obj = linkedMapOf(
            "Email" to (u.email ?: ""), "Username" to u.username, "Firstname" to "", "Lastname" to "",
            "HasPassword" to u.hasPassword, "Picture" to null, "LoginType" to if (u.facebookToken != null) "facebook" else "email",
            "Points" to store.points(u, now), "DisplayAds" to u.displayAds, "Notifications" to u.notifications,
            "Language" to u.language, "Timezone" to u.timezone)

    private fun tournament(t: Tournament, u: User?): Obj = linkedMapOf("ID" to t.id, "SportRadarTournamentID" to t.srId,
            "Name" to t.name, "Image" to t.image, "Category" to t.category, "Displays" to (u?.tournaments?.contains(t.id) ?: true))

    private fun team(t: Team): Obj {
        val league = store.tournaments.firstOrNull { it.id == t.seed.int("League") }
        return linkedMapOf("ID" to t.id, "TeamID" to t.srId, "LeagueID" to (league?.srId ?: ""), "TeamTitle" to t.title,
                "LeagueTitle" to (league?.name ?: ""), "Alternate" to t.seed.str("Alternate").orEmpty(),
                "FormedYear" to t.seed.str("FormedYear").orEmpty(), "Manager" to t.seed.str("Manager").orEmpty(),
                "Stadium" to t.seed.str("Stadium").orEmpty(), "StadiumImage" to "${store.imageBase}/teams/${t.id}/stadium.jpg",
                "Location" to t.seed.str("Location").orEmpty(), "Country" to t.seed.str("Country").orEmpty(), "Badge" to t.badge,
                "TeamJersey" to "${store.imageBase}/teams/${t.id}/jersey.png", "Top20" to if (t.seed["Top20"] == true) "1" else "0",
                "Status" to "active")
    }

    private fun player(p: Player): Obj {
        val s = p.seed
        return linkedMapOf("ID" to p.id, "PlayerID" to "sr:player:${p.id}", "TeamID" to p.team.id, "Name" to p.name,
                "TeamName" to p.team.title, "Nationality" to s.str("Nationality").orEmpty(), "DateBorn" to s.str("DateBorn").orEmpty(),
                "BirthLocation" to s.str("Nationality").orEmpty(), "Gender" to "male", "DateSigned" to "", "Signing" to "",
                "Height" to s.str("Height").orEmpty(), "Weight" to s.str("Weight").orEmpty(),
                "Description" to "${p.name} wears number ${s.int("Number")} and plays as ${s.str("Position")?.lowercase()} for ${p.team.title}.",
                "Image" to "${store.imageBase}/players/${p.id}.png", "ImageSmall" to "${store.imageBase}/players/${p.id}_small.png",
                "Top20" to if (s["Top20"] == true) "1" else "0", "Status" to if (p.role == "missing") "injured" else "active")
    }

    private fun matchItem(m: Match, u: User?, now: Instant): Obj {
        val score = store.score(m, now)
        val percent = store.percentages(store.predictionCounts(m))
        return linkedMapOf("MatchID" to m.id, "SportRadarMatchID" to m.srId, "TournamentName" to m.tournament.name,
                "TournamentImage" to m.tournament.image, "SportRadarTournamentID" to m.tournament.srId,
                "MatchDate" to m.date.toString(), "MatchTime" to m.time, "SideA" to m.home.title, "SideB" to m.away.title,
                "SideAID" to m.home.id, "SideBID" to m.away.id, "FollowsSideA" to (u?.teams?.contains(m.home.id) == true),
                "FollowsSideB" to (u?.teams?.contains(m.away.id) == true), "FollowsMatch" to (u?.followedMatches?.contains(m.id) == true),
                "ImageSideA" to m.home.badge, "ImageSideB" to m.away.badge, "HomeScore" to score?.first, "AwayScore" to score?.second,
                "Timestamp" to m.kickoff.truncatedTo(ChronoUnit.SECONDS).toString(),
                "MatchDateFormatted" to day.format(m.date), "PredictionA" to percent?.get(0), "PredictionB" to percent?.get(2),
                "PredictionChoice" to store.predictionOf(m.id, u))
    }

    private fun lineup(m: Match, side: String): Obj {
        val squad = store.players.values.filter { it.team === m.team(side) }
        fun rows(role: String) = squad.filter { it.role == role }.mapIndexed { i, p ->
            linkedMapOf("JerseyNumber" to p.seed.int("Number"), "Name" to p.name, "Type" to role, "PlayerID" to p.id,
                    "Position" to p.seed.str("Position"), "Order" to i + 1)
        }
        return linkedMapOf("StartingLineup" to rows("starter"), "Substitutes" to rows("substitute"))
    }

    private fun summary(m: Match, u: User?, now: Instant): Obj {
        val status = store.status(m, now)
        val score = store.score(m, now)
        var home = 0
        var away = 0
        val timeline = mutableListOf<Obj>()
        if (status != "not_started") timeline += linkedMapOf("Type" to "match_started", "MatchTime" to 0,
                "Comment" to "Kick-off at ${m.home.seed.str("Stadium")}: ${m.home.title} v ${m.away.title}.")
        for (e in store.events(m, now)) {
            val team = m.team(e.side).title
            val comment = when (e.type) {
                "score_change" -> { if (e.side == "home") home++ else away++; "Goal for $team! ${e.player?.name} makes it $home-$away." }
                "yellow_card" -> "Yellow card for ${e.player?.name} ($team)."
                "red_card" -> "Red card! ${e.player?.name} ($team) is sent off."
                "substitution" -> "Substitution for $team: ${e.playerIn?.name} replaces ${e.player?.name}."
                else -> e.type
            }
            timeline += linkedMapOf("Type" to e.type, "MatchTime" to e.minute, "Team" to e.side, "Comment" to comment,
                    "PlayerName" to if (e.type == "substitution") null else e.player?.name,
                    "PlayerIn" to e.playerIn?.name, "PlayerOut" to if (e.type == "substitution") e.player?.name else null)
        }
        if (status == "closed") timeline += linkedMapOf("Type" to "match_ended", "MatchTime" to 90,
                "Comment" to "Full time: ${m.home.title} $home-$away ${m.away.title}.")
        val missing = { side: String -> store.players.values.filter { it.team === m.team(side) && it.role == "missing" }.map { it.name } }
        val lineups = linkedMapOf("Home" to lineup(m, "home"), "Away" to lineup(m, "away"), "StadiumName" to m.home.seed.str("Stadium"),
                "HomeFormation" to m.home.seed.str("Formation"), "AwayFormation" to m.away.seed.str("Formation"),
                "HomeManager" to m.home.seed.str("Manager"), "AwayManager" to m.away.seed.str("Manager"),
                "HomeMissingPlayers" to missing("home"), "AwayMissingPlayers" to missing("away"))
        val (pHome, pDraw, pAway) = probabilities(m, now)
        val percent = store.percentages(store.predictionCounts(m))
        return linkedMapOf("MatchStatus" to status, "HomeScore" to score?.first, "AwayScore" to score?.second,
                "WinnerID" to when (store.outcome(m, now)) { "home" -> m.home.id; "away" -> m.away.id; else -> null },
                "StadiumName" to m.home.seed.str("Stadium"), "Lineups" to lineups, "FunFacts" to funFacts(m, now) + m.funFacts,
                "Timeline" to timeline, "HomeProbability" to pHome, "AwayProbability" to pAway, "DrawProbability" to pDraw,
                "PredictionA" to percent?.get(0), "PredictionB" to percent?.get(2), "PredictionChoice" to store.predictionOf(m.id, u))
    }

    /** Matches of a team already closed when [m] kicked off (or now, if earlier), newest first. */
    private fun formOf(team: Team, m: Match, now: Instant) = store.matches.filter {
        (it.home === team || it.away === team) && it !== m && store.outcome(it, minOf(m.kickoff, now)) != null
    }.sortedByDescending { it.kickoff }

    private fun letter(team: Team, other: Match): String {
        val (h, a) = store.score(other, m0(other))!!
        val (mine, theirs) = if (other.home === team) h to a else a to h
        return if (mine > theirs) "W" else if (mine == theirs) "D" else "L"
    }
    private fun m0(m: Match) = m.kickoff.plusSeconds(200 * 60)   // an instant at which the match is over

    private fun funFacts(m: Match, now: Instant): List<String> {
        val facts = mutableListOf<String>()
        for (t in listOf(m.home, m.away)) {
            val form = formOf(t, m, now).take(5)
            if (form.isNotEmpty()) facts += "${t.title} form (last ${form.size}): ${form.joinToString(" ") { letter(t, it) }}"
        }
        val meetings = formOf(m.home, m, now).filter { it.home === m.away || it.away === m.away }
        if (meetings.isNotEmpty()) facts += "${m.home.title} and ${m.away.title} met ${meetings.size} time(s) recently; last result: " +
                meetings.first().let { "${it.home.title} ${store.score(it, m0(it))!!.first}-${store.score(it, m0(it))!!.second} ${it.away.title}" }
        return facts
    }

    /**
     * Pre-match win/draw/loss chances in percent, from the matches both teams closed before kick-off:
     * the draw from their share of draws (counted with one draw in four more matches, so that no
     * history gives 25), home and away share the rest by points per game, with a home bonus.
     */
    private fun probabilities(m: Match, now: Instant): Triple<Double, Double, Double> {
        val form = listOf(m.home, m.away).associateWith { t -> formOf(t, m, now).map { letter(t, it) } }
        fun points(letter: String) = when (letter) { "W" -> 3; "D" -> 1; else -> 0 }
        fun strength(t: Team) = form.getValue(t).let { f -> if (f.isEmpty()) 1.0 else 1.0 + f.sumOf { points(it) } / f.size.toDouble() }
        val played = form.values.flatten()
        val draw = Math.round(1000.0 * (played.count { it == "D" } + 1) / (played.size + 4)) / 10.0
        val h = strength(m.home) + 0.3
        val a = strength(m.away)
        val home = Math.round((100.0 - draw) * 10 * h / (h + a)) / 10.0
        return Triple(home, draw, Math.round((100.0 - draw - home) * 10) / 10.0)
    }

    private fun stats(m: Match, side: String, now: Instant): Obj {
        val status = store.status(m, now)
        val seed = (m.stats?.get(if (side == "home") "Home" else "Away") as List<*>?)?.map { (it as Number).toDouble() }
        val fraction = when (status) { "not_started" -> 0.0; "live" -> store.clock(m, now) / 90.0; else -> 1.0 }
        val events = store.events(m, now).filter { it.side == side }
        return store.statsOrder.mapIndexed { i, name ->
            val base = seed?.getOrNull(i) ?: 0.0
            name to when (name) {
                "BallPossession" -> if (status == "not_started") 0.0 else base
                "YellowCard" -> events.count { it.type == "yellow_card" }.toDouble()
                "RedCard" -> events.count { it.type == "red_card" }.toDouble()
                "ShotsOnTarget" -> maxOf(Math.round(base * fraction).toDouble(), events.count { it.type == "score_change" }.toDouble())
                else -> Math.round(base * fraction).toDouble()
            }
        }.toMap()
    }

    /** A clip per goal seen so far plus the seeded extra clips whose minute has been reached. */
    private fun highlights(m: Match, now: Instant): List<Obj> {
        if (store.status(m, now) == "not_started") return emptyList()
        val clock = if (store.status(m, now) == "closed") 200 else store.clock(m, now)
        val base = (m.id.toIntOrNull() ?: (m.id.hashCode() and 0xffff)) * 100
        val goals = store.events(m, now).filter { it.type == "score_change" }.mapIndexed { i, e ->
            linkedMapOf("ID" to base + i + 1, "Thumbnail" to "${store.imageBase}/highlights/${m.id}/${i + 1}.jpg",
                    "Title" to "${e.minute}' Goal: ${e.player?.name} (${m.team(e.side).title})", "Embed" to "${store.videoBase}/${m.srId}/${e.minute}")
        }
        val extra = m.highlights.filter { (it.int("Minute") ?: 0) <= clock }.map {
            linkedMapOf("ID" to it.int("ID"), "Thumbnail" to "${store.imageBase}/highlights/${m.id}/extra-${it.int("ID")}.jpg",
                    "Title" to "${it.str("Title")}: ${m.home.title} v ${m.away.title}", "Embed" to "${store.videoBase}/${m.srId}/full")
        }
        return goals + extra
    }

    private fun news(n: News, u: User?, displayAd: Boolean): Obj = linkedMapOf(
            "NewsID" to n.id, "Title" to n.seed.str("Title"), "Date" to n.date.toString(), "Time" to n.time,
            "Body" to n.seed.str("Body").orEmpty(), "URL" to "${store.newsBase}/${n.id}", "Authors" to n.seed.str("Authors").orEmpty(),
            "ThumbImage" to "${store.imageBase}/news/${n.id}_thumb.jpg", "Image" to "${store.imageBase}/news/${n.id}.jpg",
            "Videos" to n.seed.strs("Videos").ifEmpty { null }, "SourceTitle" to n.seed.str("SourceTitle").orEmpty(),
            "Tags" to n.seed.strs("Tags"), "FavoritePlayer" to (u != null && n.players.any { it in u.players }),
            "FavoriteTeam" to (u != null && n.teams.any { it in u.teams }), "DisplayAd" to displayAd)

    /** NewsType picks the category, Filter narrows to the user's teams/players, Page is an item offset. */
    private fun latestNews(c: Call): Obj {
        val u = c.user
        val follows = { n: News -> u != null && (n.teams.any { it in u.teams } || n.players.any { it in u.players }) }
        val regular = store.news.filter { !it.rumor }
        var items = when (c.req("NewsType")) {
            "following" -> if (u == null || (u.teams.isEmpty() && u.players.isEmpty())) regular else regular.filter(follows)
            "trending" -> regular.filter { it.seed["Trending"] == true }
            "rumors" -> store.news.filter { it.rumor }
            "videos" -> regular.filter { it.seed.strs("Videos").isNotEmpty() }
            else -> bad("005", "NewsType must be following, trending, rumors or videos")
        }
        items = when (c.params["Filter"] ?: "all") {
            "all" -> items
            "teams" -> items.filter { n -> u != null && n.teams.any { it in u.teams } }
            "players" -> items.filter { n -> u != null && n.players.any { it in u.players } }
            else -> bad("005", "Filter must be all, teams or players")
        }
        val offset = c.int("Page", 0)
        val size = c.int("NewsPerPage", 20)
        if (offset < 0 || size < 0) bad("005", "Page and NewsPerPage must not be negative")
        val ads = u?.displayAds ?: true
        return mapOf("TotalResults" to items.size, "News" to items.drop(offset).take(size).mapIndexed { i, n ->
            news(n, u, ads && (offset + i) % 6 == 5)
        })
    }

    private fun tweet(t: Tweet): Obj {
        val handle = t.seed.str("Handle") ?: "fan360"
        return linkedMapOf("ID" to (t.seed["ID"] as Number).toLong(), "URL" to "https://twitter.com/$handle/status/${str(t.seed["ID"])}",
                "DatetimeData" to tweetTime.format(t.at), "Text" to t.seed.str("Text"), "Image" to t.seed.str("Image"),
                "ProfileID" to (t.seed["ProfileID"] as Number?)?.toLong(), "ProfileName" to t.seed.str("ProfileName"),
                "ProfileLink" to "https://twitter.com/$handle", "ProfileImage" to "${store.imageBase}/profiles/$handle.png",
                "Lang" to t.seed.str("Lang"))
    }
}

/** Starts the server on args[0] (default 8360) and blocks until the process is stopped. */
fun main(args: Array<String>) {
    val server = ApiServer()
    server.start(args.getOrNull(0)?.toInt() ?: DEFAULT_PORT)
    println("Fan360 stub API listening on http://127.0.0.1:${server.port}/")
    val done = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop(); done.countDown() })
    done.await()
}
