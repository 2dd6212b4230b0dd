package flipboard.service

/** One of the user's accounts (the app's own is "flipboard"), as the content server lists it. */
class Account(val service: String?, val name: String?, val avatarUrl: String?)
