/*
 * Supplies the ready page as the third onboarding page.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment
import onboardingpages.ReadyPage

internal object ThirdPageFactory : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = ReadyPage()
}
