package models

/** The account's balance as the profile shows it; nothing loads one yet. */
class BalanceState
