package flipboard.activities

/**
 * How the sign-in screen is shown: message, when given, says why a sign-in is asked for.
 */
class LoginOptions(val message: String?)
