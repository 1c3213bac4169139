/*
 * Declares the state the login flow reads and writes. It keeps one pending login by e-mail or
 * phone, together with whether its code request was sent, and one pending registration. Each is
 * set and cleared on its own, so a caller that finishes a login clears both.
 */
package com.sellerex.id

/**
 * Where the accounts, the pending login and registration and the tutorial flag are kept: the
 * game's own storage, or the SDK's (services.AccountStorage) when the game gives none.
 */
interface SupercellIdAccountStorage {
    fun getCurrentAccount(): IdAccount?
    fun getAccounts(): List<IdAccount>
    fun forgetAccount(supercellId: String, email: String?)
    fun getPendingLogin(): IdLoginDetails?
    fun setPendingLoginWithEmail(email: String, requestSent: Boolean)
    fun setPendingLoginWithPhone(phone: String, requestSent: Boolean)
    fun clearPendingLogin()
    fun getPendingRegistration(): IdPendingRegistration?
    fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean)
    fun setPendingRegistrationWithPhone(phone: String)
    fun clearPendingRegistration()
    fun isTutorialComplete(): Boolean
    fun setTutorialComplete()
}
