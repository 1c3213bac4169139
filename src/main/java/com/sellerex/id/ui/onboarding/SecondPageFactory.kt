/*
 * Supplies the avatar page as the second onboarding page.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment
import onboardingpages.AvatarPage

internal object SecondPageFactory : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = AvatarPage()
}
