/*
 * Supplies the invite-friends page as the optional fourth onboarding page.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment
import onboardingpages.InviteFriendsPage

internal object FourthPageFactory : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = InviteFriendsPage()
}
