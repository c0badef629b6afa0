/*
 * Lists the onboarding steps and maps an ordinal back to one.
 */
package si.telmetra.fan360.ui.onboarding.models

enum class OnboardingType {
    LOGIN,
    REGISTRATION,
    SELECT_TEAM;

    companion object {
        /**
         * Unknown ids such as -1 or 3 fall back to LOGIN.
         */
        fun fromOrdinal(id: Int): OnboardingType =
            values().firstOrNull { it.ordinal == id } ?: LOGIN
    }

}
