/*
 * Supplies the nickname page as the first onboarding page.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.ui.FlowPageFragment
import onboardingpages.NicknamePage

internal object FirstPageFactory : () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment = NicknamePage()
}
