/*
 * Lists the match statistic categories and turns each one into a localized label through Android
 * string resources.
 */
package si.telmetra.fan360.ui.matches.models.overview

import android.content.Context

import si.telmetra.fan360.R

/**
 * The constants hold no values of their own, so their declaration order alone fixes their ordinals
 * and the order of values().
 */
enum class MatchStatsType {
    BALL_POSSESSION,
    THROW_INS,
    CORNER_KICKS,
    FREE_KICKS,
    SHOTS_OFF_TARGET,
    SHOTS_ON_TARGET,
    FOULS,
    GOAL_KICKS,
    SHOTS_SAVED,
    SHOTS_BLOCKED,
    OFFSIDES,
    YELLOW_CARD,
    INJURIES,
    RED_CARD;

    /**
     * Reads the label from the given Context, so the text follows that Context's locale. The when
     * has no else branch, so a new constant without a branch here fails to compile.
     */
    fun getTranslation(context: Context): String = when (this) {
        BALL_POSSESSION -> context.getString(R.string.ball_possession)
        THROW_INS -> context.getString(R.string.throw_ins)
        CORNER_KICKS -> context.getString(R.string.corner_kicks)
        FREE_KICKS -> context.getString(R.string.free_kicks)
        SHOTS_OFF_TARGET -> context.getString(R.string.shots_off_target)
        SHOTS_ON_TARGET -> context.getString(R.string.shots_on_target)
        FOULS -> context.getString(R.string.fouls)
        GOAL_KICKS -> context.getString(R.string.goal_kicks)
        SHOTS_SAVED -> context.getString(R.string.shots_saved)
        SHOTS_BLOCKED -> context.getString(R.string.shots_blocked)
        OFFSIDES -> context.getString(R.string.offsides)
        YELLOW_CARD -> context.getString(R.string.yellow_card)
        INJURIES -> context.getString(R.string.injuries)
        RED_CARD -> context.getString(R.string.red_card)
    }
}
